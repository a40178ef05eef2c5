/*
 * Keeps the registered user's name, email and sign-up source in memory and copies them to and from
 * the app's default SharedPreferences. initWithAppSettings fills the fields from storage, and
 * saveUserToAppSettings writes them back. Each field has its own getter/setter pair keyed by one
 * of the static key strings. Every preference access goes through the application context held by
 * FacebookSdk, so these methods depend on that SDK having been initialized.
 */
package com.calmeto.medoclock.MyMedClock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;

public class RegisteredUserModel {
    Integer registeredUserID;

    public Boolean isRegistered;
    public String name;
    public String email;
    public String registeredWith;

    /**
     * Preference keys, one per stored field; changing a key orphans values saved under the old
     * one.
     */
    static String kUser_Name = "User_Name";
    static String kUser_Email = "User_Email";
    static String kUser_RegisteredWith = "User_RegisteredWith";

    /**
     * Builds the model purely from the arguments, without reading or writing preferences.
     */
    public RegisteredUserModel (Integer registeredUserID, Boolean isRegistered, String name, String email, String registeredWith, Context context) {
        this.registeredUserID = registeredUserID;
        this.isRegistered = isRegistered;
        this.name = name;
        this.email = email;
        this.registeredWith = registeredWith;
    }

    public RegisteredUserModel() {}

    /**
     * Missing keys read back as empty strings, so on a fresh install name, email and
     * registeredWith are "" and isRegistered is false. The ID is not stored and is always reset to
     * 0.
     */
    public void initWithAppSettings () {
        this.registeredUserID = 0;
        this.name = getUserNameFromAppSettings();
        this.email = getUserEMailFromAppSettings();
        this.registeredWith = getUserRegisteredWithFromAppSettings();
        // Registration status is derived only from a non-empty registeredWith, for example ""
        // gives false and any stored source gives true; name and email play no part.
        this.isRegistered = (this.registeredWith.length() > 0);
    }

    /**
     * Writes three keys, each with its own commit; isRegistered and the ID are not stored, and
     * isRegistered is recomputed from registeredWith on the next load.
     */
    public void saveUserToAppSettings () {
        setUserNameToAppSettings(this.name);
        setUserEMailToAppSettings(this.email);
        setUserRegisteredWithToAppSettings(this.registeredWith);
    }

    public String getUserNameFromAppSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        // Returns "" rather than null when the key has never been written.
        String sData = preferences.getString(kUser_Name, "");
        return sData;
    }

    public void setUserNameToAppSettings( String sData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(kUser_Name, sData);
        // commit writes synchronously and blocks until the value is on disk; its success flag is
        // ignored.
        editor.commit();
    }

    public String getUserEMailFromAppSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        String sData = preferences.getString(kUser_Email, "");
        return sData;
    }

    public void setUserEMailToAppSettings( String sData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(kUser_Email, sData);
        editor.commit();
    }

    public String getUserRegisteredWithFromAppSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        String sData = preferences.getString(kUser_RegisteredWith, "");
        return sData;
    }

    public void setUserRegisteredWithToAppSettings( String sData) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(kUser_RegisteredWith, sData);
        editor.commit();
    }

}
