package com.zenrivio.anydroid.cmodel.photo;

import com.zenrivio.anydroid.bean.OriginPhotoBean;
import com.zenrivio.anydroid.cmodel.common.ICMediaModel;
import app.media.ImageRepository;
import com.zenrivio.anydroid.rx.RxJavaUtil;
import com.zenrivio.anydroid.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's photos added after the query's search time, newest first, with their file paths.
 */
public class CPhotoModel implements ICMediaModel<ResponseListData<PhotoData>> {

    @Override
    public void list(PageQueryRequestModel queryRequestModel, IConsumer<ResponseListData<PhotoData>> consumer) {
        new RxJavaUtil<PageQueryRequestModel, ResponseListData<PhotoData>>()
                .syncRun(queryRequestModel, requestModel -> list(requestModel), data -> {
                    if (data != null) {
                        consumer.accept(data);
                    }
                });
    }

    private ResponseListData<PhotoData> list(PageQueryRequestModel queryRequestModel) {
        List<OriginPhotoBean> photos = new ImageRepository().queryPage(queryRequestModel.getStart(),
                queryRequestModel.getCount(), queryRequestModel.getAlbumId(), queryRequestModel.getSearchTime());
        int start = Integer.parseInt(queryRequestModel.getStart());
        int end = Math.min(photos == null ? 0 : photos.size(), start + Integer.parseInt(queryRequestModel.getCount()));
        List<PhotoData> dataList = new ArrayList<>();
        for (int i = start; i < end; i++) {
            OriginPhotoBean photo = photos.get(i);
            PhotoData photoData = new PhotoData();
            photoData.setId(photo.getId());
            photoData.setName(photo.getName());
            photoData.setSize(photo.getSize());
            photoData.setUrl(photo.getUrl());
            photoData.setThumbnailUrl(photo.getUrl());
            photoData.setCreateTime(photo.getCreateTime());
            photoData.setAlbumId(photo.getAlbumId());
            dataList.add(photoData);
        }
        ResponseListData<PhotoData> responseListData = new ResponseListData<>();
        responseListData.setDataList(dataList);
        responseListData.setStart(end);
        return responseListData;
    }
}
