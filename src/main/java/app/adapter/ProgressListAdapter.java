/*
 * Feeds a ListView of transfer groups. Send rows and receive rows are drawn from two layouts, and
 * every other item type is drawn as a centered date label. getView inflates or reuses a row,
 * stores the position on its status and stop buttons, and calls bindItem, which fills the row from
 * the GroupProgressData at that position. refreshVisibleItem redraws only the changing parts of a
 * row that is already on screen. Button clicks and a long press on the stop button become
 * ProgressActionListener calls; onTouch must see the press first so the long press carries the
 * offset it recorded.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.base.ListDataAdapter;
import com.zenrivio.anydroid.widget.RoundProgressView;
import com.zenrivio.anydroid.widget.TaskStatusButton;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.image.ThumbnailLoader;
import app.util2.DateUtils;
import app.util2.DisplayUtil;
import app.util2.FileSizeFormatter;
import com.zenrivio.anydroid.util.DeviceResourceIdUtils;

public class ProgressListAdapter extends ListDataAdapter<GroupProgressData>
        implements View.OnTouchListener, View.OnLongClickListener {

    /**
     * Callbacks the adapter fires from clicks; it never changes the task itself, and the receiver
     * acts on the GroupProgressData it is given.
     */
    public interface ProgressActionListener {
        void onCancel(GroupProgressData data);
        void onPause(GroupProgressData data);
        void onRetry(GroupProgressData data);
        /**
         * x is the touchOffsetX recorded by onTouch, and pos is the position read back from the
         * pressed view's tag.
         */
        void onItemLongPress(View v, int x, GroupProgressData data, int pos);
    }

    private String category;
    private ProgressActionListener actionListener;
    /**
     * Written by onTouch on ACTION_DOWN and read by onLongClick, so it holds the offset of the
     * press that started the long click.
     */
    private int touchOffsetX;
    private String fileCategory;

    /**
     * Slots for the small thumbnails of a multi-file group; a group with more than four files
     * still shows at most four.
     */
    private int[] thumbnailViewIds = {
            R.id.file_icon_1, R.id.file_icon_2, R.id.file_icon_3, R.id.file_icon_4
    };

    /**
     * Both sizes are converted from dp to pixels once, when the adapter is created, and are then
     * passed as the decode size to the image loaders.
     */
    private int smallThumbSize = DisplayUtil.dpToPx(24.0F);
    private int thumbnailSize = DisplayUtil.dpToPx(58.0F);
    /**
     * Maps a groupId to its formatted date label, so DateUtils formats each group's time only
     * once.
     */
    private Map<String, String> timeLabelCache = new HashMap<>();
    /**
     * groupIds whose thumbnails refreshVisibleItem has already redrawn after the group succeeded.
     */
    private List<String> seenGroupIds = new ArrayList<>();

    public ProgressListAdapter(Context context, String category, String fileCategory,
                               List<GroupProgressData> data,
                               ProgressActionListener actionListener) {
        super(context, data);
        this.category = category;
        this.fileCategory = fileCategory;
        this.actionListener = actionListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the range 0 to 2 that getItemViewType returns, or ListView could hand a row
        // to the wrong recycler slot.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // send maps to 0 and receive maps to 1; any other type, such as a date entry, maps to 2
        // and is drawn as a plain label.
        switch (getItem(position).getType()) {
            case send:    return 0;
            case receive: return 1;
            default:      return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                // The root tag holds the ProgressDataType set at the end of getView, so a recycled
                // view is reused only if it was last bound as a send row.
                if (convertView == null || convertView.getTag() != ProgressDataType.send) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.file_progress_item_sended_layout, parent, false);
                    bindClickListeners(convertView);
                }
                // Recycled rows move to new positions, so both buttons are re-tagged on every
                // bind; onClick and onLongClick read the position back from these tags.
                convertView.findViewById(R.id.status_button).setTag(position);
                convertView.findViewById(R.id.stop_task).setTag(position);
                bindItem(position, convertView);
                break;

            case 1:
                if (convertView == null || convertView.getTag() != ProgressDataType.receive) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.file_progress_item_received_layout, parent, false);
                    bindClickListeners(convertView);
                }
                convertView.findViewById(R.id.status_button).setTag(position);
                convertView.findViewById(R.id.stop_task).setTag(position);
                bindItem(position, convertView);
                break;

            case 2:
                // The header is a bare TextView built in code: 11sp grey text, centered, with 18dp
                // padding above and below.
                if (convertView == null || convertView.getTag() != ProgressDataType.receive) {
                    TextView header = new TextView(context);
                    convertView = header;
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    header.setTextSize(11);
                    header.setTextColor(Color.parseColor("#C5C5C5"));
                    header.setGravity(Gravity.CENTER);
                    convertView.setPadding(0, DisplayUtil.dpToPx(18.0F), 0, DisplayUtil.dpToPx(18.0F));
                    convertView.setOnClickListener(this);
                }
                // The label is cached by groupId, not by position, so the cached text stays valid
                // after the list is reordered.
                String dateKey = getItem(position).getGroupId();
                if (timeLabelCache.get(dateKey) == null) {
                    timeLabelCache.put(dateKey,
                            DateUtils.formatDisplayDate(getItem(position).getTime()));
                }
                ((TextView) convertView).setText(timeLabelCache.get(dateKey));
                break;

            default:
                break;
        }

        // Tagging the root with its type lets the next getView check the recycled view's kind, and
        // it makes onClick ignore clicks on date labels.
        convertView.setTag(getItem(position).getType());
        return convertView;
    }

    /**
     * Redraws a row in place without a full notifyDataSetChanged; it does nothing when the
     * position is off screen. File name and category icon are left as they are.
     */
    public void refreshVisibleItem(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first || position > last) return;

        // ListView children are indexed from the first visible row, so with first = 10, position
        // 12 is child 2.
        View v = listView.getChildAt(position - first);
        bindStatusButton(position, v);

        if (getItem(position).getTaskEnum() == TaskEnum.succeed) {
            String key = getItem(position).getGroupId();
            // Thumbnails are reloaded once when a group first reports success, and not on every
            // progress tick after that.
            if (seenGroupIds.indexOf(key) == -1) {
                bindThumbnails(position, v);
                seenGroupIds.add(key);
            }
        }
        bindProgressRing(position, v);
        bindStatusText(position, v);
        bindCountText(position, v);
    }

    @Override
    public void onClick(View v) {
        // A date label's root tag is its ProgressDataType, not a position, so the Integer cast
        // below would fail for it.
        if (v.getTag() instanceof ProgressDataType) return;

        GroupProgressData data = getItem((Integer) v.getTag());
        int id = v.getId();
        if (id == R.id.stop_task) {
            actionListener.onCancel(data);
        } else if (id == R.id.status_button) {
            // The decision uses the data's own state, not the button's drawing, so a failed
            // multi-file group still calls onRetry even though its button is drawn as succeed.
            if (data.getTaskEnum() == TaskEnum.running
                    || data.getTaskEnum() == TaskEnum.waiting) {
                actionListener.onPause(data);
            } else if (data.getTaskEnum() == TaskEnum.failed) {
                actionListener.onRetry(data);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press is wired only on the stop button, whose tag is the row position.
        actionListener.onItemLongPress(v, touchOffsetX, getItem((Integer) v.getTag()), (Integer) v.getTag());
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The raw X is cast to int, then negated, then divided with truncation toward zero: a
            // raw X of 301.7 gives -301 / 2 = -150.
            touchOffsetX = -(int) event.getRawX() / 2;
        }
        // Returning false leaves the event unconsumed, so the click and long-click handling still
        // runs.
        return false;
    }

    /* ---- private binding methods ---- */

    private void bindClickListeners(View v) {
        // Called only when a row is inflated; the listeners then stay with the view through
        // recycling, while the position tags are refreshed on each bind.
        v.findViewById(R.id.status_button).setOnClickListener(this);
        v.findViewById(R.id.stop_task).setOnClickListener(this);
        v.findViewById(R.id.stop_task).setOnTouchListener(this);
        v.findViewById(R.id.stop_task).setOnLongClickListener(this);
    }

    /**
     * Full bind for a send or receive row, used by getView; refreshVisibleItem calls only a subset
     * of these steps.
     */
    private void bindItem(int position, View v) {
        bindThumbnails(position, v);
        bindStatusButton(position, v);
        bindProgressRing(position, v);
        bindStatusText(position, v);
        bindFileName(position, v);
        bindCountText(position, v);

        // category icon
        int iconRes;
        // A cloud send shows the big share icon and any other send shows the small one; receive
        // rows use the icon for the adapter-wide fileCategory, which is the same for every row.
        if ("cloud".equals(getItem(position).getTaskCategory())
                && getItem(position).getType() == ProgressDataType.send) {
            iconRes = R.mipmap.jianshu_share_big;
            ((ImageView) v.findViewById(R.id.category_icon)).setImageResource(iconRes);
        } else if (getItem(position).getType() == ProgressDataType.send) {
            iconRes = R.mipmap.jianshu_share_small;
            ((ImageView) v.findViewById(R.id.category_icon)).setImageResource(iconRes);
        } else {
            iconRes = DeviceResourceIdUtils.getResourceId(fileCategory);
            ((ImageView) v.findViewById(R.id.category_icon)).setImageResource(iconRes);
        }
    }

    private void bindFileName(int position, View v) {
        TextView tv = v.findViewById(R.id.file_name);
        tv.setText(getItem(position).getFileName());
    }

    /**
     * A single file or a cloud upload gets one large image; any other group hides the large image
     * and fills the small slots.
     */
    private void bindThumbnails(int position, View v) {
        // single file or cloud upload: one large thumbnail
        if (getItem(position).getTotalCount() == 1
                || (getItem(position).getTaskCategory() != null
                    && getItem(position).getTaskCategory().equals("cloud")
                    && getItem(position).getType() == ProgressDataType.send)) {
            bindThumbnail(position, v);
            return;
        }

        // multiple files – small thumbnails
        if (v.findViewById(R.id.file_thumbnail).getVisibility() != View.INVISIBLE) {
            v.findViewById(R.id.file_thumbnail).setVisibility(View.INVISIBLE);
        }

        // With totalCount 3 and one thumbnail path, slot 0 gets that path, slots 1 and 2 get null,
        // and slot 3 is hidden. In every case the file name is passed to displayFileIcon.
        for (int i = 0; i < thumbnailViewIds.length; i++) {
            if (getItem(position).getTotalCount() > i) {
                if (v.findViewById(thumbnailViewIds[i]).getVisibility() != View.VISIBLE) {
                    v.findViewById(thumbnailViewIds[i]).setVisibility(View.VISIBLE);
                }
                String thumb = null;
                if (getItem(position).getThumbnails().size() > i) {
                    thumb = getItem(position).getThumbnails().get(i);
                }
                ThumbnailLoader.getInstance().displayFileIcon(
                        (ImageView) v.findViewById(thumbnailViewIds[i]),
                        getItem(position).getFileName(), thumb, smallThumbSize, smallThumbSize);
            } else {
                if (v.findViewById(thumbnailViewIds[i]).getVisibility() != View.INVISIBLE) {
                    v.findViewById(thumbnailViewIds[i]).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The small slots are hidden first, so a recycled view that last showed a multi-file group
     * does not keep its old thumbnails.
     */
    private void bindThumbnail(int position, View v) {
        // hide small thumbs
        for (int id : thumbnailViewIds) {
            if (v.findViewById(id).getVisibility() != View.INVISIBLE) {
                v.findViewById(id).setVisibility(View.INVISIBLE);
            }
        }
        if (v.findViewById(R.id.file_thumbnail).getVisibility() != View.VISIBLE) {
            v.findViewById(R.id.file_thumbnail).setVisibility(View.VISIBLE);
        }

        // cloud upload placeholder
        if ("cloud".equals(getItem(position).getTaskCategory())
                && getItem(position).getType() == ProgressDataType.send) {
            MainApplication.imageLoader.displayImage(
                    "drawable://" + R.mipmap.icon_cloud_upload_small,
                    new ImageViewAware((ImageView) v.findViewById(R.id.file_thumbnail)),
                    DisplayImageOptions.createSimple(),
                    new ImageSize(thumbnailSize, thumbnailSize), null, null);
            return;
        }

        // no thumbnail – icon from the file name
        if (getItem(position).getThumbnails().size() == 0) {
            // With no thumbnail path, displayFileIcon gets only the file name and null.
            ThumbnailLoader.getInstance().displayFileIcon(
                    (ImageView) v.findViewById(R.id.file_thumbnail),
                    getItem(position).getFileName(), null, thumbnailSize, thumbnailSize);
            return;
        }

        // Only the first path is used, even when the group lists several.
        String thumb = getItem(position).getThumbnails().get(0);
        ThumbnailLoader.getInstance().displayFileIcon(
                (ImageView) v.findViewById(R.id.file_thumbnail),
                getItem(position).getFileName(), thumb, thumbnailSize, thumbnailSize);
    }

    /**
     * A multi-file group shows its real state on the button only while it is running. Otherwise it
     * is drawn as succeed, so a 3-file group in failed state shows a succeed button, and the
     * failure appears only in the status text.
     */
    private void bindStatusButton(int position, View v) {
        if (getItem(position).getTotalCount() == 1
                || getItem(position).getTaskEnum() == TaskEnum.running) {
            ((TaskStatusButton) v.findViewById(R.id.status_button))
                    .setTaskEnum(getItem(position).getTaskEnum());
        } else {
            ((TaskStatusButton) v.findViewById(R.id.status_button))
                    .setTaskEnum(TaskEnum.succeed);
        }
    }

    private void bindProgressRing(int position, View v) {
        // The ring stops when every file is counted or the task is not running; otherwise its
        // maximum is the total size and it animates to the current size.
        if (getItem(position).getCurrentCount() == getItem(position).getTotalCount()
                || getItem(position).getTaskEnum() != TaskEnum.running) {
            ((RoundProgressView) v.findViewById(R.id.progress_view)).stopAnim();
        } else {
            ((RoundProgressView) v.findViewById(R.id.progress_view))
                    .setMaxCount(getItem(position).getTotalSize());
            ((RoundProgressView) v.findViewById(R.id.progress_view))
                    .setAnimProgress(getItem(position).getCurrentSize());
        }
    }

    private void bindStatusText(int position, View v) {
        String statusText = "";

        // Each case writes transfer_status. Any case that reaches the end of the switch hides
        // failed_hint, so a recycled row does not keep a hint left over from a partial failure.
        switch (getItem(position).getTaskEnum()) {
            case waiting:
                ((RoundProgressView) v.findViewById(R.id.progress_view)).stopAnim();
                ((TextView) v.findViewById(R.id.transfer_status)).setText(
                        R.string.waiting_transmit);
                break;

            // The speed is formatted as a size with "/s" appended, after a send or receive prefix
            // and a tab.
            case running:
                String prefix = getItem(position).getType() == ProgressDataType.send
                        ? context.getString(R.string.sended)
                        : context.getString(R.string.received);
                statusText = prefix + "\t" + FileSizeFormatter.formatFileSize(getItem(position).getSpeed()) + "/s";
                ((TextView) v.findViewById(R.id.transfer_status)).setText(statusText);
                break;

            // If some files of a multi-file group got through (for example 2 of 5), the row shows
            // the normal status prefix with the bytes done plus the failure hint. It returns
            // early, so the hint is not hidden again below.
            case failed:
                // partial failure for multi-file group
                if (getItem(position).getTotalCount() > 1 && getItem(position).getCurrentCount() > 0) {
                    String p = getItem(position).getType() == ProgressDataType.send
                            ? context.getString(R.string.send_status)
                            : context.getString(R.string.receive_status);
                    String succeeded = p + "\t"
                            + FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize());
                    ((TextView) v.findViewById(R.id.transfer_status)).setText(succeeded);
                    v.findViewById(R.id.failed_hint).setVisibility(View.VISIBLE);
                    return;
                }
                // nothing transferred, or a single file
                String p = getItem(position).getType() == ProgressDataType.send
                        ? context.getString(R.string.send_failed)
                        : context.getString(R.string.receive_failed);
                // A single file, or a group with nothing transferred, shows the failed prefix and
                // the bytes done so far.
                statusText = p + "\t"
                        + FileSizeFormatter.formatFileSize(getItem(position).getCurrentSize());
                ((TextView) v.findViewById(R.id.transfer_status)).setText(statusText);
                break;

            case succeed:
                // Reuses the variable p declared in the failed case; the switch body is one scope,
                // so that declaration has to stay above this line.
                p = getItem(position).getType() == ProgressDataType.send
                        ? context.getString(R.string.send_status)
                        : context.getString(R.string.receive_status);
                // A succeeded group reports its total size, not the size counted so far.
                p += "\t" + FileSizeFormatter.formatFileSize(getItem(position).getTotalSize());
                ((TextView) v.findViewById(R.id.transfer_status)).setText(p);
                break;

            case cancel:
                ((RoundProgressView) v.findViewById(R.id.progress_view)).stopAnim();
                ((TextView) v.findViewById(R.id.transfer_status)).setText(
                        R.string.canceled_task);
                break;

            default:
                // Other states leave the status text and failed_hint as they were on the recycled
                // view.
                return;
        }

        v.findViewById(R.id.failed_hint).setVisibility(View.INVISIBLE);
    }

    private void bindCountText(int position, View v) {
        // Shows files done over total files, for example "2/5".
        String count = getItem(position).getCurrentCount()
                + "/" + getItem(position).getTotalCount();
        ((TextView) v.findViewById(R.id.file_num)).setText(count);
    }
}
