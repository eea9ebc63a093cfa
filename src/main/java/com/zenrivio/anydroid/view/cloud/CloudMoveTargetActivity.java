package com.zenrivio.anydroid.view.cloud;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.anydroid.cloud.CloudClientManager;
import com.zenrivio.anydroid.cloud.CloudDisplay;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.MoveFileMessage;
import com.zenrivio.anydroid.util.FastTransJson;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.ExploreBaseActivity;
import com.zenrivio.anydroid.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.FileMetaData;

import java.util.ArrayList;
import java.util.List;

import app.util2.FileSorter;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.PageQuery;

/**
 * Picks the drive folder the selected items of CloudActivity move into (extras cloudUser, targetId
 * = the folder they are in, "/" for the root, and selected = their ids). "Move here" posts a
 * MoveFileMessage with the folder and the chain of folders from the root down to it.
 */
public class CloudMoveTargetActivity extends ExploreBaseActivity {
    private CloudUser cloudUser;
    private String targetId;
    private ArrayList<String> selected;
    private final List<FileMetaViewData> items = new ArrayList<>();
    private TransferCloudTargetFileAdapter adapter;
    // The folders entered, from the root down: their ids, their parents' ids and their names.
    private final ArrayList<String> currentIds = new ArrayList<>();
    private final ArrayList<String> parentIds = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private PageQuery pageQuery;
    private TextView pathTV, moveTV, noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_upload_target);
        cloudUser = FastTransJson.fromToJson(getIntent().getStringExtra("cloudUser"), CloudUser.class);
        targetId = getIntent().getStringExtra("targetId");
        selected = getIntent().getStringArrayListExtra("selected");
        ((TextView) findViewById(R.id.title)).setText(R.string.cloud_move_to);
        findViewById(R.id.create_folder).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> back());
        pathTV = findViewById(R.id.path_tv);
        noData = findViewById(R.id.no_data);
        moveTV = findViewById(R.id.transfer);
        moveTV.setText(R.string.cloud_move_here);
        moveTV.setOnClickListener(v -> move());
        RecyclerView list = findViewById(R.id.files_list_id);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransferCloudTargetFileAdapter(this, items);
        adapter.setSelectedIds(selected);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= items.size()) {
                    return;
                }
                FileMetaViewData item = items.get(position);
                // A folder being moved can't take itself.
                if (!item.isFolder() || (selected != null && selected.contains(item.getFileId()))) {
                    return;
                }
                currentIds.add(item.getFileId());
                parentIds.add(item.getParentId());
                names.add(item.getName());
                load();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        load();
    }

    private String currentId() {
        return currentIds.isEmpty() ? null : currentIds.get(currentIds.size() - 1);
    }

    private void load() {
        StringBuilder path = new StringBuilder(getString(CloudDisplay.getTitle(cloudUser.getCloudUserInfo().getCloudTag())));
        for (String name : names) {
            path.append(" \u25B8 ").append(name);
        }
        pathTV.setText(path);
        items.clear();
        adapter.notifyDataSetChanged();
        pageQuery = new PageQuery();
        pageQuery.setFileId(currentId());
        loadPage(currentId());
    }

    private void loadPage(String folderId) {
        startTracking();
        PageQuery query = pageQuery;
        CloudClientManager.getInstance().list(cloudUser.getCloudUserAuth(), query, list -> {
            // A reply for a folder already left, or for an earlier load of it, is dropped.
            if (query != pageQuery || !equalsId(folderId, currentId())) {
                return;
            }
            if (list != null) {
                for (FileMetaData meta : list) {
                    items.add(CloudUploadTargetActivity.getFileMetaViewData(meta));
                }
                new FileSorter<FileMetaViewData>().moveFoldersFirst(items);
                adapter.notifyDataSetChanged();
            }
            if (list != null && !list.isEmpty() && !pageQuery.isPageOver()) {
                loadPage(folderId);
                return;
            }
            noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            stopTracking();
        });
    }

    private static boolean equalsId(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void move() {
        String folderId = currentId() == null ? "/" : currentId();
        // Moving into the folder the items are already in does nothing.
        if (!folderId.equals(targetId)) {
            MoveFileMessage message = new MoveFileMessage();
            message.setFolderId(folderId);
            message.setCurrentId(currentIds);
            message.setParentId(parentIds);
            message.setName(names);
            EventBusSendMsg.post(message);
        }
        finish();
    }

    private void back() {
        if (currentIds.isEmpty()) {
            finish();
            return;
        }
        currentIds.remove(currentIds.size() - 1);
        parentIds.remove(parentIds.size() - 1);
        names.remove(names.size() - 1);
        load();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !currentIds.isEmpty()) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
