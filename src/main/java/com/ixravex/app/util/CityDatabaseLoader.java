/*
 * Makes sure a readable SQLite city database exists under the app's files directory, unpacking it
 * from a zipped raw resource when needed. prepareDatabase (or initialize) first sets the
 * directory, file name and resource id that the other methods read, so it must run before them. It
 * then copies the database if needed and removes a file with an older name from the same
 * directory.
 */
package com.ixravex.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class CityDatabaseLoader {
	private static int rawResourceId;
	private String databaseDir;
	private String databaseName;
	private Context context;

	public CityDatabaseLoader(Context context) {
		this.context = context;
	}

	public void initialize() {
		prepareDatabase();
	}

	public void prepareDatabase() {
		// The path comes from MyApplication's files directory, not from the context passed to the
		// constructor.
		this.databaseDir = MyApplication.getInstance().getFilesDir().getPath()
				+ "/gift/0/database/";
		this.databaseName = "cities.db";
		rawResourceId = R.raw.citys;
		copyDatabaseIfMissing();
		deleteOldDatabase();
	}

	public void deleteOldDatabase() {
		try {
			File oldFile = new File(this.databaseDir + "citys.db");

			if (oldFile.exists()) {
				oldFile.delete();
			}
		} catch (Exception e) {
		}
	}

	public void copyDatabaseIfMissing() {
		// Only a file that cannot be opened triggers a copy; any such existing file is deleted
		// first so the unpacked one replaces it. An IOException is rethrown as an Error, which
		// catch blocks for Exception do not catch.
		if (!isDatabaseValid()) {
			try {
				File dbDir = new File(this.databaseDir);

				if (!dbDir.exists()) {
					dbDir.mkdirs();
				}

				File dbFile = new File(this.databaseDir, this.databaseName);
				if (dbFile.exists())
					dbFile.delete();
				copyDatabaseFromResources();
			} catch (IOException localIOException) {
				throw new Error("数据库创建失败");
			}
		}
	}

	/**
	 * Counts the file as valid when SQLite can open it read-only; its tables are not checked. A
	 * missing file therefore gives false.
	 */
	public boolean isDatabaseValid() {
		SQLiteDatabase dbVersion = null;

		try {
			dbVersion = SQLiteDatabase.openDatabase(this.databaseDir + this.databaseName, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS
							| SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			System.out.println(e.getMessage());
		}

		boolean isValid = dbVersion != null;

		if (isValid) {
			dbVersion.close();
		}

		return isValid;
	}

	/**
	 * Every zip entry is written to the same target path, and each new FileOutputStream truncates
	 * it, so with several entries only the last one remains. A failed entry deletes the file and
	 * the loop goes on to the next entry.
	 */
	public void copyDatabaseFromResources() throws IOException {
		InputStream inputStream = this.context.getResources().openRawResource(rawResourceId);
		ZipInputStream zipInputStream = new ZipInputStream(
				new BufferedInputStream(
						inputStream));
		byte[] buffer = new byte[1024];

		try {
		while (zipInputStream.getNextEntry() != null) {
			FileOutputStream output = null;

			try {
				output = new FileOutputStream(this.databaseDir + this.databaseName);

				while (true) {
					int count = zipInputStream.read(buffer, 0, buffer.length);

					if (count == -1)
						break;
					output.write(buffer, 0, count);
				}
			} catch (Exception e) {
				e.printStackTrace();
				new File(this.databaseDir + this.databaseName).delete();
			} finally {
				if (output != null)
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException(e.getCause());
					}
			}
		}
		} finally {
			zipInputStream.close();
		}
	}
}
