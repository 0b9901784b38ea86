/*
 * Opens or creates print_io.db at version 1 through SQLiteOpenHelper. onCreate and onUpgrade do
 * nothing, so opening the file, or raising the version, leaves its tables as they are.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own database, opened once by ActivitySideMenu.initDb. The screens keep their data in
 * preferences and query no table, so the database is created empty.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "print_io.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
