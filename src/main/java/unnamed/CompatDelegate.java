package unnamed;

/**
 * App-wide switches of the compatibility support.
 */
final class CompatDelegate {

    /**
     * Private and never assigned here, so this always reads false.
     */
    private static boolean vectorResourcesEnabled;

    private CompatDelegate() {
    }

    static boolean isVectorResourcesEnabled() {
        return vectorResourcesEnabled;
    }
}
