/*
 * Shows document categories in a one-column list and opens DocumentDetailActivity for the tapped
 * category. onCreate creates and attaches a DocumentPresenter, starts tracking and asks for the
 * default categories; showCategories fills items once, then requests each category, and
 * openCategory refreshes the matching row. onRestart and the DeletedDoc event ask the presenter
 * again, but a second category list is ignored, so after the first fill rows change only through
 * openCategory. The sort popup and sharing through showItems sit beside this flow.
 */
package com.zenrivio.anydroid.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.explore.DocumentPresenter;

import contract.ExploreView;

import contract.ShareHelper;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.DocumentAdapter;
import com.zenrivio.anydroid.eventbus.DeletedDoc;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import log.Logger;

import ui.ExplorePopup;

/**
 * Document category list driven by DocumentPresenter. The presenter calls back showCategories,
 * openCategory and showItems.
 */
public class DocumentActivity extends ExploreBaseActivity implements ExploreView {
    private static final String TAG = DocumentActivity.class.getName();
    private RecyclerView recyclerView;
    private Context context;
    private DocumentAdapter adapter;
    private List<ExploreVM> items;
    private GridLayoutManager layoutManager;
    protected DocumentPresenter presenter;
    private ImageButton backButton;
    private ImageView sortIcon;
    private ExplorePopup popup;
    private Guideline guideline;
    private View sortLayout;


    private void initData() {
        // The application context, not the activity, backs the layout manager, adapter, click
        // listener and detail intent; startActivity is still called on the activity.
        this.context = MainApplication.getAppContext();
        // The presenter is attached before any load; onDestroy detaches it and sets the field to
        // null.
        presenter = new DocumentPresenter<>(this);
        presenter.attachView(this);
        this.items = new ArrayList<>();
    }


    private void initView() {
        backButton = findViewById(R.id.back_btn);
        recyclerView = findViewById(R.id.idRecyclerView);
        guideline = findViewById(R.id.guideline);
        sortIcon = findViewById(R.id.sort_iv);
        sortIcon.setVisibility(View.VISIBLE);
        sortLayout  = findViewById(R.id.sort_layout);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(context,1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DocumentAdapter(context,this.items);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        // A new popup is built on each tap; any exception while showing it is logged.
        sortLayout.setOnClickListener((v)->{
            try {
                popup = new ExplorePopup(this);
                popup.showWithArrow(guideline,"documents",sortIcon);
            } catch (Exception e){
                Logger.d(TAG,"show popselect failed"+e.getMessage());
            }
        });
        backButton.setOnClickListener((v)->{
            finish();
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.ItemClickCallback(){
            @Override
            public void onItemClick(View view, int position) {
                if(position < 0){
                    return;
                }
                // Only the item's category is sent to the detail screen, under
                // "document_category".
                ExploreVM data = DocumentActivity.this.items.get(position);
                Intent intent = new Intent();
                intent.setClass(context, DocumentDetailActivity.class);
                intent.putExtra("document_category",data.getCategory());
                startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int postion) {

            }
        }));
    }

    @Override
    public void showCategories(List<ExploreVM> documents) {
        // A non-empty list means the first fill already happened, for example before an onRestart
        // reload; the new list is dropped, but tracking is still stopped.
        if(this.items.size() > 0){
            super.stopTracking();
            return;
        }
        // 刷新为新的数据;
        items.addAll(documents);
        // A range insert at 0 matches the change because items was empty just before addAll.
        adapter.notifyItemRangeInserted(0,documents.size());

        //获取categories
        for(ExploreVM data : documents){
            // One presenter request per category row, issued after the rows exist so openCategory
            // can find them.
            presenter.loadCategory(data);
        }
        super.stopTracking();
    }

    @Override
    public void showItems(List urls) {
        // The untyped list is handed to ShareHelper with this activity as context.
        ShareHelper.share(DocumentActivity.this,urls);
    }

    @Override
    public void openCategory(ExploreVM data){
        if(data == null){
            return;
        }
        // indexOf matches by equals, so data must equal an element already in items for the right
        // row to refresh.
        int index =this.items.indexOf(data);
        adapter.notifyItemChanged(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before setContentView because it touches no views, while initView must
        // follow setContentView.
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_document_catagory);
        initView();
        setListener();
        // Tracking starts here and is stopped in showCategories.
        super.startTracking();
        presenter.loadDefaultCategories();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        presenter = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeletedDoc event){
        // presenter is set to null in onDestroy, and items is checked before it is iterated.
        if(items == null || presenter == null){
            return;
        }
        for(int i=0;i<items.size();i++){
            // Rows are not cleared; each category is requested again so openCategory can refresh
            // its row after a deletion.
            presenter.loadCategory(items.get(i));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Requests the category list again, though showCategories drops it because items is
        // already filled.
        presenter.loadDefaultCategories();
    }
}
