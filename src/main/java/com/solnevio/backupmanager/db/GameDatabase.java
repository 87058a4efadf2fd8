/*
 * Keeps one row per package in the game table, holding a backup count, a save count, a type, a
 * remove flag and a time in milliseconds. The batch methods (insertAll, saveAll,
 * saveAsUnclassified, updateExisting) call exists for each entry and then either insert or run one
 * of the private partial updates. The read methods filter rows by type, remove flag and counts,
 * and three of them join each row with live PackageManager data to build AppInfo objects. Every
 * helper opens the helper's database, does its work and closes it before returning, so calls run
 * one after another and never share an open handle.
 */
package com.solnevio.backupmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnevio.backupmanager.model.AppInfo;

import java.util.ArrayList;

/**
 * Each method closes the database it opened, so the public ones are synchronized: a thread's close
 * cannot cut off another thread's query on the same helper.
 */
public final class GameDatabase extends SQLiteOpenHelper {
   /**
    * The database file is backup.db at schema version 1; a null cursor factory makes SQLite use
    * the default cursor.
    */
   public GameDatabase(Context context) {
      super(context, "backup.db", null, 1);
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      // Nothing in the schema makes pkg unique, so it stays one row per package only because
      // insertGame checks exists before inserting.
      database.execSQL("CREATE TABLE IF NOT EXISTS game(_id integer primary key AUTOINCREMENT,pkg varchar,backup_count int(10),save_count int(10),type  int(1) , backup_create_time int(13), isremove int(1) )");
      database.execSQL("CREATE TABLE IF NOT EXISTS if_game(_id integer primary key AUTOINCREMENT,pkg varchar)");
   }

   /**
    * Inserts a row only when exists finds none for the package. backup_count always starts at 0,
    * whatever appInfo.backupCount holds. Any failure is printed and swallowed, so the caller
    * cannot tell whether a row was written.
    */
   private void insertGame(AppInfo appInfo) {
      // exists opens and closes its own connection before getWritableDatabase opens one again
      // below.
      if(!this.exists(appInfo)) {
         try {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pkg", appInfo.packageName);
            values.put("backup_count", Integer.valueOf(0));
            values.put("save_count", Integer.valueOf(appInfo.saveCount));
            values.put("backup_create_time", Long.valueOf(System.currentTimeMillis()));
            values.put("type", Integer.valueOf(appInfo.type));
            values.put("isremove", Integer.valueOf(appInfo.isRemove));
            database.insert("game", null, values);
            database.close();
         }
         catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Overwrites every column of the rows whose pkg matches and stamps the current time. It returns
    * true only when at least one row changed and no exception was thrown.
    */
   public final synchronized boolean updateGame(AppInfo appInfo) {
      int updated = 0;
      boolean success = true;
      try {
         SQLiteDatabase database = this.getWritableDatabase();
         ContentValues values = new ContentValues();
         values.put("pkg", appInfo.packageName);
         values.put("backup_count", Integer.valueOf(appInfo.backupCount));
         values.put("save_count", Integer.valueOf(appInfo.saveCount));
         values.put("backup_create_time", Long.valueOf(System.currentTimeMillis()));
         values.put("type", Integer.valueOf(appInfo.type));
         values.put("isremove", Integer.valueOf(appInfo.isRemove));
         updated = database.update("game", values, "pkg=?", new String[]{appInfo.packageName});
         database.close();
      }
      catch(Exception e) {
         e.printStackTrace();
         success = false;
      }

      // For an unknown package, update returns 0, so this gives false. After an exception, updated
      // is still 0, so it also gives false even though success was set.
      return updated > 0 ? success : false;
   }

   /**
    * Changes only isremove and the time, so the type and both counts of an existing row are kept.
    */
   private boolean updateRemoveFlag(AppInfo appInfo) {
      int updated = 0;
      boolean success = true;
      try {
         SQLiteDatabase database = this.getWritableDatabase();
         ContentValues values = new ContentValues();
         values.put("pkg", appInfo.packageName);
         values.put("backup_create_time", Long.valueOf(System.currentTimeMillis()));
         values.put("isremove", Integer.valueOf(appInfo.isRemove));
         updated = database.update("game", values, "pkg=?", new String[]{appInfo.packageName});
         database.close();
      }
      catch(Exception e) {
         e.printStackTrace();
         success = false;
      }

      return updated > 0 ? success : false;
   }

   /**
    * Writes type, isremove and the time but leaves backup_count and save_count as they are.
    */
   private boolean updateTypeAndRemoveFlag(AppInfo appInfo) {
      int updated = 0;
      boolean success = true;
      try {
         SQLiteDatabase database = this.getWritableDatabase();
         ContentValues values = new ContentValues();
         values.put("pkg", appInfo.packageName);
         values.put("backup_create_time", Long.valueOf(System.currentTimeMillis()));
         values.put("type", Integer.valueOf(appInfo.type));
         values.put("isremove", Integer.valueOf(appInfo.isRemove));
         updated = database.update("game", values, "pkg=?", new String[]{appInfo.packageName});
         database.close();
      }
      catch(Exception e) {
         e.printStackTrace();
         success = false;
      }

      return updated > 0 ? success : false;
   }

   /**
    * Returns true when at least one row has the package name. Any exception also yields false,
    * which leads insertGame to try an insert.
    */
   private boolean exists(AppInfo appInfo) {
      Cursor cursor = null;
      SQLiteDatabase database = null;
      try {
         database = this.getReadableDatabase();
         cursor = database.query("game", null, "pkg=?", new String[]{appInfo.packageName}, null, null, null);
         if(cursor.getCount() <= 0) {
            if(!cursor.isClosed()) {
               cursor.close();
            }

            if(database.isOpen()) {
               database.close();
            }

            return false;
         }

         try {
            cursor.close();
            database.close();
         }
         catch(Exception e) {
         }

         return true;
      }
      catch(Exception e) {
         e.printStackTrace();
         return false;
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }
      }
   }

   /**
    * Drops both tables and recreates them, so every stored count and flag is lost on a version
    * change.
    */
   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      database.execSQL("DROP TABLE IF EXISTS game");
      database.execSQL("DROP TABLE IF EXISTS if_game");
      this.onCreate(database);
   }

