/*
 * Callback receiving the chosen sort method code and order.
 */
package app.sort;

public interface SortListener {
    void onSortChanged(int sortMethod, boolean ascending);
}
