/*
 * Rebuilds transfer-history entries for display from stored upload and download rows. Each reader
 * queries one page of rows, skips rows whose create time is later than AppNetwork's timestamp, and
 * decodes the Base64 JSON job. It then fills a ProgressData with id, path, file name, size and
 * state. Stored states are reduced to succeed, failed or pause, so waiting, running and cancelled
 * rows all show as paused. A row that fails to decode is logged and left out, and reading carries
 * on with the next row.
 */
package com.zenrivio.anydroid.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.session.AppNetwork;
import com.zenrivio.anydroid.sqlite.CloudDownloadTb;
import com.zenrivio.anydroid.sqlite.CloudUploadTb;
import com.zenrivio.anydroid.sqlite.model.CloudLoadBean;
import com.zenrivio.anydroid.sqlite.model.CloudUploadBean;
import app.util2.Base64Helper;
import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class CloudTransferHistory {


    private static final String TAG = CloudTransferHistory.class.getName();

    public int readCount(){

        // Adds the row counts of the two tables and casts the total to int. Each count uses a new
        // table instance rather than one passed in.
        return (int) (new CloudDownloadTb().getCount()+(new CloudUploadTb().getCount()));
    }

    /**
     * Returns null only when the table query does. If every row is skipped or fails, the result is
     * an empty list.
     */
    public List<ProgressData> readDownload(String startPQ, String count, CloudDownloadTb cloudDownloadTb){
        List<CloudLoadBean> list= cloudDownloadTb.query(startPQ,count, null,null);
        if(list==null){
            return null;
        }
        Gson gson = new Gson();

        List<ProgressData> progressDataList=new ArrayList<>();
        for (CloudLoadBean cloudUploadBean:list) {
            try{
                // Rows created after the AppNetwork timestamp are left out. For example, a
                // createTime of 1000 with a timestamp of 900 is skipped.
                if(cloudUploadBean.getCreateTime()>AppNetwork.getInstance().getTimestamp()){
                    continue;
                }
                ProgressData progressData=new ProgressData();
                DownloadJob uploadJob = gson
                        .fromJson(Base64Helper.decodeBase64(cloudUploadBean.getData()), new TypeToken<DownloadJob>() {
                        }.getType());
                // Download entries take their id from the decoded job, while upload entries take
                // it from the row's task id.
                progressData.setMemberId(uploadJob.getTaskId());
                progressData.setTaskEnum(getTaskState(cloudUploadBean.getState()));
                progressData.setPath(uploadJob.getDownloadRequest().getSavePath());
                progressData.setType(ProgressDataType.receive);
                progressData.setFrom("minecloudLoad");

                // The file name is the last segment of the save path. The current size is set only
                // when the file already exists on disk; otherwise ProgressData keeps its default.
                File file=new File(progressData.getPath());
                progressData.setFileName(file.getName());
                if(file.exists()){
                    progressData.setCurrentSize(file.length());
                }
                progressData.setContentLength(uploadJob.getDownloadRequest().getSize());
                // Only succeed and failed are kept as they are; everything else is turned into
                // pause. For example, stored state 1 maps to running in getTaskState and then
                // becomes pause here.
                if(TaskEnum.succeed==progressData.getTaskEnum()){
                    progressData.setTaskEnum(TaskEnum.succeed);
                }else if(TaskEnum.failed==progressData.getTaskEnum()){
                    progressData.setTaskEnum(TaskEnum.failed);
                }else{
                    progressData.setTaskEnum(TaskEnum.pause);
                }
                progressDataList.add(progressData);

            }catch (Exception e){

                LogMessagerUtil.logERROR(TAG,"read cloud download record ex:"+e.getMessage());
            }

        }

        return progressDataList;
    }

    /**
     * Mirrors readDownload for uploads, with these differences: the type is send, the path is the
     * upload source, and no current size is read from disk.
     */
    public List<ProgressData> readUpload(String startPQ, String count, CloudUploadTb cloudUploadTb){

        List<CloudUploadBean> list= cloudUploadTb.query(startPQ,count, null,null);
        if(list==null){
            return null;
        }

        Gson gson = new Gson();

        List<ProgressData> progressDataList=new ArrayList<>();
        for (CloudUploadBean cloudUploadBean:list) {
           try{

               if(cloudUploadBean.getCreateTime()>AppNetwork.getInstance().getTimestamp()){
                   continue;
               }
               ProgressData progressData=new ProgressData();
               UploadJob uploadJob = gson
                       .fromJson(Base64Helper.decodeBase64(cloudUploadBean.getData()), new TypeToken<UploadJob>() {
                       }.getType());
               progressData.setMemberId(cloudUploadBean.getTaskId());
               progressData.setTaskEnum(getTaskState(cloudUploadBean.getState()));
               progressData.setPath(uploadJob.getUploadRequest().getSource());
               progressData.setType(ProgressDataType.send);
               progressData.setFrom("cloudupload");

               // The file name is filled from the last segment of the source path when it is
               // empty. For example, the source /sdcard/a/b.mp4 gives b.mp4.
               if(TextUtil.isEmpty(progressData.getFileName())){
                   File file=new File(progressData.getPath());
                   progressData.setFileName(file.getName());
               }

               progressData.setContentLength(uploadJob.getUploadRequest().getSize());
               if(TaskEnum.succeed==progressData.getTaskEnum()){
                   progressData.setTaskEnum(TaskEnum.succeed);
               }else if(TaskEnum.failed==progressData.getTaskEnum()){
                   progressData.setTaskEnum(TaskEnum.failed);
               }else{
                   progressData.setTaskEnum(TaskEnum.pause);
               }
               progressDataList.add(progressData);

           }catch (Exception e){

               LogMessagerUtil.logERROR(TAG,"read cloud upload record ex:"+e.getMessage());
           }

        }

        return progressDataList;
    }


    /**
     * Converts the stored state code to a TaskEnum. Codes outside 0 to 5, such as 7 or -1, fall
     * back to running, which both readers then turn into pause.
     */
    private TaskEnum getTaskState(int state){
         /*
          * state codes: 0 waiting, 1 running, 2 pause,
          * 3 failed, 4 cancel, 5 success
          */
       TaskEnum res = TaskEnum.running;
        switch (state){
            case 0:
            {
                res=TaskEnum.waiting;


            }
            break;
            case 1:
            {
                res=TaskEnum.running;

            }
            break;
            case 2:
            {
                res=TaskEnum.pause;

            }
            break;
            case 3:
            {
                res=TaskEnum.failed;
            }
            break;
            case 4:
            {
                res=TaskEnum.cancel;

            }
            break;
            case 5:
            {
                res=TaskEnum.succeed;
            }
            break;
        }

        return res;
    }
}
