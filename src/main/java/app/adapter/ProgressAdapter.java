/*
 * Renders transfer tasks as rows with a thumbnail, name, round progress indicator, action button,
 * size and status texts, and an optional selection check box. getView builds a row through four
 * helpers that read the task's state. refreshItem calls three of those helpers, plus the thumbnail
 * helper for finished tasks, to update one on-screen row in place without rebinding the list.
 * Selection is held both in each ProgressData's select flag and in a running selectedCount.
 * selectAll and the check box handler keep the two in step and use the count to tell the
 * ProgressListener whether the toolbar should show and whether everything is selected.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.base.ListDataAdapter;
import com.zenrivio.anydroid.widget.CheckBox;
import com.zenrivio.anydroid.widget.RoundProgressView;
import com.zenrivio.anydroid.widget.TaskStatusButton;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.List;

import app.image.ThumbnailLoader;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;

public class ProgressAdapter extends ListDataAdapter<ProgressData> {
    private String sourceName;
    private ProgressAdapter.ProgressListener listener;
    private int selectedCount;
    /**
     * Thumbnail edge in pixels, converted once from 40dp and used for both width and height.
     */
    private int thumbSize = DisplayUtil.dpToPx(40.0F);
    private TaskEnum[] filterStatuses;
    private boolean selectMode;

    public ProgressAdapter(Context context, String sourceName, List<ProgressData> datas, ProgressListener listener) {
        super(context, datas);
        this.sourceName = sourceName;
        this.listener = listener;
    }

    /**
     * Only a running task below its content length is animated; any other state, or a count that
     * has reached the length, halts the animation and leaves the max and progress values as they
     * were.
     */
    private void updateProgress(int position, View view) {
        if (getItem(position).getCurrentSize() == getItem(position).getContentLength() ||
            getItem(position).getTaskEnum() != TaskEnum.running) {
            ((RoundProgressView) view.findViewById(R.id.progressView)).stopAnim();
            return;
        } else {
            ((RoundProgressView) view.findViewById(R.id.progressView)).setMaxCount(getItem(position).getContentLength());
            ((RoundProgressView) view.findViewById(R.id.progressView)).setAnimProgress(getItem(position).getCurrentSize());
        }
    }

    private void updateStatusText(int position, View view) {
        String sizeText = "";
        // Each status writes the size text in its own form: current/total for waiting and running,
        // current only for cancel and failed, and total only for succeed. Failed and succeed make
        // the status text INVISIBLE rather than GONE, so the row keeps its space. A status
        // matching no case changes nothing and leaves the recycled row's texts.
        switch (getItem(position).getTaskEnum()) {
            case waiting:
                ((RoundProgressView) view.findViewById(R.id.progressView)).stopAnim();
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize()) +
                    "/" + FileSizeFormatter.formatFileSize(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.sizeText)).setText(sizeText);
                view.findViewById(R.id.statusText).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.statusText)).setText(R.string.waiting);
                break;
            case cancel:
                ((RoundProgressView) view.findViewById(R.id.progressView)).stopAnim();
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize());
                ((TextView) view.findViewById(R.id.sizeText)).setText(sizeText);
                view.findViewById(R.id.statusText).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.statusText)).setText(R.string.cancelled);
                break;
            case running:
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize()) +
                    "/" + FileSizeFormatter.formatFileSize(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.sizeText)).setText(sizeText);
                // sizeText is reused here for the transfer rate, so the size view has to be set
                // before this overwrite.
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getdSize()) + "/s";
                view.findViewById(R.id.statusText).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.statusText)).setText(sizeText);
                break;
            case failed:
                view.findViewById(R.id.statusText).setVisibility(View.INVISIBLE);
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize());
                ((TextView) view.findViewById(R.id.sizeText)).setText(sizeText);
                break;
            case succeed:
                view.findViewById(R.id.statusText).setVisibility(View.INVISIBLE);
                sizeText = FileSizeFormatter.formatFileSize(getItem(position).getContentLength());
                ((TextView) view.findViewById(R.id.sizeText)).setText(sizeText);
                break;
        }
    }

    private void updateActionButton(int position, View view) {
        // A finished task swaps the status button for the finish image; any other state makes the
        // button visible again, in case the recycled row was finished, and hands it the TaskEnum.
        if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
            view.findViewById(R.id.finishImg).setVisibility(View.VISIBLE);
            view.findViewById(R.id.statusButton).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.finishImg).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.statusButton).setVisibility(View.VISIBLE);
            ((TaskStatusButton) view.findViewById(R.id.statusButton)).setTaskEnum(getItem(position).getTaskEnum());
        }
    }

    private void loadThumbnail(int position, View view) {
        String url = getItem(position).getThumbUrl();
        // Remote thumbnail urls are not passed on; only local (contact:// or file://) ones are
        if (url == null || url.startsWith("contact://") || url.startsWith("file://")) {
            ThumbnailLoader.getInstance().displayFileIcon(
                (ImageView) view.findViewById(R.id.iconImg), getItem(position).getFileName(), 
                url, thumbSize, thumbSize);
            return;
        }
        ThumbnailLoader.getInstance().displayFileIcon(
            (ImageView) view.findViewById(R.id.iconImg), getItem(position).getFileName(), 
            null, thumbSize, thumbSize);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
            // The click listener and the disabled cancel option are set only when a row is
            // inflated; recycled rows keep them.
            view.findViewById(R.id.checkbox).setOnClickListener(this);
            ((TaskStatusButton) view.findViewById(R.id.statusButton)).setEnableCancel(false);
        }

        loadThumbnail(position, view);

        ((TextView) view.findViewById(R.id.nameText)).setText(getItem(position).getFileName());
        updateProgress(position, view);
        updateActionButton(position, view);
        updateStatusText(position, view);

        // Select view init
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(getItem(position).isSelect());
        view.findViewById(R.id.checkbox).setVisibility(selectMode ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.checkbox).setTag(position);
        view.findViewById(R.id.statusButton).setTag(position);
        return view;
    }

    public void setSelectMode(boolean enable) {
        this.selectMode = enable;
        notifyDataSetChanged();
    }

    public void refreshItem(int position, ListView listView) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // 检查指定位置是否在可见范围内
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return; // 不可见，不需要刷新
        }

        // 计算在 listView 中的子视图位置
        View view = listView.getChildAt(position - firstVisiblePosition);
        if (view == null) {
            view = getView(position, view, listView);
        }

        if (view == null) {
            return;
        }

        updateActionButton(position, view);

        // The thumbnail is reloaded only once a task has succeeded; the name and check box keep
        // what the last full bind set.
        if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
            loadThumbnail(position, view);
        }

        updateProgress(position, view);
        updateStatusText(position, view);
    }

    /**
     * Sets every item's flag and resets the count to the list size or zero; on an empty list,
     * select=true still yields 0, so the toolbar stays GONE.
     */
    public void selectAll(boolean select) {
        for (ProgressData info : this.data) {
            info.setSelect(select);
        }

        if (select) {
            this.selectedCount = this.data.size();
        } else {
            this.selectedCount = 0;
        }

        // Here the toolbar is shown when at least one item is selected.
        this.listener.onToolbarVisibilityChanged(selectedCount <= 0 ? View.GONE : View.VISIBLE);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // The new state is written straight to the clicked check box instead of rebinding
                // the list.
                getItem((int)v.getTag()).setSelect(!getItem((int)v.getTag()).isSelect());
                ((CheckBox) v).setChecked(getItem((int)v.getTag()).isSelect());
                // Only selectAll and this handler write selectedCount, so it matches the number of
                // selected items only while item flags change through them.
                this.selectedCount = getItem((int)v.getTag()).isSelect() ? this.selectedCount + 1 : this.selectedCount - 1;
                // The false report fires whenever the count lands on size-1, going down from all
                // or climbing towards it: with 3 items, checking the second gives 2 and reports
                // false, and checking the third gives 3 and reports true.
                if (this.selectedCount == this.data.size()) {
                    this.listener.onAllSelectedChanged(true);
                } else if (this.selectedCount == this.data.size() - 1) {
                    this.listener.onAllSelectedChanged(false);
                }
                this.listener.onToolbarVisibilityChanged(selectedCount <= 0 ? View.GONE : View.VISIBLE);
                break;
        }
    }

    public TaskEnum[] getFilterStatuses() {
        return filterStatuses;
    }

    public boolean isAllSelected() {
        // An empty list with a count of 0 counts as all selected.
        return this.selectedCount == this.data.size();
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public void setFilterStatuses(TaskEnum[] status) {
        // Stores the caller's array reference as is; getFilterStatuses returns that same array.
        this.filterStatuses = status;
    }

    public interface ProgressListener {
        void onToolbarVisibilityChanged(int visibility);
        void onAllSelectedChanged(boolean selected);
    }
}
