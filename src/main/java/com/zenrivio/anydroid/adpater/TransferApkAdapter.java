/*
 * Shows installed apps from a list of AppMetaViewData as grid cells with an icon, name, formatted
 * size, version name and a check box that reflects each item's select flag. Icons are loaded from
 * the package manager on an item's first successful bind and stored back into the item, so later
 * binds reuse them. refreshAll rebinds every row from the current list.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.view.customcontrol.CustomCheckBox;
import com.zenrivio.anydroid.viewmodel.manager.AppMetaViewData;

import java.util.List;

import app.util2.FileSizeFormatter;

public class TransferApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Held as passed in. getItemCount and each bind read it directly, so outside changes appear
     * only after a notify call such as refreshAll.
     */
    private List<AppMetaViewData> apps;

    class ApkViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView versionView;
        public Guideline guideline;
        public CustomCheckBox checkBox;

        public ApkViewHolder(View itemView) {
            super(itemView);

            this.iconView = itemView.findViewById(R.id.app_icon);
            this.nameView = itemView.findViewById(R.id.app_name);
            this.sizeView = itemView.findViewById(R.id.app_size);
            this.versionView = itemView.findViewById(R.id.app_version);
            this.guideline = itemView.findViewById(R.id.guideline19);
            this.checkBox = itemView.findViewById(R.id.app_check);
        }
    }

    public void refreshAll(boolean isClear) {
        // Rebinds rows 0 to size minus one without a payload, so each row reruns bindApp in full.
        this.notifyItemRangeChanged(0, this.apps.size());
    }

    public TransferApkAdapter(Context context, List<AppMetaViewData> runningApps) {
        this.inflater = LayoutInflater.from(context);

        this.apps = runningApps;
    }


    private void bindApp(@NonNull ApkViewHolder apkViewHolder, int position) {
        AppMetaViewData keepApp = this.apps.get(position);
        apkViewHolder.nameView.setText(keepApp.getName());
        apkViewHolder.checkBox.setChecked(keepApp.isSelect());
        apkViewHolder.sizeView.setText(FileSizeFormatter.formatFileSize(keepApp.getSize()));
        apkViewHolder.versionView.setText(keepApp.getVersionName());

        // Fixed at 8.5% of the cell width for every row, whatever the selection state.
        apkViewHolder.guideline.setGuidelinePercent(0.085f);

        try {
            // Only a bind that finds no stored drawable asks the package manager. The loaded icon
            // is cached on the item, so scrolling back to it makes no further lookup.
            if (keepApp.getAppDrawable() == null) {
                // The lookup uses the application context's package manager with flags 0,
                // independent of the context passed to the constructor.
                ApplicationInfo applicationInfo =
                        MainApplication.getAppContext()
                                .getPackageManager()
                                .getApplicationInfo(keepApp.getPackageName(), 0);
                keepApp.setAppDrawable(applicationInfo.loadIcon(
                        MainApplication.getAppContext().getPackageManager()));
            }

            apkViewHolder.iconView.setImageDrawable(keepApp.getAppDrawable());
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown when the package name is not installed. The icon is cleared so a recycled
            // holder does not keep the previous app's icon, and nothing is cached, so the next
            // bind looks it up again.
            apkViewHolder.iconView.setImageDrawable(null);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Every cell takes one span, so the grid's span count sets the number of columns.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ApkViewHolder.
        this.bindApp((ApkViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.apk_manager_item_view, parent, false);
        return new ApkViewHolder(view);
    }
}
