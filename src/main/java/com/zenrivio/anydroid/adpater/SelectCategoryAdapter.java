/*
 * Lists ExploreVM categories as grid cells, each a text label with an icon drawn above it. The
 * cell whose category equals selectedCategory is marked selected and painted a fixed blue. Each
 * holder records its layout's own text colors when created, so a later bind can restore them after
 * a highlight. The list and the selected category come from the three-argument constructor, and
 * refresh rebinds every cell.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.List;

public class SelectCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Set only by the three-argument constructor. getItemCount and bindItem read it directly.
     */
    private List<ExploreVM> items;
    /**
     * Compared with each item's category using equals in bindItem, and fixed for the adapter's
     * lifetime.
     */
    private String selectedCategory;

    public SelectCategoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public SelectCategoryAdapter(Context context, List<ExploreVM> items,String selectedCategory) {
        this.context = context;
        this.selectedCategory=selectedCategory;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;

    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        /**
         * Captured before any bind changes the color, so it holds the colors the layout defines.
         */
        private final ColorStateList defaultTextColors;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.category_name);
            defaultTextColors = titleView.getTextColors();
        }
    }

    private void bindItem(@NonNull CategoryViewHolder categoryViewHolder, int position) {
        ExploreVM vm = this.items.get(position);
        // Both branches set the selected state and the color, so a recycled holder never keeps the
        // previous row's highlight.
        if (vm.getCategory().equals(selectedCategory)) {
            categoryViewHolder.titleView.setSelected(true);
            categoryViewHolder.titleView.setTextColor(Color.parseColor("#1B93F0"));
        } else {
            categoryViewHolder.titleView.setSelected(false);
            categoryViewHolder.titleView.setTextColor(categoryViewHolder.defaultTextColors);
        }
        categoryViewHolder.titleView.setText(vm.getTitle());
        // setCompoundDrawables draws with the drawable's bounds as given, which is why
        // getIconDrawable sets them first. Only the top slot is filled.
        categoryViewHolder.titleView.setCompoundDrawables(null,getIconDrawable(vm.getIconId()),null,null);
    }

    /**
     * Rebinds every cell from the current list and selectedCategory, with no per-item diff.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder.
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_category_item_view, parent, false);
        return new CategoryViewHolder(view);
    }

    private Drawable getIconDrawable(int iconId){
        Resources resources = context.getResources();
       Drawable drawable = resources.getDrawable(iconId);
       // Bounds are set from the drawable's minimum width and height, because setCompoundDrawables
       // uses the bounds as they stand.
       drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        return drawable;
    }
}
