/*
 * Wraps cloud storage provider interfaces (listing, user info, create, rename, move, delete,
 * metadata, upload, download) behind calls that report results through IConsumer callbacks. Most
 * operations build an Observable whose subscribe body calls the provider on the RxJava io
 * scheduler. Each pairs it with an observer that hands the value to the consumer on the Android
 * main thread, or passes null when the work fails. The two folder searches delegate to
 * RxJavaUtil.syncRun and page through listings. Download and upload call the provider directly on
 * the caller's thread and swallow failures. Calls are independent, since the class holds no state
 * besides its log tag.
 */
package com.zenrivio.anydroid.cloud;

import rx.ResultObserver;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import android.text.TextUtils;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.UploadRequest;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.ICloudUser;
import misavik.common.IDownload;
import misavik.common.IUpload;

public class CloudClient {
    /**
     * Log tag, used only for the debug log of per-item delete failures.
     */
    private static final String TAG =CloudClient.class.getName();

    /**
     * Fetches one page of the listing described by pageQuery. The consumer receives the list on
     * the main thread, or null if the provider throws. A null list from the provider also ends as
     * null, because RxJava 3 turns onNext(null) into an error.
     */
    public void pageList(ICloudFileList cloudFileList,CloudUserAuth userAuth, PageQuery pageQuery, IConsumer<List<FileMetaData>> querySult){
        ResultObserver<List<FileMetaData>> lisetOb=new ResultObserver<List<FileMetaData>>() {
            @Override
            public void onNext(List<FileMetaData> value) {
                if(null!=querySult){
                    querySult.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=querySult){
                    querySult.accept(null);
                }

            }


        };

        // Nothing runs until subscribe is called at the end of the method. The provider exception
        // is rewrapped with its message, which reaches onError but is not passed on to the
        // consumer.
        Observable<List<FileMetaData>> observable=Observable.create(new ObservableOnSubscribe<List<FileMetaData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileMetaData>> emitter) throws Exception {
                try{
                    List<FileMetaData> fileMetaDataList=cloudFileList.pageList(userAuth,pageQuery);
                    emitter.onNext(fileMetaDataList);
                }catch (Exception ex){
                    throw new Exception("cloud file list ex:"+ex.getMessage());
                }

            }
        });



        // subscribeOn moves the provider call onto the io scheduler, and observeOn makes the
        // consumer run on the main thread, so the method returns before any result arrives.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(lisetOb);

    }
    /**
     * Looks for a folder whose name equals queryText exactly (case-sensitive), starting from a
     * PageQuery with no file id set. The first match, or null, is passed to querySult, and the
     * threading is left to RxJavaUtil.syncRun.
     */
    public void searchRoot(String queryText, ICloudFileList cloudFileList, CloudUserAuth userAuth, IConsumer<FileMetaData> querySult)
    {
        RxJavaUtil<String, FileMetaData> rxJavaUtil=new RxJavaUtil<>();
        rxJavaUtil.syncRun("", param -> {

                // The same PageQuery object goes to every pageList call, and its next page token
                // is read back from it afterwards. That object therefore carries the paging state
                // between rounds, since nothing in this loop sets the token.
                PageQuery pageQuery = new PageQuery();
                // walk the pages until a matching folder is found or no next page token remains
                while (true) {
                    List<FileMetaData> fileMetaDataList=null;
                    boolean iError=false;
                    try {
                        fileMetaDataList = cloudFileList.pageList(userAuth, pageQuery);
                    }catch (Exception ex){
                        iError=true;
                    }
                    // A failing page ends the search with the same null result as no match, so the
                    // consumer cannot tell the two apart.
                    if(iError)
                    {
                        break;
                    }
                    if (fileMetaDataList != null) {
                        for (FileMetaData fileMetaData : fileMetaDataList) {
                            // Both the name and the folder flag must match, so a plain file with
                            // the wanted name is passed over. The first matching entry in page
                            // order wins.
                            if (fileMetaData.getFileName().equals(queryText) && fileMetaData.isFolder()) {
                                return fileMetaData;
                            }
                        }
                    }
                    // An empty or null token means the last page has been read. Example: pages A
                    // and B, where B leaves the token empty and neither has a match, gives two
                    // pageList calls and then null.
                    if (TextUtils.isEmpty(pageQuery.getNextPageToken())) {
                        break;
                    }

                }

                return null;
        }, new IConsumer<FileMetaData>() {
            @Override
            public void accept(FileMetaData param) {
                if(null!=querySult){
                    querySult.accept(param);
                }
            }
        });

    }

    /**
     * Runs the same paged folder search as searchRoot, but scopes the query by setting fileId on
     * the PageQuery before the first call.
     */
    public void searchFolder(String fileId,String queryText, ICloudFileList cloudFileList, CloudUserAuth userAuth, IConsumer<FileMetaData> querySult)
    {
        RxJavaUtil<String, FileMetaData> rxJavaUtil=new RxJavaUtil<>();
        rxJavaUtil.syncRun("", param -> {

                PageQuery pageQuery = new PageQuery();
                pageQuery.setFileId(fileId);
                // walk the pages until a matching folder is found or no next page token remains
                while (true) {
                    List<FileMetaData> fileMetaDataList=null;
                    boolean iError=false;
                    try {
                        fileMetaDataList = cloudFileList.pageList(userAuth, pageQuery);
                    }catch (Exception ex){
                        iError=true;
                    }
                    if(iError)
                    {
                        break;
                    }
                    // A null list is treated like an empty page, and the loop still checks the
                    // token and may request another page.
                    if (fileMetaDataList != null) {
                        for (FileMetaData fileMetaData : fileMetaDataList) {
                            if (fileMetaData.getFileName().equals(queryText) && fileMetaData.isFolder()) {
                                return fileMetaData;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(pageQuery.getNextPageToken())) {
                        break;
                    }

                }

                return null;
        }, new IConsumer<FileMetaData>() {
            @Override
            public void accept(FileMetaData param) {
                if(null!=querySult){
                    querySult.accept(param);
                }
            }
        });

    }

    /**
     * Fetches account info for userAuth on the io scheduler and hands it to the consumer on the
     * main thread. The consumer gets null on any provider exception or null result.
     */
    public void cloudUser(ICloudUser cloudUser, CloudUserAuth userAuth, IConsumer<CloudUser> cloudUserIConsumer){

        ResultObserver<CloudUser> lisetOb=new ResultObserver<CloudUser>() {
            @Override
            public void onNext(CloudUser value) {
                if(null!=cloudUserIConsumer){
                    cloudUserIConsumer.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=cloudUserIConsumer){
                    cloudUserIConsumer.accept(null);
                }

            }


        };

        Observable<CloudUser> observable=Observable.create(new ObservableOnSubscribe<CloudUser>() {
            @Override
            public void subscribe(ObservableEmitter<CloudUser> emitter) throws Exception {
                try{
                    CloudUser cloudUserInfo=cloudUser.cloudUser(userAuth);
                    emitter.onNext(cloudUserInfo);
                }catch (Exception ex){
                    throw new Exception("cloud user info ex:"+ex.getMessage());
                }

            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(lisetOb);

    }

    /**
     * Runs the provider download synchronously on the calling thread, and iConsumer gets whatever
     * progress the provider reports. An IOException is printed and not rethrown, so this returns
     * normally on failure too, while unchecked exceptions are not caught.
     */
    public void download(IDownload iDownload, CloudUserAuth authUser, DownloadRequest downloadRequest, IConsumer<ProgressData> iConsumer){

        try {

            iDownload.download(authUser, downloadRequest, iConsumer);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the provider's stream on the calling thread, or null when the provider throws
     * IOException. The stream is not closed here, so closing it falls to the caller.
     */
    public InputStream download(IDownload iDownload, CloudUserAuth authUser, DownloadRequest downloadRequest){
        InputStream inputStream=null;
        try {

            inputStream= iDownload.download(authUser, downloadRequest);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }




    /**
     * Synchronous on the calling thread. Any Exception from the provider is printed and null is
     * returned, so null means failure, while a non-null response may still report isSuccess false.
     */
    public CloudRespData upload(IUpload iUpload,CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> iConsumer)
    {

        CloudRespData cloudResData = null;
        try {
            cloudResData = iUpload.upload(userAuth, uploadRequest,iConsumer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudResData;
    }

    /**
     * Creates folder fileName under fileId on the io scheduler. createResult receives a new
     * FileMetaViewData built from the response metadata, or null on any failure.
     */
    public void createFolder(ICloudCreate cloudCreate,CloudUserAuth userAuth,String fileId,String fileName, IConsumer<FileMetaViewData> createResult){
        ResultObserver<FileMetaViewData> nodelete=new ResultObserver<FileMetaViewData>() {
            @Override
            public void onNext(FileMetaViewData value) {
                if(null!=createResult){
                    createResult.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=createResult){
                    createResult.accept(null);
                }

            }

        };

        Observable<FileMetaViewData> observable=Observable.create(new ObservableOnSubscribe<FileMetaViewData>() {
            @Override
            public void subscribe(ObservableEmitter<FileMetaViewData> emitter) throws Exception {
                try {
                    CloudRespData cloudRespData=cloudCreate.createFolder(userAuth,fileId,fileName);

                    // When the response reports no success, an error is raised, so createResult
                    // gets null.
                    if(cloudRespData.isSuccess()){
                        // A successful response without metadata is also treated as failure,
                        // because there would be nothing to build the view data from.
                        FileMetaData metaData=cloudRespData.getFileMetaData();
                        if(null==metaData){
                            throw new Exception("create folder ex:");
                        }
                        // Copies the parent id, file id, folder flag, name and create time, and
                        // other FileMetaViewData fields keep their defaults.
                        FileMetaViewData fileMetaViewData=new FileMetaViewData();
                        fileMetaViewData.setParentId(metaData.getParentId());
                        fileMetaViewData.setFileId(metaData.getFileId());
                        fileMetaViewData.setFolder(metaData.isFolder());
                        fileMetaViewData.setName(metaData.getFileName());
                        fileMetaViewData.setCreateTime(metaData.getCreateTime());
                        emitter.onNext(fileMetaViewData);
                    }else{
                        throw new Exception("create folder not successful");
                    }

                }catch (Exception ex){
                    System.out.printf("ex:"+ex.getMessage());
                    // Every failure, including the two raised above, is printed and rethrown with
                    // a prefixed message, so the observer's onError hands null to createResult.
                    throw new Exception("create folder info ex:"+ex.getMessage());

                }
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(nodelete);

    }

    /**
     * Looks up metadata for fileId and fileName, always passing false as the provider's last
     * argument, and delivers the result on the main thread.
     */
    public void getMetaData(ICloudFileMeta cloudFileMeta,CloudUserAuth userAuth,String fileId,String fileName, IConsumer<FileMetaData> metaDataResult){
        ResultObserver<FileMetaData> nodelete=new ResultObserver<FileMetaData>() {
            @Override
            public void onNext(FileMetaData value) {
                if(null!=metaDataResult){
                    metaDataResult.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=metaDataResult){
                    metaDataResult.accept(null);
                }

            }

        };

       Observable<FileMetaData> observable= Observable.create(new ObservableOnSubscribe<FileMetaData>() {
            @Override
            public void subscribe(ObservableEmitter<FileMetaData> emitter) throws Exception {
                // There is no try block here, so a provider exception goes straight to onError. A
                // null return also becomes an error because RxJava 3 rejects onNext(null), so
                // metaDataResult gets null in both cases.
                FileMetaData fileMetaData=cloudFileMeta.getFileMetaData(userAuth,fileId,fileName,false);
                emitter.onNext(fileMetaData);
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(nodelete);
    }

    /**
     * Deletes the items one by one on the io scheduler. deleteResultIConsumer gets each item whose
     * response reports success, in list order, on the main thread. Once all items have been tried,
     * delComplete is called with null rather than a DeleteResult.
     */
    public void delete(ICloudDelete cloudDelete,CloudUserAuth userAuth,List<FileMetaViewData> fileMetaViewDataList,IConsumer<FileMetaViewData> deleteResultIConsumer,IConsumer<DeleteResult> delComplete){

        ResultObserver<FileMetaViewData> nodelete=new ResultObserver<FileMetaViewData>() {
            @Override
            public void onNext(FileMetaViewData value) {
                if(null!=deleteResultIConsumer){
                    deleteResultIConsumer.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=deleteResultIConsumer){
                    deleteResultIConsumer.accept(null);
                }

            }

            @Override
            public void onComplete() {
                super.onComplete();
                if(null!=delComplete){
                    delComplete.accept(null);
                }
            }
        };

        Observable<FileMetaViewData> observable=Observable.create(new ObservableOnSubscribe<FileMetaViewData>() {
            @Override
            public void subscribe(ObservableEmitter<FileMetaViewData> emitter) throws Exception {

                // Example: with three items, where the second reports isSuccess false and the
                // third throws, only the first is emitted before onComplete. A null list throws
                // here, outside the per-item catch, so deleteResultIConsumer gets null and
                // delComplete is not called.
                for (FileMetaViewData fileMetaViewData:fileMetaViewDataList){
                    try {
                        CloudRespData cloudRespData=cloudDelete.delete(userAuth,fileMetaViewData.getFileId(),fileMetaViewData.isFolder());
                        // A null response throws NullPointerException here, which the catch below
                        // logs before moving to the next item.
                        if(cloudRespData.isSuccess()){
                            emitter.onNext(fileMetaViewData);
                        }
                    } catch (Exception e) {
                        // A failed item is skipped like an unsuccessful one, so the batch still
                        // completes and delComplete is called.
                        LogMessagerUtil.logDebug(TAG,e.getMessage());
                    }
                }
                emitter.onComplete();
            }
        });



        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(nodelete);

    }

    /**
     * Renames one item on the io scheduler. On success, the passed fileMetaViewData is overwritten
     * with the response's parent id, id, folder flag, name and create time, and that same object
     * goes to renameResult. On failure it is left unchanged and renameResult gets null.
     */
    public void rename(ICloudRename cloudRename,CloudUserAuth userAuth, FileMetaViewData fileMetaViewData,String newName, IConsumer<FileMetaViewData> renameResult){

        ResultObserver<FileMetaViewData> nodelete=new ResultObserver<FileMetaViewData>() {
            @Override
            public void onNext(FileMetaViewData value) {
                if(null!=renameResult){
                    renameResult.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=renameResult){
                    renameResult.accept(null);
                }

            }

        };

        Observable<FileMetaViewData> observable=Observable.create(new ObservableOnSubscribe<FileMetaViewData>() {
            @Override
            public void subscribe(ObservableEmitter<FileMetaViewData> emitter) throws Exception {
                try {
                    CloudRespData cloudRespData=cloudRename.rename(userAuth,fileMetaViewData.getFileId(),newName,fileMetaViewData.isFolder());

                    // When the response reports no success, an error is raised and renameResult
                    // gets null.
                    if(cloudRespData.isSuccess()){
                        FileMetaData metaData=cloudRespData.getFileMetaData();
                        if(null==metaData){
                            throw new Exception("create folder ex:");
                        }
                        // These writes happen on the io thread, to an object the caller still
                        // holds, before the main-thread callback runs.
                        fileMetaViewData.setParentId(metaData.getParentId());
                        fileMetaViewData.setFileId(metaData.getFileId());
                        fileMetaViewData.setFolder(metaData.isFolder());
                        fileMetaViewData.setName(metaData.getFileName());
                        fileMetaViewData.setCreateTime(metaData.getCreateTime());
                        emitter.onNext(fileMetaViewData);
                    }else{
                        throw new Exception("rename not successful");
                    }

                }catch (Exception ex){
                    System.out.printf("ex:"+ex.getMessage());
                    throw new Exception("create folder info ex:"+ex.getMessage());

                }
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(nodelete);

    }

    /**
     * Moves every listed item into targetFielId with one provider request each on the io
     * scheduler. A single MoveResult is reported on the main thread.
     */
    public void move(ICloudMove cloudMove,CloudUserAuth userAuth,List<FileMetaViewData> fileMetaViewDataList,String targetFielId, IConsumer<MoveResult> moveResultConsumer){
        ResultObserver<MoveResult> nodelete=new ResultObserver<MoveResult>() {
            @Override
            public void onNext(MoveResult value) {
                if(null!=moveResultConsumer){
                    moveResultConsumer.accept(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(null!=moveResultConsumer){
                    moveResultConsumer.accept(null);
                }

            }

        };

        Observable<MoveResult> observable=Observable.create(new ObservableOnSubscribe<MoveResult>() {
            @Override
            public void subscribe(ObservableEmitter<MoveResult> emitter) throws Exception {
                try {
                    MoveResult  moveResult=new MoveResult();
                    moveResult.setRequestCount(fileMetaViewDataList.size());
                    List<FileMetaViewData> metaViewDataList=new ArrayList<>();
                    int successCount=0;
                    for(FileMetaViewData metaViewData:fileMetaViewDataList){

                        // Each request carries the item's id, name and current parent as the
                        // source, with the shared target as the destination.
                        CloudMoveConfig cloudMoveConfig=new CloudMoveConfig();
                        cloudMoveConfig.setFileId(metaViewData.getFileId());
                        cloudMoveConfig.setFileName(metaViewData.getName());
                        cloudMoveConfig.setFromParantId(metaViewData.getParentId());
                        cloudMoveConfig.setToParentId(targetFielId);
                         CloudRespData cloudRespData= cloudMove.move(userAuth,cloudMoveConfig);
                         // An item counts as moved only if the response is non-null, successful
                         // and carries metadata. The caller's own object is added unchanged, so
                         // its parent id still names the source folder. Example: with three
                         // requested and the second returning isSuccess false, requestCount is 3,
                         // successCount is 2, and the list holds items one and three.
                         if(null!=cloudRespData && cloudRespData.isSuccess() && null!=cloudRespData.getFileMetaData()){
                             metaViewDataList.add(metaViewData);
                             successCount++;
                         }
                    }
                    moveResult.setSuccessCount(successCount);
                    moveResult.setFileMetaList(metaViewDataList);
                    emitter.onNext(moveResult);

                }catch (Exception ex){
                    // An exception from any single move aborts the rest of the loop, so
                    // moveResultConsumer gets null instead of a partial count.
                    System.out.printf("ex:"+ex.getMessage());
                    throw new Exception("move folder info ex:"+ex.getMessage());

                }
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(nodelete);

    }


}
