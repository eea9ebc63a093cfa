package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.confirmDialog;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.enterName;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.file;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.settle;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.started;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapBottomMenu;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapPopupEntry;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.widget.SetDialogView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file browser as the Explore tab's "files" category opens it, in a folder of its own. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    private FilesActivity screen;
    private RecyclerView list;

    /** Opens the browser and goes into the folder Work, where the test's files are. */
    private void openWork() {
        screen = start(FilesActivity.class, category("files"));
        list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> rowTexts(list, R.id.name).contains("Work"));
        int work = Arrays.asList(rowTexts(list, R.id.name).split(", ")).indexOf("Work");
        tapRow(list, work);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && new File(root(), "Work").list().length == list.getAdapter().getItemCount());
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private void longPress(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_sub_container).performLongClick();
        settle();
    }

    @Test
    public void browsesIntoAFolderAndBack() throws Exception {
        file("Work/b.txt", "bb");
        file("Work/a.txt", "a");
        file("Work/Inbox/x.txt", "x");
        file("Work/Archive/y.txt", "y");
        openWork();
        // Folders first, then files, each by name.
        assertEquals("Archive, Inbox, a.txt, b.txt", rowTexts(list, R.id.name));

        tapRow(list, 1);
        waitFor(() -> rowTexts(list, R.id.name).equals("x.txt"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Archive, Inbox, a.txt, b.txt", rowTexts(list, R.id.name));

        // Select mode cancelled inside Work: back still goes up to the root.
        longPress(0);
        screen.findViewById(R.id.cancel_text).performClick();
        settle();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> rowTexts(list, R.id.name).contains("Work"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void createsAFolder() throws Exception {
        file("Work/a.txt", "a");
        openWork();
        screen.findViewById(R.id.image_more_menu).performClick();
        tapPopupEntry(0);
        enterName("Trips");
        assertTrue(new File(root(), "Work/Trips").isDirectory());
        assertEquals("a.txt, Trips", rowTexts(list, R.id.name));
    }

    @Test
    public void sortsByNameSizeOrDateBothWays() throws Exception {
        file("Work/a.txt", "aaa").setLastModified(3_000_000_000L);
        file("Work/b.txt", "b").setLastModified(1_000_000_000L);
        file("Work/c.txt", "cc").setLastModified(2_000_000_000L);
        file("Work/Zed/z.txt", "z");
        openWork();
        assertEquals("Zed, a.txt, b.txt, c.txt", rowTexts(list, R.id.name));
        // Menu: select, name, size, date. The first tap on an entry sorts downwards, the next
        // upwards; folders stay first.
        screen.findViewById(R.id.image_calendar).performClick();
        tapPopupEntry(2);
        assertEquals("Zed, a.txt, c.txt, b.txt", rowTexts(list, R.id.name));
        screen.findViewById(R.id.image_calendar).performClick();
        tapPopupEntry(2);
        assertEquals("Zed, b.txt, c.txt, a.txt", rowTexts(list, R.id.name));
        screen.findViewById(R.id.image_calendar).performClick();
        tapPopupEntry(3);
        assertEquals("Zed, a.txt, c.txt, b.txt", rowTexts(list, R.id.name));
        screen.findViewById(R.id.image_calendar).performClick();
        tapPopupEntry(1);
        assertEquals("Zed, c.txt, b.txt, a.txt", rowTexts(list, R.id.name));
    }

    @Test
    public void renameRefusesTheSameNameADotFirstAndATakenName() throws Exception {
        file("Work/a.txt", "a");
        file("Work/b.txt", "b");
        openWork();
        longPress(0);
        tapBottomMenu(screen, 2);

        enterName("a.txt");
        assertEquals(screen.getString(R.string.new_name_same), ShadowToast.getTextOfLatestToast());
        enterName(".hidden");
        assertEquals(screen.getString(R.string.doc_name_format_error), ShadowToast.getTextOfLatestToast());
        enterName("b.txt");
        assertEquals(screen.getString(R.string.duplicate_document_name), ShadowToast.getTextOfLatestToast());
        assertEquals("a", new String(Files.readAllBytes(new File(root(), "Work/a.txt").toPath())));

        enterName("c.txt");
        assertFalse(new File(root(), "Work/a.txt").exists());
        assertTrue(new File(root(), "Work/c.txt").exists());
        assertEquals("c.txt, b.txt", rowTexts(list, R.id.name));
    }

    @Test
    public void deletesTheSelectedFileAndFolder() throws Exception {
        file("Work/a.txt", "a");
        file("Work/b.txt", "b");
        file("Work/Old/o.txt", "o");
        openWork();
        longPress(0);
        tapRow(list, 1);
        tapBottomMenu(screen, 0);
        confirmDialog();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("b.txt", rowTexts(list, R.id.name));
        assertFalse(new File(root(), "Work/Old").exists());
        assertFalse(new File(root(), "Work/a.txt").exists());
    }

    @Test
    public void movesTheSelectedIntoTheChosenFolder() throws Exception {
        file("Work/a.txt", "a");
        file("Work/b.txt", "b");
        file("Work/Done/d.txt", "d");
        openWork();
        longPress(1);
        tapBottomMenu(screen, 1);

        Intent pick = started(screen);
        FileMoveTargetActivity target = start(FileMoveTargetActivity.class, pick);
        RecyclerView folders = target.findViewById(R.id.file_list);
        waitFor(() -> rowTexts(folders, R.id.name).contains("Work"));
        tapRow(folders, Arrays.asList(rowTexts(folders, R.id.name).split(", ")).indexOf("Work"));
        waitFor(() -> rowTexts(folders, R.id.name).startsWith("Done"));
        tapRow(folders, 0);
        waitFor(() -> rowTexts(folders, R.id.name).equals("d.txt"));
        target.findViewById(R.id.select_path).performClick();
        assertTrue(target.isFinishing());

        // The browser asks before moving, then shows the folder the files went to.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SetDialogView && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        waitFor(() -> new File(root(), "Work/Done/a.txt").exists() && rowTexts(list, R.id.name).equals("a.txt, d.txt"));
        assertFalse(new File(root(), "Work/a.txt").exists());
    }

    @Test
    public void sharesAFileTheMediaIndexLacks() throws Exception {
        file("Work/a.txt", "a");
        openWork();
        longPress(0);
        tapBottomMenu(screen, 3);
        Intent chooser = started(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Handed out by the app's FileProvider, for the receiving app to read.
        assertEquals("com.zenrivio.anydroid.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/Work/a.txt"));
    }
}
