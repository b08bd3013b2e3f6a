/* Stand-in for ActiveAndroid's Model (not served): a row of its class's table. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it when it was read from or saved to the table before. */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.database(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        // When the row has an id but the update changes no row, this stub inserts a new row, where
        // ActiveAndroid only updates; non-Boolean values are also written as text, where
        // ActiveAndroid keeps numbers as numbers.
        if (mId == null || db.update(table, values, "Id=?", new String[]{String.valueOf(mId)}) == 0) {
            mId = db.insert(table, null, values);
        }
        return mId;
    }

    /** Fills this row's fields from the cursor's current row. */
    public final void load(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(this, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(this, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(this, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(this, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(this, cursor.getDouble(index));
            } else {
                field.set(this, cursor.getString(index));
            }
        }
    }
}
