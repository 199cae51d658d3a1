/*
 * Process-wide holder of one writable SQLite database, opened through DatabaseOpenHelper on the
 * first getInstance call.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHelper {

    private static volatile DatabaseHelper instance;
    private static final String logTag = DatabaseHelper.class.getSimpleName();
    public SQLiteDatabase database;
    private DatabaseHelper(Context context) {

        database = new DatabaseOpenHelper(context).getWritableDatabase();
    }
    /**
     * Double-checked locking on the volatile field lets later calls skip the lock, and any context
     * passed after the first call is ignored.
     */
    public static DatabaseHelper getInstance(Context context) {

        if (instance == null) {

            synchronized (DatabaseHelper.class) {

                if (instance == null) {

                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }
}
