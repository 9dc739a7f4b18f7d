/*
 * A cursor over a FixedList that can move both ways, with its index sitting between elements, from
 * 0 up to the list size. The size is read once in the constructor, so hasNext compares against
 * that snapshot. next reads at the index and then advances, while previous steps back and then
 * reads, so calling them in turn returns the same element.
 */
package app.encoding;

import app.network.RequestUtils;
import java.util.NoSuchElementException;

public final class ReverseListIterator extends ReadOnlyListIterator {
    public final FixedList list;
    public int index;
    public final int size;

    public ReverseListIterator(FixedList list, int index) {
        int size = list.size();
        // An index equal to size is allowed and starts the cursor at the end.
        if (index >= 0 && index <= size) {
            this.size = size;
            this.index = index;
            this.list = list;
            return;
        }
        throw new IndexOutOfBoundsException(RequestUtils.badPositionMessage(index, size, "index"));
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int i = this.index;
        this.index = i + 1;
        return this.list.get(i);
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // With size 3 and index 3, previous moves the index to 2 and returns list.get(2).
        int i = this.index - 1;
        this.index = i;
        return this.list.get(i);
    }

    @Override
    public final int previousIndex() {
        return this.index - 1;
    }
}
