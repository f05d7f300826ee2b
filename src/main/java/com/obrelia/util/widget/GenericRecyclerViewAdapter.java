/*
 * Base RecyclerView adapter that lays out an optional header row, then the items of a list, then
 * an optional footer row, and sends each position to the matching create and bind hooks.
 * getItemType maps a position to HEADER, FOOTER or NORMAL, and its ordinal becomes the view type,
 * which onCreateViewHolder turns back into an ItemType. Subclasses must implement the NORMAL
 * hooks, and must override the header and footer hooks whenever those rows are enabled, since the
 * defaults return null holders. Clicks are handled in ViewHolder, which reports the item and its
 * type to the shared listener.
 */
package com.obrelia.util.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GenericRecyclerViewAdapter<T> extends RecyclerView.Adapter<GenericRecyclerViewAdapter<T>.ViewHolder> {
    public enum ItemType {
        HEADER, FOOTER, NORMAL;
    }

    public interface OnRecyclerViewItemClickedListener<T> {
        public void onItemClicked(T item, ItemType type);
    }

    protected OnRecyclerViewItemClickedListener<T> listener;
    protected boolean hasHeader = false;
    protected boolean hasFooter = false;
    protected List<T> data;
    protected LayoutInflater layoutInflater;
    protected Context context;

    /**
     * Sorts the backing list in place, so the list must be mutable; no notify call is made here,
     * so the RecyclerView keeps showing the old order until the adapter is notified.
     */
    protected void sort(Comparator<T> comparator) {
        if (data != null) {
            Collections.sort(data, comparator);
        }
    }

    /**
     * Without a data list, data stays null and the adapter shows only the header and footer rows
     * that are enabled.
     */
    public GenericRecyclerViewAdapter(Context context, OnRecyclerViewItemClickedListener<T> listener) {
        this.listener = listener;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public GenericRecyclerViewAdapter(Context context, OnRecyclerViewItemClickedListener<T> listener,
                                      boolean hasHeader, boolean hasFooter) {
        this.listener = listener;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }

    /**
     * The list is kept by reference, so later additions or removals by the caller change
     * getItemCount, and they appear once the adapter is notified.
     */
    public GenericRecyclerViewAdapter(Context context, List<T> data, OnRecyclerViewItemClickedListener<T> listener) {
        this.data = data;
        this.listener = listener;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public GenericRecyclerViewAdapter(Context context, List<T> data, OnRecyclerViewItemClickedListener<T> listener,
                                      boolean hasHeader, boolean hasFooter) {
        this.data = data;
        this.listener = listener;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
    }


    /**
     * Example: with a header, a footer and 3 items the count is 5; with null data and both rows
     * enabled it is 2.
     */
    @Override
    public int getItemCount() {
        int count = (hasHeader ? 1 : 0) +
                (hasFooter ? 1 : 0);
        if (data != null) {
            count += data.size();
        }
        return count;
    }

    @Override
    public GenericRecyclerViewAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // create ViewHolder
        switch (ItemType.values()[viewType]) {
            case HEADER:
                holder = onCreateHeaderViewHolder(parent);
                break;
            case FOOTER:
                holder = onCreateFooterViewHolder(parent);
                break;
            default:
                holder = onCreateNormalViewHolder(parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(GenericRecyclerViewAdapter<T>.ViewHolder holder, final int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that element
        switch (getItemType(position)) {
            case HEADER:
                onBindHeaderViewHolder(holder);
                break;
            case FOOTER:
                onBindFooterViewHolder(holder);
                break;
            default:
                onBindNormalViewHolder(holder, getItem(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position).ordinal();
    }

    /**
     * Example with a header, a footer and 3 items: position 0 drops to -1 and is HEADER, position
     * 4 drops to 3, which equals size, and is FOOTER, and positions 1 to 3 are NORMAL. The
     * decrement runs only when hasHeader is true, because && stops early. Without a header, the
     * footer sits at position data.size(), or at 0 when data is null.
     */
    protected ItemType getItemType(int position) {
        int actualPosition = position;
        if (hasHeader && --actualPosition == -1) {
            return ItemType.HEADER;
        }
        if (hasFooter &&
                ((data != null && actualPosition == data.size()) ||
                        (data == null && actualPosition == 0))) {
            return ItemType.FOOTER;
        }

        return ItemType.NORMAL;
    }

    /**
     * Removes the same header offset as getItemType, so the header (index -1) and the footer
     * (index equal to size) both yield null and never reach a data lookup.
     */
    protected T getItem(int position) {
        if (data == null) {
            return null;
        }

        if (hasHeader) {
            position--;
        }

        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }

        return null;
    }

    /**
     * Returns no holder by default; a subclass that sets hasHeader or hasFooter must override the
     * matching hook, or RecyclerView gets a null holder for that row.
     */
    protected ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    protected ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return null;
    }

    protected void onBindHeaderViewHolder(GenericRecyclerViewAdapter<T>.ViewHolder holder) {

    }

    protected void onBindFooterViewHolder(GenericRecyclerViewAdapter<T>.ViewHolder holder) {

    }

    protected abstract ViewHolder onCreateNormalViewHolder(ViewGroup parent);

    protected abstract void onBindNormalViewHolder(GenericRecyclerViewAdapter<T>.ViewHolder holder, T item);

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per data itemsData, and
    // you provide access to all the view objects for a data itemsData in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        /**
         * With clickable false no click listener is attached, so the row never reaches the
         * adapter's listener.
         */
        public ViewHolder(View itemView, boolean clickable) {
            super(itemView);
            this.itemView = itemView;

            if (clickable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it follows the current layout
                        // rather than the position at bind time. It still includes the header
                        // offset, which getItem and getItemType remove; clicks on the header or
                        // footer report a null item with the HEADER or FOOTER type.
                        int item = getLayoutPosition();
                        if (listener != null) {
                            listener.onItemClicked(getItem(item), getItemType(item));
                        }
                    }
                });
            }
        }
    }
}
