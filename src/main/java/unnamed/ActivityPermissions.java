/*
 * Hands a runtime permission request to the activity; the answer comes back through that
 * activity's result callback.
 */
package unnamed;

import android.app.Activity;

final class ActivityPermissions {

    private ActivityPermissions() {
    }

    static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
