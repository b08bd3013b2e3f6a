/* Stand-in for ActiveAndroid's From (not served): the table part of a Select or Delete. */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private String mWhere;
    private final List<String> mArgs = new ArrayList<>();

    From(Class<T> type) {
        mType = type;
    }

    /** A condition with `?` placeholders, which the arguments fill in order. */
    public From<T> where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        for (Object arg : args) {
            mArgs.add(String.valueOf(arg));
        }
        return this;
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        try (Cursor cursor = ActiveAndroid.database(mType).query(ActiveAndroid.tableName(mType), null, mWhere,
                mArgs.toArray(new String[0]), null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T row = mType.newInstance();
            row.load(cursor);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deletes the matching rows. */
    public void execute() {
        ActiveAndroid.database(mType).delete(ActiveAndroid.tableName(mType), mWhere, mArgs.toArray(new String[0]));
    }
}
