/*
 * Builds a login landing screen that plays an entrance animation and routes its button taps.
 * initView inflates the layout, makes this view the click listener for seven views, and then
 * starts eight animations, each after a fixed delay. The logo guidelines move up and the title
 * fades out, while the login options fade in and/or slide up as their ConstraintLayout guidelines
 * move to smaller percentages. onClick opens LoginRegisterActivity for email login or
 * registration, and the tourist button calls the CallBack's back.
 */
package com.zenrivio.anydroid.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.login.LoginRegisterActivity;

public class HomeLoginView extends ConstraintLayout implements View.OnClickListener {
    private Context context;
    private CallBack callBack;

    public HomeLoginView(Context context) {
        super(context);
        initView(context);
    }

    public HomeLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Moves both logo guidelines up together: top_2 goes from 0.58 to 0.49 of the parent and top_1
     * from 0.14 to 0.09.
     */
    private void initLogoAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0.58f, 0.49f);
        valueAnimator1.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.top_2);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.14f, 0.09f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.top_1);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        // play(...).with(...) starts both animators at once, and the set's 500 ms duration applies
        // to each of them.
        animatorSet.play(valueAnimator2).with(valueAnimator1);
        animatorSet.start();
    }

    /**
     * Fades title and desc from opaque to transparent over 200 ms, starting at the same 1 s mark
     * as the logo move.
     */
    private void initTitleAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.title);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
            view = findViewById(R.id.desc);
            view.setAlpha(alpha);
        });
        valueAnimator1.setDuration(200);
        valueAnimator1.setStartDelay(1000);
        valueAnimator1.start();
    }

    /**
     * The login descriptions fade in while login_guide_top rises from 0.638 to 0.551.
     */
    private void initLoginTitleAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.login_description1);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
            view = findViewById(R.id.login_description2);
            view.setAlpha(alpha);
        });
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.638f, 0.551f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.login_guide_top);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1000);
        animatorSet.play(valueAnimator1).with(valueAnimator2);
        animatorSet.start();
    }

    /**
     * The three social icons fade in while guide_top moves from 0.85 to 0.7.
     */
    private void initFastLoginAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.gogle_icon);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
            view = findViewById(R.id.facebook_icon);
            view.setAlpha(alpha);
            view = findViewById(R.id.twitter_icon);
            view.setAlpha(alpha);
        });
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.85f, 0.7f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.guide_top);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // Start delays step through 1000, 1050, 1100, 1150, 1200 and 1500 ms across the groups, so
        // the options appear one after another; changing one delay reorders the sequence.
        animatorSet.setStartDelay(1050);
        animatorSet.play(valueAnimator1).with(valueAnimator2);
        animatorSet.start();
    }

    private void initAccountLoginAnim() {
        TextView textView = findViewById(R.id.login_with_email_or_id_btn);
        // setFlags replaces all paint flags with the underline flag, which drops anti-aliasing, so
        // the next line turns it back on.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);//抗锯齿
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.login_with_email_or_id_btn);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
        });
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.96f, 0.79f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.account_guide_top);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1100);
        animatorSet.play(valueAnimator1).with(valueAnimator2);
        animatorSet.start();
    }

    /**
     * line_left and line_right fade in while or_guide_top moves from 0.96 to 0.84.
     */
    private void initOrAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.line_left);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
            view = findViewById(R.id.line_right);
            view.setAlpha(alpha);
        });
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(0.96f, 0.84f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.or_guide_top);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1150);
        animatorSet.play(valueAnimator1).with(valueAnimator2);
        animatorSet.start();
    }

    /**
     * Only slides register_guide_top from 1, the parent's far edge, to 0.9; nothing is faded in
     * this step.
     */
    private void initRegisterAnim() {
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(1f, 0.9f);
        valueAnimator2.addUpdateListener(animation -> {
            Guideline line = findViewById(R.id.register_guide_top);
            float percent = (float) animation.getAnimatedValue();
            line.setGuidelinePercent(percent);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1200);
        animatorSet.play(valueAnimator2);
        animatorSet.start();
    }

    /**
     * The last step, at 1.5 s, fades in the tourist button without moving a guideline.
     */
    private void initTouristAnim() {
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator1.addUpdateListener(animation -> {
            View view = findViewById(R.id.login_register_tourist_btn);
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(1500);
        animatorSet.play(valueAnimator1);
        animatorSet.start();
    }


    /**
     * Listeners are attached before the animations start; the animations change only alpha and
     * guideline positions, so they do not block taps while running.
     */
    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.home_login_view, this);
        findViewById(R.id.gogle_icon).setOnClickListener(this);
        findViewById(R.id.facebook_icon).setOnClickListener(this);
        findViewById(R.id.twitter_icon).setOnClickListener(this);
        findViewById(R.id.login_with_email_or_id_btn).setOnClickListener(this);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
        findViewById(R.id.login_register_tourist_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        initLogoAnim();
        initTitleAnim();
        initLoginTitleAnim();
        initFastLoginAnim();
        initAccountLoginAnim();
        initOrAnim();
        initRegisterAnim();
        initTouristAnim();
    }


    /**
     * Lets the host leave this screen when the tourist option is chosen.
     */
    public interface CallBack {
        public void back();
    }

    @Override
    public void onClick(View v) {
        // Email login opens LoginRegisterActivity with no extra, registration adds the extra
        // "category" set to "register", and the tourist button calls back only when a CallBack has
        // been set.
        Intent intent;
        switch (v.getId()) {
            case R.id.login_with_email_or_id_btn://邮箱登录
                intent = new Intent();
                intent.setClass(context, LoginRegisterActivity.class);
                context.startActivity(intent);
                break;
            case R.id.login_register_btn://跳转注册页面
                intent = new Intent();
                intent.setClass(context, LoginRegisterActivity.class);
                intent.putExtra("category", "register");
                context.startActivity(intent);
                break;
            case R.id.login_register_tourist_btn://游客登录
                if (callBack != null) {
                    callBack.back();
                }

                break;
        }
    }

    /**
     * Optional; when none is set, the tourist button has no effect.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
