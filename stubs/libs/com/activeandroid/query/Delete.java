/* Stand-in for ActiveAndroid's Delete (not served): `new Delete().from(Type.class).execute()`. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type);
    }
}
