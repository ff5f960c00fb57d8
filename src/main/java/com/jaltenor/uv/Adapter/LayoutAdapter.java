/*
 * Shows one fragment_one row for each Infodata in the list it is given, without binding any of the
 * item's data into the row. Each holder keeps a reference to the framlayout container. addItem and
 * removeItem change the shared list in place and send per-item notifications, so RecyclerView can
 * animate the change.
 */
package com.jaltenor.uv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.R;
import com.jaltenor.uv.model.Infodata;

import java.util.ArrayList;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    /**
     * Stored by reference, so the caller's list and this adapter change together.
     */
    private final ArrayList<Infodata> infodataArrayList;
    private int mCurrentItemId = 0;

    public LayoutAdapter(Context mContext, RecyclerView mRecyclerView, ArrayList<Infodata> infodataArrayList) {
        this.mContext = mContext;
        this.infodataArrayList = infodataArrayList;
        this.mRecyclerView = mRecyclerView;
    }

    /**
     * Inserts the same object again at position, pushing the original down one place: [A, B] with
     * addItem(1) becomes [A, B, B]. position must be a valid index, because get(position) runs
     * before the insert.
     */
    public void addItem(int position) {
        infodataArrayList.add(position, infodataArrayList.get(position));
        notifyItemInserted(position);
    }

    /**
     * position must be between 0 and size-1. The item notification lets the rows below shift
     * instead of rebinding them all.
     */
    public void removeItem(int position) {
        infodataArrayList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_one, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // The listener does nothing, but attaching it makes each row clickable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return infodataArrayList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout title;

        public SimpleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.framlayout);
        }
    }
}
