/*
 * Holds process-wide static state that the activities share: the texts of the match row last
 * picked, its details path, an interstitial counter, and the team-icon map with its on flag. It
 * also starts Parse, with a local datastore, when the process starts.
 */
package com.raldaria;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseFile;

import java.util.HashMap;

public class MyAplication extends Application {

    /* strings for table scores matches etc. */
    public static String sTime = "";
    public static String sLeftTeam = "";
    public static String sScore = "";
    public static String sRightTeam = "";

    public static String sMatchDetailsUrl = "";

    public static int sInterstitialNum = 0;

    public static HashMap<String,ParseFile> sTeamsMap = new HashMap<>();
    public static boolean sTeamsOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.enableLocalDatastore(this);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
}
