/*
 * Keeps one shared handle on a SQLite file of cities under the app's files directory and maps its
 * rows to Wish objects. getInstance builds the single instance and opens the file, letting
 * CityDatabaseLoader.initialize prepare it first. Reads query the city table for the full sorted
 * list, one id or a set of recommended ids; replaceCities empties the table and refills it through
 * insertCities. When the file could not be opened, database stays null, reads return an empty list
 * or a blank Wish, and writes do nothing.
 */
package com.ixravex.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.model.Wish;

import java.io.IOException;
import java.util.ArrayList;

public class CityDatabase {

	/**
	 * 默认热门城市的编码
	 */
	public static final int[] hotCityCodes = new int[] { 110100, 120100,
			230100, 310100, 320100, 330100, 410100, 420100, 430100, 440100,
			440300, 500100, 510100, 610100 };
	/**
	 * Resolved when the class loads, so MyApplication.getInstance() must already return the
	 * application by then.
	 */
	private static final String databaseDir = MyApplication.getInstance()
			.getFilesDir().getPath()
			+ "/gift/0/database/";
	private static CityDatabase instance = null;
	private SQLiteDatabase database;
	private final String tableName = "city";

	private static String provinceColumn = "province";
	private static String cityColumn = "city";
	private static String pyFirstColumn = "pyFirst";
	private static String pyIndexColumn = "pyIndex";
	private static String idColumn = "id";

	private Context context;

	private CityDatabase(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept for the life of the process and later contexts are
	 * ignored. Since instance is set even when opening fails, a failed open is not retried.
	 */
	public static synchronized CityDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CityDatabase(context);
			instance.openDatabase();
		}
		return instance;
	}

	public ArrayList<Wish> listAllCities(int mode) {
		ArrayList<Wish> result = new ArrayList<Wish>();
		if (this.database == null) {
			return result;
		}

		// Rows are sorted by pyFirst ascending. Reads set cityId=id, pinyinIndex=pyFirst, name=city and
		// sectionTag=pyFirst.
		Cursor c = this.database.query(tableName, new String[] { cityColumn,
				pyFirstColumn, pyIndexColumn, idColumn, pyFirstColumn }, null,
				null, null, null, pyFirstColumn + " asc");
		Wish city;
		// An empty table gives an empty list; the cursor is closed whether or not rows were read.
		if (c != null && c.getCount() != 0) {
			while (c.moveToNext()) {
				city = new Wish();
				city.setCityId(c.getInt(c.getColumnIndex(idColumn)));
				city.setPinyinIndex(c.getString(c.getColumnIndex(pyFirstColumn)));
				city.setName(c.getString(c.getColumnIndex(cityColumn)));
				city.setSectionTag(c.getString(c.getColumnIndex(pyFirstColumn)));				
				result.add(city);
			}
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * An exception from initialize is printed and the open still goes ahead. Any failure leaves
	 * database null. The flags open the file read-write, which the writes below need.
	 */
	public void openDatabase() {
		try {
			CityDatabaseLoader db = new CityDatabaseLoader(this.context);
			try {
				db.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("cityhelper", "dbpath:" + databaseDir);
			this.database = SQLiteDatabase.openDatabase(databaseDir
					+ "cities.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	public void replaceCities(ArrayList<Wish> cities) {
		if (cities == null || cities.size() == 0) {
			return;
		}
		// A null or empty list returns above and leaves the old rows in place. The delete runs
		// outside the insert transaction, so it is committed before any insert starts.
		clearCities();
		insertCities(cities);
	}

	public Wish findCityById(int cityId) {
		Wish result = new Wish();
		if (this.database == null) {
			return result;
		}
		Cursor c = this.database.query(tableName, new String[] { cityColumn,
				pyFirstColumn, pyIndexColumn, idColumn }, " id = '" + cityId
				+ "'", null, null, null, null);
		if (c != null && c.getCount() != 0) {
			// If several rows share the id, the last one read wins; with none, the blank Wish
			// created above is returned. sectionTag is not set here.
			while (c.moveToNext()) {
				result.setCityId(c.getInt(c.getColumnIndex(idColumn)));
				result.setPinyinIndex(c.getString(c.getColumnIndex(pyFirstColumn)));
				result.setName(c.getString(c.getColumnIndex(cityColumn)));
			}
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * Writes set id=cityId, province=province, city=name, pyFirst=pinyinFirst and pyIndex=pinyinIndex. All inserts
	 * share one transaction.
	 */
	public void insertCities(
			ArrayList<Wish> cities) {
		if (cities == null || cities.size() == 0) {
			return;
		}
		if (this.database == null) {
			return;
		}
		this.database.beginTransaction();
		for (Wish city : cities) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(idColumn, city.getCityId());
			initialValues.put(provinceColumn, city.getProvince());
			initialValues.put(cityColumn, city.getName());
			initialValues.put(pyFirstColumn, city.getPinyinFirst());
			initialValues.put(pyIndexColumn, city.getPinyinIndex());
			// insert reports a failed row by returning -1 rather than throwing, so such a row is
			// skipped while the rest still commit.
			this.database.insert(tableName, null, initialValues);
		}
		this.database.setTransactionSuccessful();
		this.database.endTransaction();
	}

	public boolean clearCities() {
		if (this.database == null) {
			// Returns false only when no database is open.
			return false;
		}
		try {
			this.database.delete(tableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * An unknown id yields whatever a blank Wish holds as name.
	 */
	public String getCityName(int cityId) {
		Wish city = findCityById(cityId);
		return city.getName();
	}

	/**
	 * Saved hot city ids take precedence over hotCityCodes. Each recommended entry gets sectionTag
	 * "#" instead of pyFirst, and unknown ids still add blank entries.
	 */
	public ArrayList<Wish> getRecommendedCities() {
		ArrayList<Wish> result = new ArrayList<Wish>();
		ArrayList<Integer> hotCities = AppPreferences
				.getHotCities(this.context);
		Wish city;
		// Saved ids are looked up even with no database open, so each one then adds a blank Wish
		// tagged "#"; only the hotCityCodes path returns an empty list in that case.
		if (hotCities != null && hotCities.size() != 0) {
			for (Integer cityId : hotCities) {
				city = findCityById(cityId);
				if (city != null) {
					city.setSectionTag("#");
					result.add(city);
				}
			}
			return result;
		}
		if (this.database == null) {
			return result;
		}
		for (int cityId : hotCityCodes) {
			city = findCityById(cityId);
			if (city != null) {
				city.setSectionTag("#");
				result.add(city);
			}
		}
		return result;
	}
}
