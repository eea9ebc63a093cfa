/*
 * Shows one album's photos, or every photo when the intent's album id is "all_photos", in a
 * four-column grid where date header rows separate the days. onCreate runs initData, then
 * initView, then loadPhotos; the presenter answers through onDataLoaded, and handleListData turns
 * each PhotoData into a row, adding a header whenever the day changes. photoList, headerCount and
 * lastDate describe the same list and must change together. A long press switches to select mode,
 * where the bottom menu acts on selectedPositions. Deletions made here or in the preview screen
 * set hasDeleted, which is sent back as result code 102 when the page closes.
 */
package com.zenrivio.anydroid.view.explore;

import app.explore.ThumbnailPresenter;
import app.photolist.LocalPhotoLoader;
import app.util2.StringUtil;
import app.util2.UrlUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.ManagerAlbumPhotoTimelineRecyclerviewAdapter;
import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.anydroid.viewmodel.PhotoViewData;
import com.zenrivio.anydroid.viewmodel.SelectViewEvent;
import com.zenrivio.anydroid.viewmodel.expore.DeleteAsync;
import com.zenrivio.anydroid.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.anydroid.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.anydroid.widget.bottommenu.CallBackBinder;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ResponseListData;

import request.DeleteRequest;
import request.LoadRequest;
import contract.DataCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import log.Logger;

import loader.AppLoader;


/**
 * 相册
 */
