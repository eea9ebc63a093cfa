/*
 * Queries, counts and deletes videos in the external MediaStore video table through the
 * application context's ContentResolver, building VideoBean objects from cursor rows.
 * queryFiltered pages by date added, newest first, using Bundle query arguments on Android O and
 * later and a LIMIT/OFFSET suffix on the sort order before that. deleteAll removes the files named
 * in the DATA column first and then every video row through deleteAllVideos. Each method closes
 * the cursor it opened; queryAll, queryFiltered and findOne log errors and return null, while
 * deleteById, getCount and the row deletion let exceptions reach the caller.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.zenrivio.anydroid.MainApplication;
import com.zenrivio.anydroid.bean.VideoBean;

import java.io.File;
import java.util.List;

import app.util2.StringUtil;
import log.Logger;

public class VideoStore implements DataSource2<VideoBean>, FileAcceptor {

	private static final String TAG = VideoBean.class.getName();

	/**
	 * The id text is used as the whole WHERE clause of a delete on the video table, with no bound
	 * arguments, so it has to be a complete SQL condition; true when at least one row was removed,
	 * false on none or on any swallowed exception.
	 */
	@Override
	public boolean accepts(String id) {
		int result = 0;
		try {
			Context context = MainApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			result = cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					id, null);
		} catch (Exception ex) {
		}
		return result > 0;
	}

	/**
	 * Paging goes through ProviderUtils.emptyPage rather than queryFiltered.
	 */
	@Override
	public List queryPage(String folderId, String page_size, String page_index, long size) {
		return ProviderUtils.emptyPage(this, folderId, page_size, page_index,size);
	}

	/**
	 * There is no try block here, so a ContentResolver failure propagates to the caller; true only
	 * when a row with that _id was removed.
	 */
	@Override
	public boolean deleteById(final String id) {
		Context context = MainApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		return cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media._ID + "=?", new String[] { id }) > 0;
	}

	/**
	 * Reads only the six columns cursorToSimpleVideoBean uses, with no filter or order; exceptions
	 * are logged and give null.
	 */
	@Override
	public List<VideoBean> queryAll() {
		Context c = MainApplication.getAppContext();
		ContentResolver cr = c.getContentResolver();
		Cursor vc = null;
		List<VideoBean> result=null;
		try {
			vc = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{BaseColumns._ID,
							Video.Media.DISPLAY_NAME,
							Video.Media.DATA,
							Video.Media.BUCKET_DISPLAY_NAME,
							Video.Media.BUCKET_ID,
							Video.Media.ARTIST}
					, null, null, null);
			result = VideoBean.cursorToSimpleVideoBean(vc);
		} catch (Exception ex) {
			Logger.e(TAG, "qurey all videos:" + ex.getMessage());
		} finally {
			if (null != vc) {
				vc.close();
			}
		}
		return result;
	}

	@Override
	public List<VideoBean> queryFiltered(String page_index, String page_size, String folderId) {
		Context c = MainApplication.getAppContext();
		ContentResolver cr = c.getContentResolver();
		Cursor vc = null;
		List<VideoBean> result = null;
		String strOrder = "";
		String selection = null;
		String[] selectionArgs = null;
		try {
			// Both values pass through toNumber, so text that is not a whole number throws before
			// any query and the method returns null; the index is used as a row offset as it
			// stands, e.g. size "20" and index "40" skip 40 rows.
			String limit = toNumber(page_size);
			String offset = toNumber(page_index);
			// On the older query path the paging rides on the sort order, giving "date_added desc
			// limit 20 offset 40" for the example above.
			strOrder = MediaStore.Video.Media.DATE_ADDED + StringUtil.format(" desc limit %s offset %s", limit, offset);
			// A null or empty folderId leaves selection and its arguments null, so videos from all
			// buckets are returned.
			if (!TextUtils.isEmpty(folderId)) {
				selection = MediaStore.Video.Media.BUCKET_ID + "=?";
				selectionArgs = new String[]{folderId};
			}
			// From Android O the same limit and offset are sent as the separate
			// QUERY_ARG_SQL_LIMIT value "20 offset 40", beside the selection and sort keys.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Bundle queryArgs = new Bundle();
				queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
				queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
				// Sort the query results in descending order of date added
				queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, Video.Media.DATE_ADDED + " DESC");
				queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtil.format("%s offset %s", limit, offset));
				vc = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
						new String[]{BaseColumns._ID,
								Video.Media.DISPLAY_NAME,
								Video.Media.DATA,
								Video.Media.SIZE,
								Video.Media.DATE_ADDED,
								Video.Media.DATE_MODIFIED,
								Video.Media.DURATION,
								Video.Media.BUCKET_DISPLAY_NAME,
								Video.Media.BUCKET_ID,
								Video.Media.ARTIST,
								Video.Media.TITLE,
								Video.Media.ALBUM,
								Video.Media.WIDTH,
								Video.Media.HEIGHT
						}, queryArgs, null);
			} else {
				// Before Android O the four-argument query is used, with strOrder carrying both
				// the sort and the paging.
				vc = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
						new String[]{BaseColumns._ID,
								Video.Media.DISPLAY_NAME,
								Video.Media.DATA,
								Video.Media.SIZE,
								Video.Media.DATE_ADDED,
								Video.Media.DATE_MODIFIED,
								Video.Media.DURATION,
								Video.Media.BUCKET_DISPLAY_NAME,
								Video.Media.BUCKET_ID,
								Video.Media.ARTIST,
								Video.Media.TITLE,
								Video.Media.ALBUM,
								Video.Media.WIDTH,
								Video.Media.HEIGHT
						}, selection, selectionArgs, strOrder);
			}
			result=VideoBean.cursorToVideoBean(vc);
		} catch (Exception e) {
			Logger.e(TAG, "qurey video:" + e.getMessage());
		} finally {
			if (null != vc) {
				vc.close();
			}
		}
		return result;
	}

	/**
	 * Trims, parses and re-renders the number, e.g. " 007 " becomes "7"; null input throws
	 * NullPointerException and non-digits throw NumberFormatException.
	 */
	private static String toNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	@Override
	public long[] getCount() {
		ContentResolver cr = MainApplication.getAppContext().getContentResolver();
		Cursor cursor = null;
		// Java zero-fills the array, so if the cursor has no first row both entries stay 0.
		long[] results = new long[2];
		try {
			// Asks the provider for aggregate columns in a single row: index 0 holds the number of
			// videos and index 1 the sum of their sizes. There is no catch, so query errors reach
			// the caller.
			cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{"count(_id)", "sum(_size)"},
					null, null, null);
			if (cursor == null) {
				results = new long[]{0, 0};
				return results;
			}
			if (cursor.moveToFirst()) {
				// 所有文件总数
				results[0] = cursor.getLong(0);
				// 所有文件总容量
				results[1] = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Removes every video row with no selection; true only when at least one row went, and
	 * exceptions are not caught here.
	 */
	private boolean deleteAllVideos() {
		int ret = 0;
		Context context = MainApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		ret = cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
		return ret > 0;
	}

	@Override
	public boolean deleteAll() {
		Context context = MainApplication.getAppContext();
		ContentResolver resolver;
		resolver = context.getContentResolver();
		// Only the DATA column is needed to locate each video file on disk.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Video.VideoColumns.DATA},
				null, null, null);
		// With no cursor the method returns true without deleting any rows.
		if (cursor == null) {
			return true;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					// Each row has its own try, so one bad path is logged and the loop moves on to
					// the next row.
					try {
						String imgPath = cursor
								.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
						if (!TextUtils.isEmpty(imgPath)) {
							File file = new File(imgPath);
							if (file.exists()) {
								file.delete();
							}
						}
					} catch (Exception ex) {
						Logger.d(TAG, "delete item video ex:" + ex.getMessage());
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.d(TAG, "delete all video ex:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Rows are always deleted after the file pass, even if it stopped on an error, so the
		// result reflects only whether deleteAllVideos removed any rows.
		return deleteAllVideos();
	}

	/**
	 * The property text is placed into the selection and value bound, e.g. "_data = ?" with a file
	 * path; only the first row becomes a VideoBean, and no match or an exception gives null. The
	 * projection leaves out DATE_MODIFIED, WIDTH and HEIGHT.
	 */
	@Override
	public VideoBean findOne(String property, String value) {
		Cursor cursor = null;
		ContentResolver resolver;
		//应用上下文对象
		Context context;
		VideoBean result=null;
		try {
			//取得ContentResolver对象，用户操作数据
			context = MainApplication.getAppContext();
			resolver = context.getContentResolver();
			//去查询各个列的值
			cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{BaseColumns._ID,
							Video.Media.DISPLAY_NAME,
							Video.Media.DATA,
							Video.Media.SIZE,
							Video.Media.DATE_ADDED,
							Video.Media.DURATION,
							Video.Media.BUCKET_DISPLAY_NAME,
							Video.Media.BUCKET_ID,
							Video.Media.ARTIST,
							Video.Media.TITLE,
							Video.Media.ALBUM},
					property + " = ?", new String[]{String.valueOf(value)}, null);
			//取值
			if (null != cursor && cursor.moveToFirst()) {
				result= VideoBean.getVideoBean(cursor);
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
}
