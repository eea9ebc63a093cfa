/*
 * Summarises a list of audio items into five browse categories (songs, albums, singers, ringtones
 * and recordings), each an ExploreVM with a category key, icon, title and count. Album and singer
 * counts come from the generic group method, which buckets items by a key function. The ringtone
 * count comes from a separate RingtoneScanner scan rather than from the given list. The recording
 * count comes from matching each item's URL against path markers in isRecord, and
 * groupByAudioCategroy is the public entry point to the summary.
 */
package com.zenrivio.anydroid.viewmodel.manager;

import android.content.Context;
import android.text.TextUtils;

import ringtone.RingtoneScanner;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.AudioBean;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioClassfication {
    /**
     * The returned list has a fixed order: song, audio_album, singer, ring, sound_recording.
     */
    private List<ExploreVM> audioCategroy(List<AudioBean> audioBeanList) {
        Context context = MainApplication.getAppContext();
        List<ExploreVM> list = new ArrayList<>();
        ExploreVM exploreVM = new ExploreVM();
        exploreVM.setCategory("song");
        exploreVM.setIconId(R.drawable.ic_song);
        exploreVM.setTitle(context.getString(R.string.statistic_song));
        // The song count is every item in the list, recordings included.
        exploreVM.setCount(audioBeanList.size());
        list.add(exploreVM);

        exploreVM = new ExploreVM();
        exploreVM.setCategory("audio_album");
        exploreVM.setIconId(R.drawable.ic_album);
        exploreVM.setTitle(context.getString(R.string.statistic_audio_album));
        Map<String, List<AudioBean>> map = groupByAlbum(audioBeanList);
        // Counts distinct keys, not items: albums "A", "A" and "" give the keys "A" and "unkonwn",
        // so the count is 2.
        exploreVM.setCount(map == null ? 0 : map.size());
        list.add(exploreVM);

        exploreVM = new ExploreVM();
        exploreVM.setCategory("singer");
        exploreVM.setIconId(R.drawable.ic_singer);
        exploreVM.setTitle(context.getString(R.string.statistic_singer));
        map = groupBySinger(audioBeanList);
        exploreVM.setCount(map == null ? 0 : map.size());
        list.add(exploreVM);

        exploreVM = new ExploreVM();
        exploreVM.setIconId(R.drawable.ic_ringtone);
        exploreVM.setCategory("ring");
        RingtoneScanner ringtoneScanner = new RingtoneScanner();
        // Ringtones are counted from a fresh scan, independent of audioBeanList; a null result
        // counts as 0.
        List<AudioBean> ringList = ringtoneScanner.scan(false,null);
        exploreVM.setCount( ringList != null ? ringList.size() : 0);
        exploreVM.setTitle(context.getString(R.string.ring));
        list.add(exploreVM);

        exploreVM = new ExploreVM();
        exploreVM.setIconId(R.drawable.ic_record);
        exploreVM.setCategory("sound_recording");
        exploreVM.setTitle(context.getString(R.string.statistic_sound_recording));
        exploreVM.setCount(recordCount(audioBeanList));
        list.add(exploreVM);
        return list;
    }


    private int recordCount(List<AudioBean> audios) {
        if (audios == null) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < audios.size(); i++) {
            n += isRecord(audios.get(i)) ? 1 : 0;
        }
        return n;
    }

    public Map<String, List<AudioBean>> group(List<AudioBean> audios, IFunction<AudioBean, String> groupFunction) {
        Map<String, List<AudioBean>> map = new HashMap();
        // Items keep their input order within each bucket, and an empty or null key goes to the
        // "unkonwn" bucket, so unnamed items are grouped rather than dropped.
        for (AudioBean audioBean : audios) {
            String type = groupFunction.apply(audioBean);
            if (TextUtils.isEmpty(type)) {
                type = "unkonwn";
            }
            if (!map.containsKey(type)) {
                map.put(type, new ArrayList<>());
            }
            map.get(type).add(audioBean);
        }
        return map;
    }

    public Map<String, List<AudioBean>> groupByAlbum(List<AudioBean> audios) {
        return group(audios, s -> s.getAlbum());
    }

    public List<ExploreVM> groupByAudioCategroy(List<AudioBean> audios) {
        return audioCategroy(audios);
    }

    public Map<String, List<AudioBean>> groupBySinger(List<AudioBean> audios) {
        return group(audios, s -> s.getArtist());
    }


    /**
     * True when the URL contains any marker as a case-sensitive substring;
     * "/sdcard/Recordings/a.m4a" matches "/Recordings/", and any path containing lower-case
     * "record" also matches.
     */
    public boolean isRecord(AudioBean audio) {
        List<String> list = new ArrayList();
        list.addAll(
                Arrays.asList("record",
                        "MIUI/sound_recorder/call_rec/",
                        "/Recorder/",
                        "/Recordings/",
                        "/Record/Call/",
                        "/Sounds/",
                        "/Voice Recorder/"));
        for (String s : list) {
            if (audio.getUrl().contains(s)) {
                return true;
            }
        }
        return false;
    }
}
