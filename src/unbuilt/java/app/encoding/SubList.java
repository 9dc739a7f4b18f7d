/*
 * A fixed view of length elements of a parent FixedList, starting offset positions into it. Reads
 * and nested sublists are checked against length and then shifted by offset onto the parent, and
 * the backing array is the parent's. getOffset adds the parent's own offset, so offsets add up as
 * views are nested.
 */
package app.encoding;

import app.network.RequestUtils;

public final class SubList extends FixedList {
    public final FixedList list;
    public final transient int length;
    public final transient int offset;

    public SubList(FixedList list, int offset, int length) {
        this.list = list;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int computeSize() {
        // For example, a parent offset of 1, an offset of 2 and a length of 3 give 6.
        return this.list.getOffset() + this.offset + this.length;
    }

    @Override
    public final Object get(int i) {
        RequestUtils.checkIndex(i, this.length, "index");
        return this.list.get(i + this.offset);
    }

    @Override
    public final int getOffset() {
        return this.list.getOffset() + this.offset;
    }

    @Override
    public final FixedList subList(int i, int i2) {
        RequestUtils.checkFromToIndex(i, i2, this.length);
        FixedList backing = this.list;
        int i3 = this.offset;
        // With an offset of 2, subList(1, 3) becomes the parent's subList(3, 5).
        return backing.subList(i + i3, i2 + i3);
    }

    @Override
    public final Object[] backingArray() {
        return this.list.backingArray();
    }

    @Override
    public final int size() {
        return this.length;
    }
}
