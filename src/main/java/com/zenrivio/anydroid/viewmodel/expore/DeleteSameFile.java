/*
 * Finds likely duplicate entries in a list and, once the user confirms, hands them to a callback;
 * nothing is deleted here. start compares every ordered pair of entries with non-null names by
 * equal size, different names and a character-overlap score from compareStringCount. It collects
 * one entry from each matching pair, without repeats.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import android.content.Context;
import android.view.View;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;
import com.zenrivio.anydroid.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

public class DeleteSameFile<T extends BaseSortViewData> {
    private Context context;
    private List<T> data;
    private CallBack callBack;

    public DeleteSameFile(Context context, List<T> data, CallBack callBack) {
        this.context = context;
        this.data = data;
        this.callBack = callBack;
    }

    // Counts the pairs of equal characters between the two strings
    private int compareStringCount(String string1, String string2) {
        // For "ab" and "bb" the result is 2: 'a' matches nothing and 'b' matches both characters
        // of the second string.
        char[] c1 = string1.toCharArray();
        char[] c2 = string2.toCharArray();
        int count = 0;
        for (char c : c1) {
            for (char c11 : c2) {
                if (c == c11) {
                    count++;
                }
            }
        }
        return count;
    }


    public void start() {
        List<T> sameFiles = new ArrayList<>();
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < data.size(); j++) {
                    boolean isName = data.get(i).getName() != null && data.get(j).getName() != null;
                    // The score must exceed half of entry i's name length, rounded down: for a
                    // 5-character name it must be at least 3. Because the threshold uses i's name,
                    // the pairs (i, j) and (j, i) can disagree.
                    if (isName && data.get(i).getSize() == data.get(j).getSize() && !data.get(i).getName().equals(data.get(j).getName()) && compareStringCount(data.get(i).getName(), data.get(j).getName()) > data.get(i).getName().length() / 2) {
                        // The entry with the longer name is treated as the copy
                        int index = (data.get(i).getName().length() > data.get(j).getName().length()) ? i : j;
                        // When both names have the same length, entry j is taken, only from the pair with i < j.
                        if ((data.get(i).getName().length() != data.get(j).getName().length() || i < j) && !sameFiles.contains(data.get(index))) {
                            sameFiles.add(data.get(index));
                        }
                    }
                }
            }
        }
        // The dialog appears only when something was found; confirming passes the collected list
        // to the callback.
        boolean isSame = sameFiles.size() > 0;
        if (isSame) {
            new SetDialogView(context, new SetDialogView.CallBack() {
                @Override
                public void cancel(View view) {
                }

                @Override
                public void confirm(View view) {
                    if (callBack != null)
                        callBack.deleteSameFile(sameFiles);
                }
            }, context.getString(R.string.delete), context.getString(R.string.delete_same_promot));
        }
    }

    public interface CallBack<T extends BaseSortViewData> {
        void deleteSameFile(List<T> sameData);
    }
}
