/*
 * Reads and deletes image thumbnail entries in the external MediaStore thumbnail table through the
 * application context's ContentResolver, turning rows into ThumbnailBean objects. Each method runs
 * its own query or delete and closes any cursor it opened before returning, so no state is kept
 * between calls. deleteAll first removes the thumbnail files named in the DATA column and only
 * then the table rows, through deleteAllThumbnails. findOne and queryAll catch failures, log them
 * and return null, while paging and counting are handed to ProviderUtils.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.ThumbnailBean;

import java.io.File;
import java.util.List;

import log.Logger;

public class ThumbnailRepository implements DataSource2<ThumbnailBean> {

	private static final String TAG = ThumbnailRepository.class.getName();

	/**
	 * Removes every row of the thumbnail table with no selection; an exception is logged and
	 * leaves the count at 0, so the result is false both on failure and when the table was already
	 * empty.
	 */
	private boolean deleteAllThumbnails() {
		int ret = 0;
		try {
			Context context;
			ContentResolver cr;
			Uri uri;
			context = MainApplication.getAppContext();
			cr = context.getContentResolver();
			uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			ret = cr.delete(uri, null, null);
		} catch (Exception ex) {
			Logger.d(TAG, ex.toString());
		}
		return ret > 0;
	}

	@Override
	public boolean deleteAll() {
		// isOK only turns true after the whole file loop finishes; one exception part way through
		// leaves it false, and the table rows are then kept.
		boolean isOK = false;
		Context context;
		ContentResolver resolver;
		Cursor cursor;
		// 删除所有缩略图文件
		context = MainApplication.getAppContext();
		resolver = context.getContentResolver();
		cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.DATA },
				null, null, null);
		// With no cursor from the query the method returns true at once, and deleteAllThumbnails
		// is not called.
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return true;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					// Null or empty paths are skipped, and the result of File.delete is ignored,
					// so leftover files do not change the outcome.
					String imgPath = cursor.getString
							(cursor.getColumnIndex(Thumbnails.DATA));
					if (!TextUtils.isEmpty(imgPath)) {
						File file = new File(imgPath);
						if (file.exists()) {
							file.delete();
						}
					}
				} while (cursor.moveToNext());
			}
			isOK = true;
		} catch (Exception ex) {
			Logger.d(TAG, "erase photo ex:" + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Rows are removed only after the files, so the result here is whatever
		// deleteAllThumbnails reports, which is also false when there were no rows to remove.
		if (isOK) {
			// 删除所有缩略图记录
			return deleteAllThumbnails();
		}
		return isOK;
	}

	/**
	 * The column name in property goes straight into the selection text while value is bound as
	 * the single argument, e.g. property "_id" and value "12" give "_id = ?" with {"12"}; a null
	 * value becomes the text "null". Only the first matching row becomes a bean; no match or any
	 * exception gives null.
	 */
	@Override
	public ThumbnailBean findOne(String property, String value) {
		Cursor cursor = null;
		ContentResolver resolver;
		//应用上下文对象
		Context context;
		ThumbnailBean result = null;
		try {
			//取得ContentResolver对象，用户操作数据
			context = MainApplication.getAppContext();
			resolver = context.getContentResolver();
			//去查询各个列的值
			cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
					new String[]{Thumbnails._ID, Thumbnails.DATA, Thumbnails.IMAGE_ID},
					property + " = ?", new String[]{String.valueOf(value)}, null);
			//取值
			if (null != cursor && cursor.moveToFirst()) {
				result = ThumbnailBean.getThumbnailBean(cursor);
			}
		} catch(Exception ex){
			Logger.e(TAG, "Query by property:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Paging is not done here; the request is handed to ProviderUtils.emptyPage along with this
	 * repository.
	 */
	@Override
	public List queryPage(String folderId, String page_size, String page_index, long size) {
		return ProviderUtils.emptyPage(this, folderId, page_size, page_index,size);
	}

	/**
	 * Deletes the row whose _id equals id; exceptions are swallowed without logging, so failure
	 * and no match both return false.
	 */
	@Override
	public boolean deleteById(final String id) {
		int ret = 0;
		try {
			Context context = MainApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			ret = cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails._ID + "=?", new String[] { id });
		} catch (Exception ex) {
		}
		return ret > 0;
	}

	/**
	 * Lists every thumbnail row with the three columns ThumbnailBean reads; a failing query or
	 * conversion is logged and yields null rather than an empty list.
	 */
	@Override
	public List<ThumbnailBean> queryAll() {
		List<ThumbnailBean> results = null;
		Context context;
		ContentResolver resolver;
		Cursor cursor = null;
		//应用上下文对象
		context = MainApplication.getAppContext();
		//取得ContentResolver对象，用户操作数据
		resolver = context.getContentResolver();
		try {
			//去查询各个列的值
			cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
					new String[]{Thumbnails._ID, Thumbnails.DATA, Thumbnails.IMAGE_ID},
					null, null, null);
			//取值
			results = ThumbnailBean.cursorToThumbnailBeans(cursor);
		} catch (Exception ex) {
			Logger.e(TAG, "Query all thumbnail:" + ex.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Filtering is not supported for thumbnails: every call returns null.
	 */
	@Override
	public List<ThumbnailBean> queryFiltered(String page_index, String page_size, String folderId) {
		return null;
	}

	/**
	 * Counts come from ProviderUtils.emptyCount rather than from the thumbnail table.
	 */
	@Override
	public long[] getCount() {
		return ProviderUtils.emptyCount(this);
	}
}
