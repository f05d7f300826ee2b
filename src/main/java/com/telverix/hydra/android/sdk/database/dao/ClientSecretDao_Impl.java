/*
 * Stores, reads and clears ClientSecret rows (account id, client id and client secret) in a SQLite
 * table through Room, with each operation taking a Continuation so it can be awaited from a
 * coroutine. The constructor builds one insertion adapter and one delete statement against the
 * given database, and the methods reuse them on every call. Insert and delete run inside an
 * explicit transaction, while the lookup runs without one and can be cancelled. Statements,
 * queries and cursors are released in finally blocks, so they are returned even when the SQL
 * throws.
 */
package com.telverix.hydra.android.sdk.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telverix.hydra.android.sdk.database.entity.ClientSecret;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ClientSecretDao_Impl implements ClientSecretDao {
    /**
     * Database handle shared by all operations for transactions and queries.
     */
    private final RoomDatabase __db;
    /**
     * Reused insert adapter whose bind order must match the column list in its SQL.
     */
    private final EntityInsertionAdapter<ClientSecret> __insertionAdapterOfClientSecret;
    /**
     * Single delete statement that is acquired before and released after each delete, so its
     * compiled SQL can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteClientSecret;

    public ClientSecretDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfClientSecret = new EntityInsertionAdapter<ClientSecret>(roomDatabase) {

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Conflicting rows are replaced, so a new secret overwrites an existing one
                // for the same account.
                return "INSERT OR REPLACE INTO `ClientSecret` (`account_id`,`client_id`,`client_secret`) VALUES (?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, ClientSecret clientSecret) {
                // Positions follow the placeholders: 1 is account_id, 2 is client_id, 3 is
                // client_secret. A null field is bound with bindNull instead of bindString.
                if (clientSecret.getAccountId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, clientSecret.getAccountId());
                }
                if (clientSecret.getClientId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, clientSecret.getClientId());
                }
                if (clientSecret.getClientSecret() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, clientSecret.getClientSecret());
                }
            }
        };
        this.__preparedStmtOfDeleteClientSecret = new SharedSQLiteStatement(roomDatabase) {

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Has no WHERE clause, so it removes the secrets of every account, not just one.
                return "DELETE FROM ClientSecret";
            }
        };
    }

    @Override
    public Object insertClientSecret(final ClientSecret clientSecret, Continuation<? super Unit> continuation) {
        // The true flag tells CoroutinesRoom that the callable writes within a transaction.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {

            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
                // finally block rolls the write back.
                ClientSecretDao_Impl.this.__db.beginTransaction();
                try {
                    ClientSecretDao_Impl.this.__insertionAdapterOfClientSecret.insert(clientSecret);
                    ClientSecretDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ClientSecretDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteClientSecret(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {

            @Override // java.util.concurrent.Callable
            public Unit call() throws Exception {
                // The statement is acquired before the transaction starts and released only after
                // it ends, returning it to the shared statement for the next delete.
                SupportSQLiteStatement acquire = ClientSecretDao_Impl.this.__preparedStmtOfDeleteClientSecret.acquire();
                ClientSecretDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    ClientSecretDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ClientSecretDao_Impl.this.__db.endTransaction();
                    ClientSecretDao_Impl.this.__preparedStmtOfDeleteClientSecret.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object getClientSecret(String accountId, Continuation<? super ClientSecret> continuation) {
        // The query object comes from a pool with one argument slot, and the account id is bound
        // before the callable is queued.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ClientSecret where account_id = ?", 1);
        if (accountId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, accountId);
        }
        // No transaction is used for this read, and the cancellation signal lets a cancelled
        // coroutine stop the query.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<ClientSecret>() {

            @Override // java.util.concurrent.Callable
            public ClientSecret call() throws Exception {
                ClientSecret clientSecret = null;
                Cursor query = DBUtil.query(ClientSecretDao_Impl.this.__db, acquire, false, null);
                try {
                    // Columns are located by name, so a missing column throws instead of being
                    // read from the wrong index.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "account_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "client_id");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "client_secret");
                    // Only the first row is read; when no row matches, the method returns null.
                    if (query.moveToFirst()) {
                        clientSecret = new ClientSecret(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                    }
                    return clientSecret;
                } finally {
                    query.close();
                    // Closing the cursor and releasing the query returns both resources even if
                    // reading fails.
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * An empty list means no type converters are needed, since every column is a plain string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
