/*
 * Base for pager content: subclasses supply the page count, a tab indicator and one
 * scroll-listening view per page, and announce data changes to registered observers.
 */
package pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class PagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract TabIndicator createTabIndicator(Context context);

    public abstract ScrollListener createPageView(Context context, int page);

    /**
     * Every page gets a width factor of 1.0f whatever its position unless a subclass overrides
     * this.
     */
    public float getPageWidth(Context context, int position) {
        return 1.0f;
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    public final void notifyDataSetInvalidated() {
        observable.notifyInvalidated();
    }

    /**
     * DataSetObservable throws on a null or already registered observer.
     */
    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
