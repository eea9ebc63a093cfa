/*
 * Loads files of type recording through a FileLoader and keeps those that still exist on disk and
 * whose path has a recorder folder marker, caching them as audio beans. query returns the cache
 * when it is non-empty and otherwise loads. update clears the cache under the static lock and
 * reloads. Each load clears the cache before checking the result, so a null result leaves it empty
 * and does not call the consumer.
 */
package com.zenrivio.anydroid.viewmodel.expore.audio;

import android.text.TextUtils;

import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;

import request.LoadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loader.FileLoader;

public class Recording {

    private List<AudioBean> recordingBeans=new ArrayList<>();

    private final static Object lock = new Object();

    private void reallyQuery(IConsumer<List<AudioBean>> consumer){
        LoadRequest filter = new LoadRequest();
        filter.setOffset("0");
        filter.setLimit("10000");
        filter.setType("recording");
        FileLoader loader = new FileLoader("recording");
        loader.load(filter, datas -> {
            synchronized (lock){
                recordingBeans.clear();
                if(datas!=null){
                    List<AudioBean> list=new ArrayList<>();
                     for (FileMetaData fileMetaData : datas) {
                         // Entries without a file id are skipped, because the id serves as both
                         // the file path and the bean URL.
                         if(TextUtils.isEmpty(fileMetaData.getFileId())){
                             continue;
                         }
                         File file = new File(fileMetaData.getFileId());
                         // Only files present on disk are kept, and the size is read from the file
                         // rather than the metadata.
                         if (file.exists()) {
                             AudioBean bean = new AudioBean();
                             bean.setUrl(fileMetaData.getFileId());
                             bean.setSize(file.length());
                             bean.setName(fileMetaData.getFileName());
                             bean.setThumbnailUrl(fileMetaData.getThumbnailUrl());
                             if (isRecord(bean)){
                                 list.add(bean);
                             }
                         }
                     }
                    recordingBeans.addAll(list);
                    if (consumer!=null){
                        // The consumer receives the newly built list, a separate list object from
                        // the cache.
                        consumer.accept(list);
                    }
                }
            }
        });
    }

    public boolean isRecord(AudioBean audioBean){
        // Matching is a case-sensitive substring test anywhere in the URL. For example,
        // /sdcard/Recordings/a.m4a matches /Recordings/, and the bare word record matches any path
        // containing it, such as /sdcard/recorder/x.mp3.
        List<String> list=new ArrayList<>(Arrays.asList("record","MIUI/sound_recorder/call_rec/",
                "/Recorder/","/Recordings/","/Record/Call/","/Sounds/","/Voice Recorder/"));

        for (String s:list){
            if (audioBean.getUrl().contains(s)){
                return true;
            }
        }
        return false;
    }

    public void query(IConsumer<List<AudioBean>> consumer){
        // A non-empty cache is returned directly as the live list.
        if (recordingBeans!=null&&recordingBeans.size()>0){
            if (consumer!=null){
                consumer.accept(recordingBeans);
            }
            return;
        }
        reallyQuery(consumer);
    }

    public void update(IConsumer<List<AudioBean>> consumer){
        synchronized (lock){
            if (recordingBeans==null){
                recordingBeans=new ArrayList<>();
            }
            if (recordingBeans!=null){
                recordingBeans.clear();
            }
        }
        reallyQuery(consumer);
    }
}
