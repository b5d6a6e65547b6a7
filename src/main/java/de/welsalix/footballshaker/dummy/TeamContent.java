package de.welsalix.footballshaker.dummy;

import android.content.Context;

import de.welsalix.footballshaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The teams to choose from: one {@link TeamItem} per entry of the string-array teams, in its order.
 */
public class TeamContent {

    public static final List<TeamItem> ITEMS = new ArrayList<TeamItem>();

    public static List<TeamItem> load(Context context) {
        // Fill the items once, team N being row N - 1 of the string-array teams
        int count = context.getResources().getStringArray(R.array.teams).length;
        for (int n = ITEMS.size() + 1; n <= count; n++) {
            ITEMS.add(new TeamItem(n));
        }
        return ITEMS;
    }

    /**
     * A team: its number N names its flag drawable teamN.
     */
    public static class TeamItem {
        public final int id;

        public TeamItem(int id) {
            this.id = id;
        }
    }
}
