package unnamed;

import androidx.collection.SimpleArrayMap;

/**
 * A map whose entries can also be reached by index.
 */
final class IndexedArrayMap<K, V> extends SimpleArrayMap<K, V> {
}
