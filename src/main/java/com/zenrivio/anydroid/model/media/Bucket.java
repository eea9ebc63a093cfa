/*
 * Groups media files into albums while a scan runs and orders the finished albums with camera
 * folders first. buildBuckList is called once per file. It creates a BucketResponseData the first
 * time an album id is seen and counts the later files, and it also records the album's directory
 * in PageCache so upload code can find the folder later. setCameraAlbumFirst then turns the album
 * map into a list.
 */
package com.zenrivio.anydroid.model.media;

import android.text.TextUtils;

import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketResponseData;

import app.session.PageCache;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bucket {
    /**
     * Album ids already seen, mapped to 1. Both maps must come from the two-argument constructor
     * before buildBuckList is used.
     */
    private Map<String, Integer> pool;
    private Map<String, BucketResponseData> albumMap;
    
    
    public Bucket() {
    
    }
    
    public Bucket(Map<String, Integer> pool, Map<String, BucketResponseData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }
    
    /**
     * The thumbnail supplier runs only for an album's first file: three files with the same
     * albumId give one entry with count 3 and a single thumbnail call.
     */
    public void buildBuckList(String filePath, String albumName, String albumId, ISupplier<String> thumbnail) {
        if (!pool.containsKey(albumId)) {
            BucketResponseData albumResponseData = new BucketResponseData();
            albumResponseData.setCount(1L);
            albumResponseData.setAlbumId(albumId);
            albumResponseData.setName(albumName);
            albumResponseData.setThumbnailUrl(thumbnail.get());
            File file = new File(filePath);
            albumMap.put(albumId, albumResponseData);
            // The album's parentNode is the name of the file's directory, and PageCache keeps that
            // directory's full path under albumId without replacing a value already cached.
            String parentNode = file.getParent();
            albumResponseData.setParentNode(new File(parentNode).getName());
            PageCache.getInstance().cacheIfAbsent(albumId, parentNode);
            pool.put(albumId, 1);
        } else {
            BucketResponseData albumResponseData = albumMap.get(albumId);
            albumResponseData.setCount(albumResponseData.getCount() + 1L);
        }
    }
    
    /**
     * Returns null for a null map. Albums whose thumbnail URL contains "DCIM" are added with
     * addFirst, so with iteration order A(DCIM), B, C(DCIM) the result is [C, A, B].
     */
    public List<BucketResponseData> setCameraAlbumFirst(Map<String, BucketResponseData> map) {
        if (map == null) {
            return null;
        }
        LinkedList<BucketResponseData> linkedList = new LinkedList<>();
        //set the camera default folder to first order
        Set<String> stringSet = map.keySet();
        Iterator<String> iterator = stringSet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String thumbUrl = map.get(key).getThumbnailUrl();
            if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.contains("DCIM")) {
                linkedList.addFirst(map.get(key));
            } else {
                linkedList.add(map.get(key));
            }
            
        }
        return linkedList;
    }
}
