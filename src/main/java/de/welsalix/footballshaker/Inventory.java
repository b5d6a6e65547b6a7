/*
 * Shows the user's inventory in a WebView with JavaScript enabled. The page address is built from
 * the user id and key stored in "userPref". A progress bar and loading text stay visible until the
 * page finishes. A load error shows an image and swaps the text for an error message. Links are
 * handled by MyAppWebViewClient, which keeps links to the portal host inside the WebView and opens
 * other links through an ACTION_VIEW intent. Back steps through the WebView history until the
 * inventory page itself is reached.
 */
package de.welsalix.footballshaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class Inventory extends AppCompatActivity {
    SharedPreferences sharedPrefUser;
    ProgressBar progressBarLoading;
    TextView textViewLoading;
    ImageView imageViewErrorMonkey;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        // Get shared preferences from local storage
        sharedPrefUser = this.getSharedPreferences("userPref", Context.MODE_PRIVATE);

        // Get user data
        String user_id = sharedPrefUser.getString("user_id", "");
        // Both values are empty strings until MainActivity has stored the id and key returned by
        // its start request.
        String user_key = sharedPrefUser.getString("user_key", "");

        // Link to view objects
        textViewLoading = findViewById(R.id.loadingInfo);
        progressBarLoading = findViewById(R.id.loadingInventory);
        imageViewErrorMonkey = findViewById(R.id.errorMonkey);
        // The image stays hidden unless onReceivedError runs, and its visibility then doubles as
        // the error flag that onPageFinished checks.
        imageViewErrorMonkey.setVisibility(View.INVISIBLE);
        Glide.with(this)
                .load(R.drawable.error_monkey_001)
                .into(imageViewErrorMonkey);

        // Show loading info and progress bar
        progressBarLoading.setVisibility(View.VISIBLE);
        textViewLoading.setVisibility(View.VISIBLE);

        // Get webview object and initialize
        myWebView = findViewById(R.id.webViewHappyPresentContainer);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // An anonymous subclass adds the loading and error handling while keeping the host check
        // of MyAppWebViewClient.
        myWebView.setWebViewClient(new MyAppWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBarLoading.setVisibility(View.GONE);
                // Keep the error message of a failed page
                if (imageViewErrorMonkey.getVisibility() != View.VISIBLE) {
                    textViewLoading.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The image is made visible here, so a later onPageFinished for the failed page
                // keeps the loading text, which now shows the error string.
                imageViewErrorMonkey.setVisibility(View.VISIBLE);
                textViewLoading.setText(R.string.loading_error);
            }
        });

        // For example, user id "7" and key "k1" give the landingpage string followed by "7/k1".
        myWebView.loadUrl(getString(R.string.landingpage) + user_id + "/" + user_key);
    }

    @Override
    public void onBackPressed() {
        // If it's possible to go back in webview browsing history, then do so unless the current page is inventory presents page itself.
        String currentPage = myWebView.getUrl();
        // Once the current URL contains "AndroidApp/inventory", back leaves the activity instead
        // of moving through earlier pages.
        if (myWebView.canGoBack() && !currentPage.contains("AndroidApp/inventory")) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
