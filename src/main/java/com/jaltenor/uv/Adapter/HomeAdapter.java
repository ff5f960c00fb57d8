/*
 * Feeds a RecyclerView from a list of Infodata items, choosing each row's layout from the item's
 * type: type 1 gets a video row with a nickname, a Glide thumbnail and a like toggle, and any
 * other type gets a spinner row. Like state lives in likedPaths, keyed by item path. A tap on
 * either like icon toggles that state and refreshes every row, so onBindViewHolder redraws the
 * icons. addAll appends a page with placeholder rows mixed in, and a row tap passes its VideoList
 * position to homeFragment. ProgressBack runs DownloadFile on a background thread behind a dialog,
 * saving a video into a Video_player folder on external storage.
 */
package com.jaltenor.uv.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltenor.uv.R;
import com.jaltenor.uv.fragment.HomeFragment;
import com.jaltenor.uv.model.Infodata;
import com.jaltenor.uv.utils.Utility;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both this adapter and its caller point at the list the constructor receives, so changes made
     * on either side show up here.
     */
    public ArrayList<Infodata> VideoList = new ArrayList<Infodata>();
    private int visibleThreshold = 2;
    private boolean loading;
    private boolean isLoading;

    private int selectedIndex;
    private String path;
    private Activity context;
    int count;
    HomeFragment homeFragment;
    /**
     * Liked paths are held only by this adapter instance. The like taps add and remove entries,
     * and onBindViewHolder reads them.
     */
    ArrayList<String> likedPaths = new ArrayList<String>();
    boolean play = false;
    private int like_total;
    private boolean visible;

    public HomeAdapter(final Activity context, ArrayList<Infodata> VideoList, HomeFragment homeFragment, RecyclerView recyclerView) {

        this.VideoList = VideoList;
        this.context = context;
        this.homeFragment = homeFragment;
        notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 1 gets the video row. Every other type, including the type 3 placeholders that
        // addAll inserts, gets the spinner row.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.home_item, parent, false);
            vh = new ViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spinner rows carry no data, so binding them only makes the indicator visible and starts
        // it.
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((ProgressViewHolder) holder).progressBar.show();
        } else

        if (holder instanceof ViewHolder) {
            // position indexes VideoList with placeholder rows counted, the same index
            // getItemViewType used to pick this holder.
            Infodata data = VideoList.get(position);
            // The like state is kept in likedPaths, keyed by the item's path rather than by position
            // or holder, so a recycled holder shows the icon of the item it is now bound to. Items
            // sharing a path share the state.
            ((ViewHolder) holder).notLiked = !likedPaths.contains(data.getPath());
            if (likedPaths.contains(data.getPath())) {
                ((ViewHolder)holder).icon_like.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).icon_like.playAnimation();
                ((ViewHolder)holder).icon_like.loop(false);
                ((ViewHolder) holder).icon_like_main.setVisibility(View.GONE);

            } else {

                ((ViewHolder)holder).icon_like.pauseAnimation();
                ((ViewHolder) holder).icon_like_main.setVisibility(View.VISIBLE);
                ((ViewHolder)holder).icon_like.setVisibility(View.GONE);
            }

            // getNickname() must not be null here. An empty nickname clears the name view.
            if (!data.getNickname().equalsIgnoreCase("")) {
                ((ViewHolder) holder).name.setText("@" + data.getNickname());
            } else {
                ((ViewHolder) holder).name.setText("");
            }
            // Empty options leave Glide's defaults in place, and Glide.with(context) ties the load
            // to the activity's lifecycle.
            RequestOptions requestOptions = new RequestOptions();
            Glide.with(context)
                    .load(data.getVidthumb())
                    .apply(requestOptions)
                    .into(((ViewHolder) holder).tvVideoListingThumbnail);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon_like_main;
        public TextView tvtitle;
        public TextView tvlike;
        public RelativeLayout llVideoList;
        boolean notLiked = true;
        LottieAnimationView icon_like;


        public TextView tvVideoListingName, tvVideoListingDuration, tvVideoListingSize;
        public ImageView tvVideoListingThumbnail;
        public TextView name;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon_like_main = itemView.findViewById(R.id.like_btn);
            icon_like = itemView.findViewById(R.id.icon_like);
            tvVideoListingThumbnail  = itemView.findViewById(R.id.tvVideoListingThumbnail);
            // notLiked follows the bound item's state: a tap on either icon adds the item's path to
            // likedPaths when it is not liked and removes it when it is.
            icon_like_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notLiked) {
                        // The path is read from the holder's adapter position at tap time rather
                        // than captured at bind time, so it follows the row's current item.
                        likedPaths.add(VideoList.get(getAdapterPosition()).getPath());
                        notLiked = false;
                    } else {
                        likedPaths.remove(VideoList.get(getAdapterPosition()).getPath());
                        notLiked = true;
                    }
                    // A full refresh rebinds every row, so the icon swap in onBindViewHolder
                    // follows the new contents of likedPaths.
                    notifyDataSetChanged();
                }
            });
            icon_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notLiked) {
                        likedPaths.add(VideoList.get(getAdapterPosition()).getPath());
                        notLiked = false;
                    } else {
                        likedPaths.remove(VideoList.get(getAdapterPosition()).getPath());
                        notLiked = true;
                    }
                    notifyDataSetChanged();

                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed on counts placeholder rows, so it matches an index into
                    // VideoList, not into the page lists given to addAll.
                    homeFragment.nextuseractivity(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Blocks until the whole response is read and written, which is why ProgressBack calls it off
     * the main thread. fileName is used as given inside the Video_player folder.
     */
    public void DownloadFile(String fileURL, String fileName) {

        try {
            // Only spaces are escaped. Every other character in the URL passes through unchanged.
            fileURL = fileURL.replace(" ", "%20");

            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/Video_player");
            if (!folder.exists()) {
                // If the folder cannot be created, the FileOutputStream below throws an
                // IOException, and the catch logs it.
                folder.mkdirs();
            }

            URL url = new URL(fileURL);
            File file = new File(folder, fileName);
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // The whole body is collected in memory before anything is written, so a download that
            // fails partway never creates the file. 20000 is only the starting capacity, and the
            // buffer grows as bytes are appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(20000);
            int current = 0;
            // Reads one byte per call. The BufferedInputStream keeps this from becoming one stream
            // read per byte.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();

        } catch (IOException e) {
            // Any I/O failure ends the download here with only a stack trace. The log line below
            // runs either way and shows the escaped URL.
            e.printStackTrace();
        }
        Log.d(Utility.TAG, "DownloadFile: " + fileURL);
    }

    /**
     * Runs one download on a background thread behind a dialog. Pass the URL first and the base
     * file name second, since ".mp4" is appended to the second argument.
     */
    class ProgressBack extends AsyncTask<String, String, String> {
        ProgressDialog PD;

        @Override
        protected void onPreExecute() {
            PD = ProgressDialog.show(context, null, "Please Wait ...", true);
            // Cancelling only closes the dialog. Nothing in this task reacts to it, so the
            // download carries on.
            PD.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            DownloadFile(strings[0], strings[1] + ".mp4");
            // The result carries nothing. onPostExecute uses the call only as its signal to close
            // the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            PD.dismiss();
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * This is the only place in the adapter that writes loading.
     */
    public void setLoaded() {
        loading = false;
    }

    public void addAll(List<Infodata> lst) {
        Log.d("TAG", "addAll12346: " + VideoList.size());
        // Insert a type-3 placeholder item before index 2 and then every 10 items
        int count = 2;
        // count is compared with the index into lst, so each call starts again at 2. With 25
        // items, placeholders go before lst items 2, 12 and 22, adding 28 entries to VideoList.
        for (int i = 0; i < lst.size(); i++) {
            if (count == i) {
                count = count + 10;
                Infodata infodata = new Infodata();
                infodata.setType(3);
                VideoList.add(infodata);
                VideoList.add(lst.get(i));
            } else {
                VideoList.add(lst.get(i));
            }
        }

        // Uses a full refresh rather than a range insert, so every visible row rebinds.
        notifyDataSetChanged();

        Log.d(Utility.TAG, "addAll: " + VideoList.size());
    }

    /**
     * Returns the live list, not a copy. Edits made through it need a notify call before they
     * show.
     */
    public ArrayList<Infodata> getArrylist() {
        return VideoList;
    }

    @Override
    public int getItemCount() {
        Log.d("TAG", "getItemCount: " + VideoList.size());
        return VideoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(Utility.TAG, "getItemViewType: " + VideoList.get(position).getType());
        // Items show the video row only when getType() returns 1.
        return VideoList.get(position).getType();
    }
}
