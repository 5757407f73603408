/*
 * Stand-in for the constraint failure of the device's encrypted SQLite library (com.huawei.hwsqlite,
 * outside code).
 */
package com.huawei.hwsqlite;

import android.database.SQLException;

public class SQLiteConstraintException extends SQLException {
    public SQLiteConstraintException(String message) {
        super(message);
    }
}
