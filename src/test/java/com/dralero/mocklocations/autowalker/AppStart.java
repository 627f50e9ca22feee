/*
 * Drives the app under Robolectric as a user would: it opens the launcher activity, lets the
 * splash hand over, types a point, presses Scan and collects the list rows. launch, press and rows
 * are meant to be called in that order, and MainActivityTest reuses them. start wires
 * Pokemon.strServiceUrl to a local PokeVisionStub server before launching and prints what comes
 * back.
 */
package com.dralero.mocklocations.autowalker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PokeVisionStub;

/**
 * Starts the app in Robolectric as a device does, against the PokeVision stand-in, and scans the
 * point given as -Dlat and -Dlon (see README). Surefire does not run it by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Opens the launcher activity from its intent, waits out the splash and opens what it starts */
    static Activity launch() throws Exception {
        // The launch intent comes from the manifest, so this opens whichever activity is declared
        // as the launcher.
        Activity activity = open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Three seconds on the paused main looper is the splash delay checked in
        // SplashActivityTest; with less, getNextStartedActivity is null and open fails on
        // intent.getComponent().
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready on return.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Types the point into the two fields and presses the button */
    static void press(Activity activity, String strLatitude, String strLongitude) {
        ((EditText) activity.findViewById(R.id.txtLatitude)).setText(strLatitude);
        ((EditText) activity.findViewById(R.id.txtLongitude)).setText(strLongitude);
        // performClick runs the click listener at once on this thread, so the request has been
        // started when press returns.
        activity.findViewById(R.id.btnScan).performClick();
    }

    /** Waits up to 10 s, on the app's clock too, for the list to fill and returns its rows, none if it stays empty */
    static List<String> rows(Activity activity) throws Exception {
        ListView lstView = activity.findViewById(R.id.lstPokemon);
        // Each try sleeps 100 ms of real time, so the background download can run, and moves
        // Robolectric's clock 100 ms, so delayed main-thread tasks such as a retry run; 100 tries
        // give 10 s on both clocks.
        for (int intTry = 0; intTry < 100 && lstView.getAdapter() == null; intTry++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> lstRows = new ArrayList<>();
        ListAdapter adapter = lstView.getAdapter();
        // A null adapter after the wait yields an empty list instead of an exception.
        for (int intRow = 0; adapter != null && intRow < adapter.getCount(); intRow++) {
            lstRows.add(String.valueOf(adapter.getItem(intRow)));
        }
        return lstRows;
    }

    @Test
    public void start() throws Exception {
        HttpServer server = PokeVisionStub.start(0);
        try {
            // The URL is a static field, so it must be set before launch for the app's requests to
            // reach this server.
            Pokemon.strServiceUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            Activity activity = launch();
            System.out.println(activity.getClass().getSimpleName() + " shows after the splash");
            // A missing -Dlat or -Dlon gives "", which fails to parse, so nothing is asked and the
            // run prints "No Pokemon came" after the 10 s wait.
            press(activity, System.getProperty("lat", ""), System.getProperty("lon", ""));
            List<String> lstRows = rows(activity);
            System.out.println(lstRows.isEmpty() ? "No Pokemon came" : "Pokemon near the point:");
            for (String strRow : lstRows) {
                System.out.println("  " + strRow);
            }
        } finally {
            // The server is stopped even if launch or the wait throws.
            server.stop(0);
        }
    }
}
