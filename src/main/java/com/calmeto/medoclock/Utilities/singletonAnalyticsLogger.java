package com.calmeto.medoclock.Utilities;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmeto.medoclock.light.AnalyticsApplication;

import io.fabric.sdk.android.Fabric;

import java.util.Dictionary;

/**
 * Integration of Analytics to All Firebase, Fabric and Google Analytics Object Without ReWriting Code:
 * singletonAnalyticsLogger.getInstance().cAnalytics_startAll((AnalyticsApplication) getApplication(), true);
 */

public class singletonAnalyticsLogger {
    /*
     * Analytics Constant Defs
     */
    private static final String kcAnalytics_LevelGeneral = "General";
    private static final String kcAnalytics_LevelAppStart = "AppStart";
    private static final String kcAnalytics_LevelUserID = "User_ID";


    //Singleton Methodology
    private static final singletonAnalyticsLogger ourInstance = new singletonAnalyticsLogger();
    /**
     * Set only by cAnalytics_startAll when its flag is true. Every tracking method reads it, so
     * none may run before that call.
     */
    private static AnalyticsApplication application;

    public static singletonAnalyticsLogger getInstance() {
        return ourInstance;
    }

    private singletonAnalyticsLogger() {
    }

    public String getUserID_Formatted() {
        String kcUserIDName = "";

        return kcUserIDName;
    }

    public String getDeviceName() {
        String kcDeviceName = "";

        return kcDeviceName;
    }

    public String getVersion() {
        int versionCode = 44;
        String versionName = "2.3";

        // "2.3" and 44 give "2.3.44". These are fixed literals, not read from the package.
        String kcVersion = String.format("%s.%s", versionName, Integer.toString(versionCode));

        return kcVersion;
    }


    public void Analytics_LogDevice() {
    }


    /**
     * <p>Parent Start to get all analytics started</p>
     *
     * @param analApplication
     * @param bOfficialAnalytics
     */
    public void cAnalytics_startAll(AnalyticsApplication analApplication, Boolean bOfficialAnalytics) {
        if (bOfficialAnalytics) {
            // Must be assigned before the start calls below, because each of them reads
            // application.
            application = analApplication;
            Crashlytics_start();
            Crashlytics_LogDevice();
            Analytics_start(bOfficialAnalytics);
            Analytics_LogDevice();
            Analytics_Version();
        }
    }

    /**
     * Only Google Analytics receives value, and Analytics_trackEvents does not put it on the hit
     * either.
     */
    public void cAnalytics_TrackEventsToAll(String trackEvent, String action, String label, Integer value) {
        Analytics_trackEvents(trackEvent, action, label, value);
        Fabric_trackEvents(trackEvent, action, label, null);
        FBSDKAppEvents_trackEvents(trackEvent, action, label, null);
        Firebase_trackEvents(trackEvent, action, label, null);
    }


    public void cAnalytics_TrackViewToAll(String sView) {
        Analytics_trackView(sView);
        Fabric_trackEvents(sView, null, null, null);
        FBSDKAppEvents_trackEvents(sView, null, null, null);
        Firebase_trackEvents(sView, null, null, null);
    }

    /**
     * Unlike cAnalytics_TrackEventsToAll, this overload removes spaces from the event name first
     * and sends no value to any tracker.
     */
    public void cAnalytics_TrackViewToAll(String trackEvent, String action, String label, Integer value) {
        if (trackEvent != null) {
            trackEvent = trackEvent.replace(" ", "");
        }
        Analytics_trackEvents(trackEvent, action, label, null);
        FBSDKAppEvents_trackEvents(trackEvent, action, label, null);
        Fabric_trackEvents(trackEvent, action, label, null);
        Firebase_trackEvents(trackEvent, action, label, null);
    }


    /**
     * <p>Start Analytics with all the startAll Methods</p>
     *
     * @param bOfficialAnalytics
     */
    public void Analytics_start(Boolean bOfficialAnalytics) {

        if (!bOfficialAnalytics) {
        }

        // Hits are dispatched every second instead of being batched.
        GoogleAnalytics.getInstance(application.getApplicationContext()).setLocalDispatchPeriod(1);
        // Startup sends the version under "AppStart". Analytics_Version then sends it again under
        // "General". The -1 value is not sent.
        Analytics_trackEvents(kcAnalytics_LevelAppStart, "Version", getVersion(), -1);
        Analytics_trackView("App Started");


    }

