/*
 * Base for the transfer picker screens. It runs a pulse animation around loads and hands over a
 * selection at most once per instance. finishSelection stores the chosen results in
 * PendingRequests under a request id and then posts SelectFilesFinishedEventMessage. Every
 * instance registered on EventBus, including the sender, finishes when that message arrives.
 * Subclasses call attachView to start the animation before a load and detachView to hide it
 * afterwards.
 */
package com.zenrivio.anydroid.view.transfer;

import android.animation.Animator;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;

import app.session.PendingRequests;

import animation.PulseAnimator;

import data.TransferItem;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferBaseActivity extends BaseActivity {
    /**
     * Set once a selection has been handed over, so later finishSelection calls on the same
     * instance are ignored.
     */
    private boolean selectionFinished;
    private PulseAnimator presenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PulseAnimator();
        // Registration here is unconditional, so subclasses must check isRegistered before they
        // register again.
        EventBus.getDefault().register(this);
        selectionFinished=false;
    }

    protected void attachView() {
        presenter.startAnimation(this);
    }

    protected void detachView(){
        presenter.hideAfterDelay(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectFilesFinishedEventMessage msg) {
        this.finish();
    }

    /** Items that stand for several files (albums) are handed on as JSON under requestId. */
    protected void onPartialResult(List<TransferItem> items,String requestId){
        List<String> results = new ArrayList<>();
        for (TransferItem item : items) {
            results.add(new Gson().toJson(item));
        }
        finishSelection(results, requestId);
    }

    protected void finishSelection(List<String> results,String requestid){
        if(selectionFinished){
            return;
        }
        selectionFinished=true;
        // The results are stored before the event is posted, so screens that close on that message
        // do so after the request id already has its data.
        PendingRequests.getInstance().register(requestid, results);
        SelectFilesFinishedEventMessage msg = new SelectFilesFinishedEventMessage();
       EventBusSendMsg.post(msg);
    }
    protected void addListener(Animator.AnimatorListener animator){
        presenter.addAnimatorListener(animator);
    }
}
