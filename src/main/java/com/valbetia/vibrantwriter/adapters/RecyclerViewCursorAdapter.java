/*
 * Abstract RecyclerView adapter backed by a single Cursor. The position-based bind moves that
 * cursor to the row and passes it to the subclass's cursor-based bind. The item count is the
 * cursor's row count, or zero for a null cursor.
 */
package com.valbetia.vibrantwriter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: each position binds the cursor moved to that row.
 */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public RecyclerViewCursorAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Every call moves the one shared cursor, so the returned cursor stays on this row only until
     * the next getItem call.
     */
    public Cursor getItem(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }
}
