package com.melnodex.base.utils;

import com.melnodex.child.story.data.Callbacks;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Small checks and edits of lists and maps that may be null.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    /** Keeps in the collection only the items the filter accepts; the others are removed. */
    public static <T> void filter(Collection<T> c, Callbacks.ItemFilter<? super T> filter) {
        if (c == null || filter == null) {
            return;
        }
        Iterator<T> it = c.iterator();
        while (it.hasNext()) {
            if (!filter.accept(it.next())) {
                // Iterator.remove avoids ConcurrentModificationException. A collection that can't
                // be changed throws UnsupportedOperationException once an item is refused.
                it.remove();
            }
        }
    }
}
