// Stand-in for the Diooto library's Diooto: a builder that opens the full-screen image viewer
// (ImageActivity) on a list of pictures at a start position, growing out of the tapped thumbnail
// when that thumbnail's view is known.
package net.moyokoo.diooto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

public class Diooto {

    /** Called with each page's view and its thumbnail address before the full picture is loaded. */
    public interface OnLoadPhotoBeforeShowBigImageListener {
        void loadView(ImageView imageView, String thumbUrl);
    }

    private final Context context;
    private final DiootoConfig config = new DiootoConfig();
    /** Thumbnail views indexed like urls; null where a view is not on screen. */
    private View[] originViews;
    private TextIndexIndicator indicator;
    private DefaultCircleProgress progress;
    private OnLoadPhotoBeforeShowBigImageListener beforeListener;

    public Diooto(Context context) {
        this.context = context;
    }

    public Diooto urls(String[] urls) {
        config.urls = urls;
        return this;
    }

    public Diooto names(List<String> names) {
        config.names = names.toArray(new String[0]);
        return this;
    }

    public Diooto thumbs(String[] thumbs) {
        config.thumbs = thumbs;
        return this;
    }

    public Diooto sizes(Long[] sizes) {
        config.sizes = sizes;
        return this;
    }

    /** Cloud credentials: the urls are then cloud file ids, and the viewer shows the thumbs. */
    public Diooto auth(Object auth) {
        config.cloudFiles = auth != null;
        return this;
    }

    public Diooto type(int type) {
        config.type = type;
        return this;
    }

    public Diooto immersive(boolean immersive) {
        config.immersive = immersive;
        return this;
    }

    public Diooto position(int position) {
        config.position = position;
        return this;
    }

    public Diooto views(View[] views) {
        originViews = views;
        return this;
    }

    /** The views with the given id in the visible rows of a list that shows items. */
    public Diooto views(RecyclerView recyclerView, int viewId, List<?> items) {
        originViews = rowViews(recyclerView, viewId, items);
        return this;
    }

    public Diooto photoViews(RecyclerView recyclerView, int viewId, List<?> items) {
        originViews = rowViews(recyclerView, viewId, items);
        return this;
    }

    public Diooto photoViews(AdapterView<?> listView, int viewId, List<?> items) {
        originViews = rowViews(listView, viewId, items);
        return this;
    }

    public Diooto photoViews(View view) {
        originViews = new View[]{view};
        return this;
    }

    public Diooto setIndicator(TextIndexIndicator indicator) {
        this.indicator = indicator;
        return this;
    }

    public Diooto setProgress(DefaultCircleProgress progress) {
        this.progress = progress;
        return this;
    }

    public Diooto loadPhotoBeforeShowBigImage(OnLoadPhotoBeforeShowBigImageListener listener) {
        this.beforeListener = listener;
        return this;
    }

    public void start() {
        ImageActivity.indicator = indicator;
        ImageActivity.progress = progress;
        ImageActivity.beforeListener = beforeListener;
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(ImageActivity.EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        View origin = originViews != null && config.position >= 0 && config.position < originViews.length
                ? originViews[config.position] : null;
        if (origin != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                    origin, 0, 0, origin.getWidth(), origin.getHeight());
            ContextCompat.startActivity(context, intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Indexes the visible rows' views by their place in items. Rows line up with the pictures only
     * when every item is a picture; otherwise no view is known.
     */
    private View[] rowViews(ViewGroup list, int viewId, List<?> items) {
        if (items == null || config.urls == null || items.size() != config.urls.length) return null;
        View[] views = new View[items.size()];
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int pos = list instanceof RecyclerView
                    ? ((RecyclerView) list).getChildAdapterPosition(row)
                    : ((AdapterView<?>) list).getPositionForView(row);
            if (pos >= 0 && pos < views.length) {
                views[pos] = row.findViewById(viewId);
            }
        }
        return views;
    }
}
