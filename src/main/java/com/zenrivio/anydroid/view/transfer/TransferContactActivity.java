/*
 * Lets the user pick phone contacts and hands them over as one JSON string under the request id
 * "contact". Once the contacts permissions are granted, ThumbnailPresenter loads contacts through
 * ContactLoader in pages of 100, and onDataLoaded converts, sorts and shows them. Selection is
 * tracked in two places: a flag on each ContactViewBean and selectedPositions, which maps each
 * list position to a contact id. onDataLoaded rebuilds that map from the flags after every sort. A
 * letter index and a floating hint follow the scroll position, and reaching the last row requests
 * the next page unless a load is already running.
 */
package com.zenrivio.anydroid.view.transfer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.explore.ThumbnailPresenter;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.ContactViewBean;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.ContactAlphabeticIndexView;
import com.zenrivio.protocol.BucketResponseData;
import com.tbruyelle.rxpermissions3.RxPermissions;

import settings.AppSettings;

import contract.DataCallback;
import request.LoadRequest;

import app.adapter.ContactAdapter;

import app.util2.JsonUtils;
import app.util2.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import loader.AppLoader;

import app.contact.ContactLoader;

import ui.MainMenuController;

import com.tbruyelle.rxpermissions3.Permission;

public class TransferContactActivity extends TransferBaseActivity implements DataCallback<Collection<BucketResponseData>, List<ContactBean>> {
    private RxPermissions permissionRequester;
    private MainMenuController contactReader;
    private List<ContactViewBean> contacts = new ArrayList<>();
    private ContactAdapter contactAdapter;
    /**
     * Select is the only value assigned in this class. In Select mode a tap toggles a contact
     * instead of opening it.
     */
    private ManagerViewPageState pageState = ManagerViewPageState.Select;
    /**
     * The first visible row seen by the previous onScroll call, used to skip repeated callbacks
     * for the same row.
     */
    private int lastFirstVisible;
    /**
     * True while a page request is outstanding. It is set before each loadData call and cleared
     * through setRefreshing(false) in onDataLoaded, and it blocks duplicate page requests and
     * refreshes.
     */
    private boolean loading;
    private Map<String, String> selectedIds = new HashMap<>();
    /**
     * Keys are positions in contacts and values are contact ids as strings. Positions shift when
     * the list is re-sorted, which is why onDataLoaded rebuilds this map.
     */
    private Map<Integer, String> selectedPositions = new HashMap<>();
    protected ThumbnailPresenter presenter4;
    private AppLoader contactFactory;
    private SwipeRefreshLayout refreshLayout;
    private ContactAlphabeticIndexView alphabetIndex;
    private TextView letterHint;
    private TextView emptyView;
    private TextView selectAllText;
    private TextView selectedCountText;
    private TextView selectAllCheck;
    private ListView listView;

    private void updateSelectionUi() {
        selectedCountText.setText(StringUtil.format(getString(R.string.contacts_count_description), String.valueOf(selectedPositions.size())));
        selectAllText.setText(StringUtil.format(AppSettings.getInstance().getSendText() + "(%1$s)", String.valueOf(selectedPositions.size())));
        // The tag records whether every contact is selected, and it is false for an empty list.
        // For example, 3 of 3 selected gives true and the deselect label, while 0 of 0 gives
        // false.
        selectAllCheck.setTag(contacts != null && selectedPositions.size() == contacts.size() && contacts.size() > 0);
        selectAllCheck.setText((Boolean) selectAllCheck.getTag() ? R.string.deselectAll : R.string.select_all);
    }

    private void resetSelectMode() {
        pageState = ManagerViewPageState.Select;
        contactAdapter.setSelectMode(true);
    }

    private void clearData() {
        contacts.clear();
        selectedIds.clear();
    }

    @Override
    public void onBucketsLoaded(Collection<BucketResponseData> buckets) {

    }

    protected void confirmSelection() {
        List<String> results = collectSelectedIds();
        // Null means nothing is selected, so the tap does nothing and the screen stays open.
        if (results == null) return;
        // finishSelection also posts the event that closes the transfer screens, and finish here
        // closes this one directly as well.
        super.finishSelection(results, "contact");
        finish();
    }

    private List<String> collectSelectedIds() {
        // Returns null rather than an empty list when nothing is selected.
        if (selectedPositions == null || selectedPositions.size() == 0) return null;
        Set<Integer> set = selectedPositions.keySet();
        List<ContactBean> deletes = new ArrayList<>();
        for (Integer position : set) {
            String id = selectedPositions.get(position);
            for (ContactBean contact : contacts) {
                // Ids are compared as strings because the map stores them that way, and every
                // contact with a matching id is collected.
                if (("" + contact.getId()).equals(id))
                    deletes.add(contact);
            }
            // Selection flags are cleared while the contacts are collected, so the list shows no
            // selection once the map is emptied below.
            contacts.get(position).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }
        // All chosen contacts go into one JSON array, so the result list holds a single element.
        // For example, positions 0 and 2 with ids 7 and 9 give one string that contains both
        // contacts.
        String json = JsonUtils.toJson(deletes);
        List<String> result = new ArrayList<>();
        result.add(json);
        selectedPositions.clear();
        updateSelectionUi();
        return result;
    }

