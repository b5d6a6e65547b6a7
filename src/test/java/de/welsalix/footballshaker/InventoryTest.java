/*
 * Robolectric tests of the inventory flow: the shirt button in MainActivity sends the stored total
 * score to the portal and opens Inventory, which shows the portal's page in a WebView. Each test
 * first runs Host.setUp, so the app's network calls reach the portal that Host starts. The shadow
 * WebView loads nothing, so the tests call the WebViewClient callbacks by hand and check the views
 * afterwards.
 */
package de.welsalix.footballshaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    /**
     * A portal page other than the landing page, used for back navigation and for link handling.
     */
    static final String PAGE = "https://www.gift-portal.example/AndroidApp/present/1";

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void shirtSendsTotalAndOpensInventoryPage() throws Exception {
        // 250 is the total that the portal should report for this user afterwards.
        Host.prefs().edit().putLong("highscoreTotal", 250).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits until the registration made at start has stored user_key, because the inventory
        // path needs both the id and the key.
        assertTrue(Host.await(() -> Host.prefs().contains("user_key")));
        String id = Host.prefs().getString("user_id", ""), key = Host.prefs().getString("user_key", "");

        main.findViewById(R.id.shirt).performClick();
        // The loading indicator shows while the score is being sent and is hidden again once
        // Inventory is started.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingInventory).getVisibility());
        assertTrue(Host.await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Inventory.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingInventory).getVisibility());
        // Asking the portal directly proves that the app sent the total for this user's id and
        // key.
        assertTrue(Host.ask("/AndroidApp/inventory/" + id + "/" + key).contains("Total score: 250"));

        Inventory inventory = Robolectric.buildActivity(Inventory.class, intent).setup().get();
        WebView web = inventory.findViewById(R.id.webViewHappyPresentContainer);
        // Inventory loads the landing page string resource followed by id/key.
        assertEquals(inventory.getString(R.string.landingpage) + id + "/" + key, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, inventory.findViewById(R.id.loadingInfo).getVisibility());
        // onPageFinished is fired by hand; afterwards both loading texts must be gone.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, inventory.findViewById(R.id.loadingInfo).getVisibility());
        assertEquals(View.GONE, inventory.findViewById(R.id.loadingInventory).getVisibility());
    }

    @Test
    public void shirtOfflineOrRefusedShowsLoadingError() throws Exception {
        // An id and key the portal has never issued, so it refuses the score update later in this
        // test.
        Host.prefs().edit().putString("user_id", "0").putString("user_key", "unknown").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the click must fail at once, showing the loading error and
        // starting no activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.shirt).performClick();
        assertEquals(main.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingInventory).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Online, the portal refuses the score of a user it doesn't know
        ShadowToast.reset();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.shirt).performClick();
        // The refusal comes back from a background request, so the toast is awaited instead of
        // read at once.
        assertTrue(Host.await(() -> main.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingInventory).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedPageShowsErrorMonkey() {
        Inventory inventory = Robolectric.setupActivity(Inventory.class);
        WebView web = inventory.findViewById(R.id.webViewHappyPresentContainer);
        // The error image stays hidden until the WebView reports an error.
        assertEquals(View.INVISIBLE, inventory.findViewById(R.id.errorMonkey).getVisibility());
        // A failed host lookup must show the error image and put the loading error text into
        // loadingInfo.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, inventory.findViewById(R.id.errorMonkey).getVisibility());
        assertEquals(inventory.getString(R.string.loading_error), ((TextView) inventory.findViewById(R.id.loadingInfo)).getText().toString());
    }

    @Test
    public void backGoesBackInPageHistoryExceptFromInventoryPage() {
        Inventory inventory = Robolectric.setupActivity(Inventory.class);
        WebView web = inventory.findViewById(R.id.webViewHappyPresentContainer);
        String landing = shadowOf(web).getLastLoadedUrl();
        web.loadUrl(PAGE);
        // The shadow WebView keeps no real history, so going back is allowed by hand.
        shadowOf(web).setCanGoBack(true);
        // On a page other than the landing page, back steps back in the page history and keeps the
        // activity open.
        inventory.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(inventory.isFinishing());

        web.loadUrl(landing);
        // On the landing page, back closes the activity instead; the goBack count stays at 1.
        inventory.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(inventory.isFinishing());
    }

    @Test
    public void portalLinksStayInWebViewOthersOpenAnotherApp() {
        Inventory inventory = Robolectric.setupActivity(Inventory.class);
        WebView web = inventory.findViewById(R.id.webViewHappyPresentContainer);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads portal URLs itself.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
        assertNull(shadowOf(inventory).getNextStartedActivity());

        // Any other URL is handed to another app through an ACTION_VIEW intent, and true stops the
        // WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.example/ball"));
        Intent view = shadowOf(inventory).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://shop.example/ball"), view.getData());
    }
}
