package com.pelrano.chat.adapters;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

/** Counts an adapter's rows from its notifications, and fails on one naming a row that is not there. */
class RowCount extends RecyclerView.AdapterDataObserver {
    int rows;

    RowCount(RecyclerView.Adapter<?> adapter) {
        rows = adapter.getItemCount();
        adapter.registerAdapterDataObserver(this);
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        assertTrue("changed " + start + " of " + rows, start + count <= rows);
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        assertTrue("inserted at " + start + " of " + rows, start <= rows);
        rows += count;
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        assertTrue("removed " + start + " of " + rows, start + count <= rows);
        rows -= count;
    }
}
