/*
 * List view over one key's value list in a CollectionMultimap. Each operation calls refreshIfEmpty
 * first, forwards to the delegate list, and keeps the owner's total size in step through the
 * owner's static helpers. When an insert makes an empty list non-empty, the list calls addToMap,
 * and after a removal it calls removeIfEmpty.
 */
package app.codec;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.RandomAccess;

public class WrappedList extends WrappedCollection implements List {
    public final CollectionMultimap owner;

    public WrappedList(CollectionMultimap multimap, Object key, List delegate, WrappedCollection ancestor) {
        super(multimap, key, delegate, ancestor);
        this.owner = multimap;
    }

    @Override
    public final void add(int index, Object element) {
        refreshIfEmpty();
        // Emptiness is read before the insert, because only a change from empty to non-empty calls
        // addToMap.
        final boolean wasEmpty = delegate.isEmpty();
        ((List) delegate).add(index, element);
        CollectionMultimap.getAndIncrementSize(owner);
        if (wasEmpty) {
            addToMap();
        }
    }

    @Override
    public final boolean addAll(int index, Collection c) {
        // An empty collection returns false without touching the delegate or the size.
        if (c.isEmpty()) {
            return false;
        } else {
            int oldSize = size();
            final boolean changed = ((List) delegate).addAll(index, c);
            if (changed) {
                final int newSize = delegate.size();
                // The owner's size grows by the delegate's real growth: going from 2 elements to 5
                // adds 3.
                CollectionMultimap.increaseSizeBy(owner, newSize - oldSize);
                if (oldSize == 0) {
                    addToMap();
                }
            }

            return changed;
        }
    }

    @Override
    public final Object get(int index) {
        refreshIfEmpty();
        return ((List) delegate).get(index);
    }

    @Override
    public final int indexOf(Object o) {
        refreshIfEmpty();
        return ((List) delegate).indexOf(o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        refreshIfEmpty();
        return ((List) delegate).lastIndexOf(o);
    }

    @Override
    public final ListIterator listIterator() {
        refreshIfEmpty();
        return new LibraryItemMapper(this);
    }

    @Override
    public final Object remove(int index) {
        refreshIfEmpty();
        final Object value = ((List) delegate).remove(index);
        CollectionMultimap.getAndDecrementSize(owner);
        removeIfEmpty();
        return value;
    }

    @Override
    public final Object set(int index, Object element) {
        refreshIfEmpty();
        // Replacing an element keeps the count the same, so the owner's size is not changed.
        return ((List) delegate).set(index, element);
    }

    @Override
    public final ListIterator listIterator(int index) {
        refreshIfEmpty();
        return new LibraryItemMapper(this, index);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        refreshIfEmpty();
        final CollectionMultimap collectionMultimap = owner;
        final Object object = key;
        final List<?> innerSubList = ((List) delegate).subList(fromIndex, toIndex);
        final WrappedCollection wrappedCollection = ancestor;
        // A sublist's ancestor is this list's ancestor, or this list when it has none, so nested
        // sublists all point to the same top wrapper.
        final WrappedCollection resolvedAncestor = (wrappedCollection == null) ? this : wrappedCollection;
        Objects.requireNonNull(collectionMultimap);
        // A RandomAccess sublist gets a DocumentMapper and any other sublist gets a new
        // WrappedList, both over the same key.
        return (innerSubList instanceof RandomAccess)
                ? new DocumentMapper(collectionMultimap, object, innerSubList, resolvedAncestor)
                : new WrappedList(collectionMultimap, object, innerSubList, resolvedAncestor);
    }

}
