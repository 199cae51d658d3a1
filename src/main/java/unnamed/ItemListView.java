package unnamed;

/**
 * The types of a list widget that {@link ViewInfoStore} keeps records for.
 */
final class ItemListView {

    /**
     * This class only holds nested types and is never instantiated.
     */
    private ItemListView() {
    }

    /**
     * Holds one item's view.
     */
    static class ItemViewHolder {
    }

    /**
     * Animates items between layouts.
     */
    abstract static class ItemAnimation {

        /**
         * An item's bounds before or after a layout.
         */
        static class ItemInfo {
        }
    }
}
