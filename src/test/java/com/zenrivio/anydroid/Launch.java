package com.zenrivio.anydroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, as Android would: the Application that the manifest names, then the
 * launcher activity, or the activity named on the command line with its string extras (as
 * {@code am start -n <activity> --es key value}). Prints the class of the activity that shows and the texts
 * on its screen, following the activities it starts, and keeps the main looper turning for the given
 * seconds, creating the services the app starts, so that the servers answer on localhost. The device gets an
 * ANDROID_ID, as a phone has.
 * <p>Arguments: {@code [seconds] [activity class [--es key value]...]}. Run by the README's start command;
 * the test command does not run it.
 */
public class Launch {
    public static void main(String[] argv) {
        // Robolectric loads Host in its own class loader: the arguments go over as a system property.
        System.setProperty("launch.args", String.join(" ", argv));
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            List<String> a = new ArrayList<>(Arrays.asList(System.getProperty("launch.args", "").trim().split("\\s+")));
            a.removeIf(String::isEmpty);
            long seconds = !a.isEmpty() && a.get(0).matches("\\d+") ? Long.parseLong(a.remove(0)) : 0;
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            // A phone has an ANDROID_ID, which the app reads through Settings.System; Robolectric has none.
            Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4068");
            Intent intent;
            if (a.isEmpty()) {
                String pkg = RuntimeEnvironment.getApplication().getPackageName();
                intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            } else {
                String name = a.remove(0);
                intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
                for (int i = 0; i + 2 < a.size() + 1 && a.get(i).equals("--es"); i += 3) {
                    intent.putExtra(a.get(i + 1), a.get(i + 2));
                }
            }
            long end = System.currentTimeMillis() + seconds * 1000;
            Activity activity = show(intent);
            do {
                shadowOf(Looper.getMainLooper()).idle();
                startServices();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = show(next);
                }
                Thread.sleep(50);
            } while (System.currentTimeMillis() < end);
        }

        /** Creates and starts the services the app asked for, as Android would. */
        private static void startServices() throws ClassNotFoundException {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                System.out.println("service: " + cls.getName());
            }
        }

        private static Activity show(Intent intent) throws ClassNotFoundException {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("activity: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView(), "");
            return activity;
        }

        /** Prints the texts on the screen; those in hidden views (a closed drawer, say) are marked. */
        private static void printTexts(View view, String hidden) {
            if (view.getVisibility() != View.VISIBLE) {
                hidden = "(hidden) ";
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + hidden + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), hidden);
                }
            }
        }
    }
}
