/*
 * Runs paged searches and size counts over the file rows that FileProvider exposes, choosing
 * either a MIME-type query or a file-extension query from the request's type. search, searchSync
 * and countSync each reset the shared session map and register the request's session id. They then
 * call buidResponseListData or pageCount over and over, writing the returned next offset back into
 * the query's start until it is -1. Removing the session, which stopSearch does by clearing the
 * map, ends those loops and the keyword filter at their next check. The row total from countRows()
 * is cached in count the first time search, buidResponseListData or pageCount needs it, and it
 * decides when paging stops.
 */
package com.zenrivio.anydroid.model.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenrivio.anydroid.model.apk.ApkQuery;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import app.media.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

import loader.AppStorageInfo;

import search.SearchResult;

public class FileSearchModel {

    /**
     * Every row query and count in this class goes through this one provider, created in the
     * constructor.
     */
    private FileProvider fileOperaDb;
    private static final String TAG = FileSearchModel.class.getName();
    /**
     * Total rows from countRows(), or -1 until first read. It is only assigned while it is -1, so
     * every later page bound in this object uses that first value.
     */
    private int count = -1;

    /**
     * Session ids still allowed to run; the Integer value is only a marker. Search entry points
     * clear the map before adding their own id, so starting one search cancels any search running
     * under a different session.
     */
    private Map<String, Integer> sessions = new HashMap<>();

    public FileSearchModel() {
        this.fileOperaDb = new FileProvider();
    }

    /**
     * Streams results page by page: after each page the callback gets the same SearchResult and
     * ProgressData objects, holding that page's list and a current size equal to the next start
     * offset (-1 on the last page). With a null callback the pages are still fetched but dropped.
     * An exception is logged and ends the search with no further callback.
     */
    public void search(FileSearchData query, IConsumer<SearchResult> callback) {
        sessions.clear();
        String session = query.getSessionId();
        if (!sessions.containsKey(query.getSessionId())) {
            sessions.put(session, 1);
        }

        ResponseListData dataList = new ResponseListData();
        try {
            ProgressData progressData = new ProgressData();
            if (count == -1) {
                count = fileOperaDb.countRows();
            }
            progressData.setContentLength(count);
            SearchResult searchResult = new SearchResult();
            // Each pass fetches the page at the query's current start; the setStart below writes
            // the next offset into the caller's query, so the query is left changed after the
            // call.
            do {
                // Checked before every page, so stopSearch or a newer search ends the loop between
                // pages.
                if (!sessions.containsKey(session)) {
                    return;
                }
                this.buidResponseListData(query, dataList, false);
                query.setStart(String.valueOf(dataList.getStart()));
                if (callback != null) {
                    searchResult.setDataList(dataList.getDataList());
                    progressData.setCurrentSize(dataList.getStart());
                    searchResult.setProgress(progressData);
                    callback.accept(searchResult);
                }
            } while (dataList.getStart() != -1);
        } catch (Exception ex) {
            Logger.error(TAG, "search file ex:" + ex.getMessage());
            dataList.setStart(-1);
            dataList.setDataList(new ArrayList<FileMetaData>());
        }
    }

