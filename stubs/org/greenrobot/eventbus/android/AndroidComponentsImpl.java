// Stand-in for the EventBus Android library (org.greenrobot:eventbus, the AAR beside eventbus-java):
// the Android components EventBus looks up by name, logging through android.util.Log and delivering
// ThreadMode.MAIN events on the main looper.
package org.greenrobot.eventbus.android;

import android.os.Looper;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

import java.util.logging.Level;

public class AndroidComponentsImpl extends AndroidComponents {

    public AndroidComponentsImpl() {
        super(new AndroidLogger(), new MainThreadSupport() {
            @Override
            public boolean isMainThread() {
                return Looper.getMainLooper() == Looper.myLooper();
            }

            @Override
            public Poster createPoster(EventBus eventBus) {
                return new HandlerPoster(eventBus, Looper.getMainLooper());
            }
        });
    }

    static final class AndroidLogger implements Logger {
        @Override
        public void log(Level level, String msg) {
            if (level != Level.OFF) Log.println(priority(level), "EventBus", msg);
        }

        @Override
        public void log(Level level, String msg, Throwable th) {
            if (level != Level.OFF) Log.println(priority(level), "EventBus", msg + "\n" + Log.getStackTraceString(th));
        }

        private static int priority(Level level) {
            int value = level.intValue();
            if (value < 800) return value < 500 ? Log.VERBOSE : Log.DEBUG;
            if (value < 900) return Log.INFO;
            return value < 1000 ? Log.WARN : Log.ERROR;
        }
    }
}
