/*
 * Main menu screen. On creation it checks Google Play services, reuses a stored messaging
 * registration ID or registers in the background, starts analytics through the shared logger,
 * shows any "message" extra as a toast, then wires six menu buttons and a register button to their
 * screens. Registration state comes from a RegisteredUserModel loaded from app settings:
 * fillInterface labels the register button, and manageRegistration opens the sign-up screen when
 * no user is stored. The registration ID and the version code it was saved under share one
 * preferences file, so a version change forces a fresh registration. Each resume relabels the
 * button, logs a screen view and rechecks Play services.
 */
package com.calmeto.medoclock.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calmeto.medoclock.Contacts.EmergencyContactActivity;
import com.calmeto.medoclock.Contacts.MedContactsActivity;
import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedList.MedListActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.MyMedClock.RegisterUserActivity;
import com.calmeto.medoclock.MyMedClock.RegisteredUserModel;
import com.calmeto.medoclock.Utilities.AppRater;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;

import java.io.IOException;

public class MedOClockActivity extends Activity {
	
	//Analytics Tracking objects
	
	private Tracker mTracker;

	//Analytics Section
	public final static String kViewControllerID = "Section_Main Menu";

    //End Analytics Globals
	private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Menu buttons, bound in setResources; they must be looked up before setListeners or
     * fillInterface touches them, or those calls throw NullPointerException.
     */
    Button myMedClockImageView;
    Button listImageView;
    Button contactsImageView;
    Button emergencyContactsImageView;
    Button appImageView;
    Button notesImageView;
    
    /**
     * Shows the stored user's name or the Register text; a tap opens registration and a long press
     * toasts the version string.
     */
    Button btnRegister;

    //CONSTANTS    
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "LaunchActivity"; 
    /**
     * Created in onCreate only when Play services are available; the background task creates it on
     * demand if it is still null.
     */
    private GoogleCloudMessaging gcm = null;
    /**
     * Holds the current registration ID, set from preferences in onCreate and overwritten by the
     * background registration.
     */
    private String regid = null;
    private Context context = null;

    /**
     * Preference keys for the stored registration ID and for the versionCode it was saved under.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Reads the installed package's versionCode; a NameNotFoundException for the app's own package
     * is rethrown unchecked, so callers never get a placeholder value.
     */
    private static int getAppVersion(Context context) 
    {
    	try 
    	{
    	    	PackageInfo packageInfo = context.getPackageManager()
    	                .getPackageInfo(context.getPackageName(), 0);
    		return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// The layout must be set before setResources looks up the buttons by ID.
    	setContentView(R.layout.main);


		context = getApplicationContext();
        // Without Play services the whole registration step is skipped; checkPlayServices has
        // already shown a dialog or finished the activity.
        if (checkPlayServices()) 
        {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);
            // getRegistrationId returns an empty ID both when none is stored and when it was
            // stored under another versionCode, so either case starts a new registration.
            if (regid.isEmpty()) 
            {
                registerInBackground();
            } 
        } 
        else 
        {
            Log.d(TAG, "No valid Google Play Services APK found.");
        }

        //Analytics-Twitter Fabric
        singletonAnalyticsLogger.getInstance().cAnalytics_startAll((AnalyticsApplication) getApplication(), true);

        // The launching intent may carry a "message" extra; it is toasted only when present and
        // non-empty.
        if(getIntent().getExtras()!=null)
        {
        	Bundle p_extras = getIntent().getExtras();
        	if(p_extras.getString("message")!=null && !p_extras.getString("message").equalsIgnoreCase(""))
        	{
        		Toast.makeText(this, p_extras.getString("message"), Toast.LENGTH_LONG).show();        		
        	}
        }

        // Order matters: buttons are bound, then given listeners, then labelled, before the
        // registration check may navigate away.
        setResources();
        setListeners();
        
    	fillInterface();
    	
        manageRegistration();//make sure that everything is cool and the user has filled "me"

		AppRater.app_launched(this);
    }
    
    /**
     * Builds a fresh RegisteredUserModel through an instance initializer that calls
     * initWithAppSettings, then labels the register button with the user's name, or with the
     * Register string when no user is registered.
     */
    public void fillInterface()
    {
    	RegisteredUserModel um = new RegisteredUserModel() {

        	{//initializer
        		initWithAppSettings();
        	}

        };
        
        if(um.isRegistered)
        {
        	btnRegister.setText(um.name);
        }
        else
        {
        	btnRegister.setText(getString(R.string.Register));
        }
    }
    /**
     * Opens RegisterUserActivity when no user is registered; otherwise runs fillInterface and then
     * sets the Register text, so the button shows Register until the next fillInterface, which
     * onResume runs. Either way it sends two events with the model's name and email.
     */
    public void manageRegistration()
    {
    	RegisteredUserModel um = new RegisteredUserModel() {

        	{//initializer
        		initWithAppSettings();
        	}

        };
        
        if(!um.isRegistered)
        {
        	showRegistration();
        }
        else
        {
        	fillInterface();

        	btnRegister.setText(getString(R.string.Register));
        }

        // The 0 value reaches no backend: Google Analytics builds the event without a value and
        // the other three backends are passed null.
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("General", "Registered User Name", um.email, 0);
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Registered User Details", um.name, um.email, 0);

    }
    
    /**
     * Starts RegisterUserActivity with the same fade transition as the register button's click.
     */
    private void showRegistration()
    {
      Intent activityIntent = new Intent(this, RegisterUserActivity.class);
      this.startActivity(activityIntent);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//fade
    }

