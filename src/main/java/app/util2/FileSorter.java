/*
 * Sorts a list in place by name, size or creation time and then, for lists of FileMetaViewData,
 * moves folders ahead of files. sort runs one comparator through Collections.sort, which is
 * stable, and then calls moveFoldersFirst, which keeps that order within the folders and within
 * the files. Any exception from either step is logged under logTag instead of reaching the caller.
 */
package app.util2;

import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;

import log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FileSorter<T extends BaseSortViewData> {
    private static final String logTag = "n2.n";

    public FileSorter() {
    }

    /**
     * A SortKind other than the three handled here leaves the order unchanged before folders are
     * moved.
     */
    public void sort(SortKind sortStyle, List<T> data, boolean ascending) {
        try {
            switch (sortStyle) {
                case name:
                    this.sortByName(data, ascending);
                    break;
                case size:
                    this.sortBySize(data, ascending);
                    break;
                case date:
                    this.sortByDate(data, ascending);
            }

            this.moveFoldersFirst(data);
        } catch (Exception e) {
            Logger.e(logTag, "sort ex:" + e.getMessage());
        }

    }

    public void sortByName(List<T> fileMetaData, final boolean ascending) {
        Collections.sort(fileMetaData, new Comparator<T>() {
            public int compare(T x, T y) {
                // String.compareTo compares UTF-16 code units, so uppercase names come before
                // lowercase ones. Negating the result gives descending order.
                int val = x.getName().compareTo(y.getName());
                return ascending ? val : -val;
            }
        });
    }

    public void sortBySize(List<T> fileMetaData, final boolean ascending) {
        Collections.sort(fileMetaData, new Comparator<T>() {
            public int compare(T x, T y) {
                // Only the sign of the difference is used: ascending order maps it to 1, 0 or -1,
                // and descending order maps it to -1, 0 or 1.
                long result = x.getSize() - y.getSize();
                if (ascending) {
                    return result > 0L ? 1 : (result == 0L ? 0 : -1);
                } else {
                    return result > 0L ? -1 : (result == 0L ? 0 : 1);
                }
            }

            public boolean equals(Object obj) {
                return true;
            }
        });
    }

    public void sortByDate(List<T> data, final boolean ascending) {
        Collections.sort(data, new Comparator<T>() {
            public int compare(T x, T y) {
                // Uses the same sign mapping as sortBySize, keyed on getCreateTime.
                long result = x.getCreateTime() - y.getCreateTime();
                if (ascending) {
                    return result > 0L ? 1 : (result == 0L ? 0 : -1);
                } else {
                    return result > 0L ? -1 : (result == 0L ? 0 : 1);
                }
            }

            public boolean equals(Object obj) {
                return true;
            }
        });
    }


    /**
     * The first element alone decides whether to reorder, after which every element is cast to
     * FileMetaViewData. An empty list is left untouched.
     */
    public void moveFoldersFirst(List<T> fileMetaData) {
        if (fileMetaData.size() > 0) {
            if (fileMetaData.get(0) instanceof FileMetaViewData) {
                int nextFolderIndex = 0;
                List<T> reorderedData = new ArrayList<>();
                Iterator<T> iterator = fileMetaData.iterator();

                while (iterator.hasNext()) {
                    T previewFile = iterator.next();
                    FileMetaViewData file = (FileMetaViewData) previewFile;
                    if (file.isFolder()) {
                        // Inserting at the running folder count keeps folders in their sorted
                        // order ahead of the files, which are appended in order. For example, [a,
                        // B/, c, D/] becomes [B/, D/, a, c].
                        reorderedData.add(nextFolderIndex, previewFile);
                        ++nextFolderIndex;
                    } else {
                        reorderedData.add(previewFile);
                    }
                }

                // Refills the caller's own list so the new order is visible through the same
                // reference.
                fileMetaData.clear();
                fileMetaData.addAll(reorderedData);
            }

        }
    }
}
