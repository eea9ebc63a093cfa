/*
 * Shows the device's contacts as a list sorted by first letter, with an alphabet index, a floating
 * letter and a multi-select mode. onCreate builds the views, wires the listeners, creates the
 * presenter and loader, and then asks for contact permissions. Once they are granted, loadContacts
 * empties the list and requests the first page of 100. onDataLoaded appends, sorts and shows each
 * page, and scrolling to the last row requests the next page. In select mode, rows chosen by tap
 * or long-press go into selectedPositions, which feeds vCard sharing and deletion from the bottom
 * menu. isLoading keeps pull-to-refresh and paging from overlapping.
 */
package com.zenrivio.anydroid.view.contact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.ContactViewBean;
import com.zenrivio.anydroid.model.contact.ContactVCF;
import com.zenrivio.anydroid.view.explore.ExploreBaseActivity;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.ContactAlphabeticIndexView;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.BucketResponseData;
import com.tbruyelle.rxpermissions3.RxPermissions;

import contract.DataCallback;
import request.LoadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ContactAdapter;

import app.util2.PrefsUtil;
import app.util2.StringUtil;

import log.Logger;

import loader.AppLoader;

import app.contact.ContactLoader;

import com.tbruyelle.rxpermissions3.Permission;

import rx.RxHelper;

import ui.ExplorePopup;

