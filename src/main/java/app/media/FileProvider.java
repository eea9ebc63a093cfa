/*
 * Queries the external MediaStore files table for file metadata, paged lists and counts. Paged
 * queries go through queryFiles, which sorts by date added, newest first, passes limit and offset
 * as bundle arguments on Android 8.0 and later, builds each entry through BuildFileMeta and drops
 * folders. Filters are given either as a column matched against exact values plus an optional
 * substring keyword (buildSelection), or as a column matched against name suffixes (queryByNames,
 * countByNames). Values are quote-escaped and the column is quoted as an identifier before the
 * text reaches the query. countFiles checks each matching path on disk, while getCount and
 * countRows ask the provider for aggregate counts.
 */
package app.media;

import a_vcard.android.text.TextUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import log.Logger;
import loader.AppStorageInfo;
import app.util2.StringUtil;

public class FileProvider implements DataSource2<FileMetaData>, FileAcceptor {

    private static final String TAG = FileProvider.class.getName();

    @Nullable
    private List<FileMetaData> queryFiles(String offset, String limit, String selection) {
        // Sort clause for versions below Android 8.0, with limit and offset appended; for example,
        // limit "30" and offset "60" give "date_added desc limit 30 offset 60". parseInt runs
        // outside any try, so a non-numeric value throws NumberFormatException to the caller.
        String query = MediaStore.Files.FileColumns.DATE_ADDED + " desc limit " + Integer.parseInt(limit) + " offset " + Integer.parseInt(offset);
        Context mContext = MainApplication.getAppContext();
        ContentResolver contentResolver =  mContext.getContentResolver();
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle queryArgs = new Bundle();
            // The selection text goes in as raw SQL, and a null selection means no filter.
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Files.FileColumns.DATE_ADDED});
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, Integer.parseInt(limit));
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, Integer.parseInt(offset));
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.MIME_TYPE,
                            MediaStore.Files.FileColumns.DATE_ADDED
                    }, queryArgs,null);
        }else{
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    new String[]{
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.MIME_TYPE,
                            MediaStore.Files.FileColumns.DATE_ADDED
                    }, selection, null, query);
        }
        List<FileMetaData> fileMetaDataList = null;
        // A null or empty cursor gives null rather than an empty list, so callers must handle
        // null. A non-null result can still be empty when every row is a folder or fails.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        fileMetaDataList = new ArrayList<>();
        BuildFileMeta builder = new BuildFileMeta();
        do {
            try {
                FileMetaData fileMetaData;
                // Any exception while reading or building one row is logged, and only that row is
                // skipped.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String mine_type = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                long date_added = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                fileMetaData = builder.getFileMetaData(path, mine_type, date_added);
                // Folders are excluded, as are rows for which BuildFileMeta returned null.
                if (fileMetaData != null && !fileMetaData.isFolder()){
                    fileMetaDataList.add(fileMetaData);
                }
            }catch(Exception e){
                Logger.d(TAG, "qurey file ex:"+e.getMessage());
            }
        } while (cursor.moveToNext());
        cursor.close();
        return fileMetaDataList;
    }

    /**
     * Combines an exact-match list and a keyword filter into one where clause. For example, column
     * mime_type with values image/png and image/jpeg, plus key _display_name with value cat, gives
     * ( "mime_type" = 'image/png' or "mime_type" = 'image/jpeg' ) and ( "_display_name" like
     * '%cat%' ). Either part alone is returned bare, and null comes back when both are absent,
     * which queries every row.
     */
    @Nullable
    private String buildSelection(String checkColumn, List<String> checkArray, String keyName, String keyValue){
        String cols = null;
        String keywordFilter = null;
        if(!TextUtils.isEmpty(checkColumn)){
            StringBuilder sb = new StringBuilder();
            // When a column is given, checkArray must be non-null and non-empty. A null list
            // throws NullPointerException, and an empty one makes the substring below throw
            // StringIndexOutOfBoundsException.
            for(String col:checkArray){
                sb.append(quoteColumn(checkColumn)).append(" = ").append("'").append(escapeSqlValue(col)).append("'").append(" or ");
            }
            // Cutting three characters removes the final " or" and leaves one trailing space,
            // which SQL ignores.
            cols = sb.substring(0, sb.length() - 3);
        }
        if(!TextUtils.isEmpty(keyName) && !TextUtils.isEmpty(keyValue)){
            // The keyword is matched anywhere inside the column value, so cat matches
            // concatenate.jpg.
            keywordFilter = quoteColumn(keyName) + " like '%"+escapeSqlValue(keyValue)+"%'";
        }
        String filter = null;
        if(TextUtils.isEmpty(cols)){
            filter = keywordFilter;
        }else if(!TextUtils.isEmpty(keywordFilter)){
            filter = "( "+cols + " ) and ( "+keywordFilter+" )";
        }else{
            filter = cols;
        }
        return filter;
    }

    // Doubles single quotes so a value cannot leave its SQL string literal
    private static String escapeSqlValue(String value) {
        // For example, it's becomes it''s. Null stays null, and callers then append it as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    // Quotes a column name as an SQL identifier
    private static String quoteColumn(String name) {
        // For example, _data becomes "_data" and a"b becomes "a""b"; a null name throws
        // NullPointerException.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Counts the matching files and totals their sizes by checking each path on disk rather than
     * trusting provider columns. A null or empty cursor gives a zero count and a zero size.
     */
    private AppStorageInfo countFiles(String offset, String limit, String selection){
        Context mContext = MainApplication.getAppContext();
        ContentResolver contentResolver =  mContext.getContentResolver();
        AppStorageInfo appStorageInfo = new AppStorageInfo();
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns.DATA,
                }, selection, null, null);
        long totalSize = 0;
        long count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File musicFile = new File(path);
                    // A missing file reports length 0, so this one test leaves out both missing
                    // and empty files.
                    if (musicFile.exists() && musicFile.length() > 0) {
                        count++;
                        totalSize += musicFile.length();
                    }
                }catch(Exception e){
                    Logger.d(TAG, "qurey file ex:"+e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        appStorageInfo.setCount(count);
        appStorageInfo.setSize(totalSize);
        return appStorageInfo;
    }

    /**
     * Rejects every path.
     */
    @Override
    public boolean accepts(String id) {
        return false;
    }

    @Override
    public List<FileMetaData> queryPage(String appType, String limit, String offset, long timeout) {
        return ProviderUtils.emptyPage(this, appType, limit, offset, timeout);
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    @Override
    public List<FileMetaData> queryAll() {
        // No filter, order or arguments are set, so the whole external files table is read,
        // folders included.
        String selection = null;
        String order = null;
        String[] selectionArgs = null;
        Context mContext = MainApplication.getAppContext();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DATE_ADDED
                },  selection, selectionArgs, order);
        List<FileMetaData> fileMetaDataList = null;
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        fileMetaDataList = new ArrayList<>();
        do {
            try {
                FileMetaData fileMetaData;
                String file_id = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                String file_name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String mine_type = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                long date_added = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                fileMetaData = new FileMetaData();
                fileMetaData.setFileId(file_id);
                fileMetaData.setFileName(file_name);
                fileMetaData.setUrl(path);
                fileMetaData.setMime(mine_type);
                // The DATE_ADDED value read above is replaced by the file's modification time in
                // seconds: 5000 ms becomes 5, and a missing file gives 0.
                date_added = new File(path).lastModified() / 1000;
                fileMetaData.setCreateTime(date_added);
                fileMetaDataList.add(fileMetaData);
            }catch(Exception e){
                Logger.d(TAG, "qurey file ex:"+e.getMessage());
            }
        } while (cursor.moveToNext());
        cursor.close();
        return fileMetaDataList;
    }

    @Override
    public List<FileMetaData> queryFiltered(String offset, String limit, String selection) {
        return null;
    }

    @Override
    public long[] getCount() {
        Context mContext = MainApplication.getAppContext();
        long[] t = new long[2];
        Cursor c = null;
        try {
            // Aggregate expressions in the projection make the provider return one row holding the
            // row count and the sum of _size. The result is {count, total bytes}. A null cursor or
            // no row gives zeros, and query exceptions propagate after the cursor is closed.
            c = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"count(_id)", "sum(_size)"}, null, null, null);
            if (c == null) {
                return new long[]{0, 0};
            }
            if (c.moveToFirst()) {
                t[0] = c.getLong(0);
                t[1] = c.getLong(1);
            }
        }finally{
            if(c != null){
                c.close();
            }
        }
        return t;
    }

    @Override
    public FileMetaData findOne(String appType, String id) {
        return null;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    public int countRows() {
        Context mContext = MainApplication.getAppContext();
        int count = -1;
        // -1 signals that the provider returned no cursor; otherwise the single aggregate row
        // gives the row count.
        Cursor musicCursor = mContext.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"count(_id)"}, null, null, null);
        if(musicCursor!=null) {
            musicCursor.moveToFirst();
            count= musicCursor.getInt(0);
            musicCursor.close();
        }
        return count;
    }

    public List<FileMetaData> queryFilesFiltered(String offset, String limit,
                                                 String checkColumn, List<String> checkArray,
                                                 String keyName, String keyValue) {
        // A null filter from buildSelection lists every non-folder file, one page at a time.
        String filter = this.buildSelection(checkColumn, checkArray, keyName, keyValue);
        return queryFiles(offset, limit, filter);
    }

    public AppStorageInfo countFilesFiltered(String offset, String limit,
                                                         String checkColumn, List<String> checkArray,
                                                         String keyName, String keyValue) {
        String filter = this.buildSelection(checkColumn, checkArray, keyName, keyValue);
        return countFiles(offset, limit, filter);
    }

    /**
     * Names are matched as suffixes: each becomes column like '%name', and the conditions are
     * joined with or. For example, .mp3 and .flac give "_data" like '%.mp3' or "_data" like
     * '%.flac'. A null or empty name list returns null.
     */
    public AppStorageInfo countByNames(String offset, String limit,
                                                       String checkColumn, List<String> checkArray) {
        if (checkArray == null || checkArray.size() == 0) {
            return null;
        }
        List<String> selectionList = new ArrayList<>();
        // With an empty column no conditions are built, and selectionList.get(0) then throws
        // IndexOutOfBoundsException, so callers must pass a column.
        if (!TextUtils.isEmpty(checkColumn)){
            for(String col:checkArray){
                selectionList.add(quoteColumn(checkColumn) + " like '%" + escapeSqlValue(col) + "'");
            }
        }
        StringBuilder sbSelection = new StringBuilder(selectionList.get(0));
        for (int i = 1; i < selectionList.size(); i++) {
            sbSelection.append(" or ");
            sbSelection.append(selectionList.get(i));
        }
        return countFiles(offset, limit, sbSelection.toString());
    }

    /**
     * Builds the same suffix selection as countByNames but returns a page of file metadata through
     * queryFiles; null or empty name lists give null.
     */
    public List<FileMetaData> queryByNames(String offset, String limit,
                                                       String checkColumn, List<String> checkArray){
        if (checkArray == null || checkArray.size() == 0) {
            return null;
        }
        List<String> selectionList = new ArrayList<>();
        if (!TextUtils.isEmpty(checkColumn)){
            for(String col:checkArray){
                selectionList.add(quoteColumn(checkColumn) + " like '%" + escapeSqlValue(col) + "'");
            }
        }
        StringBuilder sbSelection = new StringBuilder(selectionList.get(0));
        for (int i = 1; i < selectionList.size(); i++) {
            sbSelection.append(" or ");
            sbSelection.append(selectionList.get(i));
        }
        return queryFiles(offset, limit, sbSelection.toString());
    }

}
