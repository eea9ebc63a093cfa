/*
 * Routes audio requests to three sources: the media library cache in MediaAudio, device recordings
 * in Recording, and ringtones from RingtoneScanner. The category, singer and album views group the
 * MediaAudio list with AudioClassfication and reshape the result for the consumer. detailAudioList
 * dispatches by filter type. Throughout, isUpdate chooses a fresh reload over the cached list.
 * Results arrive through consumers, which run at once on a cache hit and from the loader callback
 * otherwise.
 */
package com.zenrivio.anydroid.viewmodel.expore.audio;

import android.text.TextUtils;

import ringtone.RingtoneScanner;

import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.manager.AudioClassfication;
import com.zenrivio.lambdainterfacelib.IConsumer;

import app.session.AppNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareAudioMusicManager {
    private static volatile ShareAudioMusicManager instance;

    private List<ExploreVM> exploreVMS;
    private AudioClassfication audioClassfication=new AudioClassfication();
    private Recording recording=new Recording();
    private MediaAudio mediaAudio=new MediaAudio();

    /**
     * Lazy singleton with double-checked locking: the volatile field publishes the fully built
     * instance to other threads, and the lock is the AppNetwork class object.
     */
    public static ShareAudioMusicManager getInstance(){
        if (instance==null){
            synchronized (AppNetwork.class){
                if (instance==null){
                    instance=new ShareAudioMusicManager();
                }
            }
        }
        return instance;
    }

    private ShareAudioMusicManager() {

    }

    //从手机n获取数据
    public void audioCategory(boolean isUpdate, IConsumer<List<ExploreVM>> consumer){
        if (isUpdate){
            mediaAudio.update(audioBeans -> {
                // The grouped categories are also stored in exploreVMS, replacing the previous
                // grouping.
                List<ExploreVM> categories = exploreVMS=audioClassfication.groupByAudioCategroy(audioBeans);
                if (consumer!=null) {
                    consumer.accept(categories);
                }
            });
        }else {
            mediaAudio.query(audioBeans -> {
                List<ExploreVM> categories = exploreVMS=audioClassfication.groupByAudioCategroy(audioBeans);
                if (consumer!=null) {
                    consumer.accept(categories);
                }
            });
        }
    }

    //从刚刚获取的数据里获取
    public void detailAudioList(boolean isUpdate, String filterType, String filterVsalue, IConsumer<List<AudioBean>> consumer){
        // A null or empty type answers the consumer with null rather than an empty list.
        if (TextUtils.isEmpty(filterType)){
            if (consumer!=null){
                consumer.accept(null);
            }
            return;
        }
        if ("ring".equals(filterType)){
            detailRingtoneList(isUpdate,filterVsalue,consumer);
        } else if ("sound_recording".equals(filterType)){

            detailRecord(isUpdate,filterVsalue,consumer);
        } else {

            // Any other type goes to MediaAudio, which handles singer, audio_album and song and
            // does not call the consumer for anything else.
            mediaAudio.detailAudioList(isUpdate,filterType,filterVsalue,consumer);

       }
    }

    private void detailRecord(boolean isUpdate,String filterVsalue,IConsumer<List<AudioBean>> consumer){
        if (isUpdate) {
            recording.update(consumer);
        } else {
            recording.query(consumer);
        }

    }

    private void detailRingtoneList(boolean isUpdate, String filterVsalue, IConsumer<List<AudioBean>> consumer) {
        if (consumer!=null) {
            // The scan runs inside this call and only when a consumer is present, and its result
            // is passed through unchanged.
            consumer.accept(new RingtoneScanner().scan(isUpdate, filterVsalue));
        }
    }

    public void audioSinger(boolean isUpdate, IConsumer<List<AudioCategoryData>> consumer, String type){
        if (isUpdate){
            mediaAudio.update(audioBeans -> buildCategroyDatas(consumer,audioBeans,audioClassfication.groupBySinger(audioBeans),type));
        }else {
            mediaAudio.query(audioBeans -> buildCategroyDatas(consumer,audioBeans,audioClassfication.groupBySinger(audioBeans),type));
        }
    }

    public void audioAlbum(boolean isUpdate, IConsumer<List<AudioCategoryData>> consumer, String type){
        if (isUpdate){
            mediaAudio.update(audioBeans -> buildCategroyDatas(consumer,audioBeans,audioClassfication.groupByAlbum(audioBeans),type));
        }else {
            mediaAudio.query(audioBeans -> buildCategroyDatas(consumer,audioBeans,audioClassfication.groupByAlbum(audioBeans),type));
        }
    }

    /**
     * Turns a title-to-beans map into one AudioCategoryData per key, using the given type and the
     * list size as the count. For example, {A: two beans, B: one bean} yields titles A and B with
     * counts 2 and 1, in the map's key order.
     */
    private void buildCategroyDatas(IConsumer<List<AudioCategoryData>> consumer, List<AudioBean> audioBeans, Map<String,List<AudioBean>> map,String type){
        List<AudioCategoryData> audioCategoryDataList = new ArrayList<>();
        // With null beans the consumer gets null, and then the empty list through the final call.
        if (audioBeans == null) {
            if (consumer != null) {
                consumer.accept(null);
            }
        } else {
            Set<String> keySet = map.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String nextKey = iterator.next();
                AudioCategoryData audioCategoryData = new AudioCategoryData();
                audioCategoryData.setTitle(nextKey);
                audioCategoryData.setType(type);
                List<AudioBean> value = map.get(nextKey);
                // A key mapped to null counts as 0.
                audioCategoryData.setCount(value == null ? 0L : value.size());
                audioCategoryDataList.add(audioCategoryData);
            }
        }
        if (consumer != null) {
            consumer.accept(audioCategoryDataList);
        }
    }
}