public class ContactActivity
        extends ExploreBaseActivity
        implements DataCallback<Collection<BucketResponseData>, List<ContactBean>> {

    private SwipeRefreshLayout refreshLayout;
    private ContactAlphabeticIndexView alphabetIndexView;
    private TextView floatingLetterView;
    /**
     * Set to true when a page request is sent, and reset by setRefreshing(false) in onDataLoaded.
     * While it is true, pull-to-refresh and scroll paging send no new request.
     */
    private boolean isLoading;
    /**
     * The first visible position seen by the previous onScroll call. Scroll events that report the
     * same value are skipped.
     */
    private int lastFirstVisibleItem;
    private ExplorePopup shareHelper;
    private View shareButton;
    private Guideline guideline;
    private ImageView imageView;
    private TextView titleView;
    private ImageButton selectButton;
    private ImageButton backButton;
    private Group normalGroup;
    private TextView cancelText;
    private TextView selectAllText;
    private TextView selectedCountText;
    private Group selectGroup;
    private BottomSelectedMenuGridView bottomMenu;
    private ListView listView;
    private TextView emptyView;
    private ContactAdapter adapter;

    protected ThumbnailPresenter presenter;
    private AppLoader contactModel;
    private RxPermissions permissionHelper;

    /**
     * Normal shows the title controls. Select shows the selection bar and allows rows to be
     * toggled; refresh is refused in this state.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Normal;

    private Map<String, String> selectedIds = new HashMap<>();
    /**
     * Maps each selected row's list position to its contact id as a string. Positions only hold
     * for the current order of contacts, so onDataLoaded rebuilds this map after every sort.
     */
    private Map<Integer, String> selectedPositions = new HashMap<>();
    /**
     * The same list instance is handed to ContactAdapter, so changes made here appear in the list
     * after notifyDataSetChanged.
     */
    private List<ContactViewBean> contacts = new ArrayList<>();

    private void showNormalMode() {
        pageState = ManagerViewPageState.Normal;
        adapter.setSelectMode(false);
        resetSelection();
        normalGroup.setVisibility(View.VISIBLE);
        selectGroup.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes the bottom menu, the count label and the select-all tag from selectedPositions.
     * The menu is hidden when nothing is selected or the list is empty.
     */
    private void updateSelectionUi() {
        if (selectedPositions.size() == 0 || contacts.size() <= 0) {
            bottomMenu.setVisibility(View.GONE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            // If the last row is already visible, the list is scrolled to it again when the menu
            // becomes visible.
            if (listView.getLastVisiblePosition() == contacts.size() - 1) {
                listView.smoothScrollToPosition(contacts.size() - 1);
            }
        }
        String decideCount = getString(R.string.decided);
        selectedCountText.setText(StringUtil.format(decideCount, String.valueOf(selectedPositions.size())));
        // The tag becomes true only when every row is selected, for example 3 of 3 contacts. Then
        // the label reads unselected_all; with 2 of 3 it reads select_all.
        if (contacts != null && (selectedPositions.size() == contacts.size()) && contacts.size() > 0) {
            selectAllText.setTag(true);
        } else {
            selectAllText.setTag(false);
        }
        selectAllText.setText((boolean) selectAllText.getTag() ? R.string.unselected_all : R.string.select_all);
    }

    private void enterSelectMode() {
        pageState = ManagerViewPageState.Select;
        adapter.setSelectMode(true);
        normalGroup.setVisibility(View.GONE);
        selectGroup.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        selectButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Empties the rows and hides the select button, so loadContacts can restart paging from offset
     * 0. The adapter is null before the first page arrives.
     */
    private void clearData() {
        selectButton.setVisibility(View.GONE);
        contacts.clear();
        selectedIds.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取出选中联系人的 id，清空选中状态并刷新 UI；没有选中项时返回 null。
     */
    private List<String> takeSelectedIds() {
        if (selectedPositions == null || selectedPositions.size() == 0) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        // Ids come out in the HashMap's key order, not in list order.
        for (int position : selectedPositions.keySet()) {
            String itemId = selectedPositions.get(position);
            for (ContactViewBean model : contacts) {
                // An id is added once for each contact whose id string matches, so it appears only
                // if that contact is still in the list.
                if (("" + model.getId()).equals(itemId)) {
                    ids.add(itemId);
                }
            }
            // The position must still index the same row. This holds because selectedPositions is
            // rebuilt whenever the list is sorted.
            contacts.get(position).setSelect(false);
            adapter.notifyDataSetChanged();
        }
        selectedPositions.clear();
        updateSelectionUi();
        return ids;
    }

    /**
     * 设置刷新状态并重新加载联系人。
     */
    private void onRefresh() {
        // Pull-to-refresh is ignored while a load is running or in select mode, so selected
        // positions are not invalidated by a reload.
        if (!isLoading && ManagerViewPageState.Select != pageState) {
            setRefreshing(true);
            loadContacts();
        } else {
            // SwipeRefreshLayout shows its spinner on pull by itself, so the spinner is turned off
            // here when the refresh is refused.
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Scrolls to the first contact whose first letter equals target. Letters outside A–Z count as
     * '#', and names with an empty first letter are skipped. If nothing matches, the list does not
     * move.
     */
    private void scrollToLetter(char target) {
        char firstLetter = 0;
        for (int i = 0; i < contacts.size(); i++) {
            ContactBean contact = contacts.get(i);
            if (TextUtils.isEmpty(StringUtil.getFirstLetter(contact.getDisplayname().getValue()))) {
                continue;
            }
            firstLetter = StringUtil.getFirstLetter(contact.getDisplayname().getValue()).charAt(0);
            // For example, a name starting with a digit maps to '#', so tapping '#' on the index
            // jumps to it.
            if (firstLetter < 'A' || firstLetter > 'Z') {
                firstLetter = '#';
            }
            if (target == firstLetter) {
                listView.smoothScrollToPositionFromTop(i, 0);
                return;
            }
        }
    }

    /**
     * 显示弹出菜单。
     */
    private void onShareClicked(View view) {
        try {
            // A new popup is created on every click and anchored to the guideline with an arrow at
            // imageView. Any exception is printed and logged instead of being thrown.
            shareHelper = new ExplorePopup(this);
            shareHelper.showWithArrow(guideline, "contact", imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(this.getClass(), e.getMessage());
        }

    }

    /**
     * 取消选择并返回正常模式。
     */
    private void onCancelClicked(View view) {
        showNormalMode();
    }

    /**
     * 切换全选与反选状态并刷新选中状态。
     */
    private void onSelectAllClicked(View view) {
        // The tag starts out null before updateSelectionUi or resetSelection has set it, so it
        // defaults to false before the boolean cast in toggleSelectAll.
        if (selectAllText.getTag() == null) {
            selectAllText.setTag(false);
        }
        toggleSelectAll();
        selectAllText.setText((boolean) selectAllText.getTag() ? R.string.unselected_all : R.string.select_all);
        boolean selectAll = (boolean) selectAllText.getTag();
    }

    /**
     * 处理返回按钮并关闭页面。
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 更新选中计数并进入多选模式。
     */
    private void onSelectModeClicked(View v) {
        String decideCount = getString(R.string.decided);
        selectedCountText.setText(StringUtil.format(decideCount, String.valueOf(selectedPositions.size())));
        enterSelectMode();
    }

    /**
     * Compares only the first letters, so names sharing a letter keep the order they had in the
     * list. Collections.sort is stable.
     */
    private static int compareByName(ContactViewBean a, ContactViewBean b) {
        String firstLetterA = StringUtil.getFirstLetter(a.getDisplayname().getValue());
        String firstLetterB = StringUtil.getFirstLetter(b.getDisplayname().getValue());
        return firstLetterA.compareTo(firstLetterB);
    }

    /**
     * 权限申请结果回调，处理已授权或拒绝授权的不同逻辑。
     */
    private void onPermissionResult(Permission permission) throws Throwable {
        // requestEachCombined emits one Permission covering both contact permissions. It counts as
        // granted only when both are granted.
        if (permission.granted) {
            loadContacts();
        } else if (!permission.granted) {
            // Remembers the refusal, so later calls to openPermission show a hint instead of
            // asking again.
            PrefsUtil.put(ContactActivity.this, "RefuseContact", true);
            Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only selectIds is handed to ContactVCF.getVcardFile, and its result is used as the path of
     * the file to share.
     */
    private static String buildVcard(List selectIds, List input) {
        ContactVCF contactVCF = new ContactVCF();
        return contactVCF.getVcardFile(selectIds);
    }

    private void onVcfReady(ProgressDialog progressDialog, String filePath) {
        // The dialog is dismissed before the checks, so it closes on every outcome.
        progressDialog.dismiss();
        // An empty path, or a path to a file that does not exist, ends the flow without sharing.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            return;
        }
        shareVcfFile(filePath);
    }

    private void loadContacts() {
        // Each startTracking here or in onScroll is matched by stopTracking at the end of
        // onDataLoaded.
        super.startTracking();
        // Clears the old rows first, because onDataLoaded appends to contacts rather than
        // replacing them.
        clearData();
        presenter.setLoader(contactModel);
        LoadRequest req = new LoadRequest();
        req.setOffset("0");
        req.setLimit("100");
        // Set before the request, so a scroll event that arrives before the reply cannot start a
        // second request.
        isLoading = true;
        presenter.loadData(req);
    }

    /**
     * Matches by the string form of the id, because selectedPositions stores ids as strings. A
     * null id returns null.
     */
    private ContactViewBean findContactById(String contactId) {
        for (ContactViewBean c : contacts) {
            if (contactId != null && contactId.equals(c.getId() + "")) {
                return c;
            }
        }
        return null;
    }

    /**
     * Removes only the first row with the matching id, and returns it or null.
     */
    private ContactViewBean removeContactById(String contactId) {
        if (TextUtils.isEmpty(contactId)) return null;
        for (int i = 0; i < contacts.size(); i++) {
            ContactViewBean c = contacts.get(i);
            String id = c.getId() + "";
            if (contactId.equals(id)) {
                return contacts.remove(i);
            }
        }
        return null;
    }

    /**
     * 初始化数据加载器与权限请求。
     */
    private void initData() {
        // Runs after initView and initListener. The listeners only use presenter and contactModel
        // when they fire, and loading starts only after openPermission.
        presenter = new ThumbnailPresenter<>(this);
        presenter.attachView(this);
        contactModel = new ContactLoader();
        permissionHelper = new RxPermissions(this);
    }

    /**
     * 绑定下拉刷新、底部菜单、字母索引、按钮点击与列表滚动事件。
     */
    private void initListener() {
        // 滑至顶部下拉刷新
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Move, fly share, rename and play TV are handed to CallBackBinder. Share, delete and
        // cancel are handled in this activity.
        bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void moveFile() {
                CallBackBinder.bindMoveFile(this);
            }

            @Override
            public void createFlyShare() {
                CallBackBinder.bindCreateFlyShare(this);
            }

            @Override
            public void share() {
                shareSelectedContacts();
            }

            @Override
            public void delete() {
                // DeleteAsync receives selectedPositions itself, and calls delete once per key and
                // complete at the end.
                new DeleteAsync(ContactActivity.this, selectedPositions) {
                    @Override
                    public void delete(int itemPosition) {
                        // Runs on the delete worker thread, so the list is only read here; the rows
                        // are removed in complete().
                        String id = selectedPositions.get(itemPosition);
                        // The contact is found by its stored id, not by position. A contact no
                        // longer in the list is skipped.
                        ContactBean contact = findContactById(id);
                        if (contact == null) return;
                        // hasContact deletes the contact and reports whether it did.
                        boolean ok = ((ContactLoader) contactModel).hasContact(contact.getId() + "", contact.getRowContactId() + "");

                        // A toast, on the main thread, when the contact is gone.
                        if (ok) {
                            // The message combines the contact_title text, the quoted display name
                            // and the successfully text.
                            String message = ContactActivity.this.getString(R.string.contact_title) + " \"" + contact.getDisplayname().getValue() + "\" " + ContactActivity.this.getString(R.string.successfully);
                            runOnUiThread(() -> Toast.makeText(ContactActivity.this, message, Toast.LENGTH_SHORT).show());
                        }
                    }

                    @Override
                    public void deleteConfirm() {

                    }

                    @Override
                    public void complete() {
                        // Rows are removed by id, not by index, so earlier removals shifting the
                        // indexes cannot remove the wrong row.
                        for (String id : selectedPositions.values()) {
                            removeContactById(id);
                        }
                        // Clears the selection before updateSelectionUi, so the count is 0 and the
                        // bottom menu hides. An emptied list is reloaded.
                        resetAfterDelete();
                        updateSelectionUi();
                    }
                }.ensureDelete();

            }

            @Override
            public void rename() {
                CallBackBinder.bindRename(this);
            }

            @Override
            public void playTV() {
                CallBackBinder.bindPlayTV(this);
            }
            @Override
            public void cancel() {
                showNormalMode();
            }
        });
        // 字母索引滚动
        alphabetIndexView.setCallBack(this::scrollToLetter);
        shareButton.setOnClickListener(this::onShareClicked);
        cancelText.setOnClickListener(this::onCancelClicked);
        selectAllText.setOnClickListener(this::onSelectAllClicked);
        backButton.setOnClickListener(this::onBackClicked);
        selectButton.setOnClickListener(this::onSelectModeClicked);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            /**
             * 监听列表滚动事件，更新漂浮字母并触发分页加载。
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Returns early when the first visible row is unchanged, so neither the letter nor
                // paging is processed again.
                if (lastFirstVisibleItem == firstVisibleItem) {
                    return;
                }
                lastFirstVisibleItem = firstVisibleItem;
                // 浮动索引
                View v = listView.getChildAt(0);
                // The first child view is the topmost visible row; its title TextView holds the
                // letter shown as the floating label.
                if (contacts.size() > 0 && v != null) {
                    String letterString = ((TextView) v.findViewById(androidx.media.R.id.title)).getText().toString();
                    if (TextUtils.isEmpty(letterString)) {
                        return;
                    }
                    char firstLetter = letterString.charAt(0);
                    // Non A–Z letters are shown as '#', matching scrollToLetter, so the index
                    // highlights the same group.
                    if (firstLetter < 'A' || firstLetter > 'Z') {
                        firstLetter = '#';
                    }
                    if (alphabetIndexView.getSelectChar() != firstLetter) {
                        alphabetIndexView.scrollLetterTo(firstLetter);
                    }
                    floatingLetterView.setText(letterString);
                }

                // Reaching the last loaded row triggers the next page, unless a load is already
                // running.
                if (contacts.size() > 0 && listView.getLastVisiblePosition() == contacts.size() - 1) {
                    if (!isLoading) {
                        startTracking();
                        LoadRequest req = new LoadRequest();
                        // The offset is the adapter's total row count. For example, 100 loaded
                        // rows give offset "100" and limit "100", asking for rows 100–199.
                        req.setOffset(String.valueOf(totalItemCount));
                        req.setLimit("100");
                        isLoading = true;
                        presenter.loadData(req);
                    }
                }

            }

        });
    }

    /**
     * 初始化视图组件并设置下拉刷新颜色。
     */
    private void initView() {
        alphabetIndexView = findViewById(R.id.alphBearView);
        alphabetIndexView.setCenterLetter((TextView) findViewById(R.id.tev_center_letter));
        floatingLetterView = findViewById(R.id.tev_letter);
        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.sync_color, R.color.refresh_color);
        emptyView = findViewById(R.id.tev_empty);
        selectButton = findViewById(R.id.ibn_select);
        backButton = findViewById(R.id.ibn_back);
        normalGroup = findViewById(R.id.layout_normal);
        titleView = findViewById(androidx.media.R.id.title);
        titleView.setText(R.string.contact_title);
        selectedCountText = findViewById(R.id.tev_selected);
        selectAllText = findViewById(R.id.tev_select_all);
        cancelText = findViewById(R.id.tev_cancel);
        selectGroup = findViewById(R.id.layout_select);
        // Delete on the title bar is hidden; deletion goes through the bottom menu.
        findViewById(R.id.tev_delete).setVisibility(View.GONE);
        guideline = findViewById(R.id.guideline);
        imageView = findViewById(R.id.iv_title_select);
        imageView.setVisibility(View.VISIBLE);
        shareButton = findViewById(R.id.menu_layout);
        bottomMenu = findViewById(R.id.layout_seleted_menu);
        // Rename and move are switched off, so the bottom menu offers only actions that apply to
        // contacts.
        bottomMenu.setRenameEnable(false);
        bottomMenu.setMoveFileEnable(false);
        listView = findViewById(R.id.gv_content);
    }

    /**
     * 控制列表的下拉刷新状态。
     */
    private void setRefreshing(boolean active) {
        // Ties isLoading to the spinner, so clearing the spinner also ends the load guard.
        isLoading = active;
        refreshLayout.setRefreshing(active);
    }

    /**
     * 根据当前全选状态更新列表项的选中集合。
     */
    private void toggleSelectAll() {
        if (contacts == null) {
            return;
        }
        selectedPositions.clear();
        // The new state is the opposite of the tag. For example, tag false with 5 rows selects all
        // 5. updateSelectionUi then sees 5 of 5 and sets the tag to true.
        boolean selectAll = !(boolean) selectAllText.getTag();
        for (int i = 0; i < contacts.size(); ++i) {
            ContactViewBean item = contacts.get(i);
            item.setSelect(selectAll);
            if (selectAll) {
                // When selecting none, the map stays empty, because it was cleared above.
                selectedPositions.put(i, "" + item.getId());
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * 切换单个列表项的选中状态并更新选中计数。
     */
    private void toggleSelection(int position) {
        // Flips one row and keeps selectedPositions in step with the row's select flag. This
        // method does not notify the adapter; onItemClick does so after calling it.
        ContactViewBean item = contacts.get(position);
        boolean itemIsSelected = item.isSelect();
        if (itemIsSelected) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position, "" + item.getId());
        }
        item.setSelect(!itemIsSelected);
        updateSelectionUi();
    }

    /**
     * 重置所有选中状态并恢复全选文本为“全选”。
     */
    private void resetSelection() {
        selectedPositions.clear();
        // Also forces the label back to select_all.
        selectAllText.setTag(false);
        selectAllText.setText((boolean) selectAllText.getTag() ? R.string.unselected_all : R.string.select_all);
        for (ContactViewBean item : contacts) {
            item.setSelect(false);
        }
    }

    /**
     * 将选中的联系人导出为 vCard 文件并分享。
     */
    private void shareSelectedContacts() {
        // The dialog stays up until onVcfReady dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading_));
        progressDialog.show();
        RxHelper rxHelper = new RxHelper<>();
        // takeSelectedIds also clears the selection and refreshes the count before the vCard is
        // built.
        List selectedIds = takeSelectedIds();
        // RxHelper passes the ids to buildVcard and hands the resulting path to onVcfReady.
        rxHelper.subscribeFunction(selectedIds, (IFunction<List, String>) input -> buildVcard(selectedIds, input), (IConsumer<String>) filePath -> onVcfReady(progressDialog, filePath));
    }

    /**
     * 使用系统分享面板发送生成的 vCard 文件。
     */
    private void shareVcfFile(String filePath) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The path is turned into a content URI with toMediaUri, and a one-item list is passed to
        // shareUris.
        uris.add(toMediaUri(filePath));
        shareUris(uris);
    }

    /**
     * 申请联系人读写权限；用户此前拒绝过且仍未授权时只给出提示。
     */
    private void openPermission() {
        // After an earlier refusal, the request is made again only if both permissions are now
        // granted; otherwise only the retry hint is shown.
        if (PrefsUtil.getBoolean(this, "RefuseContact")) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_retry, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Asks for both permissions together, and onPermissionResult loads the contacts on grant.
        permissionHelper.requestEachCombined(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS).subscribe(this::onPermissionResult);
    }

    /**
     * 根据联系人数量刷新空状态提示和按钮可见性。
     */
    private void updateEmptyState() {
        // An empty list forces normal mode, shows the empty text and hides the floating letter.
        if (contacts == null || contacts.size() == 0) {
            showNormalMode();
            emptyView.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.INVISIBLE);
            floatingLetterView.setVisibility(View.GONE);
        } else {
            floatingLetterView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            // Select mode hides the select button, so it is not shown again here.
            if (pageState != ManagerViewPageState.Select) {
                selectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除完成后重置选中状态与 UI，并在列表为空时重新加载。
     */
    private void resetAfterDelete() {
        selectedPositions.clear();
        selectAllText.setTag(false);
        selectAllText.setText((boolean) selectAllText.getTag() ? R.string.unselected_all : R.string.select_all);
        String decidedCount = getString(R.string.decided);
        // The count is set to "0" directly, because selectedPositions was just cleared.
        selectedCountText.setText(StringUtil.format(decidedCount, "0"));
        adapter.notifyDataSetChanged();
        // If deletion removed every loaded row, the next page is requested from offset 0.
        if (contacts.size() == 0) {
            loadContacts();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initView looks up views. Permissions are requested last,
        // because loading needs presenter and contactModel from initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initListener();
        initData();
        openPermission();
    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> data) {
    }

    @Override
    public void delete() {
    }

    @Override
    public void onDataLoaded(List<ContactBean> data) {
        // Appends the page to the rows already loaded, then sorts the whole list again.
        for (ContactBean c : data) {
            ContactViewBean viewBean = ((ContactLoader) contactModel).toViewBean(c);
            contacts.add(viewBean);
        }
        Collections.sort(contacts, (a, b) -> compareByName(a, b));
        selectedPositions.clear();
        // Sorting moves rows, so selected positions are rebuilt from each row's own select flag.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isSelect()) {
                selectedPositions.put(i, "" + contacts.get(i).getId());
            }
        }
        // The adapter is created only on the first page; later pages just notify it, because it
        // shares the contacts list.
        if (adapter == null) {
            adapter = new ContactAdapter(this, contacts, new ContactAdapter.ContactListener() {
                @Override
                public void onItemClick(int position) {
                    // In select mode a tap toggles the row. Otherwise it opens the system contact
                    // view built from Contacts.CONTENT_URI and the contact id.
                    if (pageState == ManagerViewPageState.Select) {
                        toggleSelection(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            // Any failure to open the contact shows the open_contact_error
                            // snackbar instead of crashing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + adapter.getItem(position).getId()));
                            startActivity(intent);
                        } catch (Exception t) {
                            t.printStackTrace();
                            Snackbar snackbar = Snackbar.make(listView, getString(R.string.open_contact_error), Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }

                    }
                }

                @Override
                public boolean onItemLongClick(int position) {
                    // A long press selects the row and enters select mode. Returning true consumes
                    // the event.
                    toggleSelection(position);
                    enterSelectMode();
                    return true;
                }
            });
            // Sets the floating letter from the first row before the list has scrolled.
            if (contacts.size() > 0) {
                floatingLetterView.setText(StringUtil.getFirstLetter(contacts.get(0).getDisplayname().getValue()));
            }
            listView.setAdapter(adapter);
        } else {
            updateSelectionUi();
            adapter.notifyDataSetChanged();
        }
        // Ends the load guard and the spinner, so pull-to-refresh and paging can run again.
        setRefreshing(false);
        updateEmptyState();
        super.stopTracking();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode, back returns to normal mode and clears the selection instead of closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageState == ManagerViewPageState.Select) {
            showNormalMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
