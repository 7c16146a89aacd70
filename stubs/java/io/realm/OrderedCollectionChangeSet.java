// Stands in for Realm (io.realm): what changed in RealmResults between two notifications.
package io.realm;

public interface OrderedCollectionChangeSet {

    /**
     * Ranges of removed items, by their index before the change, in ascending order.
     */
    Range[] getDeletionRanges();

    /**
     * Ranges of added items, by their index after the change, in ascending order.
     */
    Range[] getInsertionRanges();

    /**
     * Ranges of items whose fields changed, by their index after the change, in ascending order.
     */
    Range[] getChangeRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
