package ringtone;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.AudioBean;

import java.util.List;

/**
 * Lists the phone's ringtones: the rows of the internal audio store whose is_ringtone is set.
 */
public class RingtoneScanner {

    /**
     * Runs on the calling thread and reads the store each time, so refresh and filter change
     * nothing. Returns an empty list when the store gives no cursor.
     */
    public List<AudioBean> scan(boolean refresh, String filter) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ALBUM
                },
                MediaStore.Audio.Media.IS_RINGTONE + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DATE_ADDED + " desc");
        try {
            return AudioBean.cursorToAudioBean(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
