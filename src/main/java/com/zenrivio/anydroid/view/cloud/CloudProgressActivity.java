package com.zenrivio.anydroid.view.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.center.CenterManager;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cloud.CloudOp;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.viewmodel.cloud.CloudDownTitleEntity;
import com.zenrivio.anydroid.viewmodel.cloud.CloudUploadTitleEntity;
import com.zenrivio.anydroid.viewmodel.cloud.DownType;
import com.zenrivio.anydroid.viewmodel.cloud.UploadType;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The cloud transfer list: the uploads or the downloads of this run (CenterManager) and of earlier
 * runs (the tables, through CloudClientManager.loadHistory), unfinished first, each with pause or
 * retry and cancel.
 */
public class CloudProgressActivity extends BaseActivity {
    /** Set when a screen wants the list shown as soon as CloudActivity is back in front. */
    public static boolean returnNewCloudProgressActivity;

    private final Map<String, ProgressData> rows = new LinkedHashMap<>();
    private final List<Object> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView noData;
    private CloudOp op;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_progress);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        noData = findViewById(R.id.no_data);
        RecyclerView list = findViewById(R.id.progress_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProgressAdapter();
        list.setAdapter(adapter);
        findViewById(R.id.tab_upload).setOnClickListener(v -> showOp(CloudOp.upload));
        findViewById(R.id.tab_download).setOnClickListener(v -> showOp(CloudOp.download));
        EventBus.getDefault().register(this);
        showOp(CloudClientManager.getInstance().getOp());
    }

    private void showOp(CloudOp op) {
        this.op = op;
        CloudClientManager.getInstance().switchCloudOp(op);
        findViewById(R.id.tab_upload).setSelected(op == CloudOp.upload);
        findViewById(R.id.tab_download).setSelected(op == CloudOp.download);
        rows.clear();
        refresh();
        // Earlier runs' rows reach CenterManager, which posts each one.
        CloudClientManager.getInstance().loadHistory("0", "200", op, list -> refresh());
    }

    private boolean isOfOp(ProgressData data) {
        // Every upload's progress comes from "cloudupload"; downloads carry their request's from.
        return (op == CloudOp.upload) == "cloudupload".equals(data.getFrom());
    }

    /** Takes the tasks CenterManager knows; rows paused or cancelled here keep the state set here. */
    private void refresh() {
        for (ProgressData data : CenterManager.getInstance().getProgresses()) {
            if (isOfOp(data)) {
                rows.put(data.getMemberId(), data);
            }
        }
        List<ProgressData> running = new ArrayList<>();
        List<ProgressData> done = new ArrayList<>();
        boolean allStart = false;
        for (ProgressData data : rows.values()) {
            if (data.getTaskEnum() == TaskEnum.succeed) {
                done.add(data);
            } else {
                running.add(data);
                allStart |= data.getTaskEnum() == TaskEnum.waiting || data.getTaskEnum() == TaskEnum.running;
            }
        }
        items.clear();
        if (!running.isEmpty()) {
            items.add(op == CloudOp.upload ? new CloudUploadTitleEntity(running.size(), UploadType.uploading, allStart)
                    : new CloudDownTitleEntity(running.size(), DownType.downing, allStart));
            items.addAll(running);
        }
        if (!done.isEmpty()) {
            items.add(op == CloudOp.upload ? new CloudUploadTitleEntity(done.size(), UploadType.uploaded, false)
                    : new CloudDownTitleEntity(done.size(), DownType.downed, false));
            items.addAll(done);
        }
        adapter.notifyDataSetChanged();
        noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData data) {
        if (data.getMemberId() != null && isOfOp(data)) {
            refresh();
        }
    }

    private void pauseOrRetry(ProgressData data) {
        if (data.getTaskEnum() == TaskEnum.waiting || data.getTaskEnum() == TaskEnum.running) {
            CloudClientManager.getInstance().pause(op, data.getMemberId());
            data.setTaskEnum(TaskEnum.pause);
            refresh();
        } else {
            CloudClientManager.getInstance().retry(op, data.getMemberId());
        }
    }

    private void allAction(boolean allStart) {
        Map<String, Integer> ids = new HashMap<>();
        for (ProgressData data : rows.values()) {
            if (data.getTaskEnum() != TaskEnum.succeed) {
                ids.put(data.getMemberId(), data.getTaskEnum().ordinal());
            }
        }
        if (allStart) {
            CloudClientManager.getInstance().pauseAll(op, ids);
            for (ProgressData data : rows.values()) {
                if (data.getTaskEnum() == TaskEnum.waiting || data.getTaskEnum() == TaskEnum.running) {
                    data.setTaskEnum(TaskEnum.pause);
                }
            }
            refresh();
        } else {
            CloudClientManager.getInstance().retryAll(op, ids);
        }
    }

    private void cancel(ProgressData data) {
        CloudClientManager.getInstance().cancel(op, data.getMemberId());
        rows.remove(data.getMemberId());
        refresh();
    }

    private int stateText(TaskEnum state) {
        switch (state) {
            case running:
                return R.string.cloud_state_running;
            case pause:
            case cancel:
                return R.string.cloud_state_paused;
            case failed:
                return R.string.cloud_state_failed;
            case succeed:
                return R.string.cloud_state_done;
            default:
                return R.string.cloud_state_waiting;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class ProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return items.get(position) instanceof ProgressData ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.item_cloud_progress : R.layout.item_cloud_progress_title;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View v = holder.itemView;
            Object item = items.get(position);
            if (item instanceof ProgressData) {
                ProgressData data = (ProgressData) item;
                ((TextView) v.findViewById(R.id.progress_name)).setText(data.getFileName());
                ((TextView) v.findViewById(R.id.progress_state)).setText(stateText(data.getTaskEnum()));
                long length = data.getContentLength();
                int percent = data.getTaskEnum() == TaskEnum.succeed ? 100 : length > 0 ? (int) (data.getCurrentSize() * 100 / length) : 0;
                ((ProgressBar) v.findViewById(R.id.progress_bar)).setProgress(percent);
                TextView action = v.findViewById(R.id.progress_action);
                boolean active = data.getTaskEnum() == TaskEnum.waiting || data.getTaskEnum() == TaskEnum.running;
                action.setVisibility(data.getTaskEnum() == TaskEnum.succeed ? View.GONE : View.VISIBLE);
                action.setText(active ? R.string.cloud_pause : R.string.cloud_retry);
                action.setOnClickListener(x -> pauseOrRetry(data));
                v.findViewById(R.id.progress_cancel).setOnClickListener(x -> cancel(data));
                return;
            }
            TextView title = v.findViewById(R.id.progress_title);
            TextView all = v.findViewById(R.id.progress_all);
            boolean finished;
            boolean allStart;
            if (item instanceof CloudUploadTitleEntity) {
                CloudUploadTitleEntity entity = (CloudUploadTitleEntity) item;
                finished = entity.getUploadType() == UploadType.uploaded;
                allStart = entity.isAllStart();
                title.setText(getString(finished ? R.string.cloud_uploaded : R.string.cloud_uploading, entity.getUploadCount()));
            } else {
                CloudDownTitleEntity entity = (CloudDownTitleEntity) item;
                finished = entity.getDownType() == DownType.downed;
                allStart = entity.isAllStart();
                title.setText(getString(finished ? R.string.cloud_downloaded : R.string.cloud_downloading, entity.getDownCount()));
            }
            all.setVisibility(finished ? View.GONE : View.VISIBLE);
            all.setText(allStart ? R.string.cloud_pause_all : R.string.cloud_start_all);
            all.setOnClickListener(x -> allAction(allStart));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
