/*
 * Runs a piece of work on an RxJava IO thread and hands the outcome to a callback on the Android
 * main thread, in three forms: a function whose return value is delivered, a consumer with no
 * result, and a consumer that is given its own callback for pushing values. Each form wraps the
 * work in Observable.create and subscribes a ResultObserver. None of them signals completion, so a
 * stream ends only by an error. Exceptions from the work are rethrown inside create, and the
 * stream delivers them to the observer's onError.
 */
package com.zenrivio.anydroid.rx;

import com.zenrivio.anydroid.util.log.LogMessagerUtil;
import rx.ResultObserver;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.lambdainterfacelib.IFunction;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxJavaUtil<T, R> {
    private final static String TAG = RxJavaUtil.class.getName();

    public RxJavaUtil() {

    }

    /**
     * Delivers handler's return value to result; any failure reaches result as null, so callers
     * cannot tell a failure from a null value.
     */
    public void syncRun(T m, IFunction<T, R> handler, IConsumer<R> result) {
        ResultObserver or = new ResultObserver<R>() {
            @Override
            public void onNext(R m) {
                if (result!=null) {
                    result.accept(m);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (result!=null) {
                    result.accept(null);
                }
            }
        };

        Observable.create(e -> {
            try {
                // A null handler or a null return value makes RxJava 3 raise a
                // NullPointerException instead of emitting, so result gets null through onError.
                e.onNext(handler == null ? null : handler.apply(m));
            } catch (Exception exception) {
                // Only the message survives this wrap; the original exception type and stack trace
                // are lost.
                throw new Exception("rx ex:" + exception.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(or);
    }

    /**
     * Fire-and-forget form: the observer ignores values and errors alike, so an exception in
     * handler goes unreported.
     */
    public void syncRun(T m, IConsumer<T> handler) {
        ResultObserver or = new ResultObserver<R>() {
            @Override
            public void onNext(R m) {
            }

            @Override
            public void onError(Throwable e) {
            }
        };

        Observable.create(e -> {
            if (handler != null) {
                try {
                    handler.accept(m);
                } catch (Exception exception) {
                    throw new Exception("rx ex:" + exception.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(or);
    }


    /**
     * Handler gets a consumer it may call later or more than once; each non-null value reaches
     * result on the main thread, one by one.
     */
    public void syncRun(T m, IConsumerSecond<T, IConsumer<R>> handler, IConsumer<R> result) {

        ResultObserver or = new ResultObserver<R>() {
            @Override
            public void onNext(R m) {
                if (result!=null) {
                    result.accept(m);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (result!=null) {
                    result.accept(null);
                }
            }
        };
        Observable.create(e -> {
            if (handler != null) {
                try {
                    handler.accept(m, (m2) -> {
                        // Null is logged and dropped rather than emitted, because emitting null
                        // would error the stream and end it, and no later value would reach
                        // result.
                        if (m2 != null) {
                            e.onNext(m2);
                        } else {
                            LogMessagerUtil.logERROR(TAG, "注意，m不能为null,如果为null.Rx2.0就会走onError,从而结束整个流程，从而导致后面的返回值无法返回给界面");
                        }
                    });
                } catch (Exception exception) {
                    throw new Exception("rx ex:" + exception.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(or);
    }
}
