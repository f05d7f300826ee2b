/*
 * Stores and reads InboxEntity rows of the InboxMessage table, and each DAO call runs as a
 * suspending Room operation through CoroutinesRoom.execute. Whole-entity writes go through the
 * insertion and deletion adapters inside an explicit transaction. The status updates and filtered
 * deletes go through four shared statements, which execute binds argument by argument. Reads
 * acquire a RoomSQLiteQuery, bind it on the caller's thread, and hand it to read or to a count
 * cursor, which release it when done. Every query, update and delete filters on cuid and
 * account_id together.
 */
package com.telverix.hydra.android.sdk.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telverix.hydra.android.sdk.database.db.EncryptedData;
import com.telverix.hydra.android.sdk.database.db.EncryptionConverter;
import com.telverix.hydra.android.sdk.database.entity.InboxEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the InboxMessage table, in the form room-compiler gives. payload is
 * stored as text through EncryptionConverter; the booleans as INTEGER 0 or 1.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InboxMessageDao_Impl implements InboxMessageDao {
  // Every adapter, shared statement and query below runs against this database.
  private final RoomDatabase __db;

  // INSERT OR REPLACE: inserting a message that conflicts with a stored row on a key replaces that
  // row instead of failing.
  private final EntityInsertionAdapter<InboxEntity> __insertionAdapterOfInboxEntity;

  // One converter serves both directions: fromEncryptedData when binding payload, toEncryptedData
  // when reading it back.
  private final EncryptionConverter __encryptionConverter = new EncryptionConverter();

  // Removes the row matching an entity's scope, cuid and account_id; the entity's other fields
  // play no part.
  private final EntityDeletionOrUpdateAdapter<InboxEntity> __deletionAdapterOfInboxEntity;

  // Each shared statement is compiled from its SQL and reused across calls through acquire and
  // release, which execute always pairs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteInboxMessageWithScope;

  // Covers every scope of one cuid and account.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllInboxMessages;

  // The new flag is bound first as 1 or 0, then the three filter columns.
  private final SharedSQLiteStatement __preparedStmtOfUpdateInboxMessageReadStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInboxMessageExpandedStatus;

  public InboxMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInboxEntity = new EntityInsertionAdapter<InboxEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes bind indices 1 to 14 in bind below; a column added here needs its
        // bind in the same position.
        return "INSERT OR REPLACE INTO `InboxMessage` (`scope`,`account_id`,`message_id`,`gateway`,`campaign_id`,`cuid`,`sender_id`,`variation_id`,`isRead`,`isExpanded`,`showArrow`,`payload`,`created_at`,`validity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxEntity value) {
        // bindString rejects null, so scope, account_id, message_id, gateway, cuid, created_at and
        // validity must be set on every entity inserted.
        stmt.bindString(1, value.getScope());
        stmt.bindString(2, value.getAccountId());
        stmt.bindString(3, value.getMessageId());
        stmt.bindString(4, value.getGateway());
        // campaign_id, sender_id, variation_id and payload may be null, so they go through
        // bindNullable.
        bindNullable(stmt, 5, value.getCampaignId());
        stmt.bindString(6, value.getCuid());
        bindNullable(stmt, 7, value.getSenderId());
        bindNullable(stmt, 8, value.getVariationId());
        // read turns any nonzero value back into true, so 1 and 0 round-trip to the same booleans.
        stmt.bindLong(9, value.isRead() ? 1 : 0);
        stmt.bindLong(10, value.isExpanded() ? 1 : 0);
        stmt.bindLong(11, value.getShowArrow() ? 1 : 0);
        // The converter runs first; a null from it is stored as SQL NULL.
        bindNullable(stmt, 12, __encryptionConverter.fromEncryptedData(value.getPayload()));
        stmt.bindString(13, value.getCreatedAt());
        stmt.bindString(14, value.getValidity());
      }
    };
    this.__deletionAdapterOfInboxEntity = new EntityDeletionOrUpdateAdapter<InboxEntity>(__db) {
      @Override
      public String createQuery() {
        // Same filter as deleteInboxMessageWithScope, so deleting by entity or by its three values
        // removes the same rows.
        return "DELETE FROM `InboxMessage` WHERE `scope` = ? AND `cuid` = ? AND `account_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InboxEntity value) {
        stmt.bindString(1, value.getScope());
        stmt.bindString(2, value.getCuid());
        stmt.bindString(3, value.getAccountId());
      }
    };
    this.__preparedStmtOfDeleteInboxMessageWithScope = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM InboxMessage WHERE scope = ? AND cuid =? AND account_id =?";
      }
    };
    this.__preparedStmtOfDeleteAllInboxMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM InboxMessage WHERE cuid =? AND account_id =?";
      }
    };
    this.__preparedStmtOfUpdateInboxMessageReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE InboxMessage SET isRead = ? WHERE scope = ? AND cuid =? AND account_id =?";
      }
    };
    this.__preparedStmtOfUpdateInboxMessageExpandedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE InboxMessage SET isExpanded = ? WHERE scope = ? AND cuid =? AND account_id =?";
      }
    };
  }

  // Binds value at index, or SQL NULL when value is null, since bindString would reject null.
  private static void bindNullable(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // inTransaction true makes Room run the callable on its transaction executor, and the call
  // suspends until it finishes.
  @Override
  public Object insertInboxMessage(final InboxEntity inboxEntity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is never reached and endTransaction rolls the
        // write back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfInboxEntity.insert(inboxEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // One transaction covers the whole list: if any row fails, none are kept, and an empty list
  // writes nothing. When two entries share a key, INSERT OR REPLACE keeps the later one.
  @Override
  public Object insertAllInboxMessage(final List<InboxEntity> inboxEntities, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfInboxEntity.insert(inboxEntities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // An entity with no matching row deletes nothing and raises no error.
  @Override
  public Object deleteInboxMessage(final InboxEntity inboxEntity, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfInboxEntity.handle(inboxEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Arguments go to execute in placeholder order: scope, cuid, account_id.
  @Override
  public Object deleteInboxMessageWithScope(final String scope, final String cuid, final String accountId,
      Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDeleteInboxMessageWithScope, $completion, scope, cuid, accountId);
  }

  @Override
  public Object deleteAllInboxMessages(final String cuid, final String accountId, Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDeleteAllInboxMessages, $completion, cuid, accountId);
  }

  @Override
  public Object updateInboxMessageReadStatus(final boolean isRead, final String scope, final String cuid,
      final String accountId, Continuation<? super Unit> $completion) {
    // The flag becomes a Long so that execute binds it with bindLong; for example, (true, "s",
    // "c", "a") binds 1, "s", "c" and "a" at indices 1 to 4.
    return execute(__preparedStmtOfUpdateInboxMessageReadStatus, $completion, isRead ? 1L : 0L, scope, cuid, accountId);
  }

  @Override
  public Object updateInboxMessageExpandedStatus(final boolean isExpanded, final String scope, final String cuid,
      final String accountId, Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfUpdateInboxMessageExpandedStatus, $completion, isExpanded ? 1L : 0L, scope, cuid, accountId);
  }

  // Binds the arguments in order (Long or String) and runs the shared statement in a transaction.
  private Object execute(final SharedSQLiteStatement statement, Continuation<? super Unit> $completion,
      final Object... args) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = statement.acquire();
        // SQLite parameters count from 1, hence _i + 1.
        for (int _i = 0; _i < args.length; _i++) {
          if (args[_i] instanceof Long) {
            _stmt.bindLong(_i + 1, (Long) args[_i]);
          } else {
            _stmt.bindString(_i + 1, (String) args[_i]);
          }
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release follows endTransaction in the same finally, so the statement is returned even
          // when the update throws.
          statement.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the first match, or null when there is none; the query is bound here on the caller's
  // thread, and the cancellation signal lets a cancelled coroutine stop the running query.
  @Override
  public Object getInboxMessageWithScope(final String scope, final String cuid, final String accountId,
      Continuation<? super InboxEntity> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InboxMessage WHERE scope = ? AND cuid =? AND account_id =? LIMIT 1", 3);
    _statement.bindString(1, scope);
    _statement.bindString(2, cuid);
    _statement.bindString(3, accountId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<InboxEntity>() {
      @Override
      public InboxEntity call() throws Exception {
        final List<InboxEntity> _list = read(_statement);
        return _list.isEmpty() ? null : _list.get(0);
      }
    }, $completion);
  }

  @Override
  public Object getAllInboxMessages(final String cuid, final String accountId, final int limit,
      Continuation<? super List<InboxEntity>> $completion) {
    // Rows come highest created_at first, at most limit of them; limit 0 returns an empty list,
    // and SQLite treats a negative limit as no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM InboxMessage WHERE cuid =? AND account_id =? ORDER BY created_at DESC LIMIT ?", 3);
    _statement.bindString(1, cuid);
    _statement.bindString(2, accountId);
    _statement.bindLong(3, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InboxEntity>>() {
      @Override
      public List<InboxEntity> call() throws Exception {
        return read(_statement);
      }
    }, $completion);
  }

  @Override
  public Object getUnreadMessageCount(final String cuid, final String accountId, Continuation<? super Integer> $completion) {
    // isRead = 0 counts exactly the rows inserted or updated with false.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select count(*) from InboxMessage WHERE isRead = 0 AND cuid =? AND account_id =?", 2);
    _statement.bindString(1, cuid);
    _statement.bindString(2, accountId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // count(*) always yields one row; the 0 is returned only if the cursor is empty.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          // The statement is released here, so each call acquires a fresh one.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Maps every row of _statement to an InboxEntity, then closes the cursor and releases the
  // statement, so callers must not reuse _statement afterwards.
  private List<InboxEntity> read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop; a column missing from the
      // result throws here.
      final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "gateway");
      final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
      final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
      final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
      final int _cursorIndexOfVariationId = CursorUtil.getColumnIndexOrThrow(_cursor, "variation_id");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfIsExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "isExpanded");
      final int _cursorIndexOfShowArrow = CursorUtil.getColumnIndexOrThrow(_cursor, "showArrow");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfValidity = CursorUtil.getColumnIndexOrThrow(_cursor, "validity");
      // Sized to the row count so the list does not grow while it fills.
      final List<InboxEntity> _result = new ArrayList<InboxEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // A NULL payload reaches the converter as null.
        final EncryptedData _tmpPayload = __encryptionConverter.toEncryptedData(
            _cursor.isNull(_cursorIndexOfPayload) ? null : _cursor.getString(_cursorIndexOfPayload));
        // Arguments follow InboxEntity's constructor order; only the nullable columns are checked
        // with isNull, and the rest are read as given.
        _result.add(new InboxEntity(_cursor.getString(_cursorIndexOfScope),
            _cursor.getString(_cursorIndexOfAccountId), _cursor.getString(_cursorIndexOfMessageId),
            _cursor.getString(_cursorIndexOfGateway),
            _cursor.isNull(_cursorIndexOfCampaignId) ? null : _cursor.getString(_cursorIndexOfCampaignId),
            _cursor.getString(_cursorIndexOfCuid),
            _cursor.isNull(_cursorIndexOfSenderId) ? null : _cursor.getString(_cursorIndexOfSenderId),
            _cursor.isNull(_cursorIndexOfVariationId) ? null : _cursor.getString(_cursorIndexOfVariationId),
            _cursor.getInt(_cursorIndexOfIsRead) != 0, _cursor.getInt(_cursorIndexOfIsExpanded) != 0,
            _cursor.getInt(_cursorIndexOfShowArrow) != 0, _tmpPayload,
            _cursor.getString(_cursorIndexOfCreatedAt), _cursor.getString(_cursorIndexOfValidity)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: this class makes its own EncryptionConverter in a field initializer instead of
  // receiving one from Room.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
