/*
 * Holds one process-wide device identifier string that any code can read or set.
 */
package unnamed;

public final class DeviceIdHolder {

    public static String androidId;
}