    /**
     * Keeps only entries whose file id names an existing regular file and whose lower-cased file
     * name contains keyWord, which callers pass already lower-cased. Null entries are skipped. A
     * cancelled session or an exception returns the matches found so far. Example: keyWord "rep"
     * keeps /sdcard/Report.PDF but drops a directory named reports.
     */
    private List<FileMetaData> keyWordFilter(List<FileMetaData> fileMetaData, String keyWord, String session) {
        List<FileMetaData> result = new ArrayList<>();
        try {
            for (int i = 0; i < fileMetaData.size(); i++) {
                if (!sessions.containsKey(session)) {
                    return result;
                }
                FileMetaData fm = fileMetaData.get(i);
                if (fm != null) {
                    String path = fm.getFileId();
                    File file = new File(path);
                    if (file.isFile() && file.getName().toLowerCase().contains(keyWord)) {
                        result.add(fm);
                    }
                }
            }

        }catch (Exception ex){
            Logger.error(TAG, "key word filter ex:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Public single-page entry point; passing openSession true registers the session with
     * putIfAbsent, without clearing other sessions.
     */
    @NonNull
    public ResponseListData buidResponseListData(FileSearchData query, ResponseListData dataList) {
        return buidResponseListData(query, dataList, true);
    }

    /**
     * Fetches one page for the query and writes both the page and the next offset into dataList,
     * returning that same object. An empty type returns at once with start -1 and the list left
     * unchanged. Named kinds match the _data column against an extension list, and the keyword
     * only applies afterwards through keyWordFilter. The all kind and unlisted kinds also pass the
     * keyword to queryFilesFiltered.
     */
    @NonNull
    private ResponseListData buidResponseListData(FileSearchData query, ResponseListData dataList, boolean openSession) {
        if (count == -1) {
            count = fileOperaDb.countRows();
        }
        // A page asked for on its own (FileModel's /managerfilesearch) opens its session, or the
        // keyword filter would take it as cancelled and keep nothing.
        if (openSession) {
            sessions.putIfAbsent(query.getSessionId(), 1);
        }
        String filter = query.getKeyword();
        String fileType = query.getType();
        if (TextUtils.isEmpty(fileType)) {
            dataList.setStart(-1);
            return dataList;
        }
        List<FileMetaData> list = null;
        List<String> mimeTypes = null;
        switch (fileType) {
            case SearchKind.all:
                list = fileOperaDb.queryFilesFiltered(query.getStart(), query.getCount(), null, mimeTypes, "_data", filter);
                break;
            case SearchKind.pdf:
                List<String> pdfList = Arrays.asList(new String[]{".pdf"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", pdfList);
                break;
            case SearchKind.document:
                List<String> documentList = Arrays.asList(new String[]{".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt",
                        ".pptx", ".xlsx", ".xls"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", documentList);
                break;
            case SearchKind.book:
                List<String> bookList = Arrays.asList(new String[]{".epub", ".pdf", ".zyepub"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", bookList);
                break;
            case SearchKind.txt:
                List<String> txtList = Arrays.asList(new String[]{".txt"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", txtList);
                break;
            case SearchKind.epub:
                List<String> epubList = Arrays.asList(new String[]{".epub", ".zyepub"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", epubList);
                break;
            case SearchKind.ppt:
                List<String> pptList = Arrays.asList(new String[]{".ppt", ".pptx"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", pptList);
                break;
            case SearchKind.clientdocument:
                List<String> clientList = Arrays.asList(new String[]{".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt",
                        ".pptx", ".xlsx", ".xls", ".html", ".htm", ".log"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", clientList);
                break;
            case SearchKind.word:
                List<String> wordList = Arrays.asList(new String[]{".doc", ".docx"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", wordList);
                break;
            case SearchKind.excel:
                List<String> excelList = Arrays.asList(new String[]{".xlsx", ".xls"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", excelList);
                break;
            case SearchKind.apk:
                List<String> apkList = Arrays.asList(new String[]{".apk"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", apkList);
                // The apk page goes to ApkQuery as queried, before any keyword filtering.
                new ApkQuery().analyseDiskApk(list);
                break;
            case SearchKind.recording:
                List<String> recordlist = Arrays.asList(new String[]{".m4a"});
                list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", recordlist);
                break;
            default:
                // Any type without its own case, such as image or video, is restricted to the MIME
                // types FileClassification lists for it.
                mimeTypes = FileClassification.getInstance().getSearchMimeTypes(query.getType());
                list = fileOperaDb.queryFilesFiltered(query.getStart(), query.getCount(), "mime_type", mimeTypes, "_data", filter);
                break;
        }

        // start and count arrive as strings; a non-numeric value throws NumberFormatException,
        // which search and searchSync catch and log.
        long start = Long.parseLong(query.getStart());
        long size = Long.parseLong(query.getCount());
        if (list == null) {
            dataList.setStart(-1);
        } else {
            //去判断是否还有数据未取完,如果当前数据量加上前面已取的数据量大于等于数据库的大小,则表明已取完
            if (list.size() + start < count) {
                // The next offset must also stay under count: start 200 with size 100 and 10 rows
                // returned passes the check above (210 < 250) but gives 300, so the result is -1.
                if((start + size) < count){
                    dataList.setStart(start + size);
                }else{
                    dataList.setStart(-1);
                }

            } else {
                dataList.setStart(-1);
            }
        }

        // A null list is stored as is, so dataList then holds null; with no keyword the whole page
        // is kept.
        if (TextUtils.isEmpty(filter) || list == null) {
            dataList.setDataList(list);
        } else {
            String keyWordLower = filter.toLowerCase();
            dataList.setDataList(keyWordFilter(list, keyWordLower, query.getSessionId()));
        }
        return dataList;
    }

    /**
     * Clears every session, so each running loop and keyword filter on this model stops at its
     * next check; pages already delivered stay as they are.
     */
    public void stopSearch() {
        sessions.clear();
    }

    /**
     * Same paging as search, but gathers all pages into one list in the returned result, and the
     * progress carries the session id as its member id. A stop, or an exception that is logged,
     * returns whatever was gathered so far.
     */
    public SearchResult searchSync(FileSearchData query) {
        SearchResult syncResult = new SearchResult();
        sessions.clear();
        String session = query.getSessionId();
        if (!sessions.containsKey(query.getSessionId())) {
            sessions.put(session, 1);
        }
        ResponseListData dataList = new ResponseListData();
        try {
            ProgressData progressData = new ProgressData();
            // This local total only feeds the progress length; paging bounds inside
            // buidResponseListData still use the cached field count.
            int count = fileOperaDb.countRows();
            progressData.setContentLength(count);
            progressData.setMemberId(query.getSessionId());
            syncResult.setDataList(new ArrayList<FileMetaData>());
            do {
                if (!sessions.containsKey(session)) {
                    return syncResult;
                }
                this.buidResponseListData(query, dataList, false);
                query.setStart(String.valueOf(dataList.getStart()));
                syncResult.getDataList().addAll(dataList.getDataList());
                progressData.setCurrentSize(dataList.getStart());
                syncResult.setProgress(progressData);
            } while (dataList.getStart() != -1);
        } catch (Exception ex) {
            Logger.error(TAG, "search file ex:" + ex.getMessage());
            dataList.setStart(-1);
            dataList.setDataList(new ArrayList<FileMetaData>());
        }
        return syncResult;
    }

    /**
     * Sums file counts and sizes across all pages through pageCount, using a FilePageQuery only to
     * carry the next start offset; the query's start is overwritten as paging goes on. A stop or a
     * logged exception returns the totals reached so far.
     */
    public AppStorageInfo countSync(FileSearchData query) {
        AppStorageInfo countResult = new AppStorageInfo();
        sessions.clear();
        String session = query.getSessionId();
        if (!sessions.containsKey(query.getSessionId())) {
            sessions.put(session, 1);
        }

        try {
            ProgressData progressData = new ProgressData();
            int count = fileOperaDb.countRows();
            progressData.setContentLength(count);
            progressData.setMemberId(query.getSessionId());
            FilePageQuery pageQuery = new FilePageQuery();
            do {
                if (!sessions.containsKey(session)) {
                    return countResult;
                }
                AppStorageInfo pageResult = this.pageCount(query, pageQuery);
                // A null page adds nothing, and in that case pageCount has already set the next
                // start to -1, which ends the loop.
                if (pageResult != null) {
                    countResult.setCount(countResult.getCount() + pageResult.getCount());
                    countResult.setSize(countResult.getSize() + pageResult.getSize());
                }
                query.setStart(String.valueOf(pageQuery.getStart()));
            } while (pageQuery.getStart() != -1);
        } catch (Exception ex) {
            Logger.error(TAG, "search file ex:" + ex.getMessage());
        }
        return countResult;
    }

    /**
     * Counts one page with the same kind-to-query mapping as buidResponseListData. The keyword
     * only matters for all and unlisted kinds, where it is passed to countFilesFiltered. This
     * method opens no session and runs no keyword filter.
     */
    public AppStorageInfo pageCount(FileSearchData query, FilePageQuery pageQuery) {
        if (count == -1) {
            count = fileOperaDb.countRows();
        }
        String filter = query.getKeyword();
        String fileType = query.getType();
        if (TextUtils.isEmpty(fileType)) {
            pageQuery.setStart(-1);
            return null;
        }
        AppStorageInfo countResult = null;
        List<String> mimeTypes = null;
        switch (fileType) {
            case SearchKind.all:
                countResult = fileOperaDb.countFilesFiltered(query.getStart(), query.getCount(), null, mimeTypes, "_data", filter);
                break;
            case SearchKind.pdf:
                List<String> pdfList = Arrays.asList(new String[]{".pdf"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", pdfList);
                break;
            case SearchKind.document:
                List<String> documentList = Arrays.asList(new String[]{".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt",
                        ".pptx", ".xlsx", ".xls"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", documentList);
                break;
            case SearchKind.book:
                List<String> bookList = Arrays.asList(new String[]{".epub", ".pdf", ".zyepub"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", bookList);
                break;
            case SearchKind.txt:
                List<String> txtList = Arrays.asList(new String[]{".txt"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", txtList);
                break;
            case SearchKind.epub:
                List<String> epubList = Arrays.asList(new String[]{".epub", ".zyepub"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", epubList);
                break;
            case SearchKind.ppt:
                List<String> pptList = Arrays.asList(new String[]{".ppt", ".pptx"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", pptList);
                break;
            case SearchKind.clientdocument:
                List<String> clientList = Arrays.asList(new String[]{".epub", ".zyepub", ".pdf", ".txt", ".doc", ".docx", ".ppt",
                        ".pptx", ".xlsx", ".xls", ".html", ".htm", ".log"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", clientList);
                break;
            case SearchKind.word:
                List<String> wordList = Arrays.asList(new String[]{".doc", ".docx"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", wordList);
                break;
            case SearchKind.excel:
                List<String> excelList = Arrays.asList(new String[]{".xlsx", ".xls"});
                countResult = fileOperaDb.countByNames(query.getStart(), query.getCount(), "_data", excelList);
                break;
            case SearchKind.apk:
                List<String> apkList = Arrays.asList(new String[]{".apk"});
                // apk rows are fetched and handed to ApkQuery as on the search path, then counted
                // and their sizes summed here; for example, three apks of 10, 20 and 30 bytes give
                // count 3 and size 60.
                List<FileMetaData> list = fileOperaDb.queryByNames(query.getStart(), query.getCount(), "_data", apkList);
                if (null != list) {
                    new ApkQuery().analyseDiskApk(list);
                    countResult = new AppStorageInfo();
                    long totalSize = 0;
                    for (FileMetaData fileMetaData : list) {
                        totalSize += fileMetaData.getSize();
                    }

                    countResult.setCount((long) list.size());
                    countResult.setSize(totalSize);
                }
                break;
            default:
                mimeTypes = FileClassification.getInstance().getSearchMimeTypes(query.getType());
                countResult = fileOperaDb.countFilesFiltered(query.getStart(), query.getCount(), "mime_type", mimeTypes, "_data", filter);
                break;
        }

        long start = Long.parseLong(query.getStart());
        long size = Long.parseLong(query.getCount());
        // Unlike the list path, a page that counts zero rows ends paging at once, even if rows lie
        // beyond it.
        if (countResult == null || countResult.getCount() == 0) {
            pageQuery.setStart(-1);
        } else {
            //去判断是否还有数据未取完,如果当前数据量加上前面已取的数据量大于等于数据库的大小,则表明已取完
            if (countResult.getCount() + start < count) {
                if((start + size) < count){
                    pageQuery.setStart(start + size);
                }else{
                    pageQuery.setStart(-1);
                }
            } else {
                pageQuery.setStart(-1);
            }
        }

        return countResult;
    }
}
