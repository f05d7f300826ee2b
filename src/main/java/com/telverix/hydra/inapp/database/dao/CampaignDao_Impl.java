/*
 * Saves and reads in-app campaign rows in the CampaignPayload table through Room: one insert, two
 * deletes, a query for a list of rows, and two queries that each return one row picked by
 * campaign_type. Each public method wraps its SQL work in a Callable and passes it to
 * CoroutinesRoom.execute with the caller's Continuation, so the work runs on a Room executor and
 * the result resumes the suspended caller. Map-valued fields are stored as strings through a
 * ThemeConverter fetched lazily from the database, and the image goes through an
 * EncryptionConverter owned by this object. Writes turn objects into strings and reads turn them
 * back in the same column order. The insert adapter and both delete statements are built once in
 * the constructor and reused on every call.
 */
package com.telverix.hydra.inapp.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telverix.hydra.android.sdk.database.db.EncryptedData;
import com.telverix.hydra.android.sdk.database.db.EncryptionConverter;
import com.telverix.hydra.inapp.database.entity.CampaignPayload;
import com.telverix.hydra.inapp.database.entity.ThemeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CampaignDao_Impl implements CampaignDao {
  // Every statement, cursor and transaction in this class runs against this database. It also
  // supplies the ThemeConverter instance used by both the write path and the read paths.
  private final RoomDatabase __db;

  // Holds the INSERT text and the bind logic for a CampaignPayload. It is built once in the
  // constructor and reused by each insertCampaign call.
  private final EntityInsertionAdapter<CampaignPayload> __insertionAdapterOfCampaignPayload;

  // Created together with this DAO instead of being taken from the database's converters, which is
  // why getRequiredConverters does not list it. It converts the image field to a string on insert
  // and back to EncryptedData on every read.
  private final EncryptionConverter __encryptionConverter = new EncryptionConverter();

  // Starts null and is not final. Only __themeConverter() reads or sets it, and that method fills
  // it on first use, so other code must go through the method and never read the field directly.
  private ThemeConverter __themeConverter;

  // Compiled DELETE-by-scope statement shared between calls. Each use must pair acquire with
  // release so the shared instance is returned for the next caller.
  private final SharedSQLiteStatement __preparedStmtOfDeleteCampaignWithScope;

  // Shared compiled statement that deletes every campaign row. It follows the same acquire/release
  // rule as the scoped delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCampaigns;

  public CampaignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions in bind follow the column list in createQuery one to one. For example,
    // title is the fifth column and binds at 5, and created_at is the nineteenth and binds at 19.
    // Adding or reordering a column means changing the column list, the count of question marks
    // and every bind index together.
    this.__insertionAdapterOfCampaignPayload = new EntityInsertionAdapter<CampaignPayload>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that breaks a constraint on the table, such as a duplicate unique
        // or primary key, is skipped without an error. The stored row stays as it was and is not
        // replaced by the new values.
        return "INSERT OR IGNORE INTO `CampaignPayload` (`scope`,`campaign_id`,`cuid`,`sender_id`,`title`,`message`,`image`,`campaign_type`,`event_attributes`,`action_button`,`negative_action_button`,`template_type`,`phone_background_color`,`layout_background_color`,`feedback_type`,`feedback_options`,`selected_color`,`unselected_color`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPayload value) {
        if (value.getScope() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getScope());
        }

        // campaign_id binds at 2, second in the column list.
        if (value.getCampaignId()== null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignId());
        }
        if (value.getCuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCuid());
        }
        if (value.getSenderId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSenderId());
        }

        // The title map becomes one string through the database's ThemeConverter. If fromStringMap
        // returns null, the column gets SQL NULL, and the read paths hand that null back to
        // ThemeConverter.fromString. Each __themeConverter() call takes the object's lock, so this
        // bind takes it six times for one row.
        final String _tmp = __themeConverter().fromStringMap(value.getTitle());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }

        // message uses the same map-to-string conversion and binds at 6.
        final String _tmp_1 = __themeConverter().fromStringMap(value.getMessage());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }

        // The image is stored as the string that EncryptionConverter.fromEncryptedData produces.
        // Every read query turns that string back with toEncryptedData, so the two methods must
        // stay inverse for a round trip to work.
        final String _tmp_2 = __encryptionConverter.fromEncryptedData(value.getImage());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // campaign_type binds at 8. The single-row queries filter on this text, so the value
        // stored here decides which of them can return the campaign.
        if (value.getCampaignType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCampaignType());
        }
        // The value from getEventAttribiutes goes into the event_attributes column through the
        // same map converter, at position 9.
        final String _tmp_3 = __themeConverter().fromStringMap(value.getEventAttribiutes());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }

        // Both button maps go through the map converter, action_button at 10 and
        // negative_action_button at 11.
        final String _tmp_4 = __themeConverter().fromStringMap(value.getActionButton());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }

        final String _tmp_5 = __themeConverter().fromStringMap(value.getNegativeActionButton());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
        // The plain text fields from template_type through feedback_type bind at 12 to 15 with no
        // conversion.
        if (value.getTemplateType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTemplateType());
        }
        if (value.getPhoneBackgroundColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPhoneBackgroundColor());
        }
        if (value.getLayoutBackgroundColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLayoutBackgroundColor());
        }
        if (value.getFeedbackType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFeedbackType());
        }
        // feedback_options is the last map-valued field and binds at 16.
        final String _tmp_6 = __themeConverter().fromStringMap(value.getFeedbackOptions());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        // selected_color and unselected_color bind at 17 and 18 as plain text.
        if (value.getSelectedColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSelectedColor());
        }
        if (value.getUnselectedColor() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUnselectedColor());
        }
        // created_at is bound as text. The read queries sort on this column, so the string form
        // decides the order in which campaigns come back.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreatedAt());
        }
      }
    };
    // The single parameter is the scope. It is bound fresh on each deleteCampaignWithScope call,
    // after the statement is acquired.
    this.__preparedStmtOfDeleteCampaignWithScope = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CampaignPayload WHERE scope = ?";
        return _query;
      }
    };
    // Has no parameters, so nothing is bound between acquire and execute.
    this.__preparedStmtOfDeleteAllCampaigns = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CampaignPayload";
        return _query;
      }
    };
  }

  // Suspends until the row is inserted or skipped. Nothing is returned, so a caller cannot tell an
  // ignored duplicate from a new row.
  @Override
  public Object insertCampaign(final CampaignPayload campaign,
      Continuation<? super Unit> $completion) {
    // Passing true makes CoroutinesRoom.execute run the Callable on Room's transaction executor,
    // keeping this write apart from the plain query executor that the reads use.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction commits only if setTransactionSuccessful ran first. If insert throws, the
        // finally block ends the transaction without it, the insert is rolled back, and the
        // exception reaches the suspended caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCampaignPayload.insert(campaign);
          __db.setTransactionSuccessful();
          // The Callable must return a value, so Unit.INSTANCE stands for the Kotlin Unit that the
          // Continuation expects.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every row whose scope equals the given text and suspends until the delete has run.
  @Override
  public Object deleteCampaignWithScope(final String scope,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire returns the shared compiled statement, or a separate one while the shared one is
        // in use. The finally block releases it after the transaction ends, so a failing delete
        // still gives the statement back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCampaignWithScope.acquire();
        int _argIndex = 1;
        // When scope is null, the query becomes scope = NULL. In SQL that comparison is never
        // true, so no rows are deleted, not even rows whose scope column is NULL.
        if (scope == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, scope);
        }
        // The parameter is bound before the transaction starts; only the execution itself runs
        // inside it.
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so the call finishes the same way whether zero
          // rows or many matched.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteCampaignWithScope.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the table in one statement and suspends until it has run.
  @Override
  public Object deleteAllCampaigns(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, transaction and release order as the scoped delete. The release sits after
        // endTransaction in the finally block, so it happens even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCampaigns.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllCampaigns.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns up to limit rows from the whole table, earliest created_at first, as a list that is
  // never null.
  @Override
  public Object getAllCampaigns(final int limit,
      Continuation<? super List<CampaignPayload>> $completion) {
    // created_at is text, so rows sort by string comparison; that is time order only if the stored
    // strings sort that way. In ascending order SQLite puts NULL created_at rows first. A negative
    // limit means no limit in SQLite, and 0 gives an empty list. For example, limit 3 over 5 rows
    // returns the 3 lowest created_at strings.
    final String _sql = "SELECT * FROM  CampaignPayload ORDER BY created_at ASC LIMIT ?";
    // Takes a pooled query object sized for one argument. It is released in the finally block
    // after the cursor closes and must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long at position 1, matching the single question mark in the
    // query.
    _statement.bindLong(_argIndex, limit);
    // The cancellation signal is passed to CoroutinesRoom.execute together with the Callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs this read outside a transaction, on Room's query executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CampaignPayload>>() {
      @Override
      public List<CampaignPayload> call() throws Exception {
        // DBUtil.query runs the bound statement and returns a cursor that must be closed. The
        // finally block always closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column's position is looked up by name once before any row is read, so the column
          // order that SELECT * returns does not matter. If a named column is missing, the lookup
          // throws before the loop starts.
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfCampaignType = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_type");
          final int _cursorIndexOfEventAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attributes");
          final int _cursorIndexOfActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "action_button");
          final int _cursorIndexOfNegativeActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "negative_action_button");
          final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "template_type");
          final int _cursorIndexOfPhoneBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_background_color");
          final int _cursorIndexOfLayoutBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "layout_background_color");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_type");
          final int _cursorIndexOfFeedbackOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_options");
          final int _cursorIndexOfSelectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_color");
          final int _cursorIndexOfUnselectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "unselected_color");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          // The initial capacity comes from the cursor's row count, so the list does not need to
          // grow while rows are added.
          final List<CampaignPayload> _result = new ArrayList<CampaignPayload>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once.
          // With no rows the loop never runs and the empty list is returned.
          while(_cursor.moveToNext()) {
            final CampaignPayload _item;
            final String _tmpScope;
            // Every text column is checked with isNull first, so a SQL NULL becomes a Java null
            // instead of going through getString.
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpCampaign_id;
            if (_cursor.isNull(_cursorIndexOfCampaignId)) {
              _tmpCampaign_id = null;
            } else {
              _tmpCampaign_id = _cursor.getString(_cursorIndexOfCampaignId);
            }
            final String _tmpCuid;
            if (_cursor.isNull(_cursorIndexOfCuid)) {
              _tmpCuid = null;
            } else {
              _tmpCuid = _cursor.getString(_cursorIndexOfCuid);
            }
            final String _tmpSenderId;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSenderId = null;
            } else {
              _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
            }
            final Map<String, String> _tmpTitle;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTitle);
            }
            // Map columns are rebuilt with ThemeConverter.fromString, which may receive null when
            // the column is NULL. What it returns in that case depends on ThemeConverter.
            _tmpTitle = __themeConverter().fromString(_tmp);
            final Map<String, String> _tmpMessage;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessage);
            }
            _tmpMessage = __themeConverter().fromString(_tmp_1);
            final EncryptedData _tmpImage;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfImage);
            }
            // The image string goes back through the same EncryptionConverter instance that stored
            // it.
            _tmpImage = __encryptionConverter.toEncryptedData(_tmp_2);
            final String _tmpCampaign_type;
            if (_cursor.isNull(_cursorIndexOfCampaignType)) {
              _tmpCampaign_type = null;
            } else {
              _tmpCampaign_type = _cursor.getString(_cursorIndexOfCampaignType);
            }
            final Map<String, String> _tmpEvent_attributes;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEventAttributes)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfEventAttributes);
            }
            _tmpEvent_attributes = __themeConverter().fromString(_tmp_3);
            final Map<String, String> _tmpAction_button;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfActionButton)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfActionButton);
            }
            _tmpAction_button = __themeConverter().fromString(_tmp_4);
            final Map<String, String> _tmpNegative_action_button;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfNegativeActionButton)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfNegativeActionButton);
            }
            _tmpNegative_action_button = __themeConverter().fromString(_tmp_5);
            final String _tmpTemplate_type;
            if (_cursor.isNull(_cursorIndexOfTemplateType)) {
              _tmpTemplate_type = null;
            } else {
              _tmpTemplate_type = _cursor.getString(_cursorIndexOfTemplateType);
            }
            final String _tmpPhone_background_color;
            if (_cursor.isNull(_cursorIndexOfPhoneBgColor)) {
              _tmpPhone_background_color = null;
            } else {
              _tmpPhone_background_color = _cursor.getString(_cursorIndexOfPhoneBgColor);
            }
            final String _tmpLayout_background_color;
            if (_cursor.isNull(_cursorIndexOfLayoutBgColor)) {
              _tmpLayout_background_color = null;
            } else {
              _tmpLayout_background_color = _cursor.getString(_cursorIndexOfLayoutBgColor);
            }
            final String _tmpFeedback_type;
            if (_cursor.isNull(_cursorIndexOfFeedbackType)) {
              _tmpFeedback_type = null;
            } else {
              _tmpFeedback_type = _cursor.getString(_cursorIndexOfFeedbackType);
            }
            final Map<String, String> _tmpFeedback_options;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfFeedbackOptions)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfFeedbackOptions);
            }
            _tmpFeedback_options = __themeConverter().fromString(_tmp_6);
            final String _tmpSelected_color;
            if (_cursor.isNull(_cursorIndexOfSelectedColor)) {
              _tmpSelected_color = null;
            } else {
              _tmpSelected_color = _cursor.getString(_cursorIndexOfSelectedColor);
            }
            final String _tmpUnselected_color;
            if (_cursor.isNull(_cursorIndexOfUnselectedColor)) {
              _tmpUnselected_color = null;
            } else {
              _tmpUnselected_color = _cursor.getString(_cursorIndexOfUnselectedColor);
            }
            final String _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // Arguments follow the CampaignPayload constructor, which takes all nineteen values in
            // the same order as the insert's column list. Reordering either side silently swaps
            // fields that share a type.
            _item = new CampaignPayload(_tmpScope,_tmpCampaign_id,_tmpCuid,_tmpSenderId,_tmpTitle,_tmpMessage,_tmpImage,_tmpCampaign_type,_tmpEvent_attributes,_tmpAction_button,_tmpNegative_action_button,_tmpTemplate_type,_tmpPhone_background_color,_tmpLayout_background_color,_tmpFeedback_type,_tmpFeedback_options,_tmpSelected_color,_tmpUnselected_color,_tmpCreated_at);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, and both steps run even when
          // reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the earliest campaign whose type matches INSTANT, or null when there is none.
  @Override
  public Object getInstantCampaignToDisplay(final int limit,
      Continuation<? super CampaignPayload> $completion) {
    // LIKE with no wildcard acts as an equality test, but in SQLite it ignores ASCII case by
    // default, so instant or Instant also match. limit is bound, but only the first row is read.
    // Limit 5 over three matching rows still yields just the earliest one, and limit 0 yields
    // null.
    final String _sql = "SELECT * FROM CampaignPayload WHERE campaign_type like 'INSTANT' ORDER BY created_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CampaignPayload>() {
      @Override
      public CampaignPayload call() throws Exception {
        // Same executor, query and release handling as getAllCampaigns; only the filter and the
        // one-row result differ.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, as in the list query, and any missing column
          // throws before a row is read.
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfCampaignType = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_type");
          final int _cursorIndexOfEventAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attributes");
          final int _cursorIndexOfActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "action_button");
          final int _cursorIndexOfNegativeActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "negative_action_button");
          final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "template_type");
          final int _cursorIndexOfPhoneBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_background_color");
          final int _cursorIndexOfLayoutBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "layout_background_color");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_type");
          final int _cursorIndexOfFeedbackOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_options");
          final int _cursorIndexOfSelectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_color");
          final int _cursorIndexOfUnselectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "unselected_color");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final CampaignPayload _result;
          // moveToFirst returns false when the query found no rows. That happens when no campaign
          // has a matching type or when limit is 0, and the else branch then returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpCampaign_id;
            if (_cursor.isNull(_cursorIndexOfCampaignId)) {
              _tmpCampaign_id = null;
            } else {
              _tmpCampaign_id = _cursor.getString(_cursorIndexOfCampaignId);
            }
            final String _tmpCuid;
            if (_cursor.isNull(_cursorIndexOfCuid)) {
              _tmpCuid = null;
            } else {
              _tmpCuid = _cursor.getString(_cursorIndexOfCuid);
            }
            final String _tmpSenderId;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSenderId = null;
            } else {
              _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
            }
            final Map<String, String> _tmpTitle;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTitle);
            }
            _tmpTitle = __themeConverter().fromString(_tmp);
            final Map<String, String> _tmpMessage;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessage);
            }
            _tmpMessage = __themeConverter().fromString(_tmp_1);
            final EncryptedData _tmpImage;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfImage);
            }
            // The image is decoded with the same EncryptionConverter used on insert.
            _tmpImage = __encryptionConverter.toEncryptedData(_tmp_2);
            final String _tmpCampaign_type;
            if (_cursor.isNull(_cursorIndexOfCampaignType)) {
              _tmpCampaign_type = null;
            } else {
              _tmpCampaign_type = _cursor.getString(_cursorIndexOfCampaignType);
            }
            final Map<String, String> _tmpEvent_attributes;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEventAttributes)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfEventAttributes);
            }
            _tmpEvent_attributes = __themeConverter().fromString(_tmp_3);
            final Map<String, String> _tmpAction_button;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfActionButton)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfActionButton);
            }
            _tmpAction_button = __themeConverter().fromString(_tmp_4);
            final Map<String, String> _tmpNegative_action_button;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfNegativeActionButton)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfNegativeActionButton);
            }
            _tmpNegative_action_button = __themeConverter().fromString(_tmp_5);
            final String _tmpTemplate_type;
            if (_cursor.isNull(_cursorIndexOfTemplateType)) {
              _tmpTemplate_type = null;
            } else {
              _tmpTemplate_type = _cursor.getString(_cursorIndexOfTemplateType);
            }
            final String _tmpPhone_background_color;
            if (_cursor.isNull(_cursorIndexOfPhoneBgColor)) {
              _tmpPhone_background_color = null;
            } else {
              _tmpPhone_background_color = _cursor.getString(_cursorIndexOfPhoneBgColor);
            }
            final String _tmpLayout_background_color;
            if (_cursor.isNull(_cursorIndexOfLayoutBgColor)) {
              _tmpLayout_background_color = null;
            } else {
              _tmpLayout_background_color = _cursor.getString(_cursorIndexOfLayoutBgColor);
            }
            final String _tmpFeedback_type;
            if (_cursor.isNull(_cursorIndexOfFeedbackType)) {
              _tmpFeedback_type = null;
            } else {
              _tmpFeedback_type = _cursor.getString(_cursorIndexOfFeedbackType);
            }
            final Map<String, String> _tmpFeedback_options;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfFeedbackOptions)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfFeedbackOptions);
            }
            _tmpFeedback_options = __themeConverter().fromString(_tmp_6);
            final String _tmpSelected_color;
            if (_cursor.isNull(_cursorIndexOfSelectedColor)) {
              _tmpSelected_color = null;
            } else {
              _tmpSelected_color = _cursor.getString(_cursorIndexOfSelectedColor);
            }
            final String _tmpUnselected_color;
            if (_cursor.isNull(_cursorIndexOfUnselectedColor)) {
              _tmpUnselected_color = null;
            } else {
              _tmpUnselected_color = _cursor.getString(_cursorIndexOfUnselectedColor);
            }
            final String _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // Builds the single result from the first row in constructor order. Any later rows
            // allowed by limit are never read.
            _result = new CampaignPayload(_tmpScope,_tmpCampaign_id,_tmpCuid,_tmpSenderId,_tmpTitle,_tmpMessage,_tmpImage,_tmpCampaign_type,_tmpEvent_attributes,_tmpAction_button,_tmpNegative_action_button,_tmpTemplate_type,_tmpPhone_background_color,_tmpLayout_background_color,_tmpFeedback_type,_tmpFeedback_options,_tmpSelected_color,_tmpUnselected_color,_tmpCreated_at);
          } else {
            // The caller gets null rather than an exception when nothing matches, so every use of
            // the result must handle null.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released whether or not a row was found or a
          // conversion threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the earliest campaign whose type matches APP_LAUNCH, or null when none exists.
  @Override
  public Object getAppLaunchCampaignToDisplay(final int limit,
      Continuation<? super CampaignPayload> $completion) {
    // This works like the INSTANT query but filters on APP_LAUNCH, and the LIKE match ignores
    // ASCII case. Only the first row of the up-to-limit results is used, and limit 0 returns null.
    final String _sql = "SELECT * FROM CampaignPayload WHERE campaign_type like 'APP_LAUNCH' ORDER BY created_at ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CampaignPayload>() {
      @Override
      public CampaignPayload call() throws Exception {
        // Reads outside a transaction on the query executor, like the other two read methods.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions are looked up by name, so a change to the table's column order does not
          // break this read.
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfCampaignId = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_id");
          final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
          final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfCampaignType = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign_type");
          final int _cursorIndexOfEventAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "event_attributes");
          final int _cursorIndexOfActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "action_button");
          final int _cursorIndexOfNegativeActionButton = CursorUtil.getColumnIndexOrThrow(_cursor, "negative_action_button");
          final int _cursorIndexOfTemplateType = CursorUtil.getColumnIndexOrThrow(_cursor, "template_type");
          final int _cursorIndexOfPhoneBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_background_color");
          final int _cursorIndexOfLayoutBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "layout_background_color");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_type");
          final int _cursorIndexOfFeedbackOptions = CursorUtil.getColumnIndexOrThrow(_cursor, "feedback_options");
          final int _cursorIndexOfSelectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_color");
          final int _cursorIndexOfUnselectedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "unselected_color");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final CampaignPayload _result;
          // Without a first row this method returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpCampaign_id;
            if (_cursor.isNull(_cursorIndexOfCampaignId)) {
              _tmpCampaign_id = null;
            } else {
              _tmpCampaign_id = _cursor.getString(_cursorIndexOfCampaignId);
            }
            final String _tmpCuid;
            if (_cursor.isNull(_cursorIndexOfCuid)) {
              _tmpCuid = null;
            } else {
              _tmpCuid = _cursor.getString(_cursorIndexOfCuid);
            }
            final String _tmpSenderId;
            if (_cursor.isNull(_cursorIndexOfSenderId)) {
              _tmpSenderId = null;
            } else {
              _tmpSenderId = _cursor.getString(_cursorIndexOfSenderId);
            }
            final Map<String, String> _tmpTitle;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTitle);
            }
            _tmpTitle = __themeConverter().fromString(_tmp);
            final Map<String, String> _tmpMessage;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessage);
            }
            _tmpMessage = __themeConverter().fromString(_tmp_1);
            final EncryptedData _tmpImage;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfImage);
            }
            // The image goes back to EncryptedData through the converter instance this DAO owns.
            _tmpImage = __encryptionConverter.toEncryptedData(_tmp_2);
            final String _tmpCampaign_type;
            if (_cursor.isNull(_cursorIndexOfCampaignType)) {
              _tmpCampaign_type = null;
            } else {
              _tmpCampaign_type = _cursor.getString(_cursorIndexOfCampaignType);
            }
            final Map<String, String> _tmpEvent_attributes;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfEventAttributes)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfEventAttributes);
            }
            _tmpEvent_attributes = __themeConverter().fromString(_tmp_3);
            final Map<String, String> _tmpAction_button;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfActionButton)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfActionButton);
            }
            _tmpAction_button = __themeConverter().fromString(_tmp_4);
            final Map<String, String> _tmpNegative_action_button;
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfNegativeActionButton)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfNegativeActionButton);
            }
            _tmpNegative_action_button = __themeConverter().fromString(_tmp_5);
            final String _tmpTemplate_type;
            if (_cursor.isNull(_cursorIndexOfTemplateType)) {
              _tmpTemplate_type = null;
            } else {
              _tmpTemplate_type = _cursor.getString(_cursorIndexOfTemplateType);
            }
            final String _tmpPhone_background_color;
            if (_cursor.isNull(_cursorIndexOfPhoneBgColor)) {
              _tmpPhone_background_color = null;
            } else {
              _tmpPhone_background_color = _cursor.getString(_cursorIndexOfPhoneBgColor);
            }
            final String _tmpLayout_background_color;
            if (_cursor.isNull(_cursorIndexOfLayoutBgColor)) {
              _tmpLayout_background_color = null;
            } else {
              _tmpLayout_background_color = _cursor.getString(_cursorIndexOfLayoutBgColor);
            }
            final String _tmpFeedback_type;
            if (_cursor.isNull(_cursorIndexOfFeedbackType)) {
              _tmpFeedback_type = null;
            } else {
              _tmpFeedback_type = _cursor.getString(_cursorIndexOfFeedbackType);
            }
            final Map<String, String> _tmpFeedback_options;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfFeedbackOptions)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfFeedbackOptions);
            }
            _tmpFeedback_options = __themeConverter().fromString(_tmp_6);
            final String _tmpSelected_color;
            if (_cursor.isNull(_cursorIndexOfSelectedColor)) {
              _tmpSelected_color = null;
            } else {
              _tmpSelected_color = _cursor.getString(_cursorIndexOfSelectedColor);
            }
            final String _tmpUnselected_color;
            if (_cursor.isNull(_cursorIndexOfUnselectedColor)) {
              _tmpUnselected_color = null;
            } else {
              _tmpUnselected_color = _cursor.getString(_cursorIndexOfUnselectedColor);
            }
            final String _tmpCreated_at;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreated_at = null;
            } else {
              _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // Arguments follow the constructor order shared with the insert's column list.
            _result = new CampaignPayload(_tmpScope,_tmpCampaign_id,_tmpCuid,_tmpSenderId,_tmpTitle,_tmpMessage,_tmpImage,_tmpCampaign_type,_tmpEvent_attributes,_tmpAction_button,_tmpNegative_action_button,_tmpTemplate_type,_tmpPhone_background_color,_tmpLayout_background_color,_tmpFeedback_type,_tmpFeedback_options,_tmpSelected_color,_tmpUnselected_color,_tmpCreated_at);
          } else {
            // No APP_LAUNCH row, or a limit of 0, ends here with null.
            _result = null;
          }
          return _result;
        } finally {
          // The finally block returns the cursor and the pooled query whatever happened while
          // reading.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists the converter classes this DAO obtains from the database. Only ThemeConverter comes
  // through getTypeConverter; EncryptionConverter is created directly and so does not appear here.
  public static List<Class<?>> getRequiredConverters() {
    return Arrays.<Class<?>>asList(ThemeConverter.class);
  }

  // synchronized lets concurrent insert and query threads share one lookup and all see the
  // assigned field. The database is asked only on the first call, and later calls return the
  // cached instance.
  private synchronized ThemeConverter __themeConverter() {
    if (__themeConverter == null) {
      __themeConverter = __db.getTypeConverter(ThemeConverter.class);
    }
    return __themeConverter;
  }
}
