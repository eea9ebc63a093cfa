/*
 * Shows installed apps as rows, each with an icon, name, formatted size, version name and check
 * box taken from an AppMetaViewData in the list the caller passed in. The list is held by
 * reference, so removeItem edits the caller's list too. A boolean selection mode sets every row's
 * guideline offset and decides what a long press does. Outside that mode, a long press sends a
 * changeToSelectPattern event with the row position to the listener, and the listener's Boolean
 * result decides whether the press is consumed.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import com.zenrivio.anydroid.R;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.SelectViewEventType;
import com.zenrivio.anydroid.viewmodel.manager.AppMetaViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

import app.util2.FileSizeFormatter;

public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Not copied. removeItem changes it in place, and bind positions index it directly.
     */
    private List<AppMetaViewData> items;
    private IFunction<SelectViewEvent, Boolean> selectListener;
    private boolean selectPattern = false;

    public ApkAdapter(Context context, List<AppMetaViewData> items, IFunction<SelectViewEvent, Boolean> selectListener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.selectListener = selectListener;
    }

    /**
     * Rebinds every row so each picks up the new guideline offset and long-click behaviour. An
     * empty list gives a zero-count notification.
     */
    public void setSelectPattern(boolean selectPattern) {
        this.selectPattern = selectPattern;
        notifyItemRangeChanged(0, items.size());
    }

    public void removeItem(int position) {
        // Positions at or past the end are ignored.
        if (items.size() <= position)
            return;

        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up by one. Rebinding them refreshes the position each
        // long-click listener captured at bind time. Example: with 5 items, removing index 2
        // leaves 4, and the range starts at 2 with count 4 - 2 = 2, so positions 2 and 3 rebind.
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Returns 1 for every position, so in a grid each item fills one cell whatever the
            // span count.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApkViewHolder viewHolder = (ApkViewHolder) holder;
        bindItem(viewHolder, position);
        // The long-click listener holds the position from this bind, so it is set again on every
        // bind.
        setupLongClick(viewHolder, position);
    }

    private void bindItem(ApkViewHolder viewHolder, int position) {
        AppMetaViewData data = items.get(position);
        viewHolder.titleView.setText(data.getName());
        viewHolder.checkBox.setChecked(data.isSelect());
        viewHolder.sizeView.setText(FileSizeFormatter.formatFileSize(data.getSize()));
        viewHolder.versionView.setText(data.getVersionName());
        // The guideline percent is a fraction of the parent's size: 8.5% in selection mode, 0
        // otherwise.
        viewHolder.guideline.setGuidelinePercent(selectPattern ? 0.085f : 0f);

        //apk图标
        try {
            // The icon is fetched from the package manager only while the item has none and is
            // then stored on the data object. Later binds of the same item reuse it without
            // another lookup.
            if (data.getAppDrawable() == null) {
                PackageManager pm = MainApplication.getAppContext().getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(data.getPackageName(), 0);
                Drawable packageDrawable = appInfo.loadIcon(MainApplication.getAppContext().getPackageManager());
                data.setAppDrawable(packageDrawable);
            }

            viewHolder.icon.setImageDrawable(data.getAppDrawable());
        } catch (PackageManager.NameNotFoundException e) {
            viewHolder.icon.setImageDrawable(null);
            e.printStackTrace();
        }
    }

    private void setupLongClick(ApkViewHolder viewHolder, int position) {
        viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ApkAdapter.this.onLongClick(position, v);
            }
        });
    }

    /**
     * In selection mode the long click is not consumed. Otherwise it asks the listener to switch
     * modes, and the press is consumed when the listener handled it.
     */
    private boolean onLongClick(int position, View view) {
        if (selectPattern)
            return false;

        SelectViewEvent event = new SelectViewEvent();
        event.type = SelectViewEventType.changeToSelectPattern;
        event.position = position;
        return selectListener.apply(event);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row view itself.
        return new ApkViewHolder(inflater.inflate(R.layout.apk_item_view, parent, false));
    }


    /**
     * Finds its child views once at creation, so binds don't search the view tree again.
     */
    class ApkViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView sizeView;
        public TextView versionView;
        public Guideline guideline;
        public CustomCheckBox checkBox;
        public ConstraintLayout root;

        public ApkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.name);
            sizeView = itemView.findViewById(R.id.size);
            versionView = itemView.findViewById(R.id.time);
            guideline = itemView.findViewById(R.id.guideline_apk);
            checkBox = itemView.findViewById(R.id.apk_check);
            root = itemView.findViewById(R.id.apk_item_root);
        }
    }
}
