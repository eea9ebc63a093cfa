/*
 * Shows storage usage for the connected device: a title with the device name, a segmented bar, and
 * a legend label for each category of content. initView inflates the layout and queues the start
 * of the bar's waiting animation. setData fills the labels on every call. The first time all five
 * category sizes are known, it also derives the remaining space and hands the bar its final
 * segments. SdcardData holds the byte counts, with -1 meaning a size not yet reported.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenrivio.anydroid.R;

import app.session.AppNetwork;

import app.util2.FileSizeFormatter;

public class SdcardCapacityView extends RelativeLayout {
    private Context context;
    /**
     * Starts with every size at -1, so getSdcardData returns an object that setData treats as
     * incomplete until each category is filled.
     */
    private SdcardData sdcardData = new SdcardData();
    /**
     * Set once the bar has received its final segments; later setData calls update only the text.
     */
    private boolean animFirst;
    private TextView titleTV;

    public SdcardCapacityView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SdcardCapacityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Rounds a capacity up to the next value of 8 GiB times a power of two. For example,
     * 60,000,000,000 bytes passes 8, 16 and 32 GiB and returns 64 GiB (68719476736). Zero or -1
     * returns 8 GiB at once. At 2^63 the double-to-long cast saturates at Long.MAX_VALUE, which
     * every long satisfies, so the loop always ends.
     */
    private long correctTotalSize(long totalSpace) {
        int i = 0;
        while (true) {
            //2^33=8589934592 8GB
            long size = (long) (8589934592L * Math.pow(2, i));
            if (totalSpace <= size) {
                return size;
            }
            i++;
        }
    }

    private void initView() {
        View.inflate(context, R.layout.view_sdcard_capacity, this);
        titleTV = findViewById(R.id.tv_pc_name);
        titleTV.setText(AppNetwork.getInstance().getDeviceName());
        // Posted to the bar's queue so its animation begins on a later pass of the UI thread,
        // after inflation and this constructor have finished.
        findViewById(R.id.pv_sdcard_cap).post(() -> ((LineProgressBar) SdcardCapacityView.this.findViewById(R.id.pv_sdcard_cap)).startAnim());
    }

    public SdcardData getSdcardData() {
        return this.sdcardData;
    }

    public void setData(SdcardData sdcardData) {
        // The passed object becomes the view's own, so the derived other size below is also
        // written into the caller's instance.
        this.sdcardData = sdcardData;
        // The final bar is set only once, and only when the photo, video, audio, document and app
        // sizes are all known.
        if (sdcardData.getVideoCapacity() != -1 && sdcardData.getAudioCapacity() != -1 && sdcardData.getDocumentCapacity() != -1 && sdcardData.getAppCapacity() != -1 && sdcardData.getPhotoCapacity() != -1 && !this.animFirst) {

            // Other is whatever the total leaves after free space and the five categories: a total
            // of 64 GB with 20 free, 10 video, 2 audio, 1 documents, 5 photos and 6 apps gives 20.
            // The bar then gets segments in the order photo, video, audio, documents, apps, other,
            // free.
            this.sdcardData.setOtherCapacity(sdcardData.getTotalSpace() - (sdcardData.getFreeSpace() + sdcardData.getVideoCapacity() + sdcardData.getAudioCapacity() + sdcardData.getDocumentCapacity() + sdcardData.getPhotoCapacity() + sdcardData.getAppCapacity()));

            ((LineProgressBar) findViewById(R.id.pv_sdcard_cap)).stopAnim(sdcardData.getTotalSpace(), new long[]{sdcardData.getPhotoCapacity(), sdcardData.getVideoCapacity(),
                    sdcardData.getAudioCapacity(), sdcardData.getDocumentCapacity(), sdcardData.getAppCapacity(),
                    sdcardData.getOtherCapacity(), sdcardData.getFreeSpace()});
            this.animFirst = true;
        }
        ((TextView) findViewById(R.id.can_tv)).setText(FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getFreeSpace()));
        // The total label shows the rounded-up nominal capacity rather than the reported byte
        // count, while the free label above shows the exact value.
        final long cct = correctTotalSize(sdcardData.totalSpace);
        ((TextView) findViewById(R.id.gb_tv)).setText(FileSizeFormatter.formatFileSizeOneDecimal(cct));

        ((TextView) findViewById(R.id.view_legend_photos_tv)).setText(context.getString(R.string.key_photos) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getPhotoCapacity()));
        ((TextView) findViewById(R.id.view_legend_videos_tv)).setText(context.getString(R.string.key_video) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getVideoCapacity()));
        ((TextView) findViewById(R.id.view_legend_audio_tv)).setText(context.getString(R.string.key_audio) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getAudioCapacity()));
        ((TextView) findViewById(R.id.view_legend_docs_tv)).setText(context.getString(R.string.str_document) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getDocumentCapacity()));
        ((TextView) findViewById(R.id.view_legend_app_tv)).setText(context.getString(R.string.key_app) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getAppCapacity()));
        ((TextView) findViewById(R.id.view_legend_another_tv)).setText(context.getString(R.string.key_another) + "\n" + FileSizeFormatter.formatFileSizeOneDecimal(sdcardData.getOtherCapacity()));
    }

    /**
     * A non-static inner class, so each instance needs an enclosing view; outside code gets one
     * through getSdcardData.
     */
    public class SdcardData {
        private long appCapacity;
        private long audioCapacity;
        private long documentCapacity;
        private long freeSpace;
        private long otherCapacity;
        private long photoCapacity;
        private long totalSpace;
        private long videoCapacity;

        /**
         * Every field starts at -1, the marker setData uses for a size that is not yet known.
         */
        public SdcardData() {
            this.appCapacity = -1L;
            this.audioCapacity = -1L;
            this.documentCapacity = -1L;
            this.videoCapacity = -1L;
            this.photoCapacity = -1L;
            this.otherCapacity = -1L;
            this.freeSpace = -1L;
            this.totalSpace = -1L;
        }

        public long getAppCapacity() {
            return this.appCapacity;
        }

        public long getAudioCapacity() {
            return this.audioCapacity;
        }

        public long getDocumentCapacity() {
            return this.documentCapacity;
        }

        public long getFreeSpace() {
            return this.freeSpace;
        }

        public long getOtherCapacity() {
            return this.otherCapacity;
        }

        public long getPhotoCapacity() {
            return this.photoCapacity;
        }

        public long getTotalSpace() {
            return this.totalSpace;
        }

        public long getVideoCapacity() {
            return this.videoCapacity;
        }

        public void setAppCapacity(long longValue) {
            this.appCapacity = longValue;
        }

        public void setAudioCapacity(long longValue) {
            this.audioCapacity = longValue;
        }

        public void setDocumentCapacity(long longValue) {
            this.documentCapacity = longValue;
        }

        public void setFreeSpace(long longValue) {
            this.freeSpace = longValue;
        }

        public void setOtherCapacity(long longValue) {
            this.otherCapacity = longValue;
        }

        public void setPhotoCapacity(long longValue) {
            this.photoCapacity = longValue;
        }

        public void setTotalSpace(long longValue) {
            this.totalSpace = longValue;
        }

        public void setVideoCapacity(long longValue) {
            this.videoCapacity =
                    longValue;
        }
    }
}
