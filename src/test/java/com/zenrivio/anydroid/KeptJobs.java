package com.zenrivio.anydroid;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The job scheduler keeps the work it is given, which a test then hands to the service as the system does. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class KeptJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<JobWorkItem> work = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item);
        return super.enqueue(job, item);
    }
}
