/*
 * Robolectric tests of the shake match in MainActivity: the players shake in turn for a set number
 * of seconds, and the better shaker scores a goal. Shakes are fed as accelerometer y values
 * through Host.shake. The countdown moves on only when the tests idle the main looper for fixed
 * times, so the results depend on the exact order of clicks, shakes and idles. setUp stores a
 * user_id before MainActivity starts.
 */
package de.welsalix.footballshaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {
    /**
     * Kept as a controller so that tests can pause, stop, restart and resume MainActivity.
     */
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        Host.prefs().edit().putString("user_id", "1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return main.get().findViewById(id).getVisibility();
    }

    /**
     * Gives the resource id the view's background was created from, which tells the border
     * drawables apart.
     */
    int border(int id) {
        return shadowOf(main.get().findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Plays one player's whole turn: start, shake, then 11 seconds to run past the 10-second
     * default duration so the turn ends.
     */
    void play(float... ys) {
        main.get().findViewById(R.id.buttonGo).performClick();
        Host.shake(ys);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void durationPickedInHelpStartsNextMatch() {
        main.get().findViewById(R.id.info).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped, as Android does when Help covers it, so the later
        // restart and resume read the new duration.
        main.pause().stop();
        ActivityController<Help> help = Robolectric.buildActivity(Help.class, intent).setup();
        NumberPicker picker = help.get().findViewById(R.id.numberpicker_duration);
        // The picker allows 4 to 90 seconds and starts at the default of 10.
        assertEquals(4, picker.getMinValue());
        assertEquals(90, picker.getMaxValue());
        assertEquals(10, picker.getValue());

        // The user types 30 into the picker and leaves Help
        EditText input = picker.findViewById(help.get().getResources().getIdentifier("numberpicker_input", "id", "android"));
        // Typing alone doesn't change the value; NumberPicker takes the typed text when the input
        // loses focus.
        input.requestFocus();
        input.setText("30");
        input.clearFocus();
        // Leaving Help stores the picked value as duration in userPref.
        help.get().onBackPressed();
        help.pause().stop().destroy();
        assertEquals(30, Host.prefs().getInt("duration", 0));

        main.restart().resume();
        main.get().findViewById(R.id.buttonGo).performClick();
        // The next match counts down from 30, and its progress bar runs to 30.
        assertEquals("30", text(R.id.counter));
        assertEquals(30, ((ProgressBar) main.get().findViewById(R.id.progressBar)).getMax());
    }

    @Test
    public void shakeMatchScoresGoalForBetterShaker() {
        main.get().findViewById(R.id.buttonGo).performClick();
        // 10 is the default duration, shown before any shake.
        assertEquals("10", text(R.id.counter));
        assertEquals(View.VISIBLE, shown(R.id.help));
        assertEquals(View.INVISIBLE, shown(R.id.buttonGo));

        // A strong shake starts the countdown; each shake down then up is a point, a lone up or down none
        Host.shake(-12, 20, 20, -12, -12, 20, -12);
        // Of -12, 20, 20, -12, -12, 20, -12, the pairs -12 then 20 count twice, giving 002; the
        // repeated 20, the second -12 and the trailing -12 add nothing.
        assertEquals("002", text(R.id.scoreShakeTeam1));
        assertEquals(View.INVISIBLE, shown(R.id.help));
        // Just over one second lowers the counter from 10 to 9 and fills one step of the progress
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("9", text(R.id.counter));
        assertEquals(1, ((ProgressBar) main.get().findViewById(R.id.progressBar)).getProgress());

        // Player 1's time runs out: player 2 is active
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // After the remaining nine seconds the Go button returns and player 2's badge gets the
        // active border; no goal is shown yet, because only one player has shaken.
        assertEquals(View.VISIBLE, shown(R.id.buttonGo));
        assertEquals(R.drawable.border_active, border(R.id.select_team_2));
        assertEquals(View.INVISIBLE, shown(R.id.goalContainer));

        // Player 2 makes 1 point against player 1's 2, so player 1 scores the goal.
        play(-12, 20);
        assertEquals("1:0", text(R.id.scoreboard));
        assertEquals(R.drawable.border_winner, border(R.id.select_team_1));
        assertEquals(R.drawable.border_standard, border(R.id.select_team_2));
        assertEquals(View.VISIBLE, shown(R.id.goalContainer));
        // highscoreTotal adds up both players' points: 2 + 1 = 3.
        assertEquals(3, Host.prefs().getLong("highscoreTotal", 0));

        // Tapping the goal panel continues with player 1
        main.get().findViewById(R.id.goalContainer).performClick();
        // Idling for a second lets the work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, shown(R.id.goalContainer));
        assertEquals(R.drawable.border_active, border(R.id.select_team_1));

        // A draw is a goal for both; tapping the scoreboard resets it
        play(-12, 20);
        play(-12, 20);
        // These two plays are one round with 1 point each. The draw gives a goal to both sides, so
        // 1:0 becomes 2:1.
        assertEquals("2:1", text(R.id.scoreboard));
        main.get().findViewById(R.id.scoreboard).performClick();
        assertEquals("0:0", text(R.id.scoreboard));
    }

    @Test
    public void leavingScreenStopsRunningMatch() {
        main.get().findViewById(R.id.buttonGo).performClick();
        Host.shake(-12, 20);
        // Pausing in the middle of a turn stops the match: Go returns, the counter is hidden, and
        // the one point already made is added to highscoreTotal.
        main.pause();
        assertEquals(View.VISIBLE, shown(R.id.buttonGo));
        assertEquals(View.INVISIBLE, shown(R.id.counter));
        assertEquals(1, Host.prefs().getLong("highscoreTotal", 0));

        // The stopped match never hands over to player 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Even after idling past the end of the turn and resuming, player 1 is still the active
        // player.
        main.resume();
        assertEquals(R.drawable.border_active, border(R.id.select_team_1));
    }

    @Test
    public void shareSendsInvitationThroughChooser() {
        main.get().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        // Share opens a chooser titled with invite_action around an ACTION_SEND intent of plain
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.get().getString(R.string.invite_action), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.get().getString(R.string.invitation), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text ends with the details path that names this app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=de.welsalix.footballshaker"));
        // Sharing leaves MainActivity open.
        assertFalse(main.get().isFinishing());
    }
}
