/*
 * Runs a caller's function or consumer on RxJava's io scheduler and delivers any result to a
 * callback on the Android main thread. Each helper wraps the work in Observable.create, and any
 * Exception that the work throws is rethrown as a new Exception carrying only the message, which
 * ends the stream in the observer's onError. In subscribeSecond and subscribeFunction the callback
 * receives null on error, so null stands for failure there.
 */
package rx;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.lambdainterfacelib.IFunction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import log.Logger;

public class RxHelper<T, R> {
    private static final String tag = "i2.f";


    /**
     * A null function emits null, and RxJava 3 turns a null onNext into a NullPointerException
     * sent to onError; a function that returns null ends the same way, so the callback sees null
     * in both cases.
     */
    private static void applyFunction(IFunction function, Object input, ObservableEmitter emitter) throws Throwable {
        try {
            Object result = null;
            if (function != null) {
                result = function.apply(input);
            }
            emitter.onNext(result);
        } catch (Exception ex) {
            throw new Exception("rx ex:" + ex.getMessage());
        }
    }

    /**
     * Never emits, so the observer in subscribeConsumer gets no onNext; only an exception from the
     * consumer reaches it, as onError.
     */
    private static void acceptConsumer(IConsumer consumer, Object input, ObservableEmitter emitter) throws Throwable {
        try {
            if (consumer != null) {
                consumer.accept(input);
            }
        } catch (Exception ex) {
            throw new Exception("rx ex:" + ex.getMessage());
        }
    }

    /**
     * The consumer gets a callback it may call any number of times, even from another thread; each
     * non-null item is emitted, and a null item is only logged so that the stream is not ended by
     * an error.
     */
    private static void acceptSecond(IConsumerSecond secondConsumer, Object input, ObservableEmitter emitter) throws Throwable {
        try {
            if (secondConsumer != null) {
                secondConsumer.accept(input, (IConsumer<Object>) item -> {
                    if (item != null) {
                        emitter.onNext(item);
                    } else {
                        Logger.e(tag, "注意，m不能为null,如果为null.Rx2.0就会走onError,从而结束整个流程，从而导致后面的返回值无法返回给界面");
                    }
                });
            }
        } catch (Exception ex) {
            throw new Exception("rx ex:" + ex.getMessage());
        }
    }

    public void subscribeConsumer(T i, IConsumer<T> c) {
        ResultObserver<R> observer = new ResultObserver<R>() {
            @Override
            public void onNext(R bean) {

            }

            @Override
            public void onError(Throwable t) {
            }
        };
        // subscribeOn runs the consumer on the io scheduler and observeOn moves delivery to the
        // main thread, where both observer methods ignore what they receive.
        Observable<R> cObservable = Observable.create(emitter -> acceptConsumer(c, i, emitter));
        cObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void subscribeSecond(T i, IConsumerSecond<T, IConsumer<R>> sec, IConsumer<R> cb) {
        ResultObserver<R> observer = new ResultObserver<R>() {
            @Override
            public void onNext(R bean) {
                if (cb != null) {
                    cb.accept(bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (cb != null) {
                    cb.accept(null);
                }
            }
        };
        // Every non-null item the consumer passes back reaches cb on the main thread in order;
        // after an error, cb gets one null and no further items.
        Observable<R> secondObservable = Observable.create(emitter -> acceptSecond(sec, i, emitter));
        secondObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Emits at most one value per call: cb gets the result on the main thread, or null when f
     * throws or returns null.
     */
    public void subscribeFunction(T i, IFunction<T, R> f, IConsumer<R> cb) {
        ResultObserver<R> observer = new ResultObserver<R>() {
            @Override
            public void onNext(R bean) {
                if (cb != null) {
                    cb.accept(bean);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (cb != null) {
                    cb.accept(null);
                }
            }
        };
        Observable<R> fObservable = Observable.create(emitter -> applyFunction(f, i, emitter));
        fObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


}
