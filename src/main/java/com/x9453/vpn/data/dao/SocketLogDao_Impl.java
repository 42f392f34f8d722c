/*
 * Stores socket log entries in the Room table socket_log, which has the columns id, data and
 * states. The constructor builds one insertion adapter and two shared delete statements, and later
 * calls reuse them. Writes run on the calling thread, each inside its own transaction, while the
 * full read is deferred into an RxJava Single. The two converter fields turn SocketLogReq and
 * SocketLogStates into strings in bind, and turn the strings back in performAllLog.
 */
package com.x9453.vpn.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.x9453.vpn.data.entity.SocketLogConverter;
import com.x9453.vpn.data.entity.SocketLogEntity;
import com.x9453.vpn.data.entity.SocketLogStatesConverter;
import com.x9453.vpn.data.request.SocketLogReq;
import com.x9453.vpn.ui.main.SocketLogStates;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SocketLogDao_Impl implements SocketLogDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<SocketLogEntity> __insertionAdapterOfSocketLogEntity;

    private final SocketLogConverter __socketLogConverter = new SocketLogConverter();

    private final SocketLogStatesConverter __socketLogStatesConverter = new SocketLogStatesConverter();

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllLog;

    private final SharedSQLiteStatement __preparedStmtOfDeleteLogById;

    public SocketLogDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSocketLogEntity = new EntityInsertionAdapter<SocketLogEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an entity whose id already exists overwrites that row instead
                // of failing: inserting id 5 twice leaves one row holding the second entity's data
                // and states.
                return "INSERT OR REPLACE INTO `socket_log` (`id`,`data`,`states`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SocketLogEntity value) {
                stmt.bindLong(1, value.getId());

                // Parameter positions follow the column list: 1 is id, 2 is data, 3 is states. A
                // null converter result goes through bindNull and is stored as SQL NULL, because
                // it is not passed to bindString.
                final String _tmp;
                _tmp = __socketLogConverter.fromSocketLogReqData(value.getData());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                final String _tmp_1;
                _tmp_1 = __socketLogStatesConverter.fromSocketLogStatesReqData(value.getStates());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
            }
        };
        this.__preparedStmtOfDeleteAllLog = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `socket_log`";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteLogById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `socket_log` WHERE `id` = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertLog(SocketLogEntity socketLogEntity) {
        // The call fails fast inside a suspending transaction. The insert commits only if
        // setTransactionSuccessful is reached, so an exception from the adapter or a converter
        // rolls it back when endTransaction runs in finally.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfSocketLogEntity.insert(socketLogEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllLog() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally, so it returns
        // to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllLog.acquire();
        __db.beginTransaction();
        try {
            // There is no WHERE clause, so this removes every row; on an empty table it changes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllLog.release(_stmt);
        }
    }

    @Override
    public void deleteLogById(long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLogById.acquire();
        int _argIndex = 1;
        // This binds the query's single placeholder; an id with no matching row deletes nothing
        // and raises no error.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteLogById.release(_stmt);
        }
    }

    @Override
    public Single<List<SocketLogEntity>> performAllLog() {
        final String _sql = "SELECT * FROM `socket_log`";
        // The query has zero bind arguments; it is acquired once here and reused by every run of
        // the callable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Nothing reads the database until the Single is subscribed, and each subscription runs
        // the callable again and builds a fresh list.
        return RxRoom.createSingle(new Callable<List<SocketLogEntity>>() {
            @Override
            public List<SocketLogEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once, before the loop; a missing column
                    // throws instead of reading a wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final int _cursorIndexOfStates = CursorUtil.getColumnIndexOrThrow(_cursor, "states");
                    // The list is presized to the row count, so an empty table yields an empty
                    // list rather than null.
                    final List<SocketLogEntity> _result = new ArrayList<SocketLogEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final SocketLogEntity _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final SocketLogReq _tmpData;
                        final String _tmp;
                        // Raw strings, which are null for NULL columns, go to the converters,
                        // reversing the conversions done in bind.
                        _tmp = _cursor.getString(_cursorIndexOfData);
                        _tmpData = __socketLogConverter.toSocketLogReqData(_tmp);
                        final SocketLogStates _tmpStates;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfStates);
                        _tmpStates = __socketLogStatesConverter.toSocketLogStates(_tmp_1);
                        _item = new SocketLogEntity(_tmpId,_tmpData,_tmpStates);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally, so it is freed even if a converter throws
                    // partway through the rows.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query goes back to Room's pool only when this callable is garbage-collected,
                // because later subscriptions still use it.
                _statement.release();
            }
        });
    }
}
