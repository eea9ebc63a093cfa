/*
 * Reads every row that a content URI returns for the given projection and serializes the rows as a
 * JSON array of column-name-to-string maps. Columns that getString cannot read are written as
 * Base64 of their blob. A null cursor gives null.
 */
package app.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Base64;

import com.zenrivio.anydroid.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.JsonUtils;

/**
 * 根据内容提供者的Uri读取各行数据映射表，并输出为JSON字符串
 */
public class UriRowQuery {
    public String queryToMaps(String uri, String[] projection) {
        ContentResolver resolver = MainApplication.getAppContext().getContentResolver();
        Cursor cursor = null;
        List<Map<String, String>> result = new ArrayList<>();
        try {
            // No selection or sort order is given, so all rows come back in the provider's order;
            // the CancellationSignal is created here and never cancelled.
            cursor = resolver.query(Uri.parse(uri), projection, null, null, null, new CancellationSignal());
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                do {
                    Map<String, String> map = new HashMap<>();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        try {
                            map.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (Exception e2) {
                            // 非文本列按Base64编码输出
                            byte[] bytes = cursor.getBlob(i);
                            // Base64.DEFAULT wraps lines, so long values contain newline
                            // characters.
                            String utfStr = new String(Base64.encode(bytes, Base64.DEFAULT), "US-ASCII");
                            map.put(cursor.getColumnName(i), utfStr);
                        }
                    }
                    result.add(map);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // After a failure, the rows already collected are still serialized and returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return JsonUtils.toJson(result);
    }
}
