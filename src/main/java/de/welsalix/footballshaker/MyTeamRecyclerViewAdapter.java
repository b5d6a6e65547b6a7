/*
 * Feeds a RecyclerView with one row per TeamItem, inflating fragment_team for each row. Each row
 * takes its name from the R.array.teams string array and its icon from a drawable named "team"
 * plus position+1, matching the "team"+number names MainActivity loads for the chosen teams. Even
 * rows get a translucent white background and odd rows none. A tap passes the row's item to the
 * listener, if one was given.
 */
package de.welsalix.footballshaker;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.welsalix.footballshaker.dummy.TeamContent;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TeamContent.TeamItem} and makes a call to the
 * specified {@link TeamFragment.OnListFragmentInteractionListener}.
 */
public class MyTeamRecyclerViewAdapter extends RecyclerView.Adapter<MyTeamRecyclerViewAdapter.ViewHolder> {

    /**
     * The list size sets the row count, so the teams array and the team drawables must cover at
     * least as many positions as the list has entries.
     */
    private final List<TeamContent.TeamItem> mValues;
    private final TeamFragment.OnListFragmentInteractionListener mListener;

    public MyTeamRecyclerViewAdapter(List<TeamContent.TeamItem> items, TeamFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_team, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Fill the view with the according data
        holder.mItem = mValues.get(position);

        // Team name
        String[] teams = holder.mIdView.getContext().getResources().getStringArray(R.array.teams);
        // Names are taken by row position, not from mItem, and a teams array shorter than the list
        // makes this index fail.
        holder.mIdView.setText(teams[position]);

        // Team icon
        int imageId = holder.mImageView.getContext().getResources().getIdentifier("team" + (position + 1), "drawable", holder.mImageView.getContext().getPackageName());
        Glide.with(holder.mImageView.getContext())
                .load(imageId)
                .into(holder.mImageView);

        // Highlight every second table row
        if (position % 2 == 0) {
            // 0xEE is the alpha, so even rows (0, 2, 4, …) are almost opaque white.
            holder.mView.setBackgroundColor(0xEEFFFFFF);
        } else {
            // Clearing the background stops a recycled view from keeping the white fill of an even
            // row it showed before.
            holder.mView.setBackground(null);
        }

        // The listener reads holder.mItem when the tap happens, so it reports whichever item the
        // recycled holder holds at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final ImageView mImageView;

        /**
         * Not final because each onBindViewHolder call replaces it when the holder is reused.
         */
        public TeamContent.TeamItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Despite its id, this view shows the team name set in onBindViewHolder.
            mIdView = view.findViewById(R.id.item_number);
            mImageView = view.findViewById(R.id.flag);
        }
    }
}
