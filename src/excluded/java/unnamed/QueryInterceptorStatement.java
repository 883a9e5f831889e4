/*
 * Wraps a SqlStatement so every bind is recorded in a list as well as forwarded, and each
 * executeInsert or executeUpdateDelete first posts the SQL text and a snapshot of the recorded
 * arguments to the query callback on the given executor. close only closes the delegate; the
 * recorded arguments are never cleared, so they carry over between executions of the same
 * statement.
 */
package unnamed;

import androidx.room.RoomDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 一个{@link SqlStatement}包装器，它在{@link #executeInsert}和
 * {@link #executeUpdateDelete}时用{@link RoomDatabase.QueryCallback}回调预编译SQL查询及其参数。
 */
public final class QueryInterceptorStatement implements SqlStatement {

    public final SqlStatement delegate;
    public final RoomDatabase.QueryCallback callback;
    public final String sql;
    public final Executor executor;
    /**
     * Index i holds the value bound to parameter i + 1; positions never bound stay null.
     */
    public final List<Object> bindArgs = new ArrayList<>();

    public QueryInterceptorStatement(SqlStatement delegate,
                                     RoomDatabase.QueryCallback callback,
                                     String sql,
                                     Executor executor) {
        this.delegate = delegate;
        this.callback = callback;
        this.sql = sql;
        this.executor = executor;
    }

    @Override
    public void bindString(int index, String value) {
        // Records before delegating, so the value is kept even if the delegate bind throws.
        bindArgument(index, value);
        delegate.bindString(index, value);
    }

    @Override
    public void bindLong(int index, long value) {
        bindArgument(index, value);
        delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        bindArgument(index, value);
        delegate.bindDouble(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindArgument(index, value);
        delegate.bindBlob(index, value);
    }

    @Override
    public long executeInsert() {
        // The callback runs on the executor and may run before, during or after the delegate call.
        // It receives a copy of the bound arguments taken at execute time.
        notifyQueryCallback();
        return delegate.executeInsert();
    }

    private void notifyQueryCallback() {
        final List<Object> argsCopy = new ArrayList<>(bindArgs);
        executor.execute(() -> callback.onQuery(sql, argsCopy));
    }

    @Override
    public int executeUpdateDelete() {
        notifyQueryCallback();
        return delegate.executeUpdateDelete();
    }

    @Override
    public void bindNull(int index) {
        bindArgument(index, null);
        delegate.bindNull(index);
    }

    public final void bindArgument(int position, Object value) {
        // Positions are 1-based; the list is padded with nulls up to the position, e.g. binding
        // position 3 on an empty list adds three nulls and then sets index 2. Rebinding overwrites
        // the old value, and a position below 1 makes set throw IndexOutOfBoundsException.
        int index = position - 1;
        if (index >= bindArgs.size()) {
            for (int i = bindArgs.size(); i <= index; i++) {
                bindArgs.add(null);
            }
        }
        bindArgs.set(index, value);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
