/*
 * Runs MainActivity end to end under Robolectric against a local PokeVisionStub server. Every test
 * gets a fresh server on a free port and points Pokemon.strServiceUrl at it beforehand, then stops
 * it afterwards. The tests cover a normal scan, a field that does not parse, and a port with no
 * listener.
 */
package com.dralero.mocklocations.autowalker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.PokeVisionStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        server = PokeVisionStub.start(0);
        // The URL is static and one test overwrites it, so it is reset before every test.
        Pokemon.strServiceUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    private static String get(String strUrl) throws Exception {
        // The "\A" delimiter makes the whole body one token; an empty body makes next() throw.
        try (Scanner scanner = new Scanner(new URL(strUrl).openStream()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @Test
    public void scanListsTheSpawnsNearThePoint() throws Exception {
        Activity activity = AppStart.launch();
        // uptimeMillis follows Robolectric's clock, which AppStart.rows moves forward while
        // waiting.
        long lngPressed = SystemClock.uptimeMillis();
        AppStart.press(activity, "51.5", "-0.12");
        List<String> lstRows = AppStart.rows(activity);
        // The stand-in's first answer is in_progress: it is asked again 3 s later on the app's
        // clock, not by holding the main thread.
        assertTrue(SystemClock.uptimeMillis() - lngPressed >= 3000);

        // The test repeats the protocol itself with a new job; it gets the same spawns as the app
        // because PokeVisionStub seeds its spawns from the point alone.
        String strStem = Pokemon.strServiceUrl + "/map/data/51.5/-0.12/" + new JSONObject(get(Pokemon.strServiceUrl + "/map/scan/51.5/-0.12")).getString("jobId");
        get(strStem);
        JSONArray arrPokemon = new JSONObject(get(strStem)).getJSONArray("pokemon");
        // Rows must match the JSON spawns one for one and in the same order.
        assertEquals(arrPokemon.length(), lstRows.size());
        for (int intRow = 0; intRow < lstRows.size(); intRow++) {
            JSONObject jsonPokemon = arrPokemon.getJSONObject(intRow);
            Pokemon objPokemon = new Pokemon();
            // Only the id is set; name and types are derived from it, as for a downloaded Pokemon.
            objPokemon.pokemonId = jsonPokemon.getInt("pokemonId");
            String strRow = lstRows.get(intRow);
            // Only the prefix is checked, so a type2 or rare suffix does not break the match; the
            // ending checks coordinates in MainActivity's format.
            assertTrue(strRow, strRow.startsWith(objPokemon.getName() + " " + objPokemon.getType1()));
            assertTrue(strRow, strRow.endsWith(jsonPokemon.getDouble("latitude") + ", " + jsonPokemon.getDouble("longitude")));
        }
    }

    @Test
    public void emptyFieldAsksNothing() throws Exception {
        Activity activity = AppStart.launch();
        // An empty latitude fails Double.parseDouble before Pokemon.Refresh is reached.
        AppStart.press(activity, "", "-0.12");
        // The real sleep and the idle give any request that had started time to log or to fill the
        // list, so finding neither means something.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Downloading: ").isEmpty());
        assertNull(((ListView) activity.findViewById(R.id.lstPokemon)).getAdapter());
    }

    @Test
    public void serviceNotAnsweringLeavesTheListEmpty() throws Exception {
        // The port is free when chosen and closed again at once, so it has no listener when the
        // app connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            Pokemon.strServiceUrl = "http://127.0.0.1:" + socket.getLocalPort();
        }
        Activity activity = AppStart.launch();
        AppStart.press(activity, "51.5", "-0.12");
        // The loop waits up to 10 s of real time for the background failure to be logged.
        for (int intTry = 0; intTry < 100 && ShadowLog.getLogsForTag("Download Exception").isEmpty(); intTry++) {
            Thread.sleep(100);
        }
        // The extra wait and idle let anything posted after the failure run, so the checks below
        // see the final state; exactly one log line means no retry followed.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Download Exception").size());
        assertNull(((ListView) activity.findViewById(R.id.lstPokemon)).getAdapter());
    }
}
