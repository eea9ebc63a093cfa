/*
 * Binds document categories (ExploreVM) to rows with a resource icon, a title and an item count.
 * Each bind reads the category at its position from the list held by reference. The Context is
 * kept to look up the count strings. The count label shows "--" for zero and otherwise picks a
 * singular or plural string resource.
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

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;
    private List<ExploreVM> categories;
    private Context context;

    public DocumentAdapter(Context context, List<ExploreVM> categories) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Returns 1 for every position, so each item takes one cell whatever the grid's span
            // count.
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
        DocumentViewHolder viewHolder = (DocumentViewHolder) holder;
        bindItem(viewHolder, position);
    }

    private void bindItem(DocumentViewHolder viewHolder, int position) {
        ExploreVM category = categories.get(position);
        viewHolder.titleView.setText(category.getTitle());
        // getIconId is used directly as a drawable resource id.
        viewHolder.icon.setImageResource(category.getIconId());
        // Examples: 0 shows "--", 1 gives item_count with "1", and 25 gives item_count_with_s with
        // "25". Negative values also take the plural branch.
        if (category.getCount() == 0) {
            viewHolder.countView.setText("--");
        } else {
            long count = category.getCount();
            if (count == 1) {
                viewHolder.countView.setText(StringUtil.format(context.getString(R.string.item_count), String.valueOf(category.getCount())));
            } else {
                viewHolder.countView.setText(StringUtil.format(context.getString(R.string.item_count_with_s), String.valueOf(category.getCount())));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new DocumentViewHolder(inflater.inflate(R.layout.document_category_item_view, parent, false));
    }

    /**
     * Holds the icon, title and count views found once at creation and reused across binds.
     */
    class DocumentViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public TextView countView;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.explore_item_icon);
            titleView = itemView.findViewById(R.id.explore_item_title);
            countView = itemView.findViewById(R.id.explore_item_count);
        }
    }
}
