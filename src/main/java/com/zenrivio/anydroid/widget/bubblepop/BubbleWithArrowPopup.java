/*
 * Builds an anchored popup menu of MenuData rows in a ListView, in three forms: a two-entry
 * storage chooser, a caller-supplied list, and a sort menu that reorders a list of
 * BaseSortViewData with FileSorter and refreshes the supplied RecyclerView adapter. Each
 * constructor fills menuDataList, context and itemClickListener before calling initPopup, which
 * wires them into a MenuAdapter. Showing and dismissing both run a scale-and-fade animation, and
 * dismiss only reaches PopupWindow's own dismiss when the closing animation ends. Click handlers
 * read the row's MenuData from the view tag that getView sets.
 */
package com.zenrivio.anydroid.widget.bubblepop;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.zenrivio.anydroid.R;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DisplayUtil;
import app.util2.FileSorter;

import com.zenrivio.anydroid.adpater.base.ListDataAdapter;
import com.zenrivio.anydroid.util.SortKind;
import com.zenrivio.anydroid.view.explore.AudioActivity;
import com.zenrivio.anydroid.view.explore.VideoActivity;
import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

import java.util.ArrayList;
import java.util.List;

public class BubbleWithArrowPopup extends PopupWindow implements View.OnClickListener {
    private ListView listView;
    private List<MenuData> menuDataList;
    private MenuAdapter menuAdapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private CallBack callBack;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Passed to FileSorter on each sort click and replaced through updateData.
     */
    private List<? extends BaseSortViewData> baseSortViewData;
    private SortKind mSortKind;
    /**
     * True when the chosen sort entry points down; passed to FileSorter as its order flag and
     * seeded from the constructor's isAscending.
     */
    private boolean mSortModel;
    private Context context;

