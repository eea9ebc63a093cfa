/*
 * Shows a three-column grid of cloud choices loaded from the presenter and returns the tapped one
 * to the caller. onCreate runs initData before initView, so the list and adapter exist before the
 * RecyclerView receives them. A tap records the choice's tag for analytics, puts it in the result
 * extra "cloudTag" with result code rc_selectcloud, and closes the screen. The presenter is
 * attached in initData and detached in onDestroy.
 */
package com.zenrivio.anydroid.view.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.CloudAddAdapter;
import com.zenrivio.anydroid.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anydroid.presenter.CloudAddPresenter;
import com.zenrivio.anydroid.view.activity.BaseActivity;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.cloud.CloudVM;

import java.util.ArrayList;
import java.util.List;

public class CloudAddActivity extends BaseActivity {
    private static final String TAG =CloudAddActivity.class.getName();
    /**
     * Callers use this as the request code, and it is also the result code set on a pick, so a
     * caller checking either value sees 100.
     */
    public static final int rc_selectcloud=100;
    private RecyclerView recyclerView;
    private CloudAddAdapter adapter;
    private CloudAddPresenter presenter;
    private RecyclerView.LayoutManager layoutManager;
    private List<CloudVM> cloudVMS;
    private TextView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_add_activity);
        // Must run before initView, because setRecyclerViewAdapter attaches the adapter that
        // listCloud builds.
        initData();
        initView();
    }

    private void initView() {
        back=findViewById(R.id.back);
        recyclerView=findViewById(R.id.cloud_list);
        setListener();
        setRecyclerViewAdapter();
    }

    private void initData() {
        presenter=new CloudAddPresenter<>();
        presenter.attachView(this);
        cloudVMS=new ArrayList<>();
        listCloud();
    }



    private void listCloud() {
        cloudVMS.addAll(presenter.loadData(this));
        adapter = new CloudAddAdapter(cloudVMS,this);
        adapter.notifyItemRangeInserted(0,cloudVMS.size());
    }

    private void setRecyclerViewAdapter() {
        layoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListener() {
        back.setOnClickListener(v -> {
            finish();
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position cannot index cloudVMS, so the tap is ignored.
                if(position<0){return;}
                CloudVM cloud=cloudVMS.get(position);
                // Adds the cloud type to the shared tracking map that the add flow started
                // filling.
                TrackCloudAdd.trackMap.put("cloud_type",cloud.getCloudTag());
                Intent intent=new Intent();
                intent.putExtra("cloudTag",cloud.getCloudTag());
                // The caller's onActivityResult reads "cloudTag" from this intent.
                setResult(rc_selectcloud,intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches before dropping the reference, so the presenter keeps no link to this destroyed
        // activity.
        presenter.dettachView();
        presenter=null;
    }
}