    private void onSelectAllClick(View v) {
        confirmSelection();
    }

    private void onCancelClick(View v) {
        this.finish();
    }

    private void onRefresh() {
        // A refresh is refused while a page is loading or while pageState is Select, and the
        // spinner started by the gesture is cleared at once.
        if (loading || ManagerViewPageState.Select == pageState) {
            refreshLayout.setRefreshing(false);
            return;
        }
        setRefreshing(true);
        loadFirstPage();
    }

    private void scrollToLetter(char letter) {
        // Finds the first contact in sorted order whose initial matches the tapped letter and
        // scrolls that row to the top.
        for (int i = 0; i < contacts.size(); i++) {
            ContactBean contact = contacts.get(i);
            // A contact whose name gives no first letter cannot match and is skipped.
            if (TextUtils.isEmpty(StringUtil.getFirstLetter(contact.getDisplayname().getValue())))
                continue;

            char first = StringUtil.getFirstLetter(contact.getDisplayname().getValue()).charAt(0);
            // Initials outside A to Z are grouped under '#', the same mapping the scroll listener
            // uses.
            if (first < 'A' || first > 'Z') {
                first = '#';
            }
            if (letter == first) {
                listView.smoothScrollToPositionFromTop(i, 0);
                break;
            }
        }
    }

    private void onSelectAllToggle(View v) {
        // A missing tag counts as not all selected, so the first tap selects every contact.
        if (selectAllCheck.getTag() == null)
            selectAllCheck.setTag(false);
        toggleSelectAll();
        selectAllCheck.setText((Boolean) selectAllCheck.getTag() ? R.string.deselectAll : R.string.select_all);
    }

