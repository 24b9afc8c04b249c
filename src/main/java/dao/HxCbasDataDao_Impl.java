/*
 * Implements the DAO against Room. Insert binds the entity into a reusable INSERT statement and
 * returns the new row id. deleteUpTo runs a shared DELETE statement, and queryOldest maps cursor
 * rows back to entities. Each write runs in a transaction that commits only if the statement
 * completes. Pooled statements and cursors are released in finally blocks, so an exception does
 * not keep them held.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import entity.HxCbasDataEntity;

/**
 * Room's DAO implementation for HxCbasDataDao, written by hand like HxCbasRoomDatabase_Impl.
 */
public final class HxCbasDataDao_Impl implements HxCbasDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HxCbasDataEntity> __insertionAdapterOfHxCbasDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUpTo;

  public HxCbasDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHxCbasDataEntity = new EntityInsertionAdapter<HxCbasDataEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `tb_cbas_data` (`id`,`type`,`content`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HxCbasDataEntity value) {
        // A null id binds NULL and lets SQLite assign the next generated id. A set id is inserted
        // as given, and under OR ABORT a duplicate fails with a constraint error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindString(3, value.getContent());
        stmt.bindLong(4, value.getTime());
      }
    };
    this.__preparedStmtOfDeleteUpTo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM tb_cbas_data WHERE id <= ?";
      }
    };
  }

  @Override
  public long insert(final HxCbasDataEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHxCbasDataEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteUpTo(final long maxId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after it ends,
    // which returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpTo.acquire();
    _stmt.bindLong(1, maxId);
    __db.beginTransaction();
    try {
      // Returns the number of rows removed; this is 0 when maxId is below every stored id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUpTo.release(_stmt);
    }
  }

  @Override
  public List<HxCbasDataEntity> queryOldest(final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_cbas_data ORDER BY id LIMIT ?", 1);
    _statement.bindLong(1, limit);
    __db.assertNotSuspendingTransaction();
    // Runs the read outside a transaction with no cancellation signal; column indexes are resolved
    // once, before the loop.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final List<HxCbasDataEntity> _result = new ArrayList<HxCbasDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The entity's id is nullable, so a NULL column maps to null rather than 0.
        final Long _id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _result.add(new HxCbasDataEntity(_id, _cursor.getInt(_cursorIndexOfType),
            _cursor.getString(_cursorIndexOfContent), _cursor.getLong(_cursorIndexOfTime)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
