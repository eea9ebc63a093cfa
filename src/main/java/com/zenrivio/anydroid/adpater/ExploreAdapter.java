/*
 * Shows explore categories in a RecyclerView, one row per ExploreVM with its title, icon and a
 * subtitle that is either a fixed files caption or a formatted item count. The list is held by
 * reference, so changes to it appear only after the caller notifies the adapter. When attached to
 * a grid, every item takes a single span.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.List;

import app.util2.StringUtil;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private final LayoutInflater inflater;
    /**
     * Must be non-null, because getItemCount reads its size without a check.
     */
    private List<ExploreVM> items;

    public ExploreAdapter(Context context, List<ExploreVM> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    /**
     * The "files" category shows a fixed string instead of a count. A count of 0 or 1 uses the
     * first template and any other count the second, with the count as its argument. For example,
     * a count of 5 formats R.string.item_count_with_s with "5".
     */
    private void bindItem(ExploreViewHolder holder, int pos) {
        ExploreVM vm = items.get(pos);
        holder.titleView.setText(vm.getTitle());
        holder.iconView.setImageResource(vm.getIconId());
        // A null category falls through to the count branches because equals is called on the
        // constant.
        if ("files".equals(vm.getCategory())) {
            holder.countView.setText(R.string.explore_files_subtitle);
        } else if (vm.getCount() == 0) {
            context.getResources().getString(R.string.item_count);
            StringUtil.format(context.getResources().getString(R.string.item_count), String.valueOf(vm.getCount()));
            holder.countView.setText(StringUtil.format(context.getResources().getString(R.string.item_count), String.valueOf(vm.getCount())));
        } else {
            long count = vm.getCount();
            holder.countView.setText(count == 1 ? StringUtil.format(context.getResources().getString(R.string.item_count), String.valueOf(vm.getCount())) : StringUtil.format(context.getResources().getString(R.string.item_count_with_s), String.valueOf(vm.getCount())));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces any span lookup on a GridLayoutManager with one that gives each position one span,
     * so a grid of N columns shows N items per row. Other layout managers are left alone, and the
     * change only takes effect if the layout manager is set before the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gl = (GridLayoutManager) lm;
            gl.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {//设置新的监听
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ExploreViewHolder, whatever the
        // view type.
        ExploreViewHolder vh = (ExploreViewHolder) holder;
        bindItem(vh, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView adds the
        // view itself.
        return new ExploreViewHolder(inflater.inflate(R.layout.explore_item_view, parent, false));
    }

    /**
     * Caches the icon, title and count views once per inflated row so binding does not look them
     * up again.
     */
    class ExploreViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView countView;

        public ExploreViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.list_item_icon);
            this.titleView = itemView.findViewById(R.id.list_item_title);
            this.countView = itemView.findViewById(R.id.list_item_count);

        }
    }

}
