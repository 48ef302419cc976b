/*
 * Serves a fixed array to an ItemDataSource consumer: each array element is one section titled by
 * its toString(), and the item count reported is the index given at construction, or -1 when none
 * is given.
 */
package com.ixravex.app.Adapter;

public class ArrayWheelAdapter<T> implements ItemDataSource {

    // items
    private T items[];
    private int currentIndex = -1;

    /**
     * Constructor
     *
     * @param items the items
     */
    public ArrayWheelAdapter(T items[]) {
        this(items, -1);
    }

    /**
     * Constructor
     *
     * @param items        the items
     * @param currentIndex the current index
     */
    public ArrayWheelAdapter(T items[], int currentIndex) {
        this.items = items;
        this.currentIndex = currentIndex;
    }

    @Override
    public String getSectionTitle(int section) {
        // Out-of-range sections, negative ones included, give null instead of throwing.
        if (section < 0 || section >= items.length)
            return null;
        return items[section].toString();
    }

    @Override
    public int getSectionCount() {
        return items.length;
    }

    @Override
    public int getItemCount() {
        return currentIndex;
    }
}
