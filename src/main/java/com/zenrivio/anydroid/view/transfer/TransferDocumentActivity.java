/*
 * Lists the default document categories and opens TransferDocumentDetailActivity for the tapped
 * one. DocumentPresenter delivers the categories through showCategories, which appends them and
 * then asks the presenter to load each one. openCategory redraws the row of a category the
 * presenter reports back. The pulse animation starts in onCreate before the default categories are
 * requested and is hidden once they arrive, and the presenter is detached and dropped in
 * onDestroy.
 */
package com.zenrivio.anydroid.view.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.explore.DocumentPresenter;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.TransferDocumentAdapter;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.view.explore.DocumentActivity;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import contract.ExploreView;
import contract.ShareHelper;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import ui.ExplorePopup;

public class TransferDocumentActivity extends TransferBaseActivity implements ExploreView {
    private static final String documentActivityName = DocumentActivity.class.getName();
    protected DocumentPresenter presenter5;
    private RecyclerView recyclerView;
    /**
     * The application context, used for the layout manager, the adapter, the click listener and
     * the intent.
     */
    private Context context;
    private GridLayoutManager layoutManager;
    private TransferDocumentAdapter adapter;
    private ImageButton backButton;
    private TextView titleView;
    private ImageView menuAnchor;
    private ExplorePopup popupMenu;
    private List<ExploreVM> items;


    private void initData() {
        context = MainApplication.getAppContext();
        presenter5 = new DocumentPresenter<>(this);
        presenter5.attach(this);
        items = new ArrayList<>();
    }

    private void initView() {
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.title);
        menuAnchor = findViewById(R.id.popup_menu);
        recyclerView = findViewById(R.id.transferDocumentList);
        setupRecyclerView();
    }

    @Override
    public void showCategories(List<ExploreVM> data) {
        items.addAll(data);
        // The adapter learns about the new rows before any category is loaded, so rows exist when
        // openCategory looks them up by index.
        adapter.notifyItemRangeInserted(0, data.size());
        for (ExploreVM vm : data) {
            presenter5.loadCategory(vm);
        }
        // Hides the pulse started in onCreate.
        super.detachView();
    }

    @Override
    public void showItems(List data) {
        // Hands the presenter's item list to ShareHelper instead of showing it here.
        ShareHelper.share(this, data);
    }

    private void setListener() {
        titleView.setOnClickListener(v -> {
            try {
                // Any exception while building or showing the popup is logged rather than thrown.
                popupMenu = new ExplorePopup(this);
                popupMenu.show(menuAnchor, "documents");
            } catch (Exception e) {
                Logger.d(documentActivityName, "show popselect failed" + e.getMessage());
            }
        });
        backButton.setOnClickListener(v -> this.finish());
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                if (position < 0) return;
                ExploreVM vm = items.get(position);
                Intent intent = new Intent();
                intent.setClass(context, TransferDocumentDetailActivity.class);
                // Only the category is passed, under the extra key document_category.
                intent.putExtra("document_category", vm.getCategory());
                // Starting through the activity rather than the application context keeps the
                // detail screen in this task without FLAG_ACTIVITY_NEW_TASK.
                TransferDocumentActivity.this.startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {
            }
        }));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView because it needs only the application context, not
        // the views.
        initData();
        setContentView(R.layout.transfer_document_view);
        initView();
        setListener();
        // The animation starts before the request so it covers the wait for showCategories.
        super.attachView();
        presenter5.loadDefaultCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, and then the presenter is detached and the reference is
        // dropped.
        presenter5.detach();
        presenter5 = null;
    }

    @Override
    public void openCategory(ExploreVM item) {
        if (item == null) return;
        // indexOf depends on ExploreVM equality. If the item is not in the list, the resulting -1
        // is passed on unchanged.
        int index = items.indexOf(item);
        adapter.notifyItemChanged(index);
    }

    private void setupRecyclerView() {
        // A grid with one span acts as a single-column list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransferDocumentAdapter(context, items);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
