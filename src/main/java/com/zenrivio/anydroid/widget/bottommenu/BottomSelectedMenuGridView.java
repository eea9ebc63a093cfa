/*
 * Builds a bottom menu: a 4-column grid of icon-and-label items plus a cancel text, which slides
 * in and out instead of switching visibility at once. The constructors inflate the layout, fill
 * the grid with four default items and hide the view. A tap on an enabled item is matched by its
 * icon resource id to one CallBack method. The set...Enable methods flip an item's enable flag and
 * refresh the adapter, which dims disabled items. setVisibility runs a translationY animation and
 * applies the real visibility at its end when hiding, or at its start when showing.
 */
package com.zenrivio.anydroid.widget.bottommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.base.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util2.DisplayUtil;

public class BottomSelectedMenuGridView extends ConstraintLayout {
    private GridView gridView;
    private TextView cancel;
    private List<MenuGridViewData> menuGridViewData;
    private Context context;
    /**
     * Slide distance in pixels, fixed by the first setVisibility call; the constructor's hide runs
     * before layout, when getHeight() is 0, so it becomes 90dp.
     */
    private int animHeight;
    private CallBack callBack;
    private int menuType = 0;
    private ObjectAnimator visibilityAnimator;
    /**
     * Visibility the running slide will apply when it ends; setVisibility compares against it
     * while a slide runs.
     */
    private int targetVisibility;

