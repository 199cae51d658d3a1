/*
 * SQLite open helper for a version 1 database whose schema and data come from raw resource
 * scripts. On create it runs the table script and then the master-data insert script. On upgrade
 * it drops and recreates the tables when more than one version is skipped, and otherwise replays a
 * change_log_N script for each version step. An IOException from any script is logged, not
 * rethrown, so the open still completes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.forest.myplants.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String logTag = DatabaseOpenHelper.class.getSimpleName();
    private Context context;
    public DatabaseOpenHelper(Context context) {

        super(context, "maharashtra_state.db",
            null, 1);
        this.context = context;
    }
    @Override public final void onCreate(
            SQLiteDatabase database) {

        try {

            // The tables must exist before the master insert script runs against them.
            executeScript(database, R.raw.create_tables);
            executeScript(database, R.raw.insert_master);
            
        } catch (IOException exception) {

            Log.e(logTag, exception.getMessage());
        }
    }
    @Override public final void onUpgrade(
            SQLiteDatabase database,
            int oldVersion, int newVersion) {

        try {

            // Example: going from 1 to 3 differs by 2, so the tables are dropped and rebuilt;
            // going from 1 to 2 runs only change_log_2.
            if (newVersion - oldVersion > 1) {

                executeScript(database, R.raw.drop_tables);
                executeScript(database, R.raw.create_tables);

            } else {

                for (int index = oldVersion + 1;
                    index <= newVersion; ++index) {

                    // The script id is looked up by name at runtime, e.g. "change_log_2" for index
                    // 2, in the app's raw resources.
                    executeScript(database, context.getResources()
                        .getIdentifier("change_log_" + index, "raw", context
                            .getPackageName()));
                }
            }

        } catch (IOException exception) {

            Log.e(logTag, exception.getMessage());
        }
    }
    // Runs each line of the raw resource as one SQL statement, skipping "--" comments; stops at the first empty line.
    private void executeScript(SQLiteDatabase database, int resId) throws IOException {

        InputStream inputStream;
        BufferedReader reader;
        String statement;
        inputStream = context.getResources()
            .openRawResource(resId);
        reader = new BufferedReader(new InputStreamReader(inputStream));
        while (!(TextUtils.isEmpty(statement = reader.readLine()))) {

            if (statement.startsWith("--")) {

                continue;
            }
            database.execSQL(statement);
        }
        reader.close();
    }
}
