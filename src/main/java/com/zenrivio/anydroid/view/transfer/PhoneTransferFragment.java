/*
 * Shows whether a browser link is connected and gives a small elastic drag effect on the central
 * layout. The views are looked up in bindViews, the touch listener is attached in initData, and
 * the fragment registers with EventBus in setupListeners and unregisters in onDestroy. Tapping the
 * device icon opens the QR screen while ConnectionState reports no connection, and otherwise opens
 * ClientWebTransferActivity. Tapping the confirm layout asks in a dialog before disconnecting
 * through RemoteConnector. setConnectState swaps the waiting, idle and connected views, the
 * dotted-line animation and the texts, and ignores a call that repeats the current state.
 */
package com.zenrivio.anydroid.view.transfer;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ConnectEventMessage;
import com.zenrivio.anydroid.view.connect.MyQrActivity;
import com.zenrivio.anydroid.view.fragment.BaseFragment;
import com.zenrivio.anydroid.widget.DottedLineAnimView;
import com.zenrivio.anydroid.widget.SetDialogView;

import app.connect2.RemoteConnector;
import app.session.ConnectionState;

import callback.ResultCallback;

import java.util.List;

import model.TransferRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneTransferFragment
        extends BaseFragment implements ResultCallback<List<TransferRecord>> {
    private DottedLineAnimView dottedLineView;
    private LinearLayout touchLayout;
    private View topPanel, bottomPanel;
    /**
     * Y position recorded on ACTION_DOWN and ACTION_UP only, so every drag offset is measured from
     * where the finger went down, not from the previous move event.
     */
    private float lastTouchY;
    private TextView status, action, title;
    /**
     * Starts false, so a first setConnectState(false, ...) returns at once and the layout keeps
     * whatever state it was inflated with.
     */
    private boolean connected = false;//是否连接
    private View waiting, idle, connected_layout;

    @Override
    protected void bindViews(View view) {
        dottedLineView = (DottedLineAnimView) findView(R.id.dotted_line_view);

        touchLayout = (LinearLayout) findView(R.id.touch_layout);
        topPanel = findView(R.id.top_panel);
        bottomPanel = findView(R.id.bottom_panel);
        title = (TextView) findView(R.id.title);
        status = (TextView) findView(R.id.status);
        waiting = findView(R.id.waiting);
        idle = findView(R.id.idle);
        action = (TextView) findView(R.id.action);
        findClickableView(R.id.device_select_icon, true);
        // The confirm layout is both the disconnect button and the view shown only while
        // connected.
        connected_layout = findClickableView(R.id.confirm_layout, true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_transfer;
    }

    @Override
    protected void initData(View view) {
        // handleTouch always returns true, so this layout consumes the whole gesture and keeps
        // receiving its MOVE and UP events.
        touchLayout.setOnTouchListener((view1, motionEvent) -> onPanelTouch(view1, motionEvent));

    }

    @Override
    protected void setupListeners(View view) {
        EventBus.getDefault().register(this);
    }

    /**
     * Passes the current ConnectionState browser name, device key and platform under the extras
     * deviceName, deviceId and platformCode, and does nothing while
     * MainApplication.permissionActivityShown is set.
     */
    private void openClientWebTransfer() {
        if (MainApplication.permissionActivityShown) {
            return;
        }
        Intent intent = new Intent(getContext(), ClientWebTransferActivity.class);
        intent.putExtra("deviceName", ConnectionState.getInstance().getBrowserName());
        intent.putExtra("deviceId", ConnectionState.getInstance().getDeviceKey());
        intent.putExtra("platformCode", ConnectionState.getInstance().getPlatform());
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    private boolean onPanelTouch(View view, MotionEvent motionEvent) {
        return handleTouch(motionEvent);
    }

    /**
     * Returning early when the state is unchanged stops repeated calls from restarting the
     * dotted-line animator or reloading the icon. deviceName is used only when connecting; for
     * example "Laptop" is shown as "【Laptop】", while disconnecting restores the default title.
     */
    public void setConnectState(boolean connected, String deviceName) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        DottedLineAnimView dottedLineView = this.dottedLineView;
        waiting.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        idle.setVisibility(connected ? View.INVISIBLE : View.VISIBLE);
        connected_layout.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
        if (connected) {
            dottedLineView.startAnimator(false);
        } else {
            dottedLineView.stopAnimator();
        }
        String connectedStr = "【" + deviceName + "】";
        title.setText(connected ? connectedStr : getString(R.string.browser_main_title));
        status.setText(connected ? R.string.device_connected : R.string.not_connected);
        // The icon shows the action on offer: the disconnect icon while connected and the connect
        // icon while not.
        Drawable drawable = getResources().getDrawable(
                connected ? R.mipmap.icon_disconnect : R.mipmap.icon_connect);
        // setCompoundDrawables draws a drawable within its own bounds, so without this setBounds
        // call the icon would have zero size and stay invisible.
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        action.setCompoundDrawables(drawable, null, null, null);
        action.setText(connected ? R.string.disconnect : R.string.connect);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_select_icon:
                if (!ConnectionState.getInstance().isConnected()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyQrActivity.class);
                    intent.putExtra("result", true);
                    startActivity(intent);
                } else {
                    openClientWebTransfer();
                }
                break;
            case R.id.confirm_layout:
                showConfirmDialog();
            default:

                break;
        }
    }

    /**
     * Cancel does nothing. Confirm calls startSession, which performs the disconnect.
     */
    private void showConfirmDialog() {
        new SetDialogView(getContext()).setDialog(getContext(), new SetDialogView.CallBack() {
            @Override
            public void cancel(View v) {

            }

            @Override
            public void confirm(View v) {
                startSession();
            }
        }, getString(R.string.disconnect_title), getString(R.string.disconnect_message),
        getString(R.string.Cancel), getString(R.string.Disconnect));
    }

    /**
     * Each call creates a new RemoteConnector and asks it to disconnect. The views are not changed
     * here; setConnectState is the method that swaps them.
     */
    private void startSession() {
        new RemoteConnector().disconnect();
    }

    // Dragging stretches the top or bottom panel; releasing animates both back to zero height.
    private boolean handleTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // On release, each panel gets its own linear 300 ms animator that shrinks it from its
            // current height to 0. The two animators run at the same time.
            case MotionEvent.ACTION_UP:
                int currentTopPanelHeight = topPanel.getLayoutParams().height;
                ValueAnimator topPanelAnimator
                        = ValueAnimator.ofInt(currentTopPanelHeight, 0);
                topPanelAnimator.setInterpolator(new LinearInterpolator());
                topPanelAnimator.setDuration(300);
                topPanelAnimator.addUpdateListener(valueAnimator ->
                        updateTopPanel(valueAnimator));
                topPanelAnimator.start();

                int currentBottomPanelHeight = bottomPanel.getLayoutParams().height;
                ValueAnimator bottomPanelAnimator
                        = ValueAnimator.ofInt(currentBottomPanelHeight, 0);
                bottomPanelAnimator.setInterpolator(new LinearInterpolator());
                bottomPanelAnimator.setDuration(300);
                bottomPanelAnimator.addUpdateListener(valueAnimator ->
                        updateBottomPanel(valueAnimator));
                bottomPanelAnimator.start();
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            // The drag distance is cast to int and then divided by 5, truncating toward zero. For
            // example, with lastTouchY at 100 and the finger at 250, topY is 30 and bottomY is
            // -30, so only the top panel becomes 30 px tall. A drag of under 5 px changes nothing.
            case MotionEvent.ACTION_MOVE:
                int topY = (int) (motionEvent.getY() - lastTouchY) / 5;
                int bottomY = (int) (lastTouchY - motionEvent.getY()) / 5;
                if (topY > 0) {
                    topPanel.getLayoutParams().height = topY;
                    topPanel.requestLayout();
                }
                if (bottomY > 0) {
                    bottomPanel.getLayoutParams().height = bottomY;
                    bottomPanel.requestLayout();
                }
                return true;
            // Other actions, such as ACTION_CANCEL, leave the panel heights and lastTouchY as they
            // are.
            default:
                return true;
        }
        // Reached only after ACTION_UP and ACTION_DOWN, because ACTION_MOVE and the default case
        // return before this line.
        lastTouchY = motionEvent.getY();
        return true;
    }


    /**
     * Changing the LayoutParams height field alone does not trigger a relayout, so requestLayout
     * follows on each animation frame. The same applies to updateBottomPanel.
     */
    private void updateTopPanel(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        topPanel.getLayoutParams().height = value;
        topPanel.requestLayout();
    }


    private void updateBottomPanel(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        bottomPanel.getLayoutParams().height = value;
        bottomPanel.requestLayout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