    public BottomSelectedMenuGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BottomSelectedMenuGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Attaches the inflated children to this view, so the findViewById calls below search that
        // layout.
        inflate(context, R.layout.layout_bottom_selected_grid_menu_view, this);
        gridView = this.findViewById(R.id.gv_menu_data);
        cancel = this.findViewById(R.id.tv_bottom_menu_cancel);
        // Hides with a slide but calls cancel() right away, before the slide ends.
        cancel.setOnClickListener(v -> {
            setVisibility(View.GONE);
            if (callBack != null) {
                callBack.cancel();
            }
        });
        // Four columns put the four default items in one row; more items wrap to a second row.
        gridView.setNumColumns(4);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomSelectedMenuGridView);
            // Reads the first attribute of the BottomSelectedMenuGridView styleable, defaulting to
            // 0 when it is not set.
            menuType = typedArray.getInt(0, 0);
            typedArray.recycle();
        }
        menuGridViewData = new ArrayList<>();
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.delete), R.mipmap.ic_delete));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.move), R.mipmap.ic_move_anydroid_file_to_pc));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.rename), R.mipmap.ic_rename));
        menuGridViewData.add(new MenuGridViewData(context.getString(R.string.share), R.mipmap.ic_share));
        gridView.setAdapter(new MenuGridAdapter(context, menuGridViewData));
        // The item comes from the view's tag, set in getView; a disabled item or a null callBack
        // makes the tap do nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            MenuGridViewData data = (MenuGridViewData) view.getTag();
            if (data.isEnable()) {
                if (callBack != null) {
                    // Dispatch is by icon resource id, so each item's icon also decides which
                    // callback it fires.
                    switch (data.getImgId()) {
                        case R.mipmap.icon_fileshare:
                            callBack.createFlyShare();
                            break;
                        case R.mipmap.ic_share:
                            callBack.share();
                            break;
                        case R.mipmap.ic_delete:
                            callBack.delete();
                            break;
                        case R.mipmap.ic_rename:
                            callBack.rename();
                            break;
                        case R.mipmap.ic_move_anydroid_file_to_pc:
                            callBack.moveFile();
                            break;
                        case R.mipmap.ic_play_tv:
                            callBack.playTV();
                            break;
                    }
                }
            }
        });
        // Starts hidden; as a new view is VISIBLE, this runs a real slide from 0 to 90dp that ends
        // in GONE.
        setVisibility(View.GONE);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Matches the item by icon id; if no item has that icon, nothing changes. notifyDataSetChanged
     * makes getView redraw the item's alpha.
     */
    public void setMoveFileEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.ic_move_anydroid_file_to_pc) {
                data.setEnable(enable);
                ((MenuGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }

    }

    /**
     * 设置播放按钮可用
     */
    public void setPlayTVEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.ic_play_tv) {
                data.setEnable(enable);
                ((MenuGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }

    }

    public void setRenameEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.ic_rename) {
                data.setEnable(enable);
                ((MenuGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void setShareEnable(boolean enable) {
        for (MenuGridViewData data : menuGridViewData) {
            if (data.getImgId() == R.mipmap.ic_share) {
                data.setEnable(enable);
                ((MenuGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Slides by translationY instead of switching visibility at once. A request for the current
     * visibility, or for the one a running slide is heading to, does nothing.
     */
    @Override
    public void setVisibility(int visibility) {
        boolean sliding = visibilityAnimator != null && visibilityAnimator.isRunning();
        // Example: while a hide slide runs, a second GONE request returns here, but VISIBLE
        // proceeds and reverses it.
        if ((sliding ? targetVisibility : getVisibility()) == visibility) {
            return;
        }
        if (sliding) {
            // Listeners go first because cancel() also fires onAnimationEnd, which would otherwise
            // apply the old target visibility.
            visibilityAnimator.removeAllListeners();
            visibilityAnimator.cancel();
        }
        targetVisibility = visibility;
        if (animHeight == 0) {
            animHeight = getHeight();
        }
        // Falls back to 90dp when the view has no height yet.
        if (animHeight <= 0) {
            animHeight = DisplayUtil.dpToPx(90f);
        }
        ObjectAnimator animator = new ObjectAnimator();
        // With animHeight 240, showing slides translationY from 240 to 0 over 200ms and hiding
        // slides from 0 to 240.
        animator = ObjectAnimator.ofFloat(this,
                "translationY",
                visibility == View.VISIBLE ? animHeight : 0f,
                visibility == View.VISIBLE ? 0f : animHeight);
        visibilityAnimator = animator;
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        // When hiding, the view stays drawn during the slide and becomes GONE only here; for
        // showing this call repeats the visibility already set.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BottomSelectedMenuGridView.super.setVisibility(visibility);
            }
        });
        // Shows at once so the view is drawn while it slides up.
        if (visibility == View.VISIBLE) {
            super.setVisibility(visibility);
        }
    }

    /**
     * Fills each cell from the data list handed to the superclass, so toggling flags in
     * menuGridViewData is seen after notifyDataSetChanged.
     */
    private class MenuGridAdapter extends ListDataAdapter<MenuGridViewData> {

        public MenuGridAdapter(Context context, List<MenuGridViewData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_bottom_grid, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.iv_image_vb)).setImageResource(data.get(position).getImgId());
            ((TextView) convertView.findViewById(R.id.tv_name_vb)).setText(data.get(position).getName());
            // More than four items means two rows, which get 10dp padding instead of 4dp.
            if (data.size() > 4) {
                convertView.findViewById(R.id.iv_image_vb).setPadding(0, DisplayUtil.dpToPx(10), 0, DisplayUtil.dpToPx(4));
                convertView.findViewById(R.id.tv_name_vb).setPadding(0, 0, 0, DisplayUtil.dpToPx(10));

            } else {
                convertView.findViewById(R.id.iv_image_vb).setPadding(0, DisplayUtil.dpToPx(4), 0, DisplayUtil.dpToPx(4));
                convertView.findViewById(R.id.tv_name_vb).setPadding(0, 0, 0, DisplayUtil.dpToPx(4));
            }

            // Disabled items are drawn at half alpha; enabled ones at full.
            convertView.findViewById(R.id.iv_image_vb).setAlpha(data.get(position).isEnable() ? 1f : 0.5f);
            convertView.findViewById(R.id.tv_name_vb).setAlpha(data.get(position).isEnable() ? 1f : 0.5f);
            // An item with the ringtone icon is always shown at full alpha, whatever its enable
            // flag.
            if (data.get(position).getImgId() == R.mipmap.ic_set_ringtone) {
                convertView.findViewById(R.id.iv_image_vb).setAlpha(1f);
                convertView.findViewById(R.id.tv_name_vb).setAlpha(1f);
            }
            // The tag carries the item to the grid's click listener.
            convertView.setTag(data.get(position));
            return convertView;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The grid calls one method per tapped item, chosen by icon id; cancel() is called by the
     * cancel text instead.
     */
    public interface CallBack {
        /**
         * 取消
         */
        void cancel();

        /**
         * 分享
         */
        void share();

        /**
         * 删除
         */
        void delete();

        /**
         * 重命名
         */
        void rename();

        /**
         * 移动文件
         */
        void moveFile();

        /**
         * 创建FlyShare
         */
        void createFlyShare();
        /**
         * 播放至TV
         */
        void playTV();
    }
}
