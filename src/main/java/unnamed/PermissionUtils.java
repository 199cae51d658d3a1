package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Static wrappers over ContextPermissions and ActivityPermissions; not instantiable.
 */
public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    // Prevent instantiation
    private PermissionUtils() {
    }

    /**
     * Return whether the given permission is granted.
     *
     * @param context        the activity to check the permission for
     * @param permissionName the permission, such as Manifest.permission.READ_EXTERNAL_STORAGE
     */
    public static boolean hasPermission(Activity context, String permissionName) {
        // Only PERMISSION_GRANTED counts as granted; any other result returns false.
        return ContextPermissions.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request the given permissions.
     *
     * @param activity    the activity that requests the permissions
     * @param permissions Manifest.permission list,new String[]
     * @param requestCode Custom request code,
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // requestCode is passed through unchanged so the caller can match the result to this
        // request.
        ActivityPermissions.requestPermissions(activity, permissions, requestCode);
    }
}
