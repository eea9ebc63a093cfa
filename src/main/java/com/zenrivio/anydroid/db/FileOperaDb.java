package com.zenrivio.anydroid.db;

import a_vcard.android.text.TextUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.cmodel.common.StatisticalResult;
import com.zenrivio.anydroid.model.file.BuildFileMeta;
import com.zenrivio.anydroid.util.StringUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件表查询
 */
public class FileOperaDb implements IOperaDb<FileMetaData>, ISqliteDbDel {
    private static final String TAG = FileOperaDb.class.getName();

    @Override
    public List<FileMetaData> queryAll() {
        Context context = MainApplication.getContext();
        List<FileMetaData> metaDataList = null;
        ContentResolver resolver = context.getContentResolver();
        // All queries in this class read the "external" volume of the MediaStore files table.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        // No rows gives null, not an empty list.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        metaDataList = new ArrayList<>();
        do {
            // A row that fails to convert is logged and skipped; the remaining rows are still
            // returned.
            try {
                FileMetaData metaData = new FileMetaData();
                metaData.setFileId(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                metaData.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
                metaData.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                metaData.setMime(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
                metaData.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED)));
                metaDataList.add(metaData);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
            }
        } while (cursor.moveToNext());
        cursor.close();
        return metaDataList;
    }

    @Override
    public List<FileMetaData> pageQurery(String pageNum, String pageSize, String filePath) {

        return null;
    }

    /**
     * 查询、统计类别文件
     *
     * @param pageNum    偏移量
     * @param pageSize   每页条目
     * @param colKey     类型匹配列
     * @param mimeTypes  类型集合
     * @param keyword    模糊匹配关键字
     * @param colLikeKey 模糊匹配列
     * @return 查询结果
     */
    public List<FileMetaData> pageClassifyQurery(String pageNum, String pageSize, String colKey, List<String> mimeTypes, String colLikeKey, String keyword) {
        return getFileMetaData(pageNum, pageSize, getSelection(colKey, mimeTypes, colLikeKey, keyword));
    }

    public StatisticalResult pageClassifyStatistical(String pageNum, String pageSize, String colKey, List<String> mimeTypes, String colLikeKey, String keyword) {
        return getSimpleFileMetaData(pageNum, pageSize, getSelection(colKey, mimeTypes, colLikeKey, keyword));
    }

    /**
     * 转义 SQL 字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each quote so the value cannot close the literal, e.g. O'Brien becomes O''Brien.
        // Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private String getSelection(String colKey, List<String> mimeTypes, String colLikeKey, String keyword) {
        String likeSql = null;
        String support = null;
        if (!TextUtils.isEmpty(colKey)) {
            StringBuilder builder = new StringBuilder();
            // When colKey is set, mimeTypes must be non-null and non-empty. An empty list makes
            // the substring below throw.
            for (String type : mimeTypes) {
                builder.append(colKey).append(" = ").append("'").append(escapeSql(type)).append("'").append(" or ");
            }
            // Drops the trailing "or " (3 chars). For example, mime_type with [image/png,
            // image/jpeg] gives "mime_type = 'image/png' or mime_type = 'image/jpeg' ".
            support = builder.substring(0, builder.length() - 3);
        }
        if (!TextUtils.isEmpty(colLikeKey) && !TextUtils.isEmpty(keyword)) {
            // Only quotes are escaped, so % and _ inside keyword still act as LIKE wildcards.
            likeSql = colLikeKey + " like '%" + escapeSql(keyword) + "%'";
        }
        String selection = "";
        // If both parts are empty, selection becomes null and the query has no filter. With both
        // present, for example: "( mime_type = 'image/png' ) and ( title like '%cat%' )".
        if (TextUtils.isEmpty(support)) {
            selection = likeSql;
        } else if (TextUtils.isEmpty(likeSql)) {
            selection = support;
        } else {
            selection = "( " + support + " ) and ( " + likeSql + " )";
        }
        return selection;
    }

    public StatisticalResult pageCountSuffixQurery(String pageNum, String pageSize, String columnType, List<String> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        List<String> typeList = new ArrayList<>();
        // columnType must be non-empty. Otherwise typeList stays empty and get(0) throws.
        if (!TextUtils.isEmpty(columnType)) {
            if (arrayList != null) {
                for (String type : arrayList) {
                    typeList.add(columnType + " like " + "'%" + escapeSql(type) + "'");
                }
            }
        }
        // Joins suffix matches with "or". For example, _data with [.mp3, .flac] gives "_data like
        // '%.mp3' or _data like '%.flac'".
        StringBuilder builder = new StringBuilder(typeList.get(0));
        for (int i = 1; i < typeList.size(); i++) {
            builder.append(" or ");
            builder.append(typeList.get(i));
        }
        return getSimpleFileMetaData(pageNum, pageSize, builder.toString());
    }

    public List<FileMetaData> pageSuffixQurery(String pageNum, String pageSize, String columnType, List<String> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        List<String> typeList = new ArrayList<>();
        if (!TextUtils.isEmpty(columnType)) {
            if (arrayList != null) {
                for (String type : arrayList) {
                    typeList.add(columnType + " like " + "'%" + escapeSql(type) + "'");
                }
            }
        }
        // Same suffix OR-chain as pageCountSuffixQurery, but it returns the rows instead of
        // totals.
        StringBuilder builder = new StringBuilder(typeList.get(0));
        for (int i = 1; i < typeList.size(); i++) {
            builder.append(" or ");
            builder.append(typeList.get(i));
        }
        return getFileMetaData(pageNum, pageSize, builder.toString());
    }

    private List<FileMetaData> getFileMetaData(String pageNum, String pageSize, String selection) {
        // Sorts newest-added first and pages by row offset. Here parseLong sits outside any try,
        // so a non-numeric pageNum or pageSize throws NumberFormatException to the caller.
        String pageSql = StringUtils.format(" desc limit %s offset %s",
                String.valueOf(Long.parseLong(pageSize.trim())), String.valueOf(Long.parseLong(pageNum.trim())));
        String sort = MediaStore.Files.FileColumns.DATE_ADDED + pageSql;
        Context context = MainApplication.getContext();
        List<FileMetaData> metaDataList = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED};
        // With a null selection, the query returns every file on the volume.
        Cursor cursor = resolver.query(uri, projection, selection, null, sort);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        metaDataList = new ArrayList<>();
        BuildFileMeta buildFileMeta = new BuildFileMeta();
        do {
            try {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                long createTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED));
                FileMetaData metaData = buildFileMeta.getFileMetaData(path, mime, createTime);
                // Folders and rows the builder rejects are dropped, so a page can hold fewer than
                // pageSize entries.
                if (metaData != null && !metaData.isFolder()) {
                    metaDataList.add(metaData);
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
            }
        } while (cursor.moveToNext());
        cursor.close();
        return metaDataList;
    }

    private StatisticalResult getSimpleFileMetaData(String pageNum, String pageSize, String selection) {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        StatisticalResult result = new StatisticalResult();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA};
        Cursor cursor = resolver.query(uri, projection, selection, null, null);
        long count = 0;
        long size = 0;
        // With no cursor or no rows, the result carries count 0 and size 0.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    // Only files that exist on disk with nonzero length are counted. Size comes
                    // from File.length, not from the provider's _size column. A null path throws
                    // inside the try and that row is skipped.
                    if (file.exists() && file.length() > 0) {
                        count++;
                        size += file.length();
                    }
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "qurey file ex:" + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        result.setCount(count);
        result.setSize(size);
        return result;
    }

    /**
     * 获取表行数
     */
    public int getTableRowCount() {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        // The aggregate makes the provider return a single row holding the count.
        String[] projection = new String[]{"count(_id)"};
        Cursor cursorCount = resolver.query(uri, projection, null, null, null);
        // -1 marks "no cursor", as distinct from an empty table (0).
        int count = -1;
        if (cursorCount != null) {
            try {
                cursorCount.moveToFirst();
                count = cursorCount.getInt(0);
            } finally {
                cursorCount.close();
            }
        }
        return count;
    }

    /**
     * 计算总和
     */
    @Override
    public long[] getCount() {
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        long[] values = new long[2];
        Uri uri = MediaStore.Files.getContentUri("external");
        // One aggregate row: index 0 is the row count, index 1 is the sum of _size.
        String[] projection = new String[]{"count(_id)", "sum(_size)"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor == null) {
                return new long[]{0, 0};
            }
            // Without a first row, both values stay 0.
            if (cursor.moveToFirst()) {
                values[0] = cursor.getLong(0);
                values[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    @Override
    public FileMetaData qurery(String colKey, String key) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public boolean erase() {
        return false;
    }

    @Override
    public boolean deleteMultipleConditions(String id) {
        return false;
    }
}