    private void initListener() {
        selectAllText.setOnClickListener(this::onSelectAllClick);
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        alphabetIndex.setCallBack(this::scrollToLetter);
        selectAllCheck.setOnClickListener(this::onSelectAllToggle);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly for the same first row, and only a change of the first
                // visible row updates the index.
                if (lastFirstVisible == firstVisibleItem)
                    return;
                lastFirstVisible = firstVisibleItem;
                View v = listView.getChildAt(0);
                if (contacts.size() > 0 && v != null) {
                    // The letter in the first visible row's title drives both the side index and
                    // the floating hint.
                    TextView textView = v.findViewById(R.id.title);
                    String letter = textView.getText().toString();
                    if (TextUtils.isEmpty(letter)) return;
                    char first = letter.charAt(0);
                    if (first < 'A' || first > 'Z') {
                        first = '#';
                    }
                    if (alphabetIndex.getSelectChar() != first)
                        alphabetIndex.scrollLetterTo(first);
                    letterHint.setText(letter);
                }

                // load the next page once the last contact becomes visible
                if (contacts.size() > 0 && listView.getLastVisiblePosition() == (contacts.size() - 1) && !loading) {
                    attachView();
                    // The offset is totalItemCount, the number of rows already loaded. For
                    // example, after one full page of 100 the next request asks for offset 100,
                    // limit 100.
                    LoadRequest load = new LoadRequest();
                    load.setOffset(String.valueOf(totalItemCount));
                    load.setLimit("100");
                    // loading is set before the request, so further scroll events cannot start a
                    // second one.
                    loading = true;
                    presenter4.loadData(load);
                }

            }
        });
    }

    private void toggleSelectAll() {
        if (contacts == null)
            return;
        selectedPositions.clear();
        // The tag holds the current all-selected state, so the new state is its negation.
        // Selecting fills the map with positions 0 to n-1, and deselecting leaves it empty after
        // the clear above.
        boolean select = !(Boolean) selectAllCheck.getTag();
        for (int i = 0; i < contacts.size(); i++) {
            final ContactViewBean contact = contacts.get(i);
            contact.setSelect(select);
            if (select) {
                selectedPositions.put(i, "" + contact.getId());
            }
        }

        // Without an adapter, the flags and the map are updated but the views and labels are not.
        if (contactAdapter == null) return;

        contactAdapter.notifyDataSetChanged();

        updateSelectionUi();

    }

    private void toggleItem(final int position) {
        final ContactViewBean contact = contacts.get(position);
        // The map entry and the flag are flipped together so they stay consistent. Callers refresh
        // the adapter themselves.
        boolean s = contact.isSelect();

        if (s)
            selectedPositions.remove(position);
        else
            selectedPositions.put(position, "" + contact.getId());

        contact.setSelect(!s);

        updateSelectionUi();
    }

    /**
     * Compares only the first letters, so contacts that share an initial keep their previous
     * order, because Collections.sort is stable.
     */
    private static int compareByName(ContactViewBean lhs, ContactViewBean rhs) {
        return StringUtil.getFirstLetter(lhs.getDisplayname().getValue()).compareTo(StringUtil.getFirstLetter(rhs.getDisplayname().getValue()));
    }

    private void updateEmptyState() {
        if (contacts == null || contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            letterHint.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            letterHint.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The activity is the presenter's callback target and receives onDataLoaded.
        presenter4 = new ThumbnailPresenter<>(this);
        presenter4.attach(this);
        contactFactory = new ContactLoader();
        permissionRequester = new RxPermissions(this);
    }

    private void initView() {
        selectAllText = findViewById(R.id.send);
        selectAllText.setVisibility(View.VISIBLE);
        selectAllText.setText(StringUtil.format(AppSettings.getInstance().getSendText() + "(%1$s)", "0"));

        alphabetIndex = findViewById(R.id.contactsIndex);
        alphabetIndex.setCenterLetter((TextView) findViewById(R.id.centerLetter));

        letterHint = findViewById(R.id.text_random_letter);
        refreshLayout = findViewById(R.id.layoutRefresh);

        emptyView = findViewById(R.id.text_empty);
        selectedCountText = findViewById(R.id.text_show);
        selectedCountText.setText(StringUtil.format(getString(R.string.contacts_count_description), String.valueOf(0)));
        selectAllCheck = findViewById(R.id.selectAllCheck);

        listView = findViewById(R.id.listview);
        contactReader = new MainMenuController(this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contacts);
        // Views are found before listeners are attached to them. initData creates
        // permissionRequester and presenter4 before openPermission can start a load.
        initView();
        initListener();
        initData();
        openPermission();
    }

    private void openPermission() {
        // requestEachCombined emits one Permission for both permissions, and granted is true only
        // when both are granted.
        permissionRequester.requestEachCombined(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
                .subscribe(this::handlePermissionResult);
    }

    private void handlePermissionResult(Permission permission) throws Throwable {
        if (permission.granted) {
            loadFirstPage();
        } else if (permission.shouldShowRequestPermissionRationale) {
            Toast.makeText(this, getResources().getString(R.string.afterPermissionTipRequest), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.afterPermissionTipDenined), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    private void loadFirstPage() {
        super.attachView();
        // clearData leaves selectedPositions alone, and onDataLoaded rebuilds it from the
        // selection flags.
        clearData();
        presenter4.setLoader(contactFactory);
        LoadRequest load = new LoadRequest();
        load.setOffset("0");
        load.setLimit("100");
        loading = true;
        presenter4.loadData(load);
    }

    @Override
    public void onDataLoaded(List<ContactBean> data) {

        for (ContactBean contact : data) {
            // Each page is appended and the whole list is re-sorted, so rows from later pages can
            // land between earlier ones.
            contacts.add(((ContactLoader) contactFactory).toViewBean(contact));
        }
        Collections.sort(contacts, TransferContactActivity::compareByName);
        selectedPositions.clear();
        // Positions change after sorting, so the map is rebuilt from the flag on each contact.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isSelect())
                selectedPositions.put(i, "" + contacts.get(i).getId());
        }
        // The adapter is created for the first page only, and later pages just notify it.
        if (contactAdapter == null) {
            contactAdapter = new ContactAdapter(this, contacts, new ContactAdapter.ContactListener() {
                @Override
                public void onItemClick(int position) {
                    // In Select mode a tap toggles the contact. Otherwise it opens the system
                    // contact entry built from the contact id.
                    if (TransferContactActivity.this.pageState == ManagerViewPageState.Select) {
                        toggleItem(position);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        try {
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + contactAdapter.getItem(position).getId());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Snackbar.make(listView, TransferContactActivity.this.getString(R.string.contact_system_failed), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(int position) {
                    // A long press toggles the contact and puts the screen in Select mode. It
                    // returns true so the press is consumed.
                    TransferContactActivity.this.toggleItem(position);
                    TransferContactActivity.this.resetSelectMode();
                    return true;
                }
            });

            if (contacts.size() > 0)
                letterHint.setText(StringUtil.getFirstLetter(contacts.get(0).getDisplayname().getValue()));

            listView.setAdapter(contactAdapter);
        } else {
            updateSelectionUi();
            contactAdapter.notifyDataSetChanged();
        }
        // Clears loading, which allows the next page or a refresh, and hides the refresh spinner.
        setRefreshing(false);
        updateEmptyState();
        this.resetSelectMode();
        super.detachView();
    }

    private void setRefreshing(boolean v) {
        // This method keeps loading and the spinner in step.
        loading = v;
        refreshLayout.setRefreshing(v);
    }

    @Override
    public void delete() {

    }
}
