/*
 * Copies a SQLite city database bundled as a raw resource into the app's databases directory and
 * answers queries on its table_city. Each public query calls prepareDatabase, opens the file at
 * dbPath, runs one statement and closes the cursor and the database in finally. Rows are mapped
 * onto PageQuery fields: currentPage holds parent_region_id, pageSize holds region_id, searchText
 * holds region_name, label holds region_first_spell, category holds region_spell, totalCount holds
 * bd_citycode and sortField holds location. When a query fails, the exception is printed and
 * logged and the method returns its starting value: an empty list, null or an empty string.
 */
package com.galmetra.bus.consumer.citydata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.format.DateFormat;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.model.PageQuery;
import com.galmetra.bus.consumer.util.DateUtils;
import com.galmetra.bus.consumer.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDbHelper {
	private final String DB_NAME = "chinacity.db";
	private static final String TAG = "ChinaCityDBHelper";

	// 数据库是否已复制
	private Boolean dbCopied = false;
	// 数据库路径
	private String dbPath = "";
	// 数据库目录
	private String dbDir = "";

	/**
	 * 准备数据库
	 * 
	 * @param context
	 */
	public void prepareDatabase(Context context) {

		if (dbCopied)
			return;

		// Computed on the first call only. Later calls reuse dbDir and dbPath.
		if (DateUtils.isBlankString(dbPath, true)) {
			// The app's own databases directory, "/data/data/<package>/databases/" for the first
			// user (a hard-coded path there fails for other users and on hosts like Robolectric).
			dbDir = context.getDatabasePath(DB_NAME).getParent() + "/";
			dbPath = dbDir + DB_NAME;
		}

		try {

			File dirFile = new File(dbDir);
			// The result of mkdir is ignored. If the directory is still missing, opening the
			// output stream throws, and the outer catch prints the error.
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				dirFile.mkdir();
			}

			File file = new File(dbPath);

			// An existing file is never overwritten, so a copy already on disk is kept as it is.
			if (!file.exists()) {
				// Both streams are closed however the copy ends; a partial copy is deleted, so the
				// next call copies again.
				try (InputStream is = context.getResources().openRawResource(R.raw.chinacity);
						FileOutputStream fos = new FileOutputStream(dbPath)) {
					// 缓冲区
					byte[] buffer = new byte[7 * 1024];
					int count = 0;
					// read returns -1 at end of stream, and a count of 0 also ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} catch (IOException e) {
					file.delete();
					// Rethrown after the cleanup, so the outer catch prints it and dbCopied stays
					// false.
					throw e;
				}

				dbCopied = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getAllCities(Context context) {
		prepareDatabase(context);
		// openOrCreateDatabase makes an empty database if no file exists. The query on table_city
		// then throws, and the method returns the empty list.
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		List<PageQuery> result = new ArrayList<PageQuery>();
		try {

			cursor = database.rawQuery(
			        "select * from table_city where region_type= '4FB'", null);
			result = readCities(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "get All City failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}

		return result;
	}

	/**
	 * 获取热门城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getPopularCities(Context context) {
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		List<PageQuery> result = new ArrayList<PageQuery>();
		try {

			// Takes the nine rows with the highest popular_index from the whole table, with no
			// region_type filter.
			cursor = database
			        .rawQuery(
			                "select * from table_city ORDER BY popular_index DESC LIMIT 9 ",
			                null);
			result = readCities(cursor);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "get All Province failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return result;
	}

	/**
	 * 获取最近城市
	 * 
	 * @param context
	 * @return
	 */
	public List<PageQuery> getRecentCities(Context context) {
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		List<PageQuery> result = new ArrayList<PageQuery>();
		try {

			// Rows that updateRecentTime never touched have a null recent_time and are left out.
			// At most three rows come back, newest text value first.
			cursor = database
			        .rawQuery(
			                "select * from table_city where recent_time is not null ORDER BY recent_time DESC LIMIT 3 ",
			                null);
			result = readCities(cursor);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "get Recent City failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return result;
	}
	
	
	/**
	 * 更新城市最近请求时间
	 * 
	 * @param context
	 */
	public void updateRecentTime(Context context ,int regionId) {
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		try {

			// regionId is an int, so the concatenated SQL can hold only digits and a sign. If no
			// row has that region_id, nothing is updated and no error is raised.
			database.execSQL("update table_city set recent_time = '"
					+ DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString() 
			        + "' where region_id='" + regionId + "' ");
			database.close();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "update Recent Timee failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}

	/**
	 * 根据城市code获取城市信息
	 * 
	 * @param context
	 * @param cityCode
	 * @return
	 */
	public PageQuery getCityByCode(Context context, int cityCode) {
		// Stays null when no row matches or the query fails.
		PageQuery result = null;
				
		Cursor cursor = null;
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		try {

			cursor = database.rawQuery(
			        "select * from table_city where region_id= '" + cityCode
			                + "' ", null);

			// When several rows share the id, only the first one is read.
			if (cursor.getCount() > 0) {
				Logger.error(TAG, "City getCount()=" + cursor.getCount());
				cursor.moveToFirst();
				result = new PageQuery();
				// Uses the same column-to-field mapping as readCities.
				result.setCurrentPage(cursor.getInt(cursor.getColumnIndex("parent_region_id")));
				result.setPageSize(cursor.getInt(cursor.getColumnIndex("region_id")));
				result.setSearchText(cursor.getString(cursor.getColumnIndex("region_name")));
				result.setLabel(cursor.getString(cursor.getColumnIndex("region_first_spell")));
				result.setCategory(cursor.getString(cursor.getColumnIndex("region_spell")));
				result.setTotalCount(cursor.getInt(cursor.getColumnIndex("bd_citycode")));
				result.setSortField(cursor.getString(cursor.getColumnIndex("location")));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "get CityItem By CityCode failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}

		return result;
	}

	private List<PageQuery> readCities(Cursor cur) {
		List<PageQuery> result = new ArrayList<PageQuery>();
		// A null cursor gives null rather than an empty list. A cursor with no rows gives an empty
		// list.
		if (cur == null)
			return null;
		if (cur.getCount() > 0) {
			Logger.error(TAG, "City getCount()=" + cur.getCount());
			// The cursor is moved to the first row before the do-while, which is safe because the
			// count is known to be above zero.
			cur.moveToFirst();

			do {
				PageQuery t = new PageQuery();

				t.setCurrentPage(cur.getInt(cur.getColumnIndex("parent_region_id")));
				t.setPageSize(cur.getInt(cur.getColumnIndex("region_id")));
				t.setSearchText(cur.getString(cur.getColumnIndex("region_name")));
				t.setLabel(cur.getString(cur.getColumnIndex("region_first_spell")));
				t.setCategory(cur.getString(cur.getColumnIndex("region_spell")));
				t.setTotalCount(cur.getInt(cur.getColumnIndex("bd_citycode")));
				t.setSortField(cur.getString(cur.getColumnIndex("location")));
				result.add(t);
			} while (cur.moveToNext());
		}

		return result;
	}

	/**
	 * 根据省的code找到省的名字
	 * 
	 * @param context
	 * @param provinceCode
	 * @return
	 */
	public String getProvinceName(Context context, int provinceCode) {
		String result = "";
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
			        "select * from table_city where region_id= '" + provinceCode
			                + "' ", null);

			// Returning here still runs finally, which closes the database.
			if (cursor == null)
				return null;

			if (cursor.getCount() > 0) {
				Logger.error(TAG, "City getCount()=" + cursor.getCount());
				cursor.moveToFirst();

				// If nothing matches, the initial empty string is returned.
				result = cursor.getString(cursor.getColumnIndex("region_name"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "get Province Name By ProvinceCode failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}

		return result;
	}
	
	/**
	 * 增加城市位置
	 * 
	 * @param context
	 */
	public void addLocationColumn(Context context) {
		prepareDatabase(context);
		SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath,
		        null);

		Cursor cursor = null;
		try {

			// Adds the location column that the mappers read. On a table that already has the
			// column, SQLite raises a duplicate-column error, which is caught and logged.
			database.execSQL("alter table table_city add location text ");
			database.close();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "update Recent Timee failure...");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
	}

}
