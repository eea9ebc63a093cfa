/*
 * Caches audio beans loaded through an AppLoader and answers list requests from that cache, either
 * filtered by artist or album or unfiltered. query serves the cached list when it is non-empty and
 * otherwise loads it. update clears the cache under the shared static lock and always reloads.
 * reallyQuery refills the cache inside the lock when a non-null result arrives, then hands that
 * result to the caller's consumer.
 */
package com.zenrivio.anydroid.viewmodel.expore.audio;

import android.text.TextUtils;

import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import request.LoadRequest;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageRequestOptions;

import loader.AppLoader;

public class MediaAudio {

    /**
     * Static, so every MediaAudio instance synchronizes on one monitor when clearing or refilling
     * its cache.
     */
    private final static Object lock = new Object();

    private List<AudioBean> audioBeans=new ArrayList<>();

    public void detailAudioList(boolean isUpdate,String filterType,String filterVsalue,IConsumer<List<AudioBean>> consumer){
        // The outer query loads the cache if it is empty before dispatch. The chosen detail method
        // then reuses that cache, or clears and reloads it when isUpdate is set. Any other
        // filterType leaves the consumer uncalled.
        query(audioBeans -> {
            switch (filterType){
                case "singer":
                    detailSingerList(isUpdate,filterVsalue,consumer);
                    break;
                case "audio_album":
                    detailAlbumList(isUpdate,filterVsalue,consumer);
                    break;
                case "song":
                    detailSongList(isUpdate,filterVsalue,consumer);
                    break;
            }
        });
    }

    private void detailSingerList(boolean isUpdate,String filterVsalue,IConsumer<List<AudioBean>> consumer){
        if (isUpdate){
            update(audioBeans -> buildData(filterVsalue,consumer,audioBeans,bean -> bean.getArtist()));
        }else {
            query(audioBeans -> buildData(filterVsalue,consumer,audioBeans,bean -> bean.getArtist()));
        }

    }

    private void detailAlbumList(boolean isUpdate,String filterVsalue,IConsumer<List<AudioBean>> consumer){
        if (isUpdate){
            update(audioBeans -> buildData(filterVsalue,consumer,audioBeans,bean -> bean.getAlbum()));
        }else {
            query(audioBeans -> buildData(filterVsalue,consumer,audioBeans,bean -> bean.getAlbum()));
        }
    }

    /**
     * Song requests pass the whole loaded list, unfiltered.
     */
    private void detailSongList(boolean isUpdate,String filterVsalue,IConsumer<List<AudioBean>> consumer){
        if (isUpdate){
            update(audioBeans -> {
                if (consumer!=null){
                    consumer.accept(audioBeans);
                }
            });
        }else {
            query(audioBeans -> {
                if (consumer!=null){
                    consumer.accept(audioBeans);
                }
            });
        }
    }

    private void buildData(String filterValue, IConsumer<List<AudioBean>> consumer, List<AudioBean> beans, IFunction<AudioBean,String> iFunction){
        // A null or empty filter value is replaced by a fixed placeholder, so only beans whose
        // field equals that text are kept.
        if (TextUtils.isEmpty(filterValue)){
            filterValue="unkonwn";
        }
        List<AudioBean> audioBeans=new ArrayList<>();
        if (beans!=null){
            for (int i=0;i<beans.size();i++){
                // The match is exact and case-sensitive, and a null field never matches; for
                // example, filter Adele with artists Adele, null and Sia keeps only the first
                // bean.
                if (filterValue.equals(iFunction.apply(beans.get(i)))){
                    audioBeans.add(beans.get(i));
                }
            }
        }
        if (consumer!=null){
            consumer.accept(audioBeans);
        }

    }

    private void reallyQuery(IConsumer<List<AudioBean>> consumer) {
        AppLoader querier = new ImageRequestOptions();
        LoadRequest filter = new LoadRequest();
        // Requests one batch from offset 0 with a limit of 10000, both passed as strings.
        filter.setOffset("0");
        filter.setLimit("10000");
        querier.load(filter, datas -> {
            // A null result leaves the cache as it was and never calls the consumer.
            if (datas != null) {
                synchronized (lock) {
                    audioBeans.clear();
                    audioBeans.addAll((List<AudioBean>) datas);
                    if (consumer != null) {
                        consumer.accept((List<AudioBean>) datas);
                    }
                }
            }
        });
    }

    public void query(IConsumer<List<AudioBean>> consumer) {
        // A non-empty cache is handed over as the live list, not a copy; an empty cache, as right
        // after update, forces a load.
        if (audioBeans != null && audioBeans.size() > 0) {
            if (consumer != null) {
                consumer.accept(audioBeans);
            }
            return;
        }
        reallyQuery(consumer);
    }

    public void update(IConsumer<List<AudioBean>> consumer) {
        synchronized (lock) {
            if (audioBeans == null) {
                audioBeans = new ArrayList<>();
            }
            if (audioBeans != null) {
                audioBeans.clear();
            }
        }
        reallyQuery(consumer);
    }
}
