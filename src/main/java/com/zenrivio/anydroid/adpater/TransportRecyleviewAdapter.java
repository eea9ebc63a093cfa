/*
 * Binds a list of ProgressData transfer records into a RecyclerView. Title records become time
 * header rows, and send and receive records become rows with name, size, thumbnail and a set of
 * visible controls chosen by the record's TaskEnum. A full bind goes through bindItem, while a
 * rebind with the "updateProgress" payload reruns only updateStateView. Clicking a row opens the
 * image viewer or hands the file to the FileOpenPresenter. Long-pressing a finished row offers a
 * clear menu whose dialog removes the record, its history rows and optionally the file, and drops
 * any title left with no records. The adapter edits the caller's list in place, and each
 * thumbnail's tag holds its adapter position, which collectVisibleImageViews reads back.
 */
package com.zenrivio.anydroid.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.explore.FileOpenPresenter;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.eventbus.ControlTransferEventMessage;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.model.file.SyncFile;
import com.zenrivio.anydroid.widget.ClearDialog;
import com.zenrivio.anydroid.widget.MenuPop;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.transfer.db.DatabaseGateway;
import app.transfer.db.TransferHistoryDao;

import app.util2.DisplayUtil;
import com.zenrivio.anydroid.util.DeviceResourceIdUtils;
import app.util2.FileSizeFormatter;
import com.zenrivio.anydroid.util.FileIconUtils;

import app.image.ThumbnailLoader;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import app.progress.TransferProgressManager;

import log.Logger;