   /**
    * Returns package names with type below 3 whether or not the remove flag is set. The bound "3"
    * is a string, but SQLite applies the column's integer affinity to it, so the test is numeric.
    */
   public final synchronized ArrayList getBackupPackageNames() {
      ArrayList list = new ArrayList();
      Cursor cursor = null;
      try {
         SQLiteDatabase database = this.getReadableDatabase();
         cursor = database.query("game", null, "type < ? ", new String[]{"3"}, null, null, null);
         // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
         // skipped and an empty list is returned.
         cursor.moveToFirst();
         while(!cursor.isAfterLast()) {
            list.add(cursor.getString(cursor.getColumnIndex("pkg")));
            cursor.moveToNext();
         }

         cursor.close();
         if(database.isOpen()) {
            database.close();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Lists rows with type below 3 and isremove 0, sorted by type ascending, then save_count
    * descending. Each row is merged with the installed package's version, label and icon. If a
    * failure occurs outside the loop, the rows gathered so far are still returned.
    */
   public final synchronized ArrayList getSavedGameInfos(PackageManager packageManager) {
      ArrayList list = new ArrayList();
      Cursor cursor = null;
      try {
         SQLiteDatabase database = this.getReadableDatabase();
         cursor = database.query("game", null, "type<? and isremove=?", new String[]{"3", "0"}, null, null, "type ASC ,save_count DESC");
         cursor.moveToFirst();
         while(!cursor.isAfterLast()) {
            try {
               AppInfo appInfo = new AppInfo();
               appInfo.packageName = cursor.getString(cursor.getColumnIndex("pkg"));
               // getPackageInfo throws for a package that is not installed, and the inner catch
               // then drops that row from the result.
               PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
               appInfo.versionName = packageInfo.versionName;
               appInfo.versionCode = packageInfo.versionCode;
               appInfo.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
               appInfo.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
               appInfo.backupCount = cursor.getInt(cursor.getColumnIndex("backup_count"));
               appInfo.saveCount = cursor.getInt(cursor.getColumnIndex("save_count"));
               appInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
               list.add(appInfo);
            }
            catch(Exception e) {
               // skip rows whose package info can't be read
            }

            cursor.moveToNext();
         }

         if(!cursor.isClosed()) {
            cursor.close();
         }

         if(database.isOpen()) {
            database.close();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Uses the same filter and row building as getSavedGameInfos but sorts by backup_count
    * descending within each type. For example, types 1, 1 and 2 with counts 2, 5 and 9 come back
    * as 5, 2, 9.
    */
   public final synchronized ArrayList getGameInfos(PackageManager packageManager) {
      ArrayList list = new ArrayList();
      Cursor cursor = null;
      try {
         SQLiteDatabase database = this.getReadableDatabase();
         cursor = database.query("game", null, "type < ? and isremove=?", new String[]{"3", "0"}, null, null, "type ASC ,backup_count DESC");
         cursor.moveToFirst();
         while(!cursor.isAfterLast()) {
            try {
               AppInfo appInfo = new AppInfo();
               appInfo.packageName = cursor.getString(cursor.getColumnIndex("pkg"));
               PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
               appInfo.versionName = packageInfo.versionName;
               appInfo.versionCode = packageInfo.versionCode;
               appInfo.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
               appInfo.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
               appInfo.backupCount = cursor.getInt(cursor.getColumnIndex("backup_count"));
               appInfo.saveCount = cursor.getInt(cursor.getColumnIndex("save_count"));
               appInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
               list.add(appInfo);
            }
            catch(Exception e) {
               // skip rows whose package info can't be read
            }

            cursor.moveToNext();
         }

         if(!cursor.isClosed()) {
            cursor.close();
         }

         if(database.isOpen()) {
            database.close();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Returns package names whose type is exactly 2 and whose remove flag is 0, in the table's
    * natural order.
    */
   public final synchronized ArrayList getUnclassifiedPackageNames() {
      ArrayList list = new ArrayList();
      Cursor cursor = null;
      try {
         SQLiteDatabase database = this.getReadableDatabase();
         cursor = database.query("game", null, "type=? and isremove=?", new String[]{"2", "0"}, null, null, null);
         cursor.moveToFirst();
         while(!cursor.isAfterLast()) {
            list.add(cursor.getString(cursor.getColumnIndex("pkg")));
            cursor.moveToNext();
         }

         if(!cursor.isClosed()) {
            cursor.close();
         }

         if(database.isOpen()) {
            database.close();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Returns only type 1 rows that are not removed and have backup_count above 0, with the highest
    * count first. Rows whose package cannot be read are printed and skipped.
    */
   public final synchronized ArrayList getBackedUpGames(PackageManager packageManager) {
      Cursor cursor = null;
      ArrayList list = new ArrayList();
      SQLiteDatabase database = null;
      try {
         database = this.getReadableDatabase();
         cursor = database.query("game", null, "backup_count>? and type=? and isremove =? ", new String[]{"0", "1", "0"}, null, null, "backup_count DESC");
         cursor.moveToFirst();
         while(!cursor.isAfterLast()) {
            try {
               AppInfo appInfo = new AppInfo();
               appInfo.packageName = cursor.getString(cursor.getColumnIndex("pkg"));
               PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
               appInfo.versionName = packageInfo.versionName;
               appInfo.versionCode = packageInfo.versionCode;
               appInfo.appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
               appInfo.icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
               appInfo.backupCount = cursor.getInt(cursor.getColumnIndex("backup_count"));
               appInfo.saveCount = cursor.getInt(cursor.getColumnIndex("save_count"));
               appInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
               list.add(appInfo);
            }
            catch(Exception e) {
               e.printStackTrace();
            }

            cursor.moveToNext();
         }

         if(!cursor.isClosed()) {
            cursor.close();
         }

         if(database.isOpen()) {
            database.close();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }
      }

      return list;
   }

   /**
    * The increment runs inside one SQL statement, so no read is needed. A package with no row
    * changes nothing, and unlike most methods here, exceptions reach the caller.
    */
   public final synchronized void incrementBackupCount(String packageName) {
      SQLiteDatabase database = this.getWritableDatabase();
      database.execSQL("UPDATE game SET backup_count=backup_count+1 WHERE pkg=?", new Object[]{packageName});
      database.close();
   }

   /**
    * This reads the count and writes count - 1 in two statements; the count stays at zero or above.
    * If no row matches, nothing changes.
    */
   public final synchronized void decrementBackupCount(String packageName) {
      SQLiteDatabase database = this.getWritableDatabase();
      Cursor cursor = database.query("game", new String[]{"pkg", "backup_count"}, "pkg=?", new String[]{packageName}, null, null, null);
      // When no row exists, this falls back to 0; the clamp below then writes 0, and the update
      // matches no row.
      int backupCount = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("backup_count")) : 0;
      cursor.close();
      ContentValues values = new ContentValues();
      // A count of 3 becomes 2, and a count of 0 stays 0 because max(-1, 0) is 0.
      values.put("backup_count", Integer.valueOf(Math.max(backupCount - 1, 0)));
      database.update("game", values, "pkg=?", new String[]{packageName});
      database.close();
   }

   /**
    * Empties the named table and removes its sqlite_sequence entry, so the next AUTOINCREMENT _id
    * starts again from 1. The table name is joined into the SQL text, so it must be a plain table
    * name; the sequence delete binds it as a parameter.
    */
   public final synchronized void clearTable(String tableName) {
      String deleteSql = "DELETE FROM " + tableName + " ;";
      SQLiteDatabase database = this.getWritableDatabase();
      database.execSQL(deleteSql);
      // reset the AUTOINCREMENT counter of the table
      String resetSequenceSql = "DELETE FROM sqlite_sequence WHERE name = ?";
      SQLiteDatabase sequenceDatabase = this.getWritableDatabase();
      sequenceDatabase.execSQL(resetSequenceSql, new Object[]{tableName});
      sequenceDatabase.close();
      database.close();
   }

   /**
    * Updates only packages that already have a row; missing ones are skipped, and updateGame's
    * result is ignored. The nested synchronized call does not block because Java monitors are
    * reentrant.
    */
   public final synchronized void updateExisting(ArrayList apps) {
      for(AppInfo appInfo : (ArrayList<AppInfo>) apps) {
         if(this.exists(appInfo)) {
            this.updateGame(appInfo);
         }
      }
   }

   /**
    * insertGame skips packages that already exist, so running this twice with the same list adds
    * no duplicate rows.
    */
   public final synchronized void insertAll(ArrayList apps) {
      for(AppInfo appInfo : (ArrayList<AppInfo>) apps) {
         this.insertGame(appInfo);
      }
   }

   /**
    * Existing rows keep their type and counts and only get the caller's remove flag and a new
    * time. New rows are inserted with type 2.
    */
   public final synchronized void saveAsUnclassified(ArrayList apps) {
      for(AppInfo appInfo : (ArrayList<AppInfo>) apps) {
         if(this.exists(appInfo)) {
            this.updateRemoveFlag(appInfo);
            continue;
         }

         // new entries are stored with type 2
         appInfo.type = 2;
         // The type change just above also stays on the caller's AppInfo object after this call.
         this.insertGame(appInfo);
      }
   }

   /**
    * Existing rows take the given type and remove flag but keep both counts. New packages are
    * inserted with the caller's type and a backup count of 0.
    */
   public final synchronized void saveAll(ArrayList apps) {
      for(AppInfo appInfo : (ArrayList<AppInfo>) apps) {
         if(this.exists(appInfo)) {
            this.updateTypeAndRemoveFlag(appInfo);
            continue;
         }

         this.insertGame(appInfo);
      }
   }
}
