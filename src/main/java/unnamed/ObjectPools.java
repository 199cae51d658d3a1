package unnamed;

final class ObjectPools {

    private ObjectPools() {
    }

    interface ObjectPool<T> {

        /**
         * A released instance, or null when the pool is empty.
         */
        T acquire();

        /**
         * False when the pool is full and the instance is dropped.
         */
        boolean release(T instance);
    }

    /**
     * Keeps at most maxPoolSize released instances.
     */
    static class BoundedPool<T> implements ObjectPool<T> {

        private final Object[] pool;
        private int poolSize;

        BoundedPool(int maxPoolSize) {
            // A maxPoolSize of 0 makes every release return false.
            pool = new Object[maxPoolSize];
        }

        @Override
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (poolSize == 0) {
                return null;
            }
            // The last instance released comes out first. Its slot is cleared so the pool drops
            // its reference.
            T instance = (T) pool[--poolSize];
            pool[poolSize] = null;
            return instance;
        }

        @Override
        public boolean release(T instance) {
            if (poolSize == pool.length) {
                return false;
            }
            // An instance released twice is stored twice and can be handed out twice.
            pool[poolSize++] = instance;
            return true;
        }
    }
}