public class TransportRecyleviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TransportRecyleviewAdapter.class.getName();
    private LayoutInflater inflater;
    private List<ProgressData> progressDataList;
    /**
     * Receives openFile for any clicked row that the image viewer does not take.
     */
    private FileOpenPresenter handler;
    /**
     * Searched for thumbnail views, which are passed to the image viewer as its per-image views.
     */
    private RecyclerView recyclerView;
    /**
     * Holds the popup most recently built by showItemMenu.
     */
    private MenuPop menuPop;
    /**
     * Passed to DeviceResourceIdUtils to pick the flag icon shown on received rows.
     */
    private String mode;


    private Context context;

    /**
     * 40dp converted to pixels once, used as both width and height when loading thumbnails.
     */
    private int thumbSize = DisplayUtil.dpToPx(40.0F);

    public TransportRecyleviewAdapter(RecyclerView recyclerView, FileOpenPresenter handler, Context c, List<ProgressData> progressDataList, String mode) {
        this.context = c;
        this.recyclerView = recyclerView;
        this.handler = handler;
        inflater = LayoutInflater.from(c);
        // Only the reference is stored, so removeItem's removals change the caller's list as well.
        this.progressDataList = progressDataList;
        this.mode = mode;

    }

    /**
     * Each listener captures the position and record from this bind. Every full bind replaces
     * them, which keeps them current after removeItem's notifyDataSetChanged.
     */
    private void bindClickListeners(@NonNull TransportViewHolder holder, int position, ProgressData data) {
        holder.stateIcon.setOnClickListener(v -> cancelTransfer(position, data, v));
        holder.contentArea.setOnClickListener(v -> onItemClick(data, v));
        holder.contentArea.setOnLongClickListener(v -> onItemLongClick(data, holder, position, v));
    }

    /**
     * Contact rows use a fixed icon, with getData2 as the name and getData3 as the size text. When
     * getData returns null, neither text view is set here.
     */
    private void bindContactItem(@NonNull TransportViewHolder holder, int position, ProgressData data) {
        // Set here because contact rows never go through loadThumbnail, and
        // collectVisibleImageViews casts this tag to int.
        holder.thumbnail.setTag(position);
        holder.thumbnail
                .setImageResource(R.drawable.ic_contact_1);
        Data contactData = data.getData();
        if (contactData != null) {
            holder.nameText.setText(contactData.getData2());
            holder.sizeText.setText(contactData.getData3());
        }
    }

    private void bindFileItem(@NonNull TransportViewHolder holder, int position, ProgressData data) {
        holder.nameText.setText(data.getFileName());
        long contentLength = data.getContentLength();
        // A length of zero or less sets the size text to null instead of a formatted size.
        holder.sizeText.setText(
            contentLength > 0
                ? FileSizeFormatter.formatFileSize(data.getContentLength())
                : null
        );

        loadThumbnail(holder, position, data);
    }

    /**
     * Content is bound first, then the state views and listeners. Rows whose category is "contact"
     * skip the thumbnail loader and set the position tag on their thumbnail themselves.
     */
    private void bindItem(@NonNull TransportViewHolder holder, int position) {
        ProgressData progressData = progressDataList.get(position);

        String category = progressData.getCategory();
        if("contact".equals(category)){
            // 联系人，固定图标、固定描述，（联系人类型，联系人姓名）
            bindContactItem(holder, position, progressData);
        } else {
            bindFileItem(holder, position, progressData);
        }

        // Only received rows get a flag icon from mode; other rows keep the icon their layout
        // declares.
        if(progressDataList.get(position).getType() == ProgressDataType.receive) {
            int res = DeviceResourceIdUtils.getResourceId(this.mode);
            holder.fileIcon.setImageResource(res);
        }

        // State views are set after the content, then the listeners are bound with the same
        // position and record.
        updateStateView(holder, position);
        bindClickListeners(holder, position, progressData);
    }

    /**
     * Deletes every history row whose memberId matches this record's. With deletePhotoFlag set, it
     * also deletes the file at getPath if it exists, ignoring File.delete's result, and calls
     * syncToDevice for that path.
     */
    private void deleteTransferFile(ProgressData data, boolean deletePhotoFlag) {
        TransferHistoryDao dao = new TransferHistoryDao();
        DatabaseGateway.getInstance().delete(dao, "memberId", data.getMemberId());

        if (deletePhotoFlag) {
            File file = new File(data.getPath());
            if (file.exists()) {
                file.delete();
            }
            SyncFile syncFile = new SyncFile();
            syncFile.syncToDevice(data.getPath(), true);
        }
    }

    /**
     * Pads imageViews with nulls so that its indices line up with the path list openImageViewer
     * builds. Each image record with a local file before firstVisible adds a null at the front,
     * and each one after lastVisible adds a null at the end. Example: images at positions 0, 2, 5
     * and 7, with rows 3 to 6 visible, give [null, null, view5, null], so index 2 matches path
     * index 2.
     */
    private void fillImagePlaceholders(List<View> imageViews, int itemCount, int firstVisible, int lastVisible, List<ProgressData> progressDataList) {
        // 左侧补位
        if (firstVisible > 0) {
            for (int i = firstVisible - 1; i >= 0; i--) {
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(progressDataList.get(i).getFileName());
                if ("image".equals(fileType) && hasLocalFile(progressDataList.get(i))) {
                    imageViews.add(0, null);
                }
            }
        }

        // 右侧补位
        if (lastVisible < itemCount) {
            for (int i = lastVisible + 1; i < itemCount; i++) {
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(progressDataList.get(i).getFileName());
                if ("image".equals(fileType) && hasLocalFile(progressDataList.get(i))) {
                    imageViews.add(null);
                }
            }
        }
    }

    private static boolean hasLocalFile(ProgressData pd) {
        // Non-empty path naming an existing file. openImageViewer applies the same test inline, so
        // the path list and the view list count the same records.
        return !TextUtils.isEmpty(pd.getPath()) && new File(pd.getPath()).exists();
    }

    /**
     * 显示 传输取消 状态
     */
    private void showCancelledState(@NonNull TransportViewHolder holder, ProgressData data) {
        holder.retryText.setText(R.string.retry);
        holder.retryText.setOnClickListener(v -> postControlMessage(data, v));
        holder.progressBar.setVisibility(View.GONE);
        holder.stateIcon.setVisibility(View.INVISIBLE);
        holder.resultText.setVisibility(View.INVISIBLE);
        holder.progressText.setVisibility(View.INVISIBLE);
        // Only the retry text is left visible; unlike the failed state, the cancel button stays
        // hidden.
        holder.retryText.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.openText.setVisibility(View.INVISIBLE);
        holder.subText.setVisibility(View.INVISIBLE);

    }

    /**
     * Failure shows the retry text and the cancel button. The retry listener posts a control
     * message carrying this record.
     */
    private void showFailedState(@NonNull TransportViewHolder holder, ProgressData data) {
        // GONE removes the progress bar from layout, while the other hidden controls stay
        // INVISIBLE and keep their space.
        holder.progressBar.setVisibility(View.GONE);
        holder.stateIcon.setVisibility(View.INVISIBLE);
        holder.resultText.setVisibility(View.INVISIBLE);
        holder.progressText.setVisibility(View.INVISIBLE);
        holder.retryText.setVisibility(View.VISIBLE);
        holder.retryText.setOnClickListener(v -> postControlMessage(data, v));
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.openText.setVisibility(View.INVISIBLE);
        holder.subText.setVisibility(View.INVISIBLE);
    }

    private void showRunningState(@NonNull TransportViewHolder holder, ProgressData data) {
        // 运行，显示进度条
        holder.progressText.setVisibility(View.VISIBLE);
        // subText is not touched in this state, so a recycled holder keeps whatever visibility an
        // earlier state gave it.
        holder.progressBar.setVisibility(View.VISIBLE);
        long contentLength = data.getContentLength();
        double currentSize = data.getCurrentSize();
        // Integer percent, truncated: with 512 of 2048 units done, the bar and text show 25, and
        // 2047 of 2048 shows 99.
        int progress = (int)(currentSize * 100.0 / contentLength);
        holder.progressBar.setProgress(progress);
        holder.progressText.setText(progress + "%");
        holder.stateIcon.setVisibility(View.VISIBLE);
        holder.retryText.setVisibility(View.INVISIBLE);
        holder.resultText.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.openText.setVisibility(View.INVISIBLE);
    }

    private void showSucceedState(@NonNull TransportViewHolder holder, ProgressData data) {
        // 完成。隐藏进度条
        holder.progressText.setVisibility(View.INVISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.stateIcon.setVisibility(View.INVISIBLE);
        holder.retryText.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.openText.setVisibility(View.VISIBLE);
        holder.subText.setVisibility(View.INVISIBLE);
        // Sent rows show the send result message and received rows hide the result text. Any other
        // type leaves resultText as it was.
        switch (data.getType()) {
            case send:
                holder.resultText.setVisibility(View.VISIBLE);
                holder.resultText.setText(R.string.file_send_result_msg);
                break;
            case receive:
                holder.resultText.setVisibility(View.INVISIBLE);
                // 接收完成无状态
                break;
        }
    }

    private void showWaitingState(TransportViewHolder holder, ProgressData data) {
        // Every control is GONE, so the row collapses to the "waiting" result text.
        holder.progressText.setVisibility(View.GONE);
        holder.resultText.setVisibility(View.VISIBLE);
        holder.resultText.setText(R.string.waiting);
        holder.progressBar.setVisibility(View.GONE);
        holder.stateIcon.setVisibility(View.GONE);
        holder.retryText.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.openText.setVisibility(View.GONE);
    }

    /**
     * Posts a ControlTransferEventMessage of type 1 carrying the record on the event bus; retry
     * listeners for failed and cancelled rows call this.
     */
    private static void postControlMessage(ProgressData data, View v) {
        ControlTransferEventMessage controlTransferEventMessage = new ControlTransferEventMessage();
        controlTransferEventMessage.setType(1);
        controlTransferEventMessage.setProgressData(data);
        EventBusSendMsg.post(controlTransferEventMessage);
    }

    /**
     * A position past the end returns with no change. After the record is removed, a title
     * directly before it is also removed when the list now ends at that position or the next row
     * is another title. Example: in [T1, A, T2, B], removing A leaves [T1, T2, B], and T2 now at
     * index 1 makes T1 go, giving [T2, B]. Removing B from [T1, A, T2, B] leaves the list ending
     * at index 3, so T2 goes.
     */
    private void removeItem(int position, Object o, Boolean deletePhotoFlag) {
        if (position >= progressDataList.size()) return;
        // 移除当前记录(将原记录从集合中移除)
        progressDataList.remove(position);

        // The history and file deletion run after the record has left the list, using the object
        // handed back by the dialog.
        deleteTransferFile((ProgressData) o, deletePhotoFlag);
        //检查前一项是否为标题
        int pre = position -1 ;
        if (pre >= 0) {
            ProgressData prePd = progressDataList.get(pre);
            ProgressDataType realPDT = prePd.getType();
            if (realPDT == ProgressDataType.title) {
                if (position == progressDataList.size()) {
                    //标题后已无记录，移除该标题
                    progressDataList.remove(pre);
                } else {
                    ProgressDataType nextRealPDT = progressDataList.get(position).getType();
                    if (nextRealPDT == ProgressDataType.title) {
                        //标题后紧跟下一个标题，移除已无记录的标题
                        progressDataList.remove(pre);
                    }
                }
            }
        }
        // A full rebind, since up to two rows may disappear and every captured position after them
        // shifts.
        notifyDataSetChanged();
    }

    /**
     * i is the index of the chosen menu entry, and only index 0, the single "clear" entry, opens
     * the dialog. The dialog's callback passes the record and the delete-file choice to
     * removeItem, using the position captured when the menu was built.
     */
    private void showClearDialog(int position, int i, String s, Object o) {
            if (i == 0) {
                ClearDialog<Object> clearDialog = new ClearDialog<>(context, o,
                    (o1, deletePhotoFlag) -> removeItem(position, o1, deletePhotoFlag));
                clearDialog
                        .setProgressDataType(((ProgressData) o).getType())
                        .show();
            }
    }

    /**
     * Marks the record at position as cancel. For received records, the clicked record is also
     * submitted to TransferProgressManager. Any exception, such as an out-of-range position, is
     * logged and not rethrown.
     */
    private void cancelTransfer(int position, ProgressData data, View v) {
        try {
            ProgressData realPro = progressDataList.get(position);
            realPro.setTaskEnum(TaskEnum.cancel);
            if (realPro.getType() == ProgressDataType.receive){
                TransferProgressManager.getInstance().submitProgress(data);
            }
        } catch (Exception e) {
            Logger.d(TAG, "cancel send ex:" + e.getMessage());
        }
    }

    private void onItemClick(ProgressData data, View view) {
        // 获取文件类型（结果未使用）
        FileClassification.getInstance().getFileTypeFromUrl(data.getFileName()).hashCode();

        // 接收方直接尝试打开图片查看器；
        // 其他情况仅在传输结束（失败、取消、成功）后才可打开。
        if (data.getType() == ProgressDataType.receive){
            if (openImageViewer(data)) return;
        } else {
            TaskEnum taskEnum = data.getTaskEnum();
            if (taskEnum != TaskEnum.failed && taskEnum != TaskEnum.cancel && taskEnum != TaskEnum.succeed) return;
            if (openImageViewer(data)) return;
        }

        handler.openFile(context, data,null);
    }

    private boolean onItemLongClick(ProgressData data, TransportViewHolder holder, int position, View v) {
        // The menu appears only for finished records. The method returns true in every case, so a
        // long press is consumed even when no menu shows.
        if (TaskEnum.succeed == data.getTaskEnum()
            || TaskEnum.cancel == data.getTaskEnum()
            || TaskEnum.failed == data.getTaskEnum()
        ) {
            showItemMenu(holder.contentArea, 1, data, position);
        }

        return true;
    }

    /**
     * Returns false for failed records, for an empty type, for non-images and when the clicked
     * record is not among the collected images. Otherwise it
     * collects, in list order, every image record whose local file exists, and opens the viewer at
     * the clicked one.
     */
    private boolean openImageViewer(ProgressData data) {
        // Failed records never reach the viewer, so a click on one falls through to openFile.
        if(TaskEnum.failed == data.getTaskEnum()) return false;

        List<String> filenames = new ArrayList<>();
        String type = FileClassification.getInstance().getFileTypeFromUrl(data.getFileName());
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        if ("image".equals(type)) {
            List<String> paths = new ArrayList<>();
            // paths and filenames are filled in step over the whole list, in list order. Their
            // indices must match the views array from collectVisibleImageViews.
            for (ProgressData pd : progressDataList) {
                String pdType = FileClassification.getInstance().getFileTypeFromUrl(pd.getFileName());
                if (null != pdType && pdType.equals("image")) {
                    if (!TextUtils.isEmpty(pd.getPath())) {
                        File f = new File(pd.getPath());
                        if (f.exists()) {
                            paths.add(pd.getPath());
                            filenames.add(pd.getFileName());
                        }
                    }
                }
            }

            // Matches the clicked record by its path first, then by its thumb URL. The method
            // returns false if neither is among the collected paths.
            int position = paths.indexOf(data.getPath());
            if (position == -1) {
                position = paths.indexOf(data.getThumbUrl());
            }
            if (position == -1) {
                return false;
            }

            // Starts the viewer at the clicked image. Images outside the visible rows have null
            // entries in the views array.
            new Diooto(context)
                    .urls(paths.toArray(new String[0]))
                    .names(filenames)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(position)
                    .views(collectVisibleImageViews(recyclerView, R.id.transfer_icon, progressDataList))
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();

            return true;
        }
        return false;
    }

    private void updateStateView(TransportViewHolder holder, int position) {
        ProgressData progressData = progressDataList.get(position);

        // A record with no state leaves the state views as the holder last had them.
        if(null == progressData.getTaskEnum()) return;

        // Each case shows its own combination of views; a TaskEnum value without a case changes
        // nothing.
        switch (progressData.getTaskEnum()) {
            case waiting:  // 排队
                showWaitingState(holder, progressData);
                break;
            case running:  // 传输中
                showRunningState(holder, progressData);
                break;
            case failed:  // 失败
                showFailedState(holder, progressData);
                break;
            case cancel:
                showCancelledState(holder, progressData);
                break;
            case succeed:  // 成功
                showSucceedState(holder, progressData);
                break;
        }
    }

    private void loadThumbnail(@NonNull TransportViewHolder holder, int position, ProgressData pd) {
        // The tag records the position for collectVisibleImageViews.
        holder.thumbnail.setTag(position);

        if(!TextUtils.isEmpty(pd.getPath())) {
            // 加载原始文件的缩略图
            ThumbnailLoader.getInstance().displayFileIcon(
                    holder.thumbnail,
                    pd.getFileName(),
                    pd.getPath(),
                    thumbSize,
                    thumbSize
            );
        }  else {
            //根据文件类型显示缩略图
            String fileType = FileClassification.getInstance().getFileTypeFromUrl(pd.getFileName());
            int res = FileIconUtils.getIcon(fileType);
            holder.thumbnail.setImageResource(res);
        }
    }

    /**
     * Returns the views with viewId from the attached children whose records are images with an
     * existing local file, padded
     * with nulls for images outside the visible range. Each found view must carry an int tag from
     * loadThumbnail.
     */
    public View[] collectVisibleImageViews(RecyclerView recyclerView, @IdRes int viewId, List<ProgressData> progressDataList) {
        // 收集所有当前可见的 item 中符合条件的 ImageView
        List<View> imageViews = new ArrayList<>();
        // Counts only the rows currently attached to the RecyclerView, not the whole list.
        int count = recyclerView.getChildCount();

        for (int i = 0; i < count; i++) {
            View itemView = recyclerView.getChildAt(i);
            // Children without a view of this id are skipped.
            View v = itemView.findViewById(viewId);
            if (v != null) {
                // Reads back the position tag set by loadThumbnail or bindContactItem, and uses it
                // to look up the record for this view.
                int index = (int) v.getTag();
                String fileName = progressDataList.get(index).getFileName();
                String fileType = FileClassification.getInstance().getFileTypeFromUrl(fileName);
                if ("image".equals(fileType) && hasLocalFile(progressDataList.get(index))) {
                    imageViews.add(v);
                }
            }
        }

        // 获取首尾可见索引
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // For layout managers that are neither grid nor linear, first and last stay 0.
        int first = 0, last = 0, itemCount = layoutManager.getItemCount();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            first = grid.findFirstVisibleItemPosition();
            last = grid.findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
            first = linear.findFirstVisibleItemPosition();
            last = linear.findLastVisibleItemPosition();
        }

        // Nulls are added for images outside the range, so the array has one entry per image that
        // openImageViewer collects.
        fillImagePlaceholders(imageViews, itemCount, first, last, progressDataList);

        // 转换为数组返回
        View[] result = new View[imageViews.size()];
        for (int i = 0; i < imageViews.size(); i++) {
            result[i] = imageViews.get(i);
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (progressDataList != null) {
            return progressDataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ProgressData pd = progressDataList.get(position);
        // Send maps to 1, receive to 2, and title or any other type to 3, which is the time
        // header. These values must match the cases in onCreateViewHolder.
        switch (pd.getType()) {
            case send:
                return 1;
            case receive:
                return 2;
            case title:
                return 3;
            default:
                return 3;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeViewHolder) {
            // Header rows show only the record's time text.
            ProgressData pd = progressDataList.get(position);
            ((TimeViewHolder) holder).timeText.setText(pd.getTime());
        } else {
            bindItem((TransportViewHolder) holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With payloads, only "updateProgress" entries act, and each reruns updateStateView
        // without touching name, size or thumbnail. Other payloads are ignored. Empty payloads and
        // header rows go to super, which does a full bind.
        if (!payloads.isEmpty() && !(holder instanceof TimeViewHolder)) {
            for (Object payload : payloads) {
                String s = String.valueOf(payload);
                if (s.equals("updateProgress")) {
                    updateStateView((TransportViewHolder) holder, position);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 uses the send layout, 2 the receive layout and 3 the time header; any other value
        // returns null.
        switch (viewType) {
            case 1:
                return new TransportViewHolder(inflater.inflate(R.layout.send_records_layout, parent, false));
            case 2:
                return new TransportViewHolder(inflater.inflate(R.layout.receive_records_layout, parent, false));
            case 3:
                return new TimeViewHolder(inflater.inflate(R.layout.time_layout, parent, false));
        }
        return null;
    }

    /**
     * Builds a one-entry "clear" menu. The record is set as the menu's params and comes back as o
     * in the callback. flag and a 45dp value are passed through to showAsDropDown.
     */
    public void showItemMenu(View anchor, int flag, ProgressData progressData, int position) {
        String clear = context.getString(R.string.clear);
        menuPop = new MenuPop<>(this.context, new String[]{clear}, (i1, s, o) -> showClearDialog(position, i1, s, o));
        menuPop.setParams(progressData);
        menuPop.showAsDropDown(anchor, DisplayUtil.dpToPx(45), flag);
    }

    class TransportViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView fileIcon;
        TextView sizeText;
        TextView openText;
        TextView nameText;
        TextView resultText;
        ProgressBar progressBar;
        ImageView stateIcon;
        TextView retryText;
        TextView progressText;
        TextView subText;
        ImageButton cancelButton;

        View checkArea;
        View contentArea;

        TransportViewHolder(View itemView) {
            super(itemView);
            fileIcon = itemView.findViewById(R.id.transfer_flag);
            checkArea = itemView.findViewById(R.id.checkbox_area);
            thumbnail = itemView.findViewById(R.id.transfer_icon);
            sizeText = itemView.findViewById(R.id.file_size);
            openText = itemView.findViewById(R.id.open);
            progressText = itemView.findViewById(R.id.progress_text);
            resultText = itemView.findViewById(R.id.result_text);
            subText = itemView.findViewById(R.id.sub_text);
            nameText = itemView.findViewById(R.id.file_name);
            progressBar = itemView.findViewById(R.id.progressBar);
            cancelButton = itemView.findViewById(R.id.cancel_transfer_btn);
            retryText = itemView.findViewById(R.id.retry);
            stateIcon = itemView.findViewById(R.id.state_icon);
            // contentArea and checkArea both resolve checkbox_area, and that is the view that gets
            // the click and long-click listeners.
            contentArea = itemView.findViewById(R.id.checkbox_area);
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;

        TimeViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.time_text);
        }
    }
}
