/*
 * Lets a player pick a team from the list fragment in its layout, stores the pick in the userPref
 * preferences under player_<PLAYER>_team, and closes. The PLAYER extra of the starting intent
 * chooses the key, so whoever starts this activity must set it.
 */
package de.welsalix.footballshaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.welsalix.footballshaker.dummy.TeamContent;

public class selectTeam extends AppCompatActivity implements TeamFragment.OnListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_team);
    }

    @Override
    public void onListFragmentInteraction(TeamContent.TeamItem item) {
        // Store the chosen team of the player ("1" or "2") who tapped his badge
        SharedPreferences.Editor editor = getSharedPreferences("userPref", Context.MODE_PRIVATE).edit();
        // Without a PLAYER extra the string concatenation gives the key player_null_team.
        editor.putInt("player_" + getIntent().getStringExtra("PLAYER") + "_team", item.id);
        // commit writes synchronously, so the value is stored before finish returns to the caller.
        editor.commit();

        // Back to the game
        finish();
    }
}
