package com.jaltenor.uv.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.FragmentOne;
import com.jaltenor.uv.model.Infodata;

import java.util.ArrayList;

/**
 * Each row inflates video_test_fragment and hosts a FragmentOne for its Infodata.
 */
public class VideoTestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Infodata> infodataArrayList;

    AppCompatActivity activity;

    public VideoTestAdapter(AppCompatActivity activity,ArrayList<Infodata> infodataArrayList) {

        this.infodataArrayList = infodataArrayList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_test_fragment,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // Every bind creates a new FragmentOne and replaces whatever this row's own container
            // held. commit() is asynchronous, so the fragment attaches after this method returns.
            activity.getSupportFragmentManager().beginTransaction().replace(((ViewHolder) holder).frameLayout.getId(),new FragmentOne(infodataArrayList.get(holder.getAdapterPosition()))).commit();


    }

    @Override
    public int getItemCount() {
        return infodataArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        FrameLayout frameLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            frameLayout = itemView.findViewById(R.id.video_frame);
            // Each row's container gets an id of its own, so each row's fragment goes into its row.
            frameLayout.setId(View.generateViewId());
        }
    }
}
