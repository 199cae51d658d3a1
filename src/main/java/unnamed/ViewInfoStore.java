/*
 * Collects a pooled record of pre-layout and post-layout info and flag bits for each view holder.
 * processChanges then classifies each record as disappeared, appeared, persistent or discarded and
 * reports it through ChangeCallback. The record and mark methods create records lazily, and
 * records go back to a shared pool of 20 when they leave the map. Changed holders live in a
 * separate long-keyed array, and removeViewHolder clears a holder from both structures.
 */
package unnamed;

/**
 * ViewInfoStore 保存从 {@link ItemListView.ItemViewHolder} 到 {@link InfoRecord} 的映射，
 * 用于记录每个子视图在布局前(PRE)和布局后(POST)的信息，并跟踪已改变的视图持有者。
 */
final class ViewInfoStore {

    static final class InfoRecord {

        /**
         * Shared across all stores; obtain reuses a record whenever acquire yields one, and
         * recycle clears every field before release so the next user starts empty.
         */
        static ObjectPools.ObjectPool<InfoRecord> pool = new ObjectPools.BoundedPool<>(20);
        /**
         * The bits combine freely: PRE=4 and POST=8 mark which info slots are filled, while
         * DISAPPEARED=1 and SHOWN=2 steer how processChanges treats the record.
         */
        static final int FLAG_DISAPPEARED = 0b00000001;
        static final int FLAG_POST = 0b00001000;
        static final int FLAG_PRE = 0b00000100;
        static final int FLAG_PRE_AND_POST = FLAG_PRE | FLAG_POST;
        static final int FLAG_SHOWN = 0b00000010;
        int flags;
        ItemListView.ItemAnimation.ItemInfo preInfo;
        ItemListView.ItemAnimation.ItemInfo postInfo;
        private InfoRecord() {

        }
        static InfoRecord obtain() {

            InfoRecord infoRecord;
            return ((infoRecord = pool.acquire()) == null) ? new InfoRecord() : infoRecord;
        }
        static void recycle(InfoRecord infoRecord) {

            infoRecord.flags = 0;
            infoRecord.preInfo = null;
            infoRecord.postInfo = null;
            pool.release(infoRecord);
        }
        /**
         * Acquires until nothing is left and drops every record it gets.
         */
        static void drainPool() {

            while (pool.acquire() != null) {

            }
        }
    }
    interface ChangeCallback {

