package com.zenrivio.anydroid.view.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.util.FastTransJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import misavik.basicmodel.CloudUser;

/** Browsing a drive in CloudActivity, and its folder and file operations, against the drives' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
    @Rule
    public CloudDrive drive = new CloudDrive();

    /** CloudActivity as CloudFragment opens it for a drive row. */
    private static CloudActivity open(CloudUser user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudActivity.class);
        intent.putExtra("cloudUser", FastTransJson.toJson(user));
        return Robolectric.buildActivity(CloudActivity.class, intent).setup().get();
    }

    private static List<String> names(CloudActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.files_list_id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.f_name)).getText().toString());
        }
        return names;
    }

    private static View row(CloudActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.files_list_id);
        return list.getLayoutManager().findViewByPosition(names(screen).indexOf(name));
    }

    private static void await(CloudActivity screen, String what, java.util.function.Predicate<List<String>> cond) {
        CloudDrive.await(() -> cond.test(names(screen)), what);
    }

    /** The bottom menu's entries: 0 delete, 1 move, 2 rename. */
    private static void menu(CloudActivity screen, String name, int entry) {
        row(screen, name).findViewById(R.id.item_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gv_menu_data);
        grid.performItemClick(grid.getAdapter().getView(entry, null, grid), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeAndConfirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dir_name_edit)).setText(text);
        dialog.findViewById(R.id.sure).performClick();
    }

    @Test
    public void browsesFoldersAndSwitchesDrives() throws Exception {
        CloudUser alice = drive.addAccount("alice");
        drive.addAccount("bob");
        drive.put("alice", "a.txt", "a");
        drive.put("alice", "Docs/inner.txt", "i");
        drive.put("bob", "bob.txt", "b");
        CloudActivity screen = open(alice);
        await(screen, "the root is listed", n -> n.contains("Docs") && n.contains("a.txt"));
        assertEquals("Dropbox", ((TextView) screen.findViewById(R.id.title)).getText().toString());

        CloudDrive.tap(screen.findViewById(R.id.files_list_id), names(screen).indexOf("Docs"));
        await(screen, "the folder is listed", n -> n.equals(List.of("inner.txt")));
        assertTrue(((TextView) screen.findViewById(R.id.path_tv)).getText().toString().endsWith("Docs"));
        screen.findViewById(R.id.back).performClick();
        await(screen, "back at the root", n -> n.contains("Docs") && n.contains("a.txt"));

        // Two drives: the title opens the switcher, which lists the other one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_arrow).getVisibility());
        screen.findViewById(R.id.title_bg).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup rows = popup.getContentView().findViewById(R.id.switch_cloud_list);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        await(screen, "bob's drive is listed", n -> n.equals(List.of("bob.txt")));
    }

    @Test
    public void createsRenamesMovesAndDeletes() throws Exception {
        CloudUser alice = drive.addAccount("alice");
        drive.put("alice", "a.txt", "a");
        drive.put("alice", "c.txt", "c");
        CloudActivity screen = open(alice);
        await(screen, "the root is listed", n -> n.equals(List.of("a.txt", "c.txt")));

        // "+" > New folder.
        screen.findViewById(R.id.add_button).performClick();
        ListView entries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menus);
        entries.performItemClick(null, 1, 1);
        typeAndConfirm("Docs");
        await(screen, "the new folder shows", n -> n.contains("Docs"));
        assertTrue(drive.file("alice", "Docs").isDirectory());

        // The name is edited without its extension, which is kept; a name taken is refused.
        menu(screen, "a.txt", 2);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("a", ((EditText) rename.findViewById(R.id.dir_name_edit)).getText().toString());
        typeAndConfirm("c");
        assertTrue(rename.isShowing());
        assertEquals("A file with this name exists", ShadowToast.getTextOfLatestToast());
        typeAndConfirm("b");
        await(screen, "the renamed file shows", n -> n.contains("b.txt"));
        assertTrue(drive.file("alice", "b.txt").exists());

        // Move into Docs, picked in CloudMoveTargetActivity.
        menu(screen, "b.txt", 1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        CloudMoveTargetActivity target = Robolectric.buildActivity(CloudMoveTargetActivity.class, pick).setup().get();
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        CloudDrive.await(() -> folders.getAdapter().getItemCount() == 3, "the move target lists the root");
        CloudDrive.tap(folders, 0);
        CloudDrive.await(() -> folders.getAdapter().getItemCount() == 0, "Docs is entered");
        target.findViewById(R.id.transfer).performClick();
        assertTrue(target.isFinishing());
        await(screen, "the screen shows Docs with the file", n -> n.equals(List.of("b.txt")));
        assertTrue(drive.file("alice", "Docs/b.txt").exists());
        assertFalse(drive.file("alice", "b.txt").exists());

        // Delete, confirmed; the progress dialog closes.
        menu(screen, "b.txt", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        CloudDrive.await(() -> !drive.file("alice", "Docs/b.txt").exists(), "the file is deleted");
        CloudDrive.await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the progress dialog closes");
        assertTrue(names(screen).isEmpty());
    }

    @Test
    public void sortOpensAfterAFolderIsCreatedInAnEmptyDrive() throws Exception {
        CloudActivity screen = open(drive.addAccount("alice"));
        CloudDrive.await(() -> screen.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, "the empty root is listed");
        screen.findViewById(R.id.add_button).performClick();
        PopupWindow add = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) add.getContentView().findViewById(R.id.lv_menus)).performItemClick(null, 1, 1);
        typeAndConfirm("Docs");
        await(screen, "the new folder shows", n -> n.equals(List.of("Docs")));

        screen.findViewById(R.id.sort).performClick();
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sort != add && sort.isShowing());
    }

    @Test
    public void failedDeleteStillClosesTheProgressDialog() throws Exception {
        CloudUser alice = drive.addAccount("alice");
        drive.put("alice", "a.txt", "a");
        CloudActivity screen = open(alice);
        await(screen, "the root is listed", n -> n.equals(List.of("a.txt")));
        // Gone from the drive behind the app's back: the drive refuses the delete.
        assertTrue(drive.file("alice", "a.txt").delete());
        menu(screen, "a.txt", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        CloudDrive.await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the progress dialog closes");
        assertEquals(List.of("a.txt"), names(screen));
    }
}
