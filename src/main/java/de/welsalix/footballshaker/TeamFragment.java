/*
 * Shows every team from TeamContent in a vertical RecyclerView and passes a tapped team to the
 * hosting activity. onAttach casts the activity to OnListFragmentInteractionListener and keeps it.
 * onCreateView then hands that listener to the adapter, so attaching has to come before the view
 * is created, which the fragment lifecycle ensures.
 */
package de.welsalix.footballshaker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.welsalix.footballshaker.dummy.TeamContent;

/**
 * A list of the teams. Its activity implements {@link OnListFragmentInteractionListener} and gets the tapped team.
 */
public class TeamFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_team_list must be a RecyclerView, or this cast throws.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_team_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new MyTeamRecyclerViewAdapter(TeamContent.load(recyclerView.getContext()), mListener));
        return recyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that doesn't implement the interface makes this cast throw a
        // ClassCastException when the fragment attaches.
        mListener = (OnListFragmentInteractionListener) context;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(TeamContent.TeamItem item);
    }
}
