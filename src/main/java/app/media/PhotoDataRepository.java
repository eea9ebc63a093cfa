/*
 * Turns MediaStore images into pages of PhotoData with encoded URLs for display, download and
 * thumbnail. queryFiltered does all the real work; the other methods return null or false, or
 * defer to ProviderUtils. It keeps the per-album image lists and the image-id-to-thumbnail map in
 * ImageCacheManager, so the first page of a listing reloads and regroups every image, and later
 * pages read from that cache. It then slices out the requested page and pairs each image with its
 * thumbnail.
 */
package app.media;

import android.text.TextUtils;

import com.zenrivio.anydroid.bean.OriginPhotoBean;
import com.zenrivio.anydroid.bean.ThumbnailBean;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.ImageCacheManager;
import app.util2.UrlUtils;

/**
 * 图片数据提供者，以原图作为数据来源
 */
public class PhotoDataRepository implements DataSource2<PhotoData> {
    @Override
    public List<PhotoData> queryPage(String offset, String limit, String albumId, long dateStamp) {
        return ProviderUtils.emptyPage(this, offset, limit, albumId, dateStamp);
    }

    @Override
    public long[] getCount() {
        return ProviderUtils.emptyCount(this);
    }

    @Override
    public List<PhotoData> queryAll() {
        return null;
    }

    @Override
    public PhotoData findOne(String columnName, String value) {
        return null;
    }

    @Override
    public boolean deleteById(String id) {
        return false;
    }

    @Override
    public List<PhotoData> queryFiltered(String offset, String limit, String albumId) {

        // offset and limit must be integer text; Integer.parseInt throws on null or non-numeric
        // input, and nothing here catches it.
        int start = Integer.parseInt(offset);
        int end = Integer.parseInt(limit) + start;
        List<OriginPhotoBean> imageList = ImageCacheManager.getInstance().getAlbumImages(albumId);
        // A listing's first page, or a cache miss, loads every image, grouped by album id, and all
        // groups are cached, so the later pages of that listing skip the MediaStore query.
        if (start == 0 || imageList.size() == 0) {

            ImageRepository repository = new ImageRepository();
            imageList = repository.queryAll();
            Map<String, List<OriginPhotoBean>> catelogs = new HashMap<>();
            if (imageList.size() > 0) {
                for (int i = 0; i < imageList.size(); i++) {
                    String catelogId = imageList.get(i).getAlbumId();
                    if (!catelogs.containsKey(catelogId))
                        catelogs.put(catelogId, new ArrayList<OriginPhotoBean>());
                    catelogs.get(catelogId).add(imageList.get(i));
                }
                ImageCacheManager.getInstance().setAlbumImages(catelogs);

                // With an empty albumId the full list of all albums is paged; an albumId with no
                // images gives null, which returns null below.
                if (!TextUtils.isEmpty(albumId)) {
                    imageList = catelogs.get(albumId);
                }
            }
        }
        // Page bounds are [start, end). With 25 images, offset 20 and limit 10, end is 30, so
        // items 20 to 24 are returned. A page starting past the end is empty.
        if (imageList == null || imageList.size() < start) {
            return null;
        }
        // A page that ends exactly at the list size, such as 20 images with offset 20, gives an
        // empty sublist, which returns null below.
        if (imageList.size() > end) {
            imageList = imageList.subList(start, end);
        } else {
            imageList = imageList.subList(start, imageList.size());
        }
        if (imageList.size() == 0) {
            return null;
        }

        // 同时还要读取图片缩略图字典
        Map<String, ThumbnailBean> thumbnailMap = ImageCacheManager.getInstance().getThumbnailMap();
        // The thumbnail map is loaded only while it is empty. The entries are added to the map
        // returned by getThumbnailMap, which is then stored back; a later bean with the same image
        // id replaces an earlier one.
        if (ImageCacheManager.getInstance().getThumbnailMap().size() == 0) {
            ThumbnailRepository thumbnailRepository = new ThumbnailRepository();
            List<ThumbnailBean> thumbnailBeans = thumbnailRepository.queryAll();
            // 建立映射字典
            if (thumbnailBeans != null && thumbnailBeans.size() > 0) {
                for (ThumbnailBean item : thumbnailBeans) {
                    thumbnailMap.put(item.getImageId(), item);
                }
                thumbnailBeans.clear();
            }
            ImageCacheManager.getInstance().setThumbnailMap(thumbnailMap);
        }

        // 当图片不在缩略图字典中，或者缩略图文件已经不存在时，以原图地址作为缩略图地址
        List<PhotoData> photos = new ArrayList<>();
        for (OriginPhotoBean origin : imageList) {
            PhotoData photoData = new PhotoData();
            photoData.setId(origin.getId());
            photoData.setName(origin.getName());
            photoData.setSize(origin.getSize());
            // The path is encoded once and reused with different query suffixes: filetype=image
            // for viewing and category=download for downloading.
            String encodedUrl = UrlUtils.encodeUrl(origin.getUrl());
            photoData.setUrl(encodedUrl + "?filetype=image");
            photoData.setDownloadUrl(encodedUrl + "?category=download");
            photoData.setCreateTime(origin.getCreateTime());
            photoData.setAlbumId(origin.getAlbumId());
            photoData.setWidth(origin.getWidth());
            photoData.setHeight(origin.getHeight());
            // 据 图片Id -> ThumbnailBean -> URL
            if (thumbnailMap.containsKey(photoData.getId())) {
                ThumbnailBean thumbnailBean = thumbnailMap.get(photoData.getId());
                photoData.setThumbnailId(thumbnailBean.getId());
                boolean isExist = new File(thumbnailBean.getUrl()).exists();
                photoData.setThumbnailUrl(isExist
                        ? UrlUtils.encodeUrl(thumbnailBean.getUrl()) + "?filetype=image"
                        : encodedUrl + "?filetype=image");
            }
            // Images with no thumbnail entry reach this point with an empty thumbnail URL, and
            // they get the original image's URL instead.
            if (TextUtils.isEmpty(photoData.getThumbnailUrl())) {
                photoData.setThumbnailUrl(encodedUrl + "?filetype=image");
            }
            photos.add(photoData);
        }
        return photos;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }
}
