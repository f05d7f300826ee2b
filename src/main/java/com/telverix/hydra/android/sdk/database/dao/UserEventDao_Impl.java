/*
 * Stores and reads UserEvent rows of the UserEvent table, and each DAO call runs as a suspending
 * Room operation through CoroutinesRoom.execute. Inserts and entity deletes use the adapters
 * inside an explicit transaction. The request_id update and the deletes by id, by request_id or of
 * everything use four shared statements run by execute, which binds only strings. Every read
 * builds its RoomSQLiteQuery on the caller's thread and hands it to query, which maps the rows and
 * releases the statement. Together these calls let a caller set an event's request_id, read those
 * events back with getEvents, and drop them with deleteUserEventWithRequestId.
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
import com.telverix.hydra.android.sdk.database.entity.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access object for the UserEvent table, in the form room-compiler gives. event_data is
 * stored as text through EncryptionConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserEventDao_Impl implements UserEventDao {
  // Every adapter, shared statement and query below runs against this database.
  private final RoomDatabase __db;

  // INSERT OR ABORT: a row conflicting on a key makes the insert throw instead of overwriting the
  // stored event.
  private final EntityInsertionAdapter<UserEvent> __insertionAdapterOfUserEvent;

  // Turns event_data into its stored String when binding, and back into EncryptedData when
  // reading.
  private final EncryptionConverter __encryptionConverter = new EncryptionConverter();

  // Deletes by event_id alone; the entity's other fields play no part.
  private final EntityDeletionOrUpdateAdapter<UserEvent> __deletionAdapterOfUserEvent;

  // Sets request_id on one event, found by event_id; arguments bind in that order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserEvent;

  // Removes every event carrying the given request_id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserEventWithRequestId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserEventWithId;

  // No WHERE clause: clears the table for every account.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserEvents;

  public UserEventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEvent = new EntityInsertionAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes bind indices 1 to 8 below.
        return "INSERT OR ABORT INTO `UserEvent` (`event_id`,`account_id`,`request_id`,`cuid`,`event_category`,`event_name`,`event_data`,`created_at`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        // bindString rejects null, so every column but event_data must be set, request_id
        // included.
        stmt.bindString(1, value.getEventId());
        stmt.bindString(2, value.getAccountId());
        stmt.bindString(3, value.getRequestId());
        stmt.bindString(4, value.getCuid());
        stmt.bindString(5, value.getEventCategory());
        stmt.bindString(6, value.getEventName());
        // The converter runs first; a null from it is stored as SQL NULL.
        final String _tmp = __encryptionConverter.fromEncryptedData(value.getEventData());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindString(8, value.getCreatedAt());
      }
    };
    this.__deletionAdapterOfUserEvent = new EntityDeletionOrUpdateAdapter<UserEvent>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserEvent` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEvent value) {
        stmt.bindString(1, value.getEventId());
      }
    };
    this.__preparedStmtOfUpdateUserEvent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE UserEvent SET request_id = ? WHERE event_id = ?";
      }
    };
    this.__preparedStmtOfDeleteUserEventWithRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserEvent WHERE request_id = ?";
      }
    };
    this.__preparedStmtOfDeleteUserEventWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserEvent WHERE event_id = ?";
      }
    };
    this.__preparedStmtOfDeleteAllUserEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserEvent";
      }
    };
  }

  // inTransaction true runs the callable on Room's transaction executor; if insert throws, the
  // transaction ends without setTransactionSuccessful and the write is rolled back.
  @Override
  public Object insertUserEvent(final UserEvent userEvent, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserEvent.insert(userEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // One transaction covers the whole list: with OR ABORT, one conflicting event makes the call
  // throw and none of the list is kept.
  @Override
  public Object insertAllUserEvent(final List<UserEvent> userEvents, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUserEvent.insert(userEvents);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // An event whose event_id is not stored deletes nothing and raises no error.
  @Override
  public Object deleteUserEvent(final UserEvent userEvent, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfUserEvent.handle(userEvent);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Arguments follow the placeholders: request_id first, then event_id.
  @Override
  public Object updateUserEvent(final String requestId, final String eventId, Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfUpdateUserEvent, $completion, requestId, eventId);
  }

  @Override
  public Object deleteUserEventWithRequestId(final String requestId, Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDeleteUserEventWithRequestId, $completion, requestId);
  }

  @Override
  public Object deleteUserEventWithId(final String eventId, Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDeleteUserEventWithId, $completion, eventId);
  }

  @Override
  public Object deleteAllUserEvents(Continuation<? super Unit> $completion) {
    // There are no arguments, so execute binds nothing.
    return execute(__preparedStmtOfDeleteAllUserEvents, $completion);
  }

  // Binds the string arguments in order and runs the shared statement in a transaction.
  private Object execute(final SharedSQLiteStatement statement, Continuation<? super Unit> $completion,
      final String... args) {
    // Binding happens before the transaction, and only executeUpdateDelete runs inside it; the
    // release in finally returns the statement even when the update throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = statement.acquire();
        for (int _i = 0; _i < args.length; _i++) {
          // SQLite parameters count from 1, hence _i + 1; each argument must be non-null, since
          // bindString rejects null.
          _stmt.bindString(_i + 1, args[_i]);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          statement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllUserEvents(final int limit, Continuation<? super List<UserEvent>> $completion) {
    // There is no ORDER BY, so which events fill the limit is up to SQLite; a negative limit means
    // no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEvent LIMIT ?", 1);
    _statement.bindLong(1, limit);
    return query(_statement, $completion);
  }

  @Override
  public Object getAllUserEventsForAccId(final int limit, final String accountId,
      Continuation<? super List<UserEvent>> $completion) {
    // Works as getAllUserEvents, but only for one account_id; the account is bound before the
    // limit, matching the placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEvent WHERE account_id =? LIMIT ?", 2);
    _statement.bindString(1, accountId);
    _statement.bindLong(2, limit);
    return query(_statement, $completion);
  }

  @Override
  public Object getEvents(final String requestId, Continuation<? super List<UserEvent>> $completion) {
    // Returns every event tagged with requestId, with no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEvent WHERE request_id = ?", 1);
    _statement.bindString(1, requestId);
    return query(_statement, $completion);
  }

  // Runs the bound query through CoroutinesRoom.execute, cancellable through the signal, and maps
  // each row to a UserEvent; the statement is released at the end, so each caller must acquire a
  // fresh one.
  private Object query(final RoomSQLiteQuery _statement, Continuation<? super List<UserEvent>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserEvent>>() {
      @Override
      public List<UserEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once; a column missing from the result throws
          // here.
          final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
          final int _cursorIndexOfEventCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "event_category");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
          final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // A NULL event_data reaches the converter as null.
            final EncryptedData _tmpEventData = __encryptionConverter.toEncryptedData(
                _cursor.isNull(_cursorIndexOfEventData) ? null : _cursor.getString(_cursorIndexOfEventData));
            // Arguments follow UserEvent's constructor order; every column but event_data is read
            // without a null check.
            _result.add(new UserEvent(_cursor.getString(_cursorIndexOfEventId),
                _cursor.getString(_cursorIndexOfAccountId), _cursor.getString(_cursorIndexOfRequestId),
                _cursor.getString(_cursorIndexOfCuid), _cursor.getString(_cursorIndexOfEventCategory),
                _cursor.getString(_cursorIndexOfEventName), _tmpEventData,
                _cursor.getString(_cursorIndexOfCreatedAt)));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty: this class makes its own EncryptionConverter in a field initializer instead of
  // receiving one from Room.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
