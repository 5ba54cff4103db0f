/*
 * Paging for a RecyclerView laid out by a LinearLayoutManager. On every scroll it compares the
 * last visible position with the item count and, once fewer than visibleThreshold items are left
 * past it, calls onLoadMore with the next page number and the current count; it then waits until
 * the count grows before asking again. Page numbers start at 1 after resetState. With a reversed
 * layout the highest positions sit at the top, so scrolling up towards older items is what comes
 * near the end and asks for more. setIgnoreCallbacks(true) keeps counting but stops the calls,
 * for when the last load showed there is nothing more to fetch.
 */
package com.pelrano.Utility;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many items may remain past the last visible one before the next page is asked for.
     */
    private int visibleThreshold = 5;

    private int startingPageIndex = 0;

    /**
     * The number of the page last asked for.
     */
    private int currentPage = 0;

    /**
     * The item count after the last load, compared with the current count to see that a load
     * ended.
     */
    private int previousTotalItemCount = 0;

    /**
     * True while waiting for the item count to grow after a request (or, after resetState, for
     * the first data).
     */
    private boolean loading = true;

    private boolean ignoreCallbacks = false;

    private final LinearLayoutManager layoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // A shrinking count means the list was replaced (a refresh, a deletion): the new count is
        // the base to grow from, only an empty list waits for data, and the page numbers go on, so
        // no later request is taken for the first one.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        // A grown count ends the load in flight.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (ignoreCallbacks) {
            return;
        }

        // Example: 20 items, threshold 5; reaching position 15 asks for the next page.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Forgets the pages asked for, for a list that starts again from its first data.
     */
    public void resetState() {
        currentPage = startingPageIndex;
        previousTotalItemCount = 0;
        loading = true;
    }

    public void setIgnoreCallbacks(boolean ignoreCallbacks) {
        this.ignoreCallbacks = ignoreCallbacks;
    }

    /**
     * Asks for the given page; totalItemsCount is the number of items in the adapter now.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
