/*
 * Asks the context whether a permission is granted and returns the platform's granted or denied
 * constant.
 */
package unnamed;

import android.content.Context;

final class ContextPermissions {

    private ContextPermissions() {
    }

    static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
