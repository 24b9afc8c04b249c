/*
 * Implements the Room database for the tb_cbas_data table: it lazily builds one DAO, empties the
 * table on request, and supplies the open helper whose delegate creates, drops and checks that
 * table. Room's RoomOpenHelper decides when each delegate method runs, so the CREATE statement,
 * the invalidation tracker and the validation info must all name the same table and columns.
 */
package com.zenvivo.hxcbas.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.HxCbasDataDao;
import dao.HxCbasDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HxCbasRoomDatabase_Impl extends HxCbasRoomDatabase {
  // Volatile so that the unsynchronized null check sees a fully built DAO published by another
  // thread; without it the double-checked locking below could hand out a half-initialized object.
  private volatile HxCbasDataDao hxCbasDataDao;

  @Override
  public HxCbasDataDao getHxCbasDataDao() {
    if (hxCbasDataDao != null) {
      return hxCbasDataDao;
    } else {
      // The second check under the lock stops two threads that both saw null from each building a
      // DAO, so every caller gets the same instance.
      synchronized(this) {
        if(hxCbasDataDao == null) {
          hxCbasDataDao = new HxCbasDataDao_Impl(this);
        }
        return hxCbasDataDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread because the delete, checkpoint and vacuum below are blocking disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_cbas_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in the finally block after the transaction ends, so the write-ahead log is flushed
      // into the main file even when the delete failed; VACUUM then shrinks the file, but only
      // outside a transaction, since SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Registers tb_cbas_data as the only observed table, with no shadow tables and no views, so
    // observers hear of changes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_cbas_data");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_cbas_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER NOT NULL, `content` TEXT NOT NULL, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in Room's master table; the open helper compares it with
        // the hash passed when this delegate is constructed to detect a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0a49ee831fcc5b5f8a88265d843239dc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_cbas_data`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened database and starts invalidation tracking on it before the registered
        // callbacks run, so they already see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbCbasData = new HashMap<String, TableInfo.Column>(4);
        // Expected columns: id is a nullable INTEGER at primary-key position 1, the other three
        // are NOT NULL with position 0, matching the CREATE statement above.
        _columnsTbCbasData.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCbasData.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCbasData.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCbasData.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbCbasData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbCbasData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbCbasData = new TableInfo("tb_cbas_data", _columnsTbCbasData, _foreignKeysTbCbasData, _indicesTbCbasData);
        final TableInfo _existingTbCbasData = TableInfo.read(_db, "tb_cbas_data");
        if (! _infoTbCbasData.equals(_existingTbCbasData)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_cbas_data(com.zenvivo.hxcbas.database.entity.HxCbasDataEntity).\n"
                  + " Expected:\n" + _infoTbCbasData + "\n"
                  + " Found:\n" + _existingTbCbasData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0a49ee831fcc5b5f8a88265d843239dc", "af1e1a16f76a337b3125e8619fe3fbfb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

}