    public void setResources()
    {
        myMedClockImageView = (Button) findViewById(R.id.menu_clock_image);
        appImageView = (Button) findViewById(R.id.menu_app_image);

        notesImageView = (Button) findViewById(R.id.menu_notes_image);
        contactsImageView = (Button) findViewById(R.id.menu_cont_image);
        emergencyContactsImageView = (Button) findViewById(R.id.menu_emer_image);

        listImageView = (Button) findViewById(R.id.menu_list_image);
        btnRegister = (Button) findViewById(R.id.btnRegister); 
    }

    /**
     * Each menu button starts its screen with the default transition; only the register button
     * uses the fade animation.
     */
    public void setListeners()
    {		    	
    	btnRegister.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			  Intent activityIntent = new Intent(MedOClockActivity.this, RegisterUserActivity.class);
    		      MedOClockActivity.this.startActivity(activityIntent);
    		      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//fade
    		}});
    	
    	btnRegister.setOnLongClickListener(new View.OnLongClickListener(){
    		@Override
    		public boolean onLongClick(View v) {
    			Toast.makeText(MedOClockActivity.this, "Version: " + singletonAnalyticsLogger.getInstance().getVersion(), Toast.LENGTH_LONG).show();
    			// Returning false leaves the long press unconsumed, so lifting the finger can
    			// still fire the click listener and open registration.
    			return false;
    		}});

    	myMedClockImageView.setOnClickListener(new View.OnClickListener()
    	  {
    	    @Override
    	    public void onClick(View arg0) {
    	      Intent activityIntent = new Intent(MedOClockActivity.this, MyMedClockActivity.class);
    	      MedOClockActivity.this.startActivity(activityIntent);
    	    }});

    	appImageView.setOnClickListener(new View.OnClickListener()
  	  {
  	    @Override
  	    public void onClick(View arg0) {
  	      Intent activityIntent = new Intent(MedOClockActivity.this, MedAppointmentActivity.class);
  	      MedOClockActivity.this.startActivity(activityIntent);
  	    }});

    	notesImageView.setOnClickListener(new View.OnClickListener()
	  {
	    @Override
	    public void onClick(View arg0) {
	      Intent activityIntent = new Intent(MedOClockActivity.this, MedNotesActivity.class);
	      MedOClockActivity.this.startActivity(activityIntent);
	    }});

    	contactsImageView.setOnClickListener(new View.OnClickListener()
  	  {
  	    @Override
  	    public void onClick(View arg0) {
  	      Intent activityIntent = new Intent(MedOClockActivity.this, MedContactsActivity.class);
  	      MedOClockActivity.this.startActivity(activityIntent);
  	    }});

    	emergencyContactsImageView.setOnClickListener(new View.OnClickListener()
    	  {
    	    @Override
    	    public void onClick(View arg0) {
    	      Intent activityIntent = new Intent(MedOClockActivity.this, EmergencyContactActivity.class);
    	      MedOClockActivity.this.startActivity(activityIntent);
    	    }});

    	listImageView.setOnClickListener(new View.OnClickListener()
    	  {
    	    @Override
    	    public void onClick(View arg0) {
    	      Intent activityIntent = new Intent(MedOClockActivity.this, MedListActivity.class);
    	      MedOClockActivity.this.startActivity(activityIntent);
    	    }});
    }

    @Override
    public void onBackPressed() {
        /**
         * MOVE AWAY FROM THE ACTIVITY WITHOUT DESTROYING IT.
         */
        this.moveTaskToBack(true);
    }
    @Override
    protected void onStart() 
    {
    	super.onStart();
    }
    @Override
    protected void onStop(){
    	super.onStop();
    }
    /**
     * Re-reads the stored user on every return to the front, so the button label follows whatever
     * the settings now hold.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	fillInterface();
    	// Worked example: Google Analytics, Facebook and Firebase all get "Section_MainMenu" with
    	// the space stripped, while Fabric gets "Section_Main Menu" unchanged because its event
    	// name is never trimmed.
    	singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);

    	// The result is ignored here; a failing check still shows its dialog or finishes the
    	// activity.
    	checkPlayServices();
    }
    
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Both failure branches return false. A recoverable error shows a dialog with request code
        // PLAY_SERVICES_RESOLUTION_REQUEST, and any other error finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported - Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }
    /**
     * Returns the stored ID only if it was saved under the current versionCode; for example an ID
     * saved at versionCode 43 is rejected once the app reports 44, and the caller then registers
     * again.
     */
    private String getRegistrationId(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration ID not found.");
            return "";
        }
        // Check if app version has changed.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.d(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    private SharedPreferences getGCMPreferences(Context context) 
    {
        // The registration ID is kept in shared preferences named after this activity.
        return getSharedPreferences(MedOClockActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
    /**
     * Registers off the main thread and saves the ID together with the current versionCode, so the
     * next launch's getRegistrationId finds it. An IOException is caught and only recorded in a
     * local string, and onPostExecute does nothing, so a failed attempt leaves nothing stored and
     * the next launch tries again.
     */
    private void registerInBackground() 
    {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) 
            {
                String msg = "";
                try 
                {
                    if (gcm == null)
                    {
                        // Covers a run where onCreate did not create the client.
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on network I/O, which is why it runs in doInBackground.
                    regid = gcm.register(SENDER_ID);
                    
                    // Persist the regID - no need to register again.
                    SharedPreferences sp = getGCMPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(PROPERTY_REG_ID, regid);
                    editor.putInt(PROPERTY_APP_VERSION, getAppVersion(context));
                    // commit writes synchronously, which suits this background thread; the ID and
                    // its version are saved in one edit so they stay paired.
                    editor.commit();
                    
                    Log.d(TAG, "########################################");
                    Log.d(TAG, "Current Device's Registration ID has been stored.");
                	
                } 
                catch (IOException ex)
                {
                    msg = "Error :" + ex.getMessage();       
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Object msg) 
            {
            	
            }
            
        }.execute(null, null, null);
    }
}
