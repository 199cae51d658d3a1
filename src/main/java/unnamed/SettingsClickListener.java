/*
 * Dialog button handler that opens the system location-source settings screen through the
 * tracker's context; the dialog and the clicked button are ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements DialogInterface.OnClickListener {

    final LocationTracker tracker;
    SettingsClickListener(LocationTracker tracker) {

        this.tracker = tracker;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        tracker.context.startActivity(intent);
    }
}
