/*
 * Robolectric tests of what MainActivity does on start: it shows an empty scoreboard and registers
 * the user with the portal once, or it shows the loading error when the portal can't be reached.
 * Registration runs in the background, so the tests wait on the stored preferences or on the toast
 * through Host.await.
 */
package de.welsalix.footballshaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void firstStartShowsMainScreenAndRegistersOnce() throws Exception {
        // Started as Android starts the app: the manifest's launcher
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.welsalix.footballshaker");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("0:0", ((TextView) activity.findViewById(R.id.scoreboard)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGo).getVisibility());

        // The stored login token marks a finished registration.
        assertTrue(Host.await(() -> Host.prefs().contains("user_login_token")));
        String id = Host.prefs().getString("user_id", "");
        // The stand-in knows the stored id and key
        assertTrue(Host.ask("/AndroidApp/inventory/" + id + "/" + Host.prefs().getString("user_key", "")).contains("Total score"));

        // A second start registers no one: the next registration follows the stored one
        Robolectric.setupActivity(MainActivity.class);
        // There is no stored value to wait on here, so the test gives any second registration one
        // second to happen.
        Thread.sleep(1000);
        assertEquals(id, Host.prefs().getString("user_id", ""));
        // A new registration gets the next id after the last one issued, so id + 1 shows that the
        // second start requested none; this call itself registers that new user.
        assertEquals(Long.parseLong(id) + 1, new JSONObject(Host.ask("/androidApp/start")).getLong("id"));
    }

    @Test
    public void unreachablePortalShowsLoadingError() throws Exception {
        // Binding port 0 gets a free port. Closing the socket leaves nothing listening there, so
        // connections through the proxy are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(Host.await(() -> activity.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast())));
        // A failed registration stores no user_id.
        assertTrue(Host.prefs().getString("user_id", "").isEmpty());
    }
}
