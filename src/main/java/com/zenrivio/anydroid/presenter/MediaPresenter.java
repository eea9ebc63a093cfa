package com.zenrivio.anydroid.presenter;

import android.content.Context;

import com.zenrivio.anydroid.cmodel.common.ICMediaModel;
import com.zenrivio.anydroid.view.viewinterface.IMediaView;
import com.zenrivio.anydroid.view.viewinterface.PageQueryRequestModel;

/**
 * Hands a media model's pages to the attached view.
 */
public class MediaPresenter<T, R> {
    private IMediaView<T, R> view;
    private ICMediaModel<R> model;

    public MediaPresenter(Context context) {
    }

    public void attachView(IMediaView<T, R> view) {
        this.view = view;
    }

    public void setModel(ICMediaModel<R> model) {
        this.model = model;
    }

    public void list(PageQueryRequestModel queryRequestModel) {
        model.list(queryRequestModel, data -> {
            if (view != null) {
                view.list(data);
            }
        });
    }
}
