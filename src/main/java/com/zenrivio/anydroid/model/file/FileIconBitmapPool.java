/*
 * Supplies icons for the file kinds that FileClassification produces. getBitmap serves bitmaps
 * decoded once from the large drawables, while getFileIcon and getFileIconBig return drawable
 * resource ids for small and large icons. The singleton decodes every bitmap on the first
 * getInstance call, so MainApplication's context must be available by then. After that the map is
 * only read.
 */
package com.zenrivio.anydroid.model.file;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.R;

import app.session.AppNetwork;

import java.util.HashMap;
import java.util.Map;

import util.DrawableConverter;

public class FileIconBitmapPool {
    /**
     * Uses the same double-checked pattern and the same AppNetwork.class lock as
     * FileClassification; volatile publishes the instance after init has filled the map.
     */
    private static volatile FileIconBitmapPool instance = null;
    private Map<String, Bitmap> iconBitmap;
    private FileIconBitmapPool() {
        init();
    }

    public static FileIconBitmapPool getInstance() {
        if (instance == null) {
            synchronized (AppNetwork.class) {
                if (instance == null) {
                    instance = new FileIconBitmapPool();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes fourteen large drawables up front, so the first getInstance call pays for all of
     * them. Every kind that FileClassification.getFileType can return has an entry, plus "folder".
     */
    private void init() {
        iconBitmap = new HashMap<>();
        // DrawableConverter turns each Drawable into a Bitmap. Nothing in this class releases the
        // bitmaps once they are stored.
        DrawableConverter drawableUtils = new DrawableConverter();
        Resources resources = MainApplication.getAppContext().getResources();
        Drawable apk = resources.getDrawable(R.drawable.ic_apk_bg_btn_l);
        iconBitmap.put("apk", drawableUtils.toBitmap(apk));
        Drawable text = resources.getDrawable(R.drawable.ic_text_bg_btn_l);
        iconBitmap.put("text", drawableUtils.toBitmap(text));
        Drawable pdf = resources.getDrawable(R.drawable.ic_pdf_bg_btn_l);
        iconBitmap.put("pdf", drawableUtils.toBitmap(pdf));
        Drawable word = resources.getDrawable(R.drawable.ic_word_bg_btn_l);
        iconBitmap.put("word", drawableUtils.toBitmap(word));
        Drawable zip = resources.getDrawable(R.drawable.ic_zip_bg_btn_l);
        iconBitmap.put("zip", drawableUtils.toBitmap(zip));
        Drawable image = resources.getDrawable(R.drawable.ic_img_bg_btn_l);
        iconBitmap.put("image", drawableUtils.toBitmap(image));
        Drawable video = resources.getDrawable(R.drawable.ic_video_bg_btn_l);
        iconBitmap.put("video", drawableUtils.toBitmap(video));
        Drawable folder = resources.getDrawable(R.drawable.ic_folder_bg_btn_l);
        iconBitmap.put("folder", drawableUtils.toBitmap(folder));
        Drawable other = resources.getDrawable(R.drawable.ic_file_bg_btn_l);
        iconBitmap.put("other", drawableUtils.toBitmap(other));
        Drawable audio = resources.getDrawable(R.drawable.ic_audio_bg_btn_l);
        iconBitmap.put("audio", drawableUtils.toBitmap(audio));
        Drawable excel = resources.getDrawable(R.drawable.ic_excel_bg_btn_l);
        iconBitmap.put("excel", drawableUtils.toBitmap(excel));
        Drawable ppt = resources.getDrawable(R.drawable.ic_ppt_bg_btn_l);
        iconBitmap.put("ppt", drawableUtils.toBitmap(ppt));
        Drawable book = resources.getDrawable(R.drawable.ic_book_bg_btn_l);
        iconBitmap.put("book", drawableUtils.toBitmap(book));
        // "doc" reuses the Word drawable, so the doc and word kinds show the same image, but each
        // is decoded into its own bitmap.
        Drawable doc= resources.getDrawable(R.drawable.ic_word_bg_btn_l);
        iconBitmap.put("doc", drawableUtils.toBitmap(doc));

    }

    public Bitmap getBitmap(String key){
        // Keys outside the fourteen stored kinds give null, so callers must supply their own
        // fallback.
        if(iconBitmap.containsKey(key)){
            return iconBitmap.get(key);
        }
        return null;
    }



    public int getFileIcon(String key){
        int iconId;
        // For small icons, kinds that are not listed, such as "doc", "folder" and "other", get the
        // generic file icon. "word" returns the large variant here. A null key throws
        // NullPointerException from the switch.
        switch (key) {
            case "apk":
                iconId = R.drawable.ic_apk_bg_btn;
                break;
            case "excel":
                iconId = R.drawable.ic_excel_bg_btn;
                break;
            case "word":
                iconId = R.drawable.ic_word_bg_btn_l;
                break;
            case "ppt":
                iconId = R.drawable.ic_ppt_bg_btn;
                break;
            case "image":
                iconId = R.drawable.ic_img_bg_btn;
                break;
            case "audio":
                iconId = R.drawable.ic_audio_bg_btn;
                break;
            case "video":
                iconId = R.drawable.ic_video_bg_btn;
                break;
            case "pdf":
                iconId = R.drawable.ic_pdf_bg_btn;
                break;
            case "text":
                iconId = R.drawable.ic_text_bg_btn;
                break;
            case "zip":
                iconId = R.drawable.ic_zip_bg_btn;
                break;
            case "book":
                iconId = R.drawable.ic_book_bg_btn;
                break;
            default:
                iconId = R.drawable.ic_file_bg_btn;
        }
        return iconId;
    }
    public int getFileIconBig(String key){
        int iconId;
        // These are the large counterparts of getFileIcon. Here too "doc" and "folder" fall to the
        // generic large file icon, whereas getBitmap has its own entries for both.
        switch (key) {
            case "apk":
                iconId = R.drawable.ic_apk_bg_btn_l;
                break;
            case "excel":
                iconId = R.drawable.ic_excel_bg_btn_l;
                break;
            case "word":
                iconId = R.drawable.ic_word_bg_btn_l;
                break;
            case "ppt":
                iconId = R.drawable.ic_ppt_bg_btn_l;
                break;
            case "image":
                iconId = R.drawable.ic_img_bg_btn_l;
                break;
            case "audio":
                iconId = R.drawable.ic_audio_bg_btn_l;
                break;
            case "video":
                iconId = R.drawable.ic_video_bg_btn_l;
                break;
            case "pdf":
                iconId = R.drawable.ic_pdf_bg_btn_l;
                break;
            case "text":
                iconId = R.drawable.ic_text_bg_btn_l;
                break;
            case "zip":
                iconId = R.drawable.ic_zip_bg_btn_l;
                break;
            case "book":
                iconId = R.drawable.ic_book_bg_btn_l;
                break;
            default:
                iconId = R.drawable.ic_file_bg_btn_l;
        }
        return iconId;
    }
}
