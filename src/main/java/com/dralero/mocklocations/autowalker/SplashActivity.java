/*
 * Shows a splash screen that renders a bundled HTML page in a WebView, then after a delay opens
 * MainActivity and closes itself. onCreate posts that switch on a Handler kept in a field, and
 * onDestroy clears the Handler's queue so a destroyed splash never launches the next screen. Each
 * lifecycle override logs exceptions at debug level under the app's log tag instead of rethrowing
 * them.
 */
package com.dralero.mocklocations.autowalker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

import java.util.Arrays;

public class SplashActivity extends AppCompatActivity {
    /**
     * Starts false in every new instance and is set only after the delayed switch is posted, so a
     * freshly created activity always runs the setup branch.
     */
    private Boolean blnLoaded = false;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            if (!blnLoaded) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_splash);

                WebView myWebView = this.findViewById(R.id.webView1);
                myWebView.loadUrl("file:///android_asset/loading.html");


                // Created in onCreate on the main thread, so the posted Runnable runs on the main
                // thread.
                handler = new Handler();
                // The 3000 ms delay keeps the loading page on screen for about three seconds.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                            SplashActivity.this.startActivity(mainIntent);
                            // Finishing removes the splash from the back stack, so Back from
                            // MainActivity does not return here.
                            SplashActivity.this.finish();
                        } catch (Exception ex) {
                            Log.d(SplashActivity.this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
                        }
                    }
                }, 3000);
                blnLoaded = true;
            }
        }
        catch (Exception ex)
        {
            // Logs the message and the whole stack trace, joined by CRLF, instead of crashing.
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception ex) {
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // A splash that is left or rotated away opens nothing; a recreated one posts its own start.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            Log.d(this.getResources().getString(R.string.LOG_TAG), "Int Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
        }
    }
}
