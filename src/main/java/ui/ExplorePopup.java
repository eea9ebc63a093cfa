/*
 * Shows a drop-down grid of eight fixed file categories under an anchor view and switches screens
 * when another category is picked. The constructor builds the item list once. Each show call
 * stores the current category, creates a new PopupWindow with a four-column RecyclerView, binds
 * the click handlers, and then displays the popup. Choosing a different category starts that
 * category's screen, using the transfer variant inside a TransferBaseActivity, and finishes the
 * current activity; choosing the current one only dismisses the popup. showWithArrow also turns an
 * arrow image to 180 degrees on open, and it turns back to 360 on dismiss.
 */
package ui;

import com.zenrivio.anydroid.view.transfer.TransferBaseActivity;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.anydroid.R;
import com.zenrivio.anydroid.adpater.SelectCategoryAdapter;
import com.zenrivio.anydroid.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.anydroid.viewmodel.expore.ExploreVM;
import com.zenrivio.anydroid.viewmodel.expore.LauchExploreDetail;

import java.util.ArrayList;
import java.util.List;

public class ExplorePopup {
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * The category on screen; clicks compare item categories against it, and the adapter receives
     * it when the grid is set up.
     */
    private String category;
    private LauchExploreDetail detailLauncher;
    private RecyclerView recyclerView;
    private View backdrop;
    private SelectCategoryAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The list order is the grid order, and a clicked index maps directly into this list.
     */
    private List<ExploreVM> items;
    /**
     * Only showWithArrow assigns this field.
     */
    private ImageView arrowIcon;

    public ExplorePopup(Activity activity) {
        this.activity = activity;
        initItems();
    }

    private void initItems() {
        detailLauncher = new LauchExploreDetail();
        // The category strings below are the keys compared with the category given to show;
        // contacts uses the key "contact", not "contacts".
        items = new ArrayList<>();

        ExploreVM image = new ExploreVM();
        image.setCategory("image");
        image.setIconId(R.mipmap.explore_photos);
        image.setTitle(activity.getString(R.string.explore_photos));
        items.add(image);

        ExploreVM audio = new ExploreVM();
        audio.setCategory("audio");
        audio.setIconId(R.mipmap.explore_music);
        audio.setTitle(activity.getString(R.string.explore_music));
        items.add(audio);

        ExploreVM video = new ExploreVM();
        video.setCategory("video");
        video.setIconId(R.mipmap.explore_videos);
        video.setTitle(activity.getString(R.string.explore_videos));
        items.add(video);

        ExploreVM documents = new ExploreVM();
        documents.setIconId(R.mipmap.explore_documents);
        documents.setCategory("documents");
        documents.setTitle(activity.getString(R.string.explore_documents));
        items.add(documents);

        ExploreVM apk = new ExploreVM();
        apk.setIconId(R.mipmap.explore_apps);
        apk.setCategory("apk");
        apk.setTitle(activity.getString(R.string.explore_apps));
        items.add(apk);

        ExploreVM zip = new ExploreVM();
        zip.setIconId(R.mipmap.explore_zip);
        zip.setCategory("zip");
        zip.setTitle(activity.getString(R.string.explore_zip));
        items.add(zip);

        ExploreVM files = new ExploreVM();
        files.setIconId(R.mipmap.explore_all_files);
        files.setCategory("files");
        files.setTitle(activity.getString(R.string.explore_files));
        items.add(files);

        ExploreVM contacts = new ExploreVM();
        contacts.setIconId(R.mipmap.explore_contacts);
        contacts.setCategory("contact");
        contacts.setTitle(activity.getString(R.string.explore_contacts));
        items.add(contacts);
    }

    private void createPopup() {
        View view = View.inflate(activity, R.layout.explore_popup, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        backdrop = view.findViewById(R.id.backdrop);

        // The popup is full width, and its height fits the grid.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable let a tap outside the popup or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);

        // The adapter built here needs the recyclerView found above and the category already
        // stored by show.
        setupRecycler();
    }

    private void dismissPopup(View anchorView) {
        popupWindow.dismiss();
    }

    private void resetArrow() {
        // Rotating from 180 to 360 ends at the same position as 0, so the next 0-to-180 open
        // starts from the same orientation.
        animateArrow(180, 360);
    }

    private void bindListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, recyclerView, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int index) {
                // A negative index does not match any item, so the touch is ignored.
                if (index < 0) {
                    return;
                }
                ExploreVM viewModel = items.get(index);
                if (!category.equals(viewModel.getCategory())) {
                    // A transfer picker switches to the picker of the other category.
                    if (activity instanceof TransferBaseActivity) {
                        detailLauncher.lauchTransfer(activity, viewModel);
                    } else {
                        detailLauncher.lauch(activity, viewModel);
                    }
                    if (activity != null) {
                        activity.finish();
                    }
                } else {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // A tap on the backdrop area of the layout closes the popup.
        backdrop.setOnClickListener(this::dismissPopup);
        // The dismiss listener runs on every way of closing the popup, so the arrow is always
        // turned back.
        popupWindow.setOnDismissListener(this::resetArrow);
    }

    private void setupRecycler() {
        // Four columns lay the eight items out as two rows of four.
        layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectCategoryAdapter(activity, items, category);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void animateArrow(float start, float end) {
        // The arrow's rotation property is animated linearly over 300 ms and plays once.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowIcon, "rotation", start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.setRepeatCount(0);
        animator.start();
    }

    public void showAnchored(View anchorView) {
        // A null anchor shows nothing, and any exception while showing is printed rather than
        // thrown to the caller.
        if (anchorView == null)
            return;

        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                // On API 24 the popup is placed manually below the anchor
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                // The y offset is the anchor's top in the window plus its height; for example, an
                // anchor at y=120 with height 48 puts the popup at 168. The x offset is 0 because
                // the popup is full width.
                popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                        Gravity.NO_GRAVITY,
                        0,
                        location[1] + anchorView.getHeight());
            } else {
                popupWindow.showAsDropDown(anchorView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters: category must be set before createPopup, which passes it to the adapter,
     * and bindListeners needs the popup and recycler that createPopup makes. Each call replaces
     * the previous PopupWindow reference.
     */
    public void show(View anchorView, String category) {
        this.category = category;
        createPopup();
        bindListeners();
        showAnchored(anchorView);
    }

    public void showWithArrow(View anchorView, String category, ImageView arrow) {
        this.arrowIcon = arrow;
        this.category = category;
        createPopup();
        bindListeners();
        // The arrow turns from 0 to 180 as the popup opens and turns back when the dismiss
        // listener runs.
        animateArrow(0, 180);
        showAnchored(anchorView);
    }
}
