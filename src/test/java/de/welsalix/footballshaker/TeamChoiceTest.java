/*
 * Robolectric test of choosing a team. Tapping player 2's badge opens selectTeam, and a tapped row
 * stores its team number for player 2 only. MainActivity then loads that team's flag into the
 * badge through Glide. The list is measured and laid out by hand so that the RecyclerView creates
 * the row views that the test reads and clicks.
 */
package de.welsalix.footballshaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TeamChoiceTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void tappedTeamIsStoredForItsPlayerAndShown() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.select_team_2).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(selectTeam.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped, as when selectTeam covers it, so the later restart
        // and resume pick up the choice.
        main.pause().stop();

        selectTeam teams = Robolectric.buildActivity(selectTeam.class, intent).setup().get();
        RecyclerView list = teams.findViewById(R.id.team_fragment);
        list.measure(0, 0);
        // A 480 by 2000 pixel layout leaves room for the rows checked here.
        list.layout(0, 0, 480, 2000);
        String[] names = teams.getResources().getStringArray(R.array.teams);
        assertEquals(names.length, list.getAdapter().getItemCount());
        // Row N - 1 holds team N, so row 2 shows names[2] and stands for team 3.
        assertEquals(names[2], ((TextView) list.getChildAt(2).findViewById(R.id.item_number)).getText());
        // Every second row highlighted
        assertEquals(0xEEFFFFFF, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertNull(list.getChildAt(1).getBackground());

        list.getChildAt(2).performClick();
        // Row 2 is team 3. The tap came from player 2's badge, so player_1_team stays unset.
        assertEquals(3, Host.prefs().getInt("player_2_team", 0));
        assertEquals(0, Host.prefs().getInt("player_1_team", 0));
        assertTrue(teams.isFinishing());

        main.restart().resume();
        ImageView badge = main.get().findViewById(R.id.select_team_2);
        // Glide loads the flag asynchronously, so the badge's drawable is awaited.
        assertTrue(Host.await(() -> badge.getDrawable() != null));
        // The badge shows flag team3
        Bitmap flag = ((GlideBitmapDrawable) badge.getDrawable()).getBitmap();
        // Compares one pixel of the shown bitmap with the same pixel of the decoded team3
        // drawable.
        assertEquals(BitmapFactory.decodeResource(teams.getResources(), R.drawable.team3).getPixel(1, 1), flag.getPixel(1, 1));
    }
}
