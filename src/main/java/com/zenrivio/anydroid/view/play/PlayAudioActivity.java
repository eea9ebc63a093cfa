/*
 * Audio playback screen: it creates an AudioPlaybackController, binds its play list to a
 * RecyclerView and keeps the title, artist, spinning round cover, blurred background, play icon
 * and play-mode button in step with it. Track changes arrive as MusicPlayEventMessage events on
 * the main thread and go through onTrackChanged, which loads the thumbnail, scrolls the list and
 * applies the play state. Position updates arrive through updatePosition only between onResume and
 * onPause. The play mode, 0, 1 or 2, is kept in the controller view, the presenter and
 * SharedPreferences under "ruler". onCreate must run initData before initView, because the list
 * setup and mode loading use the presenter.
 */
package com.zenrivio.anydroid.view.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.AudioPlayListAdapter;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MusicPlayEventMessage;
import com.zenrivio.anydroid.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.customcontrol.CircleImageView;
import com.zenrivio.anydroid.view.play.audioplayview.AudioControllerView;
import com.zenrivio.anydroid.viewmodel.manager.AudioViewData;

import java.util.List;

import floating.FloatingViewManager;

import app.loader.ImageLoader2;

import app.image.ImageRequestOptions;

import log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import playback.AudioPlaybackController;

import playbacklistener.AudioControlListener;
import playbacklistener.PlaybackProgressListener;

import app.util2.BitmapUtil;

/**
 * 音频播放页面
 */
public class PlayAudioActivity extends BaseActivity implements PlaybackProgressListener {

    private static final String TAG = PlayAudioActivity.class.getName();

    // ── 数据 / 业务层 ──
    private AudioPlaybackController presenter;

    // ── 播放页主背景模糊封面 ──
    ImageView blurCoverView;
    private CircleImageView coverView;
    /**
     * Built once, by the first startRotation call, and after that only paused and resumed; it is
     * cancelled in onDestroy.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Only read while rotationAnimator is still null, before any update has changed it, so the
     * cover always turns from -360 to 0 degrees.
     */
    private float rotationAngle = 0;

    // ── 控制条 ──
    private AudioControllerView controllerView;

    // ── 播放列表 ──
    private AudioPlayListAdapter playListAdapter;
    private RecyclerView playListView;

    // ── 面板动画 ──
    private Guideline guideline;
    /**
     * Set to true as slidePanel(true) starts and to false as slidePanel(false) starts; the touch
     * overlay closes the panel only while it is true.
     */
    private boolean    panelOpen;
    private TextView backButton;
    private ImageView backIcon;
    private ImageView menuIcon;

    // 上次加载的缩略图地址，避免重复加载
    private String      currentThumbnailPath;
    private TextView    titleView;
    private TextView    artistView;
    /**
     * Set only when a removal leaves the play list empty. onDestroy then releases the presenter
     * instead of asking for the floating view.
     */
    private boolean finishOnStop;
    private TextView    rulerButton;
    private View      touchOverlay;
    private LoadingDailog loadingDialog;


    // ════════════════════ 播放模式 ════════════════════
    private void loadSavedRuler() {
        // Falls back to mode 0, shown as repeat-all, when nothing has been saved yet.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int mode = prefs.getInt("ruler", 0);
        updateRulerLabel(mode);
        // The same mode goes to the label, the controller view's field and icon, and the
        // presenter, so all of them start out agreeing.
        controllerView.playMode = mode;
        controllerView.setModeIcon(mode);
        presenter.setRuler(mode);
    }
    private void saveRuler(int mode) {
        // The presenter is updated at once, while apply writes the preference asynchronously; the
        // label and icon are left to the caller.
        presenter.setRuler(mode);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("ruler", mode);
        editor.apply();
    }
    // ════════════════════ PlaybackProgressListener (Controller → View) ════════════════════
    @Override
    public void updatePosition(int position, long currentPosition) {
        // Only reaches this screen while it is a registered progress listener, that is, between
        // onResume and onPause.
        controllerView.updatePosition(position, currentPosition);
    }

    // =====================================
    // 播放列表初始化
    // =====================================
    private void setupPlayList() {
        // A one-column grid, so the rows stack like a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        playListView.setLayoutManager(layoutManager);
        // The adapter takes presenter.getPlayList(), so the presenter must already exist when this
        // runs.
        playListAdapter = new AudioPlayListAdapter(this, presenter.getPlayList()) {
            @Override
            public void onRemove(final int position) {
                presenter.playAt(position);
            }

            @Override
            public void onPlay(AudioViewData audioViewData) {
                presenter.play(audioViewData);
            }
        };
        playListView.setAdapter(playListAdapter);
        // Turning off change animations lets notifyDataSetChanged rebind rows without a
        // cross-fade; the cast relies on the default item animator, which is a SimpleItemAnimator.
        RecyclerView.ItemAnimator animator = playListView.getItemAnimator();
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
    }

