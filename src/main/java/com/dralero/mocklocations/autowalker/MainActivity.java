/*
 * Reads a latitude and longitude typed by the user, asks Pokemon.Refresh for the spawns near that
 * point, and shows the answer as a one-line-per-Pokemon list. The activity passes itself as the
 * Pokemon.Download_Complete listener, so the result comes back through onDownloadFinished rather
 * than from the click handler. Both paths catch every exception and only log it under LOG_TAG, so
 * a failure leaves the screen as it was.
 */
package com.dralero.mocklocations.autowalker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements Pokemon.Download_Complete {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // The button is the only trigger: each press builds a new point and starts a new
            // request.
            Button btnScan = this.findViewById(R.id.btnScan);
            btnScan.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // An empty field or one that is not a number throws here, so nothing is asked.
                        double dblLatitude = Double.parseDouble(((EditText) MainActivity.this.findViewById(R.id.txtLatitude)).getText().toString());
                        double dblLongitude = Double.parseDouble(((EditText) MainActivity.this.findViewById(R.id.txtLongitude)).getText().toString());
                        // The activity itself is the listener, so the list for this point arrives
                        // later in onDownloadFinished.
                        Pokemon.Refresh(MainActivity.this, new LatLng(dblLatitude, dblLongitude));
                    } catch (Exception ex) {
                        // The message and the whole stack trace go on one debug line, joined by
                        // CRLF.
                        Log.d(MainActivity.this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
                    }
                }
            });
        } catch (Exception ex) {
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void onDownloadFinished(List<Pokemon> lstPokemon) {
        try {
            List<String> lstRows = new ArrayList<>();
            for (Pokemon objPokemon : lstPokemon) {
                // Rows look like "Bulbasaur grass/poison 51.5003, -0.1201", or "Charmander fire
                // ..." with no slash when getType2 is null; rare ones get the very_rare string
                // after the types.
                String strRow = objPokemon.getName() + " " + objPokemon.getType1();
                if (objPokemon.getType2() != null) {
                    strRow += "/" + objPokemon.getType2();
                }
                if (objPokemon.getIsVeryRare()) {
                    strRow += " " + this.getResources().getString(R.string.very_rare);
                }
                // The coordinates are printed with Java's default double text, which the tests
                // compare against the JSON values.
                lstRows.add(strRow + " " + objPokemon.latitude + ", " + objPokemon.longitude);
            }
            // The list has no adapter until the first download finishes, and the tests treat a
            // non-null adapter as "done".
            ListView lstView = this.findViewById(R.id.lstPokemon);
            // A new adapter replaces the old one, so a second scan replaces the rows instead of
            // adding to them.
            lstView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lstRows));
        } catch (Exception ex) {
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }
}
