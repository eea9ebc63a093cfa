package com.zenrivio.anydroid.view.explore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.model.media.FakeMediaProvider;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.LauchExploreDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone the explore screens' tests run on: the media store (FakeMediaProvider), files on
 * external storage, and the taps a user makes. Work the screens hand to worker threads is waited
 * for with bounded loops.
 */
public class ExplorePhone extends ExternalResource {
    public FakeMediaProvider media;

    @Override
    protected void before() {
        media = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    protected void after() {
        media.shutdown();
    }

    /** A file with the given text below external storage (folders are made). */
    public static File file(String relativePath, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** A file on storage that the media store also indexes, as the scanner would. */
    public File indexed(String relativePath, String content, long modifiedSeconds) throws IOException {
        File file = file(relativePath, content);
        file.setLastModified(modifiedSeconds * 1000);
        media.add(file);
        return file;
    }

    /** Turns the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        for (long real = System.currentTimeMillis() + 10000; System.currentTimeMillis() < real; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Lets animations and posted work finish. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger tap on the row at the adapter position, as RecyclerItemClickListener sees it. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The texts of the rows' view with this id, in list order. */
    public static String rowTexts(RecyclerView list, int textId) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            texts.append(texts.length() == 0 ? "" : ", ").append(text.getText());
        }
        return texts.toString();
    }

    /** Presses the confirm button of the dialog on screen (SetDialogView). */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        settle();
    }

    /**
     * The intent the Explore tab sends when a category row is tapped: LauchExploreDetail run
     * from the tab's activity.
     */
    public static Intent category(String name) {
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        ExploreVM vm = new ExploreVM();
        vm.setCategory(name);
        new LauchExploreDetail().lauch(tab, vm);
        return started(tab);
    }

    /** Starts the screen the intent names, as Android would. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps an entry of the popup menu on screen (BubbleWithArrowPopup). */
    public static void tapPopupEntry(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = popup.getContentView().findViewById(R.id.lv_menus);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    /** Taps an action of the bottom menu: 0 delete, 1 move, 2 rename, 3 share. */
    public static void tapBottomMenu(Activity screen, int position) {
        GridView menu = screen.findViewById(R.id.gv_menu_data);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        settle();
    }

    /** Types a name into the name dialog on screen (FileInputNameDialog) and presses OK. */
    public static void enterName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dir_name_edit)).setText(name);
        dialog.findViewById(R.id.sure).performClick();
        settle();
    }

    /** The activity the screen started last. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