        void onDisappeared(
            final ItemListView.ItemViewHolder holder,
            final ItemListView.ItemAnimation.ItemInfo preInfo, final ItemListView.ItemAnimation.ItemInfo postInfo);
        void onAppeared(
            final ItemListView.ItemViewHolder holder,
            final ItemListView.ItemAnimation.ItemInfo preInfo, final ItemListView.ItemAnimation.ItemInfo postInfo);
        void onDiscarded(ItemListView.ItemViewHolder holder);
        void onPersistent(
            final ItemListView.ItemViewHolder holder,
            final ItemListView.ItemAnimation.ItemInfo preInfo, final ItemListView.ItemAnimation.ItemInfo postInfo);
    }
    /**
     * Every value here belongs to the store until it is removed and recycled.
     */
    final IndexedArrayMap<ItemListView.ItemViewHolder, InfoRecord> infoRecords;
    final LongKeyedArray<ItemListView.ItemViewHolder> changedHolders;
    ViewInfoStore() {

        this.infoRecords = new IndexedArrayMap<>();
        this.changedHolders = new LongKeyedArray<>();
    }
    final void clear() {

        // The records are removed without recycle, so they do not return to the pool.
        infoRecords.clear();
        changedHolders.clear();
    }
    final void recordPreInfo(
            ItemListView.ItemViewHolder viewHolder,
            ItemListView.ItemAnimation.ItemInfo preInfo) {

        InfoRecord infoRecord;
        // The first call for a holder allocates its record; later calls overwrite preInfo and keep
        // the other flag bits.
        if ((infoRecord = infoRecords.get(viewHolder)) == null) {

            infoRecords.put(viewHolder,
                infoRecord = InfoRecord.obtain());
        }
        infoRecord.preInfo = preInfo;
        infoRecord.flags |= InfoRecord.FLAG_PRE;
    }
    final boolean isDisappearing(ItemListView.ItemViewHolder viewHolder) {

        InfoRecord infoRecord;
        return (((infoRecord = infoRecords.get(viewHolder)) != null)
            && (infoRecord.flags & InfoRecord.FLAG_DISAPPEARED) != 0);
    }
    /**
     * Takes one side of a holder's info. flags must be exactly FLAG_PRE or FLAG_POST, otherwise an
     * exception is thrown once a matching bit is found. It returns null when the holder has no
     * record or the bit is already clear.
     */
    final ItemListView.ItemAnimation.ItemInfo popInfo(
        ItemListView.ItemViewHolder viewHolder,
        int flags) {
        
        ItemListView.ItemAnimation.ItemInfo value;
        InfoRecord infoRecord;
        int index;
        value = null;
        if (((index = infoRecords.indexOfKey(viewHolder)) >= 0)
            && (infoRecord = infoRecords.valueAt(index)) != null
            && (infoRecord.flags & flags) != 0) {
            
            // The bit is cleared before the value is read, so a second pop of the same side
            // returns null.
            infoRecord.flags &= ~flags;
            if (flags == InfoRecord.FLAG_PRE) {
                
                value = infoRecord.preInfo;
                
            } else if (flags == InfoRecord.FLAG_POST) {
                
                value = infoRecord.postInfo;
                
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // Example: a record with PRE and POST popped for PRE keeps POST and stays. Popping
            // POST next leaves neither bit, so the record is removed and recycled even if
            // DISAPPEARED was still set.
            if ((infoRecord.flags & InfoRecord.FLAG_PRE_AND_POST) == 0) {
                
                infoRecords.removeAt(index);
                InfoRecord.recycle(infoRecord);
            }
        }
        return value;
    }
    final void addChangedHolder(
            long key,
            ItemListView.ItemViewHolder holder) {

        changedHolders.put(key, holder);
    }
    final void recordPostInfo(
            ItemListView.ItemViewHolder viewHolder,
            ItemListView.ItemAnimation.ItemInfo postInfo) {

        InfoRecord infoRecord;
        if ((infoRecord = infoRecords.get(viewHolder)) == null) {

            infoRecords.put(viewHolder,
                infoRecord = InfoRecord.obtain());
        }
        infoRecord.postInfo = postInfo;
        infoRecord.flags |= InfoRecord.FLAG_POST;
    }
    final void markDisappearing(ItemListView.ItemViewHolder viewHolder) {

        InfoRecord infoRecord;
        if ((infoRecord = infoRecords.get(viewHolder)) == null) {

            infoRecords.put(viewHolder,
                infoRecord = InfoRecord.obtain());
        }
        // Only the flag is set, so a holder marked here with no pre info is later reported as
        // discarded.
        infoRecord.flags |= InfoRecord.FLAG_DISAPPEARED;
    }
    final void unmarkDisappearing(ItemListView.ItemViewHolder viewHolder) {

        InfoRecord infoRecord;
        if (((infoRecord = infoRecords.get(viewHolder)) != null)) {

            infoRecord.flags &= ~(InfoRecord.FLAG_DISAPPEARED);
        }
    }
    final void processChanges(ChangeCallback callback) {

        int index;
        ItemListView.ItemViewHolder viewHolder;
        InfoRecord infoRecord;
        // Walks backwards so that removeAt does not shift the indices still to be visited; the map
        // ends empty.
        for (index = infoRecords.size() - 1;
            index >= 0; --index) {

            viewHolder = infoRecords.keyAt(index);
            infoRecord = infoRecords.removeAt(index);
            // DISAPPEARED together with SHOWN always discards, whatever info is stored.
            if ((infoRecord.flags
                & (InfoRecord.FLAG_DISAPPEARED | InfoRecord.FLAG_SHOWN)) == (InfoRecord.FLAG_DISAPPEARED | InfoRecord.FLAG_SHOWN)) {

                callback.onDiscarded(viewHolder);

            } else if ((infoRecord.flags & InfoRecord.FLAG_DISAPPEARED) != 0) {

                // Disappeared with no preInfo is discarded; with preInfo, postInfo is passed as
                // stored and may be null.
                if (infoRecord.preInfo == null) {

                    callback.onDiscarded(viewHolder);

                } else {

                    callback.onDisappeared(
                        viewHolder, infoRecord.preInfo, infoRecord.postInfo);
                }
            } else if ((infoRecord.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST | InfoRecord.FLAG_SHOWN)) == (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST | InfoRecord.FLAG_SHOWN)) {

                // PRE, POST and SHOWN together are reported as an appearance, and this check comes
                // before the plain PRE-and-POST persistent case.
                callback.onAppeared(
                    viewHolder,
                    infoRecord.preInfo,
                    infoRecord.postInfo);

            } else if ((infoRecord.flags & (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) == (InfoRecord.FLAG_PRE | InfoRecord.FLAG_POST)) {

                callback.onPersistent(
                    viewHolder,
                    infoRecord.preInfo,
                    infoRecord.postInfo);

            } else if ((infoRecord.flags & InfoRecord.FLAG_PRE) != 0) {

                callback.onDisappeared(viewHolder,
                    infoRecord.preInfo, null);

            } else if ((infoRecord.flags & InfoRecord.FLAG_POST) != 0) {

                // Only POST is set here; preInfo is passed as stored and may still hold a value if
                // PRE was popped earlier.
                callback.onAppeared(viewHolder,
                    infoRecord.preInfo, infoRecord.postInfo);

            }
            // A record with none of these bits, such as SHOWN alone, triggers no callback but is
            // still recycled.
            InfoRecord.recycle(infoRecord);
        }
    }
    final void removeViewHolder(ItemListView.ItemViewHolder viewHolder) {

        // Scanning from the end, only the last matching slot is deleted, then the loop stops.
        for (int index = changedHolders.size() - 1;
            index >= 0; --index) {

            if (viewHolder == changedHolders.valueAt(index)) {

                // Mark the slot as deleted; the array is compacted later.
                // Guard so hasDeletions is only set when a slot actually changes.
                if (changedHolders.values[index] != LongKeyedArray.DELETED) {

                    changedHolders.values[index] = LongKeyedArray.DELETED;
                    changedHolders.hasDeletions = true;
                }
                break;
            }
        }
        InfoRecord infoRecord;
        // The holder's record, if it has one, leaves the map and returns to the pool.
        if ((infoRecord = infoRecords.remove(viewHolder)) != null) {

            InfoRecord.recycle(infoRecord);
        }
    }
}