    public BubbleWithArrowPopup(Context context, CallBack callBack) {
        // Width is fixed at 160dp and height wraps the list.
        super(View.inflate(context, R.layout.bubble_menu_popup, null), DisplayUtil.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.callBack = callBack;

        List<MenuData> menuData = new ArrayList<>();
        menuData.add(new MenuData(context.getString(R.string.internal_storage), R.drawable.ic_storage_internal, R.color.menu_text_unselected, R.color.menu_text_selected));
        // The first entry starts highlighted.
        menuData.get(0).setSelected(true);
        menuData.add(new MenuData(context.getString(R.string.sd_card), R.drawable.ic_storage_sdcard, R.color.menu_text_unselected, R.color.menu_text_selected));

        itemClickListener = (parent, view, position, id) -> {
            MenuData data = (MenuData) view.getTag();

            // Only entries with text colors take part in highlighting; both storage entries have
            // them, so the clicked one becomes the single highlighted row.
            if (data.getTextUnSelected() != -1) {
                setAllSelected(false);
                data.setSelected(true);
            }

            if (this.callBack != null) {
                this.callBack.changeSelect();
            }

            // Refreshes the rows so the new highlight shows, then starts the closing animation.
            notifyDataSetChanged();
            dismiss();

        };
        this.menuDataList = menuData;
        this.context = context;

        initPopup();
    }

    /**
     * The caller owns both the entries and the click handling; no callBack is set, so this form
     * never calls changeSelect itself.
     */
    public BubbleWithArrowPopup(Context context, List<MenuData> menuDataList, AdapterView.OnItemClickListener itemClickListener) {
        super(View.inflate(context, R.layout.bubble_menu_popup, null), DisplayUtil.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.menuDataList = menuDataList;
        this.itemClickListener = itemClickListener;
        initPopup();
    }

    /**
     * callBack is marked non-null but is still checked, and when it is null the select entry is
     * left out of the menu.
     */
    public BubbleWithArrowPopup(Context context, boolean isAscending, SortKind sortKind, List<? extends BaseSortViewData> baseSortViewData, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, @NonNull CallBack callBack) {
        super(View.inflate(context, R.layout.bubble_menu_popup, null), DisplayUtil.dpToPx(160.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.mSortKind = sortKind;
        this.mSortModel = isAscending;
        this.adapter = adapter;
        this.callBack = callBack;
        this.baseSortViewData = baseSortViewData;

        List<MenuData> menuData = new ArrayList<>();

        if (this.callBack != null) {
            menuData.add(new MenuData(context.getString(R.string.select), R.mipmap.ic_select, Category.primary));
        }

        // Sort entries start pointing down; icon is drawn for down and leftDrawable for up.
        menuData.add(new MenuData(context.getString(R.string.sort_by_name), R.drawable.ic_sort_name_down, Sort.down, R.drawable.ic_sort_name_up, R.color.menu_text_unselected, R.color.menu_text_selected));
        menuData.add(new MenuData(context.getString(R.string.sort_by_size), R.drawable.ic_sort_size_down, Sort.down, R.drawable.ic_sort_size_up, R.color.menu_text_unselected, R.color.menu_text_selected));
        menuData.add(new MenuData(context.getString(R.string.sort_by_date), R.drawable.ic_sort_date_down, Sort.down, R.drawable.ic_sort_date_up, R.color.menu_text_unselected, R.color.menu_text_selected));

        itemClickListener = (parent, view, position, id) -> {
            MenuData data = (MenuData) view.getTag();
            // Sort entries are the only ones here with a leftDrawable, so clicking one flips its
            // direction (a fresh entry goes from down to up, making mSortModel false) and makes it
            // the only highlighted row; the select entry leaves highlighting alone.
            if (data.getLeftDrawable() != -1) {
                data.setSort(data.getSort() == Sort.down ? Sort.up : Sort.down);
                this.mSortModel = data.getSort() == Sort.down;
                setAllSelected(false);
                data.setSelected(true);
            }
            // without the select entry the list starts with the sort entries
            if (this.callBack == null) {
                position++;
            }
            // With the select entry present, positions 0 to 3 map to select, name, size and date;
            // after the shift above the same cases serve the three-entry list.
            switch (position) {
                case 0:
                    if (this.callBack != null) {
                        this.callBack.changeSelect();
                    }
                    break;
                case 1:
                    this.mSortKind = SortKind.name;
                    break;
                case 2:
                    this.mSortKind = SortKind.size;
                    break;
                case 3:
                    this.mSortKind = SortKind.date;
                    break;
            }

            // Any sort entry re-sorts the data with the current kind and direction and redraws the
            // RecyclerView; position 0 only notifies the callback.
            if (position > 0) {

                if (!(this.context instanceof AudioActivity)) {
                    boolean isVideo = this.context instanceof VideoActivity;
                }

                FileSorter sorter = new FileSorter();
                sorter.sort(mSortKind, this.baseSortViewData, mSortModel);
                this.adapter.notifyDataSetChanged();

            }

            notifyDataSetChanged();
            dismiss();
        };

        // context must be set before initPopup, which builds the adapter with it.
        this.context = context;
        menuDataList = menuData;
        initPopup();
    }

    /**
     * Needs context, menuDataList and itemClickListener already set; each constructor assigns them
     * first.
     */
    private void initPopup() {
        // A background drawable is set together with outside touchability so that touches outside
        // the content can close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);


        listView = getContentView().findViewById(R.id.lv_menus);
        menuAdapter = new MenuAdapter(context, menuDataList);
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(itemClickListener);
    }

    private void startAnim(boolean isOpen) {
        // Scales around a point 140dp into the 160dp-wide content at its top edge, so the bubble
        // grows from and shrinks toward a spot 20dp from its right side.
        getContentView().setPivotX(DisplayUtil.dpToPx(140.0F));
        getContentView().setPivotY(0);

        // Opening animates scale and alpha from 0 to 1; closing runs them from 1 to 0.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(getContentView(), "scaleX", isOpen ? 0f : 1f, isOpen ? 1f : 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(getContentView(), "scaleY", isOpen ? 0f : 1f, isOpen ? 1f : 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getContentView(), "alpha", isOpen ? 0f : 1f, isOpen ? 1f : 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        animatorSet.start();

        // Only the closing run gets an end listener, which performs the real PopupWindow dismissal
        // after the 200ms animation.
        if (!isOpen) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    BubbleWithArrowPopup.super.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

    }

    /**
     * Calls from the click handlers and from showAsDropDown go through the animation, so the
     * window stays on screen until it ends.
     */
    @Override
    public void dismiss() {
        startAnim(false);
    }

    /**
     * Redraws the menu rows after a highlight or sort direction changed.
     */
    public void notifyDataSetChanged() {
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sets every entry's highlight flag and redraws; passing false leaves no row highlighted.
     */
    public void setAllSelected(boolean selected) {
        for (MenuData menu : menuDataList) {
            menu.setSelected(selected);
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Shows at the anchor through the three-argument overload, with its focus and toggle handling.
     */
    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Focusable is set before showing so the popup takes input focus.
        setFocusable(true);
        // Acts as a toggle: a second call while showing closes the popup instead.
        if (isShowing()) {
            dismiss();
        } else {

            int[] location = new int[2];
            anchor.getLocationInWindow(location);

            // Places the popup's top-left at the anchor's window position with x reduced by yoff
            // and y increased by xoff, so an anchor at (300, 100) with xoff 50 and yoff 20 gives
            // (280, 150).
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - yoff, location[1] + xoff);
            startAnim(true);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int gravity, int xoff, int yoff) {
        setFocusable(true);
        if (isShowing()) {
            dismiss();
        } else {
            // The gravity argument is used as the bubble's triangle offset, and the content view
            // must be a BubbleLayout or the cast fails.
            if (((BubbleLayout) getContentView()).getTriangleOffset() != gravity) {
                ((BubbleLayout) getContentView()).setTriangleOffset(gravity);
            }
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - yoff, location[1] + xoff);
            startAnim(true);
        }
    }

    /**
     * Replaces the list sorted by later clicks and clears every highlight, so no sort entry
     * appears chosen for the new data.
     */
    public void updateData(List<? extends BaseSortViewData> baseSortViewData) {
        this.baseSortViewData = baseSortViewData;
        setAllSelected(false);
    }

    private class MenuAdapter extends ListDataAdapter<MenuData> {

        public MenuAdapter(Context context, List<MenuData> data) {
            super(context, data);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // A new row starts with icon and text unselected; recycled rows are reset below
                // from their MenuData.
                view = LayoutInflater.from(context).inflate(R.layout.bubble_menu_item, parent, false);
                view.findViewById(R.id.icon).setSelected(false);
                view.findViewById(R.id.text).setSelected(false);

            } else {
                view = convertView;
            }

            view.findViewById(R.id.icon).setSelected(data.get(position).isSelected());
            view.findViewById(R.id.text).setSelected(data.get(position).isSelected());

            ((TextView) view.findViewById(R.id.text)).setText(data.get(position).getName());
            // Primary rows span the full width and secondary rows get 10dp margins on both sides;
            // the secondary case falls through to default, which does nothing.
            switch (data.get(position).getCategory()) {
                case primary:
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.findViewById(R.id.cl_menu).getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    break;
                case secondary:
                    params = (ConstraintLayout.LayoutParams) view.findViewById(R.id.cl_menu).getLayoutParams();
                    params.setMargins(DisplayUtil.dpToPx(10.0F), 0, DisplayUtil.dpToPx(10.0F), 0);
                default:
                    break;
            }

            // Rows with a leftDrawable show icon while sorted down and leftDrawable while up;
            // other rows always show icon.
            if (data.get(position).getLeftDrawable() != -1) {
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(data.get(position).getSort() == Sort.down ? data.get(position).getIcon() : data.get(position).getLeftDrawable());
            } else {
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(data.get(position).getIcon());
            }

            // Rows without color resources use a fixed grey; others pick the selected or
            // unselected color from the text view's selected state set above.
            if (data.get(position).getTextUnSelected() != -1) {
                ((TextView) view.findViewById(R.id.text)).setTextColor(ContextCompat.getColor(context, view.findViewById(R.id.text).isSelected() ? data.get(position).getTextSelected() : data.get(position).getTextUnSelected()));
            } else {
                ((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor("#444444"));
            }
            // The last row hides its cl_menu view and all others show it, set on every call
            // because rows are recycled.
            view.findViewById(R.id.cl_menu).setVisibility(position == data.size() - 1 ? View.GONE : View.VISIBLE);
            // The click listeners read the MenuData back from this tag.
            view.setTag(data.get(position));

            return view;
        }

    }

    /**
     * Implemented by the owner to react when the storage entry or the select entry is clicked.
     */
    public interface CallBack {
        void changeSelect();
    }
}
