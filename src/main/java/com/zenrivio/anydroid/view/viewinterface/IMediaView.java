package com.zenrivio.anydroid.view.viewinterface;

/**
 * A screen that shows a media list: T is the album list, R one page of items.
 */
public interface IMediaView<T, R> {
    void albumList(T albums);

    void list(R list);

    void delete();

    void transfer();
}
