/*
 * Test helpers shared by the Robolectric tests. setUp prepares sounds, an accelerometer and the
 * gift portal; the other helpers read the app's preferences, feed accelerometer readings, run the
 * main looper and fetch portal pages. The GiftPortal is made once per JVM and kept in a static
 * field. Each setUp points the HTTPS proxy settings at its port again, because a test may move
 * them. From the first setUp on, the default HTTPS socket factory trusts only the certificate in
 * the portal's key store.
 */
package de.welsalix.footballshaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import giftportal.GiftPortal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** The host's side of a test: sounds, the accelerometer, and the gift portal stand-in behind the proxy settings, its certificate trusted. */
class Host {
    static GiftPortal portal;

    static void setUp() throws Exception {
        // Every media source reports a duration of 100 ms and no preparation delay, so sounds the
        // app plays can prepare and finish under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Without a registered accelerometer, getDefaultSensor in shake would find no sensor to
        // report for.
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        if (portal == null) {
            portal = new GiftPortal(0);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(portal.keys());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        // These are set on every call, because unreachablePortalShowsLoadingError points the proxy
        // port at a closed socket.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(portal.port()));
    }

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userPref", Context.MODE_PRIVATE);
    }

    /** Tilts the phone along y, as the accelerometer reports it. */
    static void shake(float... ys) {
        // Each value becomes one event with x and z set to 0, stamped with the current time and
        // sent to the registered listeners.
        for (float y : ys) {
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {0, y, 0}).setTimestamp(System.nanoTime()).build());
        }
    }

    /** Runs the main looper until done holds, ten seconds at most; false if it never did. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms. idle runs the tasks that are due on the main looper, so callbacks
        // posted from background work get to run before done is checked.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** What the stand-in answers a path of the portal with. */
    static String ask(String path) throws IOException {
        // The request goes through the proxy settings made in setUp, so it reaches the portal
        // started there.
        try (InputStream in = new URL("https://" + GiftPortal.HOST + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
