/*
 * Stores backup records in one SQLite table, backup_info, and maps its rows to BackupRecord
 * objects. Methods open a handle through the helper and close it before returning, so no
 * connection is kept between calls. insertBackup first asks recordExists whether the save path is
 * already stored. markShared rewrites the rows matched by name and sets shared to 1. The three
 * list methods all filter by package and differ only in whether they also require file_type 1 and
 * shared 0. In the lookup, list and write methods, errors are printed and yield false or an empty
 * list.
 */
package com.solnevio.backupmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevio.backupmanager.model.BackupRecord;

import java.util.ArrayList;

public final class BackupDatabase extends SQLiteOpenHelper {
	public BackupDatabase(Context context) {
		super(context, "save.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The table has no primary key or unique constraint. Uniqueness of save_path is kept only
		// by the recordExists check in insertBackup, and id may repeat.
		db.execSQL("CREATE TABLE IF NOT EXISTS backup_info(id int(10) ,pkgname varchar,vername varchar,name varchar,intro varchar,Sharer varchar,type int(1),save_path varchar,file_type int(1),shared int(1) )");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
								int newVersion) {
		// An upgrade only reruns onCreate; because of IF NOT EXISTS, an existing table keeps its
		// columns and rows.
		onCreate(db);
	}

	private boolean recordExists(BackupRecord s) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		// A return inside try still runs the finally block, so the cursor and database are closed
		// on both outcomes.
		try {
			// A record is stored once per save file.
			cursor = db.query("backup_info", new String[] { "pkgname",
							"save_path" }, "save_path=?", new String[] { s.filePath }, null,
                    null, null);
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Returns only rows with file_type 1 and shared 0, which are records that markShared has not
	 * yet touched.
	 */
	public final ArrayList listLocalBackups(String pkg) {
		Cursor cursor = null;
		ArrayList fileNames = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.query("backup_info", null,
					"pkgname=? and file_type=? and shared=?", new String[] {
							pkg, "1", "0" }, null, null, null);
			// moveToFirst on an empty cursor leaves isAfterLast true, so the loop body never runs
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BackupRecord r = new BackupRecord();
				r.id = cursor.getInt(cursor.getColumnIndex("id"));
				r.name = cursor.getString(cursor.getColumnIndex("name"));
				// packageName comes from the argument, which the query matched exactly. intro,
				// Sharer and shared are not read, so those BackupRecord fields are left unset
				// here.
				r.packageName = pkg;
				r.versionName = cursor.getString(cursor.getColumnIndex("vername"));
				r.filePath = cursor.getString(cursor.getColumnIndex("save_path"));
				// type is filled from file_type; insertBackup and markShared write the same value
				// to both the type and file_type columns.
				r.type = cursor.getInt(cursor.getColumnIndex("file_type"));
				fileNames.add(r);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return fileNames;
	}

	/**
	 * Uses the same row mapping as listLocalBackups but with no file_type or shared filter, so
	 * shared records and other file types are included.
	 */
	public final ArrayList listAllByPackage(String pkg) {
		Cursor cursor = null;
		ArrayList fileNames = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.query("backup_info", null,
					"pkgname=?  ",
					new String[] { pkg }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BackupRecord r = new BackupRecord();
				r.id = cursor.getInt(cursor.getColumnIndex("id"));
				r.name = cursor.getString(cursor.getColumnIndex("name"));
				r.packageName = pkg;
				r.versionName = cursor.getString(cursor.getColumnIndex("vername"));
				r.filePath = cursor.getString(cursor.getColumnIndex("save_path"));
				r.type = cursor.getInt(cursor.getColumnIndex("file_type"));
				fileNames.add(r);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return fileNames;
	}

	public final ArrayList listBackupsByPackage(String pkg) {
		Cursor cursor = null;
		ArrayList fileNames = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// Requires file_type 1 but, unlike listLocalBackups, also includes shared records.
			cursor = db.query("backup_info", null,
					"pkgname=? and file_type=?",
					new String[] { pkg, "1" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BackupRecord r = new BackupRecord();
				r.id = cursor.getInt(cursor.getColumnIndex("id"));
				r.name = cursor.getString(cursor.getColumnIndex("name"));
				r.packageName = pkg;
				r.versionName = cursor.getString(cursor.getColumnIndex("vername"));
				r.filePath = cursor.getString(cursor.getColumnIndex("save_path"));
				r.type = cursor.getInt(cursor.getColumnIndex("file_type"));
				fileNames.add(r);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return fileNames;
	}

	public final boolean insertBackup(BackupRecord bi) {
		boolean res = true;
		// Returns false without inserting when a row already has this record's save path. An
		// exception inside recordExists also counts as the record being absent.
		if (recordExists(bi))
			return false;
		try {
			SQLiteDatabase mdb = getWritableDatabase();
			ContentValues insertValues = new ContentValues();
			insertValues.put("id", Integer.valueOf(bi.id));
			insertValues.put("name", bi.name);
			insertValues.put("pkgname", bi.packageName);
			insertValues.put("vername", bi.versionName);
			insertValues.put("intro", bi.intro);
			insertValues.put("Sharer", bi.sharer);
			// New records always start unshared; markShared is what sets this column to 1.
			insertValues.put("shared", Integer.valueOf(0));
			insertValues.put("type", Integer.valueOf(bi.type));
			insertValues.put("save_path", bi.filePath);
			insertValues.put("file_type", Integer.valueOf(bi.type));
			// insert returns -1 on failure instead of throwing. Both branches close the handle,
			// and only the failure branch clears res.
			long rowID = mdb.insert("backup_info", null, insertValues);
			if (rowID != -1L) {
				mdb.close();
			} else {
				mdb.close();
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}

	public final boolean hasBackupId(int id) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			// The int is bound as its decimal string, for example 7 as "7".
			cursor = db.query("backup_info", new String[] { "id" },
					"id=?", new String[] { id + "" }, null, null, null);
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}

	public final boolean deleteBackup(BackupRecord bi) {
		SQLiteDatabase mdb = getWritableDatabase();
		// Deletes by name, not by id or path, so every row with that name is removed; the method
		// returns true if at least one row was deleted. It has no try block, so failures reach the
		// caller.
		int res = mdb.delete("backup_info", "name=?",
				new String[] { bi.name });
		mdb.close();

		return res > 0;
	}

	public final boolean markShared(BackupRecord bi) {
		boolean res = true;
		try {
			SQLiteDatabase mdb = getWritableDatabase();
			ContentValues updateValues = new ContentValues();
			// Every column is rewritten from the record, so any field that is null on bi becomes
			// NULL in the matched rows.
			updateValues.put("id", Integer.valueOf(bi.id));
			updateValues.put("name", bi.name);
			updateValues.put("pkgname", bi.packageName);
			updateValues.put("vername", bi.versionName);
			updateValues.put("intro", bi.intro);
			updateValues.put("Sharer", bi.sharer);
			updateValues.put("shared", Integer.valueOf(1));
			updateValues.put("type", Integer.valueOf(bi.type));
			updateValues.put("save_path", bi.filePath);
			updateValues.put("file_type", Integer.valueOf(bi.type));
			// update returns an affected-row count, so a name with no matching row returns false.
			// Every row with that name is overwritten with this record's values.
			long rowID = mdb.update("backup_info", updateValues, "name=?",
					new String[] { bi.name });
			if (rowID > 0L) {
				mdb.close();
			} else {
				mdb.close();
				res = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
}
