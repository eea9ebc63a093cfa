package com.zenrivio.anydroid.view.explore;

import static com.zenrivio.anydroid.view.explore.ExplorePhone.category;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.file;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.start;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.rowTexts;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.tapRow;
import static com.zenrivio.anydroid.view.explore.ExplorePhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The file browser as the Explore tab's "files" category opens it. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {
    @Rule
    public ExplorePhone phone = new ExplorePhone();

    private FilesActivity open() {
        return start(FilesActivity.class, category("files"));
    }

    @Test
    public void browsesIntoAFolder() throws Exception {
        file("Music/b.mp3", "bb");
        file("Music/a.mp3", "a");
        file("notes.txt", "n");
        FilesActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Folders first, then files, each by name.
        String root = rowTexts(list, R.id.name);
        assertTrue(root, root.startsWith("Music, ") && root.endsWith(", notes.txt"));

        tapRow(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && rowTexts(list, R.id.name).startsWith("a.mp3"));
        assertEquals("a.mp3, b.mp3", rowTexts(list, R.id.name));
    }
}
