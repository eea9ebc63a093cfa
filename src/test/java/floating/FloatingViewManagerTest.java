package floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elmevio.floatingview.EnFloatingView;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayEventMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.activity.MainActivity;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import playback.AudioPlaybackController;

/**
 * The floating music view: every screen (BaseActivity) takes it into its content frame when it
 * starts, and it shows the current song when the app comes to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        new AudioPlaybackController().setPlayList(new ArrayList<>());
        new AudioPlaybackController().setCurrentIndex(-1);
    }

    @Test
    public void appInFrontShowsTheCurrentSong() throws Exception {
        File song = tmp.newFile("morning.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{1, 2, 3});
        }
        AudioViewData audio = new AudioViewData();
        audio.setName("Morning Song");
        audio.setUrl(song.getPath());
        AudioPlaybackController controller = new AudioPlaybackController();
        controller.setPlayList(new ArrayList<>(Collections.singletonList(audio)));
        controller.setCurrentIndex(0);

        // Coming to the front, the app posts MusicPlayFloatEventMessage(show) and MainActivity
        // shows the view.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        EnFloatingView view = FloatingViewManager.getInstance().getFloatView();
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertEquals(View.VISIBLE, view.findViewById(R.id.floating_layout).getVisibility());
        assertEquals("Morning Song", ((TextView) view.findViewById(R.id.title)).getText().toString());

        // A track change posted by the player reaches the view.
        AudioViewData next = new AudioViewData();
        next.setName("Evening Song");
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        message.setAudioViewData(next);
        EventBusSendMsg.post(message);
        idle();
        assertEquals("Evening Song", ((TextView) view.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void viewFollowsTheScreenInFront() {
        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        // Android starts the next screen before it stops the one it covers.
        first.pause().stop();
        EnFloatingView view = FloatingViewManager.getInstance().getFloatView();
        assertSame(second.get().findViewById(android.R.id.content), view.getParent());

        second.pause();
        first.restart().start().resume();
        second.stop();
        assertSame(first.get().findViewById(android.R.id.content), view.getParent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