    /**
     * <p>Sends a screen view with the given name, spaces removed. A null name is ignored.</p>
     *
     * @param sData
     */
    public void Analytics_trackView(String sData) {
        if (sData != null) {
            Tracker t = application.getDefaultTracker();
            // The screen name stays set on the shared tracker, so later event hits from this
            // tracker carry it too.
            t.setScreenName(sData.replace(" ", ""));
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void Analytics_stop() {
        Analytics_trackView("Closing Application");
    }

    /**
     * @param trackEvent The general category (e.g. "Emails").
     * @param action     The action (e.g. "Send").
     * @param label      The descriptive label (e.g. "Position Clicked").
     * @param value      The numeric value associated with this event. Not sent.
     */
    public void Analytics_trackEvents(String trackEvent, String action, String label, Integer value) {
        Tracker t = application.getDefaultTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(trackEvent).setAction(action).setLabel(label).build());

    }

    /**
     * <p>Called because the Version Number is the only thing that needs to be tracked here</p>
     */
    public void Analytics_Version() {
        Analytics_trackEvents(kcAnalytics_LevelGeneral, "Version", getVersion(), -1);
    }

    /*
     * F A B R I C
     */


    //Crashlytics for Fabric

    /**
     * <p>Starts Crashlytics through Fabric and sets the report objects</p>
     */
    public void Crashlytics_start() {
        Fabric fabric = new Fabric.Builder(application.getApplicationContext())
                .kits(new Crashlytics())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
        Crashlytics_setCrashReportObjects();

    }

    /**
     * Setting the Crashlytics Report Objects
     */
    public void Crashlytics_setCrashReportObjects() {
        Crashlytics.setUserIdentifier(getUserID_Formatted());
        Crashlytics.setString("Device Name", getDeviceName());
        Crashlytics.setString("Full User", getUserID_Formatted());

    }

    /**
     * Gather Basic Information from the Device and Logs it
     */
    public void Crashlytics_LogDevice() {
        Crashlytics.setString("Device Name", getDeviceName());


    }

    /**
     * Force a Crash for Demo... DO NOT USE FOR PRODUCTION
     */
    public void Crashlytics_ForceCrash() {
        Crashlytics.getInstance().crash();
    }


    //Fabric

    /**
     * <p>Logs a custom Answers event; the content type is appended to the name and both
     * content type and content id are sent as attributes</p>
     */
    public void Fabric_trackEvents(String name, String contentType, String contentId, Dictionary dictAttributes) {
        String contentType_F = "";
        String contentId_F = "";

        if (contentType != null) {
            // Appends the literal text "%@_%@" between name and contentType, e.g. "General" and
            // "Send" give "General%@_%@Send".
            name = name + "%@_%@" + contentType;
            contentType_F = contentType;
        }

        if (contentId != null) {
            contentId_F = contentId;
        }

        // Null inputs become "", so both attributes are always present on every Answers event.
        Answers.getInstance().logCustom(new CustomEvent(name).putCustomAttribute("contentType", contentType_F).putCustomAttribute("contentId", contentId_F));

    }



	/*
	 * F A C E B O O K
	 */

    /**
     * @param trackEvent     The general category (e.g. "Emails").
     * @param action         The action (e.g. "Send").
     * @param label          The descriptive label (e.g. "Position Clicked").
     * @param dictAttributes Additional attributes. Not used.
     */
    public void FBSDKAppEvents_trackEvents(String trackEvent, String action, String label, Dictionary dictAttributes) {

        if (action != null) {
            // The action is appended with no separator, e.g. "General" + "Version" gives
            // "GeneralVersion". The label is never sent.
            trackEvent = trackEvent + action;
        }

        // If the name is over 40 characters, underscores are dropped first; if it is still too
        // long, substring(0, 39) keeps 39 characters. Spaces are removed after this, so the final
        // name can be shorter.
        if (trackEvent.length() > 40) {
            trackEvent = trackEvent.replace("_", "");
        }

        if (trackEvent.length() > 40) {
            trackEvent = trackEvent.substring(0, 40 - 1);
        }


        AppEventsLogger logger = AppEventsLogger.newLogger(application.getApplicationContext());

        trackEvent = trackEvent.replace(" ", "");

        Bundle params = new Bundle();
        // Every Facebook event carries getUserID_Formatted() under the "User_ID" key.
        params.putString(kcAnalytics_LevelUserID, getUserID_Formatted());
        logger.logEvent(trackEvent, params);
    }


    //	Firebase


    /**
     * @param trackEvent     The general category (e.g. "Emails").
     * @param action         The action (e.g. "Send").
     * @param label          The descriptive label (e.g. "Position Clicked").
     * @param dictAttributes Additional attributes. Not used.
     */
    public void Firebase_trackEvents(String trackEvent, String action, String label, Dictionary dictAttributes) {

        if (action != null) {
            trackEvent = trackEvent + action;
        }

        // Same 40-character trimming as the Facebook path: underscores are removed first, then the
        // name is cut to 39 characters, then spaces are removed.
        if (trackEvent.length() > 40) {
            trackEvent = trackEvent.replace("_", "");
        }

        if (trackEvent.length() > 40) {
            trackEvent = trackEvent.substring(0, 40 - 1);
        }

        trackEvent = trackEvent.replace(" ", "");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());

        Bundle params = new Bundle();
        params.putString(kcAnalytics_LevelUserID, getUserID_Formatted());
        mFirebaseAnalytics.logEvent(trackEvent, params);

    }


}