    // =====================================
    // UI 控件显隐
    // =====================================

    private void setControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the back button and icon holding their layout space.
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        backButton.setVisibility(visibility);
        backIcon.setVisibility(visibility);
    }

    // =====================================
    // 数据初始化
    // =====================================
    private void initData() {
        // Must run before initView, which reads the play list and sets the mode on this presenter.
        presenter = new AudioPlaybackController();
    }

    // =====================================
    // 专辑封面旋转动画
    // =====================================
    private void startRotation() {
        // A repeat call resumes the existing animator instead of building a new one. Pause and
        // resume need KitKat or later, so on older devices the cover keeps turning without
        // pausing.
        if (rotationAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rotationAnimator.resume();
            }
            return;
        }
        // One full turn every 20 seconds at constant speed, repeated forever.
        rotationAnimator = ObjectAnimator.ofFloat(coverView, "rotation", rotationAngle - 360, rotationAngle);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(20 * 1000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(animation -> updateRotationAngle(animation));
        rotationAnimator.start();
    }

    private void pauseRotation() {
        if (rotationAnimator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rotationAnimator.pause();
        }
    }

    private void updateRotationAngle(ValueAnimator animation) {
        rotationAngle = (float) animation.getAnimatedValue();
    }

    // =====================================
    // 点击事件
    // =====================================
    private void setListener() {
        // After a close through the back button it stays unclickable until slidePanel(true) makes
        // it clickable again.
        backButton.setOnClickListener(v -> {
            slidePanel(false);
            backButton.setClickable(false);
        });
        // Finishing here leaves finishOnStop false unless a removal emptied the list, so onDestroy
        // asks for the floating view to show again.
        menuIcon.setOnClickListener(v -> finish());
        touchOverlay.setOnClickListener(v -> {
            if (panelOpen) {
                backButton.setClickable(false);
                slidePanel(false);
            }
        });
        rulerButton.setOnClickListener(v -> cycleRulerMode());
    }

    /**
     * Cycles 0 → 1 → 2 → 0; any other value stays unchanged but is still saved and shown.
     */
    private void cycleRulerMode() {
        int currentMode = controllerView.playMode;
        if (currentMode == 0) {
            controllerView.playMode = 1;
        } else if (   currentMode == 1) {
            controllerView.playMode = 2;
        } else if (currentMode == 2) {
            controllerView.playMode = 0;
        }
        saveRuler(controllerView.playMode);
        updateRulerLabel(controllerView.playMode);
        controllerView.setModeIcon(controllerView.playMode);
    }

    private void updateRulerLabel(int mode) {
        Drawable drawable;
        // 0 is repeat-all, 2 is shuffle, and any other value shows as repeat-one, as the
        // controller's mode icons.
        switch (mode) {
            case 2:
                drawable = getResources().getDrawable(R.mipmap.ic_random);
                rulerButton.setText(R.string.local_audio_playback_random);
                break;
            case 0:
                drawable = getResources().getDrawable(R.mipmap.ic_repeat);
                rulerButton.setText(R.string.local_audio_play_mode_select_repeat_all);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.ic_repeat_one);
                rulerButton.setText(R.string.local_audio_play_mode_repeat_one);
                break;
        }
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // size and placed on the left.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rulerButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    // =====================================
    // 播放列表滑出/收回动画
    // =====================================
    private void slidePanel(boolean slideOut) {
        // Opening animates the guideline percent from 1.0 to 0.419 over 500 ms, and closing
        // animates it back. The listeners are attached after start() but still receive the later
        // frames and the end callback.
        ValueAnimator slideAnim;
        if (slideOut) {
            panelOpen = true;
            slideAnim = ValueAnimator.ofFloat(1.0f, 0.419f);
            slideAnim.setInterpolator(new LinearInterpolator());
            slideAnim.setDuration(500).start();
            slideAnim.addUpdateListener(animation -> expandGuideline(animation));
            slideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    int currentIndex = presenter.getCurrentIndex();
                    // -1 means there is no current track, so there is nothing to scroll to.
                    if (currentIndex != -1) {
                        playListView.smoothScrollToPosition(currentIndex);
                    }
                }
            });
            backButton.setClickable(true);
        } else {
            panelOpen = false;
            slideAnim = ValueAnimator.ofFloat(0.419f, 1.0f);
            slideAnim.setDuration(500).start();
            slideAnim.setInterpolator(new LinearInterpolator());
            slideAnim.addUpdateListener(animation -> restoreGuideline(animation));
            slideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The back controls are hidden only once the panel has fully closed;
                    // onPanelOpen shows them again.
                    setControlsVisible(false);
                }
            });
        }
    }

    private void expandGuideline(ValueAnimator animation) {
        // Both guideline callbacks copy the animated float straight into the guideline percent.
        guideline.setGuidelinePercent((float) animation.getAnimatedValue());
    }

    private void restoreGuideline(ValueAnimator animation) {
        guideline.setGuidelinePercent((float) animation.getAnimatedValue());
    }

    // ════════════════════ Cover / Thumbnail ════════════════════

    private void loadCover(final int radius, final Bitmap bitmap) {
        // A null bitmap shows the default disc and background images and skips the fade. Otherwise
        // the round cover changes at once, and the background fades from 1.0 to 0.1 over 600 ms
        // before CoverLoadListener fills and fades it back in.
        try {
            if (bitmap != null) {
                coverView.setImageBitmap(bitmap);
            } else {
                coverView.setImageResource(R.mipmap.icon_chang_default);
                blurCoverView.setImageResource(R.drawable.no_image_bg);
                return;
            }
            // Converted to bytes because the listener hands a byte array to Glide; a null result
            // leaves the background with its old image and no fade.
            byte[] imgBytes = BitmapUtil.bitmapToBytes(bitmap);
            if (imgBytes != null) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(blurCoverView, "alpha", 1.0f, 0.1f).setDuration(600);
                alphaAnim.addListener(new CoverLoadListener(this, this, imgBytes, radius));
                alphaAnim.start();
            }
        } catch (Exception ex) {
            // Failures are only logged, leaving whatever image was already showing.
            Logger.e(TAG, "load music cover ex:" + ex.getMessage());
        }
    }

    private void loadThumbnail(final String thumbnailPath) {
        // 防重保护（同一缩略图别重复去取）
        if (!TextUtils.isEmpty(currentThumbnailPath) && currentThumbnailPath.equals(thumbnailPath)) {
            return;
        }
        // The path is recorded before the load completes, so a repeat request for the same path is
        // skipped even if this load fails.
        currentThumbnailPath = thumbnailPath;

        // Asks for a 320 by 320 bitmap and hands it to loadCover with 25 as the radius passed on
        // to CoverLoadListener.
        new ImageLoader2().loadBitmap((new ImageRequestOptions()), thumbnailPath, 320, 320, bitmap -> loadCover(25, bitmap));
    }

    /**
     * 播放状态变化时在 UI 上反映出来
     */
    private void applyPlayState(AudioViewData audioViewData) {
        // State 4 starts or resumes the spin, closes the loading dialog if one is showing and sets
        // the play icon with true. -1 and 1 change nothing. Every other state, including the 0 set
        // in onCreate, pauses the spin and sets the icon with false.
        switch (audioViewData.getPlayState()) {
            case -1:
            case 1:
                // 这两种状态不改变界面
                break;
            case 4:
                startRotation();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                controllerView.setPlayIcon(true);
                break;
            default:
                pauseRotation();
                controllerView.setPlayIcon(false);
                break;
        }
    }

    /**
     * 当前曲目信息变化时，把信息渲染到 UI 上
     *
     * @param isRemove 是否为删除之后的列表刷新（为 true 时只刷新列表，不切换封面）
     */
    private void onTrackChanged(AudioViewData audioViewData, boolean isRemove) {
        // Cleared on every event, even a null one, so only the latest removal that empties the
        // list decides what onDestroy does.
        finishOnStop = false;
        if (null == audioViewData) {
            return;
        }
        // A removal only refreshes the list and leaves the title and cover as they are. If the
        // list is now empty, the activity also finishes.
        if (isRemove) {
            if (presenter.isPlayListEmpty()) {
                finishOnStop = true;
                finish();
            }
            playListAdapter.notifyDataSetChanged();
            return;
        }
        titleView.setText(audioViewData.getName());
        // The artist is blanked when empty or when it contains "unkonwn" or "unknown"; for
        // example, "unknown artist" shows as nothing.
        if (!TextUtils.isEmpty(audioViewData.getArtist()) && !audioViewData.getArtist().contains("unkonwn")
                && !audioViewData.getArtist().contains("unknown")) {
            artistView.setText(audioViewData.getArtist());
        } else {
            artistView.setText("");
        }
        loadThumbnail(audioViewData.getThumbnailUrl());
        int currentIndex = presenter.getCurrentIndex();
        if (currentIndex != -1) {
            playListView.smoothScrollToPosition(currentIndex);
        }
        playListAdapter.notifyDataSetChanged();
        applyPlayState(audioViewData);
    }


    // ════════════════════ EventBus ════════════════════

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage eventMessage) {
        // EventBus delivers this on the main thread, so onTrackChanged can update views directly.
        onTrackChanged(eventMessage.getAudioViewData(), eventMessage.isRemoved());
    }

    // ════════════════════ Lifecycle ════════════════════

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_audio2);
        initData();
        initView();
        // Registered only after the views exist, so no event reaches onTrackChanged while its
        // fields are still unset.
        EventBus.getDefault().register(this);

        // 从列表点进来时，重置其它曲目的播放状态并播放所选曲目
        int position = getIntent().getIntExtra("position", -1);
        // -1 means the intent carried no position, so nothing new is started and only the current
        // track is rendered.
        if (position != -1) {
            List<AudioViewData> audioViewDataList = presenter.getPlayList();
            // An empty list returns early, which also skips the initial render below.
            if (audioViewDataList == null || audioViewDataList.size() == 0) {
                Logger.e(TAG, "play list is null or size is 0");
                return;
            }
            // Every other track's state is set to 0 before playAt, so only the chosen track keeps
            // its state.
            for (int i = 0; i < audioViewDataList.size(); i++) {
                if (i != position) {
                    audioViewDataList.get(i).setPlayState(0);
                }
            }
            presenter.playAt(position);
        }

        // 直接渲染一次当前的播放状态
        AudioViewData current = presenter.getCurrentAudio();
        if (current != null) {
            onTrackChanged(current, false);
        }
    }

    private void initView() {
        coverView = findViewById(R.id.panel_cover);
        controllerView = findViewById(R.id.panel_play_controller_zome);
        playListView = findViewById(R.id.panel_play_list);
        guideline = findViewById(R.id.guide_line);
        backButton = findViewById(R.id.panel_slide_to_left);
        backIcon = findViewById(R.id.panel_back);
        rulerButton = findViewById(R.id.btn_select_mode);
        titleView = findViewById(R.id.song_name_tv);
        menuIcon = findViewById(R.id.information_menu);
        touchOverlay = findViewById(R.id.panel_touch_layer_view);
        blurCoverView = findViewById(R.id.panel_log_view);
        artistView = findViewById(R.id.artist_name_tv);
        // setupPlayList and loadSavedRuler use both the presenter and the views found above, so
        // they run after the lookups.
        setupPlayList();
        loadSavedRuler();
        // Opening the panel also shows the back controls. onModeChanged saves and relabels the
        // mode but does not set controllerView.playMode or its icon here.
        controllerView.setOnAudioControListener(new AudioControlListener() {
            @Override
            public void onPanelOpen() {
                slidePanel(true);
                setControlsVisible(true);
            }

            @Override
            public void onPlay() {
                presenter.playOrPause();
            }

            @Override
            public void onModeChanged(int mode) {
                saveRuler(mode);
                updateRulerLabel(mode);
            }

            @Override
            public void onPrevious() {
                presenter.previous();
            }

            @Override
            public void onNext() {
                presenter.next();
            }
        });
        setListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // false posts a request to show the floating view; true, set when the list was emptied,
        // releases the presenter instead.
        if (!finishOnStop) {
            // 恢复悬浮窗显示
            MusicPlayFloatEventMessage eventMessage = new MusicPlayFloatEventMessage();
            eventMessage.setShow(true);
            EventBusSendMsg.post(eventMessage);
        } else {
            presenter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed here and added in onResume, so position updates reach only a screen in the
        // foreground.
        presenter.removeProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.addProgressListener(this);
        // The floating view is hidden while this screen is in front; onDestroy may ask for it
        // again.
        FloatingViewManager.getInstance().getFloatView().hide();
    }

    /**
     * Because this is an inner class, subclasses need an enclosing PlayAudioActivity, which
     * CoverLoadListener supplies with activity.super(context). Only onAnimationEnd is left for
     * subclasses to implement.
     */
    protected abstract class BaseAnimatorListener implements Animator.AnimatorListener {
        protected Context context;

        BaseAnimatorListener(Context context) {
            this.context = context;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

}
