/*
 * Lists the hashtags a search found, one row each, showing the name behind a "#". A tap reads the
 * entry at the row's current position and passes its cid and name to Searchfragment.openHashtag.
 * The list is the fragment's own object, so the fragment must call notifyDataSetChanged after
 * changing it.
 */
package com.jaltenor.uv.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.Searchfragment;
import com.jaltenor.uv.model.Infodata;

import java.util.ArrayList;

/** One row per hashtag of a search; a tap opens that hashtag's videos. */
public class HashcatogoryAdapter extends RecyclerView.Adapter<HashcatogoryAdapter.ViewHolder> {
    /**
     * Kept by reference, and read both when a row is bound and when it is tapped.
     */
    private final ArrayList<Infodata> hashtags;
    private final Searchfragment searchfragment;

    public HashcatogoryAdapter(ArrayList<Infodata> hashtags, Searchfragment searchfragment) {
        this.hashtags = hashtags;
        this.searchfragment = searchfragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hashtag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example: a hashname of "dance" is shown as "#dance".
        holder.hashtag_name.setText("#" + hashtags.get(position).getHashname());
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView hashtag_name;

        public ViewHolder(View itemView) {
            super(itemView);
            hashtag_name = itemView.findViewById(R.id.hashtag_name);
            itemView.setOnClickListener(v -> {
                // The position is read at tap time, so a row that has moved since binding still
                // opens its current entry.
                Infodata infodata = hashtags.get(getAdapterPosition());
                searchfragment.openHashtag(infodata.getCid(), infodata.getHashname());
            });
        }
    }
}
