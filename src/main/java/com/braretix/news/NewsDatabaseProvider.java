/*
 * Exposes one SQLite table of news rows through a content provider, addressed as the whole
 * collection or as one row by numeric id. Each request matches its URI with URI_MATCHER and adds
 * the id condition where needed. It then runs on the helper's database, and writes call
 * notifyChange, which throttles change notifications on CONTENT_URI. Queries register their URL on
 * the returned cursor so observers can reload after writes. NewsConstants names the columns,
 * status values and MIME types, and NewsDatabaseHelper creates or rebuilds the table.
 */
package com.braretix.news;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class NewsDatabaseProvider extends ContentProvider {
	private static final String TAG = "NewsProvider";
	public final static String TABLE_NEWS = "news", QUERY_ALIAS = "main_result";
	public static final String AUTHORITY = "com.braretix.news";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NEWS);
	/**
	 * Match codes: NEWS for the bare news path, NEWS_ID for news followed by a numeric segment.
	 */
	private static final int NEWS = 1, NEWS_ID = 2;
	private SQLiteOpenHelper mOpenHelper;
	private Runnable mNotifyChange = new Runnable() {
		@Override
		public void run() {
			getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}
	};
	private Handler mNotifyHandler = new Handler();
	/**
	 * Time in milliseconds of the previous notifyChange call, used to choose between notifying now
	 * and deferring.
	 */
	long last_notify = 0;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "news", NEWS);
		URI_MATCHER.addURI(AUTHORITY, "news/#", NEWS_ID);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(url)) {
		case NEWS:
			count = db.delete(TABLE_NEWS, where, whereArgs);
			break;
		case NEWS_ID:
			// Path segment 1 is the id, so news/42 gives 42. It becomes _id=42 when where is
			// empty, or _id=42 AND (where) when the caller passes a clause.
			String segment = url.getPathSegments().get(1);
			count = db
					.delete(TABLE_NEWS,
							TextUtils.isEmpty(where) ? NewsConstants._ID + "="
									+ segment : NewsConstants._ID + "="
									+ segment + " AND (" + where + ")",
							whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}

		notifyChange();

		return count;
	}

	@Override
	public String getType(Uri url) {
		String ret;
		int match = URI_MATCHER.match(url);
		switch (match) {
		case NEWS:
			ret = NewsConstants.CONTENT_TYPE;
			break;
		case NEWS_ID:
			ret = NewsConstants.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		return ret;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URI_MATCHER.match(url) != NEWS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		// Copies the caller's values, then requires every column from getRequiredColumns, so a
		// partial row is rejected before the database is touched.
		ContentValues values = (initialValues != null) ? new ContentValues(
				initialValues) : new ContentValues();
		for (String colName : NewsConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(TABLE_NEWS, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes an exception here. On success
		// the returned URI is CONTENT_URI with the new row id appended.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		notifyChange();
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new NewsDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		String groupBy = null;
		int match = URI_MATCHER.match(url);
		switch (match) {
		case NEWS:
			// The table is aliased main_result, so a caller's selection may qualify columns with
			// that alias.
			qBuilder.setTables(TABLE_NEWS + " " + QUERY_ALIAS);

			break;
		case NEWS_ID:
			qBuilder.setTables(TABLE_NEWS + " " + QUERY_ALIAS);
			qBuilder.appendWhere("_id=");
			qBuilder.appendWhere(url.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Only collection queries get the default order of newest date, then category. Single-row
		// queries keep the caller's order.
		if (TextUtils.isEmpty(sortOrder) && match == NEWS) {
			sortOrder = NewsConstants.DEFAULT_SORT_ORDER;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				groupBy, null, sortOrder);
		if (ret == null) {
			infoLog("RosterProvider.query: failed");
		} else {
			// Registering the request URL lets the cursor's observers hear the notifications sent
			// by notifyChange.
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}

		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		int match = URI_MATCHER.match(url);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		long rowId = 0;
		switch (match) {
		case NEWS_ID:
			String segment = url.getPathSegments().get(1);
			rowId = Long.parseLong(segment);
			// As in delete, the id test is ANDed with the caller's clause in parentheses.
			count = db.update(TABLE_NEWS, values, NewsConstants._ID + "="
					+ rowId + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
			break;
		case NEWS:
			count = db.update(TABLE_NEWS, values, where, whereArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}
		notifyChange();
		return count;
	}

	/**
	 * Notify observers that our data has changed. We put a small delay in so
	 * bulk updates aren't slowed down by constant re-rendering
	 */
	private void notifyChange() {
		mNotifyHandler.removeCallbacks(mNotifyChange);
		long ts = System.currentTimeMillis();
		// Notifies at once when more than 500 ms have passed since the previous call; otherwise
		// the run is deferred by 200 ms. Each call first cancels any pending run. Calls at 0, 100
		// and 250 ms notify at 0, then schedule 300, then cancel that and schedule 450, so the
		// burst yields two notifications.
		if (ts > last_notify + 500) {
			mNotifyChange.run();
		} else {
			mNotifyHandler.postDelayed(mNotifyChange, 200);
		}
		last_notify = ts;
	}

	public static final class NewsConstants implements BaseColumns {

		/**
		 * insert checks incoming values against this list. The id column is not in it, since
		 * AUTOINCREMENT assigns it.
		 */
		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(PUBLISHDATE);
			tmpList.add(DATE);
			tmpList.add(SOURCE);
			tmpList.add(SOURCE_URL);
			tmpList.add(SUMMARY);
			tmpList.add(TITLE);
			tmpList.add(URL);
			tmpList.add(CATEGORY);
			tmpList.add(STATUS);
			return tmpList;
		}

		private NewsConstants() {
		}

		public static final String URL = "url";
		public static final String SOURCE = "source";
		public static final String SOURCE_URL = "source_url";
		public static final String SUMMARY = "summary";
		public static final String CATEGORY = "category";
		public static final String TITLE = "title";
		public static final String DATE = "date";
		public static final String PUBLISHDATE = "publish_date";
		public static final String STATUS = "status";// 1.new; 2.old; 3.read
		public static final int NEW = 1;
		public static final int OLD = 2;
		public static final int READ = 3;
		/**
		 * Used as the SQL ORDER BY: date descending, then category ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = DATE + " DESC, "
				+ CATEGORY;
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.braretix.news";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.braretix.news";
	}

	private static class NewsDatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		public NewsDatabaseHelper(Context context) {
			super(context, "news.db", null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			infoLog("creating new roster table");
			// date is stored as INTEGER, so the default order sorts it numerically.
			db.execSQL("CREATE TABLE " + TABLE_NEWS + " ("
					+ NewsConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ NewsConstants.TITLE + " TEXT," + NewsConstants.PUBLISHDATE
					+ " TEXT," 
					+ NewsConstants.DATE
					+ " INTEGER,"
					+ NewsConstants.STATUS + " STATUS,"
					+ NewsConstants.CATEGORY + " TEXT,"
					+ NewsConstants.SOURCE + " TEXT,"
					+ NewsConstants.SOURCE_URL + " TEXT,"
					+ NewsConstants.URL + " TEXT,"
					+ NewsConstants.SUMMARY + " TEXT"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			infoLog("onUpgrade: from " + oldVersion + " to " + newVersion);
			// Any version change drops the table and all its rows before recreating it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
			onCreate(db);
		}
	}

	private static void infoLog(String data) {
	}
}