public class PhotoAlbumDetailActivity extends ExploreBaseActivity
	implements DataCallback<Collection<BucketResponseData>, ResponseListData> {

	private static final String logTag = PhotoAlbumDetailActivity.class.getName();
	protected ThumbnailPresenter presenter;

	private Group normalGroup;
	private Group selectGroup;

	private TextView selectedCountView;
	private TextView selectAllView;
	private ImageButton modeButton;
	private ImageButton backButton;

	private TextView titleView;

	private TextView cancelView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private TextView emptyView;

	private Context context;
	private List<PhotoViewData> photoList;
	private BottomSelectedMenuGridView bottomMenu;
	private boolean hasDeleted;
	private AppLoader requestConfig;
	/**
	 * Subtracted from the adapter's item count to get the number of real photos, both for the
	 * paging offset and for the select-all check.
	 */
	private long headerCount = 0; // 列表中头标记的数量（图片分割标记）
	private ManagerAlbumPhotoTimelineRecyclerviewAdapter adapter;
	/**
	 * A null value also tells handleListData to clear the list first, so loadPhotos resets it to
	 * start a fresh load, while paged loads keep it so rows are appended.
	 */
	private String lastDate = null; // 最后一照片的时间
	private ManagerViewPageState pageState = ManagerViewPageState.Normal;
	private String albumId;
	private GridLayoutManager layoutManager;
	private List<String> imageUrls;
	/**
	 * Keys are positions in photoList and values are photo ids, so any change to photoList's order
	 * can leave the keys pointing at other rows.
	 */
	private Map<Integer, String> selectedPositions;
	/**
	 * Filled for every loaded photo by handleListData and read by takeSelectedUrls to turn
	 * selected ids into URLs.
	 */
	private Map<String, String> idToUrlMap;
	private String albumName;

	/**
	 * Only takeSelectedUrls adds to this, using the size of each image it deselects.
	 */
	private long selectedBytes = 0;
	/**
	 * Set before every presenter.loadData call and cleared when data arrives, so refresh and
	 * scroll paging never start a second load.
	 */
	private boolean loading;

	/**
	 * Bucket and delete callbacks do nothing here; after deleting, the list changes through
	 * DeleteAsync.complete and handleBackPreviewResult.
	 */
	@Override
	public void onBucketsLoaded(Collection<BucketResponseData> buckets) {
	}

	@Override
	public void delete() {
	}

	/**
	 * initData must run first, because setupRecyclerView gives the adapter photoList and
	 * selectedPositions, and albumName is shown as the title here.
	 */
	public void initView() {
		refreshLayout = findViewById(R.id.swipe_photo_grid_refresh_lay);
		normalGroup = findViewById(R.id.normal_group);
		selectGroup = findViewById(R.id.select_group);
		titleView = findViewById(androidx.media.R.id.title);
		backButton = findViewById(R.id.backBtn);
		recyclerView = findViewById(R.id.photo_grid_view);
		modeButton = findViewById(R.id.mode_btn);
		cancelView = findViewById(R.id.cancel_btn);
		selectedCountView = findViewById(R.id.selected_count_tv);
		selectedCountView.setText(StringUtil.format(
				getString(R.string.manager_photo_grid_selected2),
				"0"));
		selectAllView = findViewById(R.id.select_all_btn);
		selectAllView.setVisibility(View.GONE);
		bottomMenu = findViewById(R.id.bottom_menu);
		bottomMenu.setRenameEnable(false);
		bottomMenu.setMoveFileEnable(false);
		emptyView = findViewById(R.id.empty_view);
		titleView.setText(albumName);
		// The adapter and layoutManager are created before setListener, whose menu and scroll
		// callbacks use both.
		setupRecyclerView();
		setListener();
	}

	/**
	 * 处理返回预览页面的内容
	 */
	private void handleBackPreviewResult(Intent data) {

		try {
			if (data == null) {
				Logger.d(logTag, "handle back preview failed:intent is null");
				return;
			}
			Bundle bundleData = data.getBundleExtra("bundle");
			if (bundleData == null) {
				return;
			}
			Gson gson = new Gson();

			String deletesStr = bundleData.getString("deletesJson");

			if (TextUtils.isEmpty(deletesStr)) {
				return;
			}

			List<String> deletes = gson.fromJson(deletesStr,
					new TypeToken<List<String>>() {
					}.getType());
			if (deletes != null && deletes.size() > 0) {
				hasDeleted = true;
				for (String deleteId : deletes) {
					removePhotoById(deleteId);
				}
			}

			// hasDeleted is never reset here, so once any deletion has happened the adapter is
			// refreshed on every later preview result, even one with no ids.
			if (hasDeleted) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			Logger.d(logTag, "handle back preview failed:" + ex.getMessage());
		}
	}

	/**
	 * A pull to refresh is dropped while a load is running or during selection; the spinner is
	 * stopped so it does not keep turning.
	 */
	private void onRefresh() {
		if (loading || pageState == ManagerViewPageState.Select) {
			refreshLayout.setRefreshing(false);
			return;
		}
		setLoading(true);
		loadPhotos();
	}

	private Boolean onSelectEvent(SelectViewEvent data) {

		return handleSelectEvent(data);
	}

	private void loadPhotos() {
		// Paired with stopTracking in onDataLoaded.
		startTracking();
		lastDate = null;
		presenter.setLoader(requestConfig);
		LoadRequest request = new LoadRequest();
		request.setOffset("0");
		// Asks for up to 10000 photos from offset 0 in one request; later pages come from the
		// scroll listener.
		request.setLimit("10000");
		request.setAlbumId(albumId);
		loading = true;
		presenter.loadData(request);
	}

	private boolean handleSelectEvent(SelectViewEvent event) {

		switch (event.type) {
			// The bottom menu shows only while something is selected. If the last item was
			// visible, the grid scrolls to it again, so the menu does not hide it.
			case changeSelectedCount:
				if (selectedPositions.size() != 0 && photoList.size() >= 0) {
					bottomMenu.setVisibility(View.VISIBLE);
					if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
						layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
					}
				} else {
					bottomMenu.setVisibility(View.GONE);
				}
				selectedCountView.setText(StringUtil.format(getString(R.string.manager_photo_grid_selected2),
						String.valueOf(selectedPositions.size())));

				// All photos count as selected when the selection plus the headers fill the list;
				// for example, 12 rows with 2 headers need 10 selected.
				if (photoList != null && selectedPositions.size() + headerCount == photoList.size()) {
					selectAllView.setTag(true);
				} else {
					selectAllView.setTag(false);
				}

				selectAllView.setText(((boolean) selectAllView.getTag()) ? R.string.cance_select_all : R.string.select_all);

				break;
			case changeToSelectPattern:
				enterSelectMode();
				break;
			case imageClickPreview:
				openPreview(event);
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Builds the viewer list only from rows whose URL maps to media type "image", so headers and
	 * other files are left out. It then finds the clicked row's URL in that list; if no URL
	 * matches, the viewer opens at index 0.
	 */
	private void openPreview(SelectViewEvent event) {
		List<String> names = new ArrayList<>();
		imageUrls = new ArrayList<>();
		for(PhotoViewData tmp : photoList) {
			String mediaType = FileClassification.getInstance().getFileTypeMedia(
					FileClassification.getInstance().getMimeTypeFromUrl(tmp.getUrl()));
			if(mediaType != null && mediaType.equals("image")) {
				imageUrls.add(tmp.getUrl());
				names.add(tmp.getUrl().substring(tmp.getUrl().lastIndexOf("/") + 1));
			}
		}

		// indexOf returns the first match, so with duplicate URLs the viewer opens at the first
		// copy.
		int idx = 0;
		for(String url : imageUrls) {
			if(photoList.get(event.position).getUrl().equals(url)) {
				idx = imageUrls.indexOf(url);
			}
		}
		new Diooto(this).urls(imageUrls.toArray(new String[0])) // 图片资源
				.names(names)
				.type(DiootoConfig.PHOTO)  // 图片or视频 方式
				.immersive(false)             // 是否沉浸式
				.position(idx)          // 点击位置
				.photoViews(recyclerView,        // recyclerview
						R.id.thumbnail,           // imageView的id
						photoList)
				.setIndicator(new TextIndexIndicator())        // 序列指示器
				.setProgress(new DefaultCircleProgress())      // 进度指示器
				.start();
	}

	private PhotoViewData findPhotoById(String id) {
		for (PhotoViewData pvd : photoList) {
			if (id != null && id.equals(pvd.getId())) {
				return pvd;
			}
		}
		return null;
	}

	/**
	 * Removes the first row with this id and any date header left without photos, lowering
	 * headerCount for each. For example, removing A from [H1, A, H2, B] leaves [H2, B]. Removing B
	 * from [H1, A, H2, B] leaves [H1, A]. Removing A from [H1, A] empties the list. Empty ids are
	 * ignored and null is returned when nothing matches.
	 */
	private PhotoViewData removePhotoById(String deleteId) {
		if(TextUtils.isEmpty(deleteId)) {
			return null;
		}

		PhotoViewData selected = null;
		for(int idx = 0; idx < photoList.size(); ++idx) {
			if(!deleteId.equals(photoList.get(idx).getId())) {
				continue;
			}
			selected = photoList.remove(idx);
			// One row left means only the removed photo's header remains, so it goes too.
			if(photoList.size() == 1) {
				photoList.remove(0);
				headerCount--;
			} else {
				// 当前位置位时间 是否需要删除
				if(photoList.size() > idx && !photoList.get(idx).isImage()) {
					// 前面位时间 是否需要删除
					if(!photoList.get(idx - 1).isImage()) {
						photoList.remove(idx - 1);
						headerCount--;
					}
				}
			}

			// 删除最后一个图片，前一个位time也同样需要被删除
			if(photoList.size() == idx) {
				if(!photoList.get(idx - 1).isImage()) {
					photoList.remove(idx - 1);
					headerCount--;
				}
			}
			break;
		}

		return selected;
	}

	/**
	 * Keeps the flag and the refresh spinner in step.
	 */
	private void setLoading(boolean flag) {
		this.loading = flag;
		refreshLayout.setRefreshing(flag);
	}

	/**
	 * Unlike enterSelectMode, this clears the selection, so leaving select mode always starts the
	 * next selection empty.
	 */
	private void exitSelectMode() {
		pageState = ManagerViewPageState.Normal;
		adapter.setSelectMode(false);
		resetSelection();

		normalGroup.setVisibility(View.VISIBLE);
		modeButton.setVisibility(View.VISIBLE);
		selectAllView.setVisibility(View.GONE);
		selectGroup.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
	}

	private void resetSelection() {
		selectedPositions.clear();
		selectAllView.setTag(false);
		selectAllView.setText(((boolean)selectAllView.getTag()) ? R.string.cance_select_all : R.string.select_all);
	}

	private void enterSelectMode() {
		pageState = ManagerViewPageState.Select;
		adapter.setSelectMode(true);

		normalGroup.setVisibility(View.GONE);
		selectAllView.setVisibility(View.GONE);
		modeButton.setVisibility(View.GONE);
		selectGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * Resetting headerCount together with the list keeps the paging offset and select-all math
	 * correct.
	 */
	private void clearList() {
		photoList.clear();
		headerCount = 0;
		adapter.notifyDataSetChanged();
	}

	private void setupRecyclerView() {
		// Four columns per row.
		layoutManager = new GridLayoutManager(context, 4);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ManagerAlbumPhotoTimelineRecyclerviewAdapter(context, photoList,
				selectedPositions, event -> {
			return onSelectEvent(event);
		});
		recyclerView.setAdapter(adapter);
		// This cast only holds while the RecyclerView keeps an animator of type
		// SimpleItemAnimator.
		SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		// 关闭条目 changed 时的闪动效果
		animator.setSupportsChangeAnimations(false);
	}

	/**
	 * Reloads from the start when the deletions left the list empty, so an emptied album is
	 * fetched again.
	 */
	private void clearSelectionAndRefresh() {
		selectedPositions.clear();
		idToUrlMap.clear();
		selectedCountView.setText(StringUtil.format(
				getString(R.string.manager_photo_grid_selected2),
				"0"));
		adapter.notifyDataSetChanged();
		if(photoList.size() == 0) {
			loadPhotos();
		}
	}

	/**
	 * Keys of selectedPositions are list positions and values are photo ids. A delete request is
	 * sent only for an item that was actually found; the rows are removed once all are done.
	 */
	private void deleteSelected() {

		DeleteAsync deleteAsync = new DeleteAsync(this, selectedPositions) {
			@Override
			public void deleteConfirm() {

			}

			@Override
			public void delete(int sPosition) {
				String selectId = selectedPositions.get(sPosition);
				// Runs on the delete worker thread, so the list is only read here.
				PhotoViewData pvd = findPhotoById(selectId);

				if(pvd == null) {
					return;
				}

				DeleteRequest dr = new DeleteRequest();
				dr.setId(pvd.getId());
				dr.setUrl(pvd.getUrl());
				dr.setThumbnailId(pvd.getThumbnailId());
				dr.setThumbnailUrl(pvd.getThumbnail_url());
				presenter.delete(dr);
			}

			@Override
			public void complete() {
				// Rows leave the list here, on the main thread, after the files are gone.
				for (String id : selectedPositions.values()) {
					removePhotoById(id);
				}
				hasDeleted = true;
				clearSelectionAndRefresh();
				bottomMenu.setVisibility(View.GONE);
			}
		};
		deleteAsync.ensureDelete();
	}

	/**
	 * 选择调用
	 */
	@Nullable
	private List<String> takeSelectedUrls() {
		if(selectedPositions == null || selectedPositions.size() == 0) {
			return null;
		}

		// 遍历
		List<String> selectedUrl = new ArrayList<>();
		Iterator<Integer> itr = selectedPositions.keySet().iterator();
		while (itr.hasNext()) {
			Integer p = itr.next();
			String id = selectedPositions.get(p);
			selectedUrl.add(idToUrlMap.get(id));
		}

		for(int sIdx = 0; sIdx < photoList.size(); ++sIdx) {
			PhotoViewData pvd = photoList.get(sIdx);
			if(!pvd.isSelected()) {
				continue;
			}

			pvd.setSelected(false);
			if(pvd.isImage()) {
				selectedBytes += pvd.getSize();
				adapter.notifyItemChanged(sIdx, "updateCheckBox");
				adapter.notifyItemChanged(sIdx, "updateMask");
			} else {
				adapter.notifyItemChanged(sIdx);
			}
		}
		selectedPositions.clear();
		selectedCountView.setText(StringUtil.format(getString(R.string.manager_photo_grid_selected2),
				String.valueOf(selectedPositions.size())));
		bottomMenu.setVisibility(View.GONE);

		return selectedUrl;
	}

	/**
	 * A null lastDate means this is a first page, so the list is cleared first. Rows are then
	 * added in response order, each preceded by a header when its day differs from the last one.
	 * For example, photos from day 1, day 1 and day 2 become header, A, B, header, C, and
	 * headerCount grows by 2.
	 */
	private boolean handleListData(ResponseListData data) {

		if(lastDate == null) {
			clearList();
		}

		if(data != null && data.getDataList() != null) {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


			format.set2DigitYearStart(new Date(1970, 1, 1));
			List<PhotoData> photoDataList = data.getDataList();
			for(PhotoData pd : photoDataList) {
				// 判断是否需要添加时间
				long millis = pd.getCreateTime() * 1000L;
				if(lastDate == null) {
					// 第1张照片
					PhotoViewData timeRemember = new PhotoViewData();
					timeRemember.setImage(false);
					timeRemember.setTime(lastDate = format.format(millis));
					// A header's id is its date string.
					timeRemember.setId(lastDate);
					timeRemember.setDateAdded(pd.getCreateTime());
					adapter.addPhoto(timeRemember);
					headerCount++;
				} else {
					String tmpDate = format.format(millis);
					if(!tmpDate.equals(lastDate)) {
						PhotoViewData timeRemember = new PhotoViewData();
						timeRemember.setImage(false);
						lastDate = tmpDate;
						timeRemember.setTime(lastDate);
						timeRemember.setId(lastDate);
						timeRemember.setDateAdded(pd.getCreateTime());
						adapter.addPhoto(timeRemember);
						headerCount++;
					}
				}

				PhotoViewData pvd = new PhotoViewData();
				pvd.setId(pd.getId());
				pvd.setUrl(pd.getUrl());
				pvd.setSize(pd.getSize());
				pvd.setThumbnail_id(pd.getThumbnailId());
				pvd.setThumbnail_url(pd.getThumbnailUrl());
				pvd.setDateAdded(pd.getCreateTime());
				pvd.setName(pd.getName());
				idToUrlMap.put(pd.getId(), pd.getUrl());
				adapter.addPhoto(pvd);
			}
			// Clears the response's own list once its rows have been copied.
			photoDataList.clear();

			setLoading(false);
		} else {
			// A null response still stops the spinner and clears the loading flag.
			refreshLayout.setRefreshing(false);
			loading = false;
		}

		int itemCount = recyclerView.getChildCount();

		// With photos, the empty view is hidden; with none, the page leaves select mode, shows the
		// empty view and hides the mode button instead.
		View emptyV = emptyView;
		if (photoList.size() == 0) {
			exitSelectMode();
			emptyView.setVisibility(View.VISIBLE);
			emptyV = modeButton;
		}

		emptyV.setVisibility(View.INVISIBLE);

		return true;
	}

	/**
	 * Sends 1 under "delete" when anything was deleted this session, 0 otherwise, with result code
	 * 102.
	 */
	private void setDeleteResult() {

		Intent intent = new Intent();
		intent.putExtra("delete", this.hasDeleted ? 1 : 0);

		setResult(102, intent);
	}

	/**
	 * Does nothing when nothing is selected or checkShareLimit rejects the count. Otherwise each
	 * selected position is read from photoList, and its encoded URL gets "?filetype=image" for the
	 * thumbnail and "?category=download" for the download link.
	 */
	protected void buildFileMetaList() {

		if(selectedPositions == null || selectedPositions.size() == 0) {
			return;
		}

		if(checkShareLimit(selectedPositions.size())) {
			return;
		}

		List<FileMetaData> metas = new ArrayList<>();

		Iterator<Integer> itr = selectedPositions.keySet().iterator();
		while (itr.hasNext()) {
			int selectPos = itr.next();
			PhotoViewData pvd = photoList.get(selectPos);
			FileMetaData fmd = new FileMetaData();
			fmd.setFileName(pvd.getName());
			fmd.setThumbnailUrl(UrlUtils.encodeUrl(pvd.getUrl()) + "?filetype=image");
			fmd.setSize(pvd.getSize());
			fmd.setCreateTime(pvd.getDateAdded());
			fmd.setDownloadUrl(UrlUtils.encodeUrl(pvd.getUrl()) + "?category=download");
			metas.add(fmd);
		}
		// The list is shared under a new id: FlyShareActivity shows its page's link and QR.
		String shareId = app.util2.DeviceId.generateFallbackId();
		com.zenrivio.anydroid.model.flyshare.FlyShareModel flyShare = new com.zenrivio.anydroid.model.flyshare.FlyShareModel();
		if (flyShare.saveFlyShare(shareId, metas)) flyShare.skipToFlyShareActivity(this, shareId, metas);
	}

	@Override
	public void onDataLoaded(ResponseListData data) {
		try {
			handleListData(data);
		} catch (Exception ex) {
			Logger.d(logTag, "handle photo list result ex:" + ex.getMessage());
		} finally {
			// Cleared even when handling throws, so a failed page does not block later loads.
			loading = false;
		}
		stopTracking();
	}

	@SuppressLint("CheckResult")
	private void setListener() {

		bottomMenu.setCallBack(new BottomSelectedMenuGridView.CallBack() {

			@Override
			public void rename() {
				CallBackBinder.bindRename(this);
			}

			@Override
			public void cancel() {
				exitSelectMode();
			}

			@Override
			public void createFlyShare() {
				buildFileMetaList();
			}

			@Override
			public void delete() {
				deleteSelected();
			}

			@Override
			public void moveFile() {
				CallBackBinder.bindMoveFile(this);
			}

			@Override
			public void share() {
				// The URIs are collected before takeSelectedUrls, which clears selectedPositions.
				ArrayList<Uri> pvs = new ArrayList<>();
				Iterator<Integer> selectItr = selectedPositions.keySet().iterator();
				while (selectItr.hasNext()) {
					int seleted = selectItr.next();
					PhotoViewData data = photoList.get(seleted);
					pvs.add(toMediaUri(data.getUrl()));
				}

				takeSelectedUrls();
				PhotoAlbumDetailActivity.super.shareUris(pvs);
			}

			@Override
			public void playTV() {

				// Only the first key in the map's iteration order is taken, deselected and
				// removed; with an empty map, -1 is removed, which changes nothing.
				Integer cHolderPos = -1;
				PhotoViewData pvd = null;

				Iterator<Integer> itr = selectedPositions.keySet().iterator();
				while (itr.hasNext()) {
					cHolderPos = itr.next();
					pvd = photoList.get(cHolderPos);
					pvd.setSelected(false);
					adapter.notifyItemChanged(cHolderPos, "updateCheckBox");
					adapter.notifyItemChanged(cHolderPos, "updateMask");
					break;
				}

				selectedPositions.remove(cHolderPos);

				if(pvd == null) {
					return;
				}

				FileMetaData fmd = new FileMetaData();
				fmd.setFileName(pvd.getName());
				fmd.setFileId(pvd.getId());
				fmd.setUrl(pvd.getUrl());

			}
		});

		refreshLayout.setOnRefreshListener(() -> onRefresh());

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
											 int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Only downward scrolls may load more, and not while a load is running.
				if (dy <= 0 || layoutManager == null) {
					return;
				}

				if(loading) { // 正在加载
					return;
				}

				// 当前页面上能被看到的项数
				int visibleItemCount = layoutManager.getChildCount();
				// 当前条目总数
				int totalItemCount = layoutManager.getItemCount();
				// 第一个可见项
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

				// When the last item is on screen, the next page starts at the count of real
				// photos; for example, 30 items with 3 headers give offset 27. lastDate is left as
				// it is, so handleListData appends instead of clearing.
				if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
					LoadRequest loadRequest = new LoadRequest();
					loadRequest.setAlbumId(albumId);
					loadRequest.setOffset(String.valueOf(totalItemCount - headerCount));
					loadRequest.setLimit("10000");
					loading = true;
					presenter.loadData(loadRequest);
				}
			}
		});

		cancelView.setOnClickListener(v -> {
			exitSelectMode();
		});

		selectAllView.setOnClickListener(v -> {

			// The tag is null until select mode sets it, so it starts as false and the first tap
			// selects all.
			if (selectAllView.getTag() == null) {
				selectAllView.setTag(false);
			}
			selectAllView.setTag(!((boolean) selectAllView.getTag()));
			adapter.selectAll((boolean) selectAllView.getTag());
			selectAllView.setText(((boolean) selectAllView.getTag()) ? R.string.cance_select_all : R.string.select_all);
			boolean a = (boolean) selectAllView.getTag();
		});

		backButton.setOnClickListener(v -> {
			setDeleteResult();
			finish();
		});

		modeButton.setOnClickListener(v -> {
			selectedCountView.setText(StringUtil.format(getString(R.string.manager_photo_grid_selected2),
					String.valueOf(selectedPositions.size())));
			toggleMode();
		});
		
		titleView.setCompoundDrawables(null, null, null, null);
	}

	private void toggleMode() {
		switch (pageState) {
			case Normal:
				enterSelectMode();
				break;
			case Select:
				exitSelectMode();
				break;
		}
	}

	/**
	 * "all_photos" is turned into a null album id before any request is built. The presenter,
	 * loader and collections are created here, so this must run before initView and loadPhotos.
	 */
	private void initData() {
		presenter = new ThumbnailPresenter<>(this);
		presenter.attachView(this);
		context = this;
		requestConfig = new LocalPhotoLoader();
		selectedPositions = new HashMap<>();
		idToUrlMap = new HashMap<>();
		photoList = new ArrayList<>();

		Intent intent = getIntent();
		albumId = intent.getStringExtra("albumId");

		if("all_photos".equals(albumId)) {
			albumId = null;
		}
		albumName = intent.getStringExtra("albumName");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_view_page_photo_grid);
		initData();
		initView();
		loadPhotos();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the presenter after detaching drops the page's link to it once the page is
		// destroyed.
		presenter.detachView();
		presenter = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handleBackPreviewResult(data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In select mode, Back only leaves select mode and the page stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back
			if (pageState == ManagerViewPageState.Select) {
				exitSelectMode();
				return true;
			}
		}
		// Any other key press records the delete result before default handling, so it is in place
		// if Back closes the page.
		setDeleteResult();
		return super.onKeyDown(keyCode, event);
	}
}
