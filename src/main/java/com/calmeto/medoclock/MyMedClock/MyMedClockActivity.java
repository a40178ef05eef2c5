/*
 * Shows one day's medication doses and appointments for every stored user as a coloured list, and
 * schedules reminders for them. On each resume, setUpMain builds fresh rows from the user,
 * medication and appointment tables. arrangeMain merges those rows into the stored main table,
 * deletes stored rows that were not rebuilt, and draws the sorted table with inflateMain. It then
 * schedules local reminders through setAlarms and setAlarms2 and posts server push requests
 * through setAlarms3. Row positions in the sorted table double as view tags, so the done dialog
 * must sort the same way as the drawing step to find the tapped row.
 */
package com.calmeto.medoclock.MyMedClock;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MedAppoinments.AppointmentModel;
import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.DateUtilities;
import com.calmeto.medoclock.Utilities.MyAlarmService;
import com.calmeto.medoclock.Utilities.SetDoneService;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Activity that owns the database helper through OrmLite, draws the daily list and marks rows as
 * done. The tab images, the navigation bar and the date header are wired once in onCreate, and the
 * list is rebuilt on every resume.
 */
public class MyMedClockActivity extends OrmLiteBaseActivity<DatabaseHelper> {

	/**
	 * Background for a row whose time has passed while it is not yet done. It replaces the row's
	 * alternating colour.
	 */
	private static final int RED = 0xFFFF8080;
	/**
	 * BLUE and GRAY alternate by row index: even indexes are BLUE and odd ones GRAY, so rows 0, 1,
	 * 2 come out BLUE, GRAY, BLUE.
	 */
	public static final int BLUE = 0xFFDAEBF8;
	public static final int GRAY = 0xFFEEE9E9;
	static AlertDialog alertDialog;
	/**
	 * Static day/night toggle used by inflateMain to decide when a sun or moon header goes before
	 * a row. It is reset from the first row of each pass, and being static it is shared across
	 * instances.
	 */
	public static boolean isDay = true;

	/**
	 * Backing array of the most recent sortArray result, overwritten on every call. Lists returned
	 * earlier keep their own array.
	 */
	public MainModel[] array;

	/**
	 * Container the rows are added to. It is only looked up inside inflateMain, so it stays null
	 * until the first row has been drawn.
	 */
	private LinearLayout userArea;
	/**
	 * Screen name sent to analytics on resume, and the prefix of the add-button event name.
	 */
	public String kViewControllerID = "Section_My Med Clock";

	//TABS
	protected ImageView tabMedClockImage;
	protected ImageView tabAppImage;
	protected ImageView tabNotesImage;
	protected ImageView tabHomeImage;
	
	protected LinearLayout dateLinearLayout;
	protected TextView dateTextView;

	// Navigation area
	protected ImageView navigationMedFriendButton;
	private RelativeLayout navigationHomeButton;
	protected Button navigationAddButton;
	protected TextView navigationTitleView;

	/**
	 * The view references must be found by setResources before the tab, title and date setup touch
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_medclock_layout);

		setResources();
		setUpTabs();
		setListenersOnTabs();
		setUpNavigationTitle();
		setDateView();
	}

	public void setDateView(){
		dateTextView.setText(DateUtilities.getDateForMedClock());
	}
	
	public void setResources() {

		// tabs
		tabMedClockImage = (ImageView) findViewById(R.id.medTabImage);
		tabAppImage = (ImageView) findViewById(R.id.appTabImage);
		tabNotesImage = (ImageView) findViewById(R.id.notesTabImage);
		tabHomeImage = (ImageView) findViewById(R.id.homeTabImage);
		
		
		dateLinearLayout =(LinearLayout) findViewById(R.id.linearLayoutDate);
		dateTextView = (TextView) findViewById(R.id.dateTextView);

		// Navigation area
		
		// home button
		navigationHomeButton = (RelativeLayout) findViewById(R.id.btnhome);
		// Home clears the activities above the home screen in the task, then finishes this one.
		navigationHomeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(getBaseContext(), MedOClockActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		navigationTitleView = (TextView) findViewById(R.id.navTitleView);

		// navigation add button
		navigationAddButton = (Button) findViewById(R.id.navAddButton);
	}

	// ************************************************TABS**********************************************//
	public void setListenersOnTabs() {
		// The current-tab image is disabled by setUpTabs, so this listener normally does not run
		// from this screen.
		tabMedClockImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent medClockActivity = new Intent(MyMedClockActivity.this,
						MyMedClockActivity.class);
				startActivity(medClockActivity);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		tabAppImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent appointmentsAcitivity = new Intent(
						MyMedClockActivity.this, MedAppointmentActivity.class);
				startActivity(appointmentsAcitivity);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		tabNotesImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent notesActivity = new Intent(MyMedClockActivity.this,
						MedNotesActivity.class);
				startActivity(notesActivity);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

		tabHomeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homeActivity = new Intent(MyMedClockActivity.this,
						MedOClockActivity.class);
				startActivity(homeActivity);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		setNavigationAddButtonListener();
	}
	
	public void setNavigationAddButtonListener() {
		// Logs an analytics event, then opens the add screen with the string extra "isEdit" set to
		// "NO".
		navigationAddButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Analytics tracking event for add button
				singletonAnalyticsLogger.getInstance()
						.cAnalytics_TrackEventsToAll("Actions", kViewControllerID+ "_Add Med Plan", null, 0);
								
				Intent intent = new Intent(MyMedClockActivity.this, AddUserMyMedClockActivity.class);
				intent.putExtra("isEdit", "NO");
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Marks the med clock tab as selected and stops it from taking clicks. Called again on resume
	 * and when the done dialog is declined, so the pressed state is restored.
	 */
	public void setUpTabs() {
		tabMedClockImage.setPressed(true);
		tabMedClockImage.setClickable(false);
		tabMedClockImage.setEnabled(false);
	}

	public void setUpNavigationTitle() {
		navigationTitleView.setText(getString(R.string.my_med_clock));

	}

	public void setUpNavigationTitle(String title) {
		navigationTitleView.setText(title);
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Rebuilds the list on every resume. onPause has already removed the rows, so the list is not
	 * drawn twice. The analytics view event is sent before the rebuild.
	 */
	@Override
	public void onResume() {
		
		singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID); 
		
		setUpTabs();
		setUpMain();
		super.onResume();
	}

	/**
	 * Collects one row per medication dose of every user plus one row per appointment due today,
	 * then hands the list to arrangeMain to store, draw and schedule.
	 */
	public void setUpMain() {

		// On the first resume no row has been drawn yet, so userArea is null and the exception is
		// swallowed. Later resumes make the area visible again after onPause hid it.
		try {
			userArea.setVisibility(View.VISIBLE);
		} catch (NullPointerException npe) {

		}

		RuntimeExceptionDao<UserModel, String> userDao;
		RuntimeExceptionDao<MedParentModel, String> parentDao;
		List<MedParentModel> parentList = null;
		RuntimeExceptionDao<MedicationModel, String> childDao;
		List<MedicationModel> childList = null;
		RuntimeExceptionDao<AppointmentModel, String> appDao;

		// Collects the medications and appointments to show on the main list
		ArrayList<MainModel> mainList = new ArrayList<MainModel>();

		userDao = getHelper().getUserDao();
		parentDao = getHelper().getMedParentDao();
		childDao = getHelper().getMedicationDao();
		appDao = getHelper().getAppDao();

		String dosage = "";
		String timeString = "";

		// get them from Data Base

		List<UserModel> listUsers = userDao.queryForAll();
		List<AppointmentModel> appList = appDao.queryForAll();

		///////MEDICATIONS MAIN SHOW//////

		for (UserModel user : listUsers) {

			// Loads this user's medication parents by the "userModel_id" column. On an
			// SQLException the trace is printed and the list from the previous user is kept.
			try {
				parentList = parentDao
						.queryBuilder()
						.where()
						.eq("userModel_id",
								user.getId()).query();
			} catch (SQLException sqlEx) {
				sqlEx.printStackTrace();
			}

			for (MedParentModel med : parentList) {

				try {
					// Loads the dosage entries of this parent by the "medParent_id" column, so one
					// medication can yield several rows, one per dosage entry.
					childList = childDao
							.queryBuilder()
							.where()
							.eq("medParent_id",
									med.getId()).query();
				} catch (SQLException sqlEx) {
					sqlEx.printStackTrace();
				}

				for (MedicationModel medMod : childList) {

					// Dosage text is the dosage and the unit joined by a slash, for example a
					// dosage of 2 with unit "mg" gives "2/mg".
					dosage = String.format("%s/%s", medMod.getDosage(),
							medMod.getMgiu());

					// Each dosage entry becomes one row carrying its time, the user's and
					// medication's names, the dosage text, its renew date and the user's server
					// id.
					MainModel mainModel = new MainModel(medMod.getTime(),
							user.getName(), med.getName(), dosage, false,
							false, medMod.getRenewDate(), user.getServerId());
					mainList.add(mainModel);

				}

			}

		}

		///////APPOINTMENT MAIN SHOW//////

		for (UserModel user : listUsers) {

			// Every appointment is tested against every user. The user-name match in the condition
			// keeps one row per appointment.
			for (AppointmentModel appModel : appList) {
				Log.v("APPOINTMENT USER", appModel.getUser());
				Log.v("APPOINTMENT DUEDATE", appModel.getDueDate());
				Log.v("APPOINTMENT SHORTDATE", appModel.getShortDate());

				timeString = String.format("%s", appModel.getTimeString());
				Log.v("APPOINTMENT TIME:", timeString);

				String appDate = appModel.getShortDate();

				// TODAY DATE
				Calendar currentDate = Calendar.getInstance(); // Get the current
																// date
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				// Today is re-formatted on each pass in the same "dd/MM/yyyy" form the
				// appointment's short date is compared with.
				String dateNow = formatter.format(currentDate.getTime());

				Log.v("TODAY DATE:", dateNow);

				// Only appointments whose short date is exactly today in "dd/MM/yyyy" form are
				// shown. Any other stored format never matches. Each is added under its own user
				// only, so it shows once and carries that user's server id.
				if (appDate.equalsIgnoreCase(dateNow) && appModel.getUser().equalsIgnoreCase(user.getName())) {
					Log.v("SAME", "same");
					MainModel mainModel = new MainModel(timeString,
							appModel.getUser(), appModel.getDoctor(),
							appModel.getAppNote(), false, false, null,
							user.getServerId());
					mainList.add(mainModel);
				}

			}

		}

		// Rows arrive unsorted, in user, medication, then appointment order. arrangeMain sorts
		// them.
		arrangeMain(mainList);
	}

	/**
	 * Merges the freshly built rows into the stored main table, removes the stored rows that are no
	 * longer built, renders the stored table, then schedules all reminders from it.
	 */
	private void arrangeMain(ArrayList<MainModel> mainList) {

		RuntimeExceptionDao<MainModel, String> mainDao;
		mainDao = getHelper().getMainDao();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// While "resetDone" is false, the next pass clears the done flag of every stored row and
		// then sets the preference to true. After that, done flags survive resumes until something
		// sets the preference back to false.
		boolean done = settings.getBoolean("resetDone", false);

		boolean exist = false;

		// Both the fresh list and the stored list are sorted, so matching and later deletion work
		// on ordered copies.
		List<MainModel> sortedParametar = sortArray(mainList);

		List<MainModel> fullListDel = mainDao.queryForAll();

		List<MainModel> sortedDB = sortArray(fullListDel);
		// A growable copy is needed because sortArray returns a fixed-size list that cannot have
		// rows removed. It holds the same instances as sortedDB, so removing a matched instance
		// succeeds.
		List<MainModel> notBuilt = new ArrayList<MainModel>(sortedDB);
		
		// A row counts as already stored when its med/doctor name, time string and user all match,
		// ignoring case. An existing match takes the fresh note or dosage and renewal date and keeps
		// its stored done flag.
		for (MainModel mainModel : sortedParametar) {

			for (MainModel mainCompare : sortedDB) {

				if (mainModel.getMedNameDoc().equalsIgnoreCase(
						mainCompare.getMedNameDoc())
						&& mainModel.getTimeString().equalsIgnoreCase(
								mainCompare.getTimeString())
						&& mainModel.getUser().equalsIgnoreCase(
								mainCompare.getUser())) {

					exist = true;
					// Whatever is left in notBuilt after the loop are stored rows with no fresh
					// counterpart.
					notBuilt.remove(mainCompare);
					mainCompare.setDosage(mainModel.getDosageNote());
					mainCompare.setRenewDate(mainModel.getRenewdate());
					mainDao.update(mainCompare);
					break;

				} else {

					exist = false;

				}
			}

			// exist is true only if the inner loop ended on a match. If the last comparison
			// failed, or the stored table was empty, the fresh row is inserted as new with its
			// default flags.
			if (!exist) {
				mainDao.create(mainModel);
			}

		}

		// Removes stored rows that were not rebuilt, such as deleted medications or appointments
		// no longer due today.
		mainDao.delete(notBuilt);

		// Add them to List to run through the loop
		List<MainModel> list = mainDao.queryForAll();

		List<MainModel> sortedList = sortArray(list);

		for (MainModel mainModel : sortedList) {

			// Only the first row visited while the flag is false commits the preference. The local
			// done variable stays false, so the remaining rows of this pass are still cleared.
			if (!done) {

				Log.v("done", "done");
				mainModel.done = false;
				mainDao.update(mainModel);
				mainDao.refresh(mainModel);

				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("resetDone", true);
				editor.commit();

			}

		}

		// The table is queried again so the drawn list reflects the inserts, deletes and flag
		// resets above. Its sorted order fixes each row's index.
		List<MainModel> fullList = mainDao.queryForAll();

		List<MainModel> sortedListOut = sortArray(fullList);
		
		int counter = 0;

		for (MainModel mainModel : sortedListOut) {

			// The counter is both the colour selector and the tag that showAlertChoose later uses
			// as an index into a freshly sorted table.
			if (counter % 2 == 0) {

				inflateMain(mainModel, counter, BLUE);
			} else

			{
				inflateMain(mainModel, counter, GRAY);
			}
			counter++;

		}


		// HERE YOU SET THE ALARMS FOR THIS LIST!!!!

		setAlarms(sortedListOut);
		// A second reminder for each row five minutes after the first, on its own range of request
		// codes.
		setAlarms2(sortedListOut);
		// A server push request queued ten minutes after each row's time.
		setAlarms3(sortedListOut);
		
	}

	/**
	 * Schedules one exact wake-up alarm per row at its next HH:mm occurrence, plus a renewal alarm
	 * for rows with a renew date. Request codes count up from 0 in row order, so renewal alarms
	 * take codes between dose alarms.
	 */
	private void setAlarms(List<MainModel> sortedListOut) {

		int counter = 0;

		PendingIntent pi;
		PendingIntent pia;

		AlarmManager am;
		AlarmManager ama;

		// Cancel pendingIntent List

		for (int i = 0; i < 20; i++) {

			// The cancelled intents carry no extras. PendingIntent matching ignores extras, so
			// these match and cancel the alarms made earlier with request codes 0 to 19.
			Intent myIntent = new Intent(MyMedClockActivity.this,
					MyAlarmService.class);

			PendingIntent pendingIntent = PendingIntent.getService(
					MyMedClockActivity.this, i, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

		}

		for (MainModel main : sortedListOut) {

			// Hour is the text before the first colon and minutes the text after it, both trimmed.
			// For "9 : 05" this gives hour 9 and minute 5.
			String time = main.getTime24();

			// "H:mm" or "HH:mm" with optional spaces; an appointment's "03:05 PM" comes as "15:05".
			String hour = time.substring(0, time.indexOf(':'));
			String minutes = time.substring((time.indexOf(':') + 1),
					time.length());
			hour = hour.trim();
			minutes = minutes.trim();
			int intHour = Integer.parseInt(hour);
			int intMin = Integer.parseInt(minutes);

			String intS = String.format("%d - %d", intHour, intMin);

			Log.v("pi", intS);

			// //////////////////////////////////////SETING 1
			// ALARM///////////////////////////////////////////////////////////
			Intent myIntent = new Intent(MyMedClockActivity.this,
					MyAlarmService.class);

			String fullTitle = String
					.format(getString(R.string.time_for_to_take_his_her_medication_open_medoclock_to_mark_as_taken),
							main.getUser(), main.getMedNameDoc()
									+ " @ " + main.getTimeString());

			Bundle bundle = new Bundle();
			bundle.putString("title", fullTitle);
			myIntent.putExtras(bundle);

			// FLAG_UPDATE_CURRENT replaces the title extra of any live intent with the same
			// request code, so a row that moved to a new index gets the new message.
			pi = PendingIntent.getService(MyMedClockActivity.this, counter,
					myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, intHour);
			cal.set(Calendar.MINUTE, intMin);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// A time already passed today moves one day ahead: at 10:00, an 08:30 row is set for
			// 08:30 tomorrow, while a 12:00 row stays today.
			if (System.currentTimeMillis() > cal.getTimeInMillis()) {
				cal.setTimeInMillis(cal.getTimeInMillis() + 1000L * 60L * 60L
						* 24L);
			}

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			counter++;

			// //////////////////////////////////////SETING 2
			// ALARM///////////////////////////////////////////////////////////

			if (main.getRenewdate() != null) {

				// Formatting and re-parsing with "dd/MM/yyyy" drops the time of day from the renew
				// date and from now, so compareTo sees only calendar days.
				Date date1 = main.getRenewdate();
				Date date2 = new Date();
				SimpleDateFormat mysimpleDateFormat = new SimpleDateFormat(
						"dd/MM/yyyy");

				String mydate1 = mysimpleDateFormat.format(date1);
				String mydate2 = mysimpleDateFormat.format(date2);

				try {
					date1 = mysimpleDateFormat.parse(mydate1);
					date2 = mysimpleDateFormat.parse(mydate2);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String mydate = mysimpleDateFormat.format(date1);
				// In "dd/MM/yyyy" the first slash is at index 2. The day is characters 0–1, the
				// month runs from index 3 to length minus 5 (characters 3–4), and the year runs
				// from index 6 to the end.
				String myday = mydate.substring(0, mydate.indexOf('/'));
				String mymonth = mydate.substring((mydate.indexOf('/') + 1),
						mydate.length() - 5);
				String myyear = mydate.substring((mydate.indexOf('/') + 4),
						mydate.length());

				int intDay = Integer.parseInt(myday);
				int intMonth = Integer.parseInt(mymonth);

				// Date.compareTo gives -1, 0 or 1. A later renew date gives 24 hours, and today or
				// an earlier date gives 365 × 24 = 8760 hours. This is the shift added below when
				// 09:00 on that date has already passed.
				int mytemp = date1.compareTo(date2);
				if (mytemp > 0) {
					mytemp = mytemp * 24;
				} else {
					mytemp = 365 * 24;
				}

				Intent myIntenta = new Intent(MyMedClockActivity.this,
						MyAlarmService.class);

				fullTitle = String.format("Please renew %s: for %s - 9:00",
						main.getMedNameDoc(),
						main.getUser());

				Bundle bundlea = new Bundle();
				bundlea.putString("title", fullTitle);
				myIntenta.putExtras(bundlea);

				// The renewal alarm takes the next request code, with flag 0, so an existing
				// pending intent with that code keeps its earlier title extra.
				pia = PendingIntent.getService(MyMedClockActivity.this,
						counter, myIntenta, 0);
				ama = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				// Day, month and year come from the renew date. The reminder fires at 09:00.
				Calendar cala = Calendar.getInstance();
				cala.set(Calendar.YEAR, Integer.parseInt(myyear));
				cala.set(Calendar.DAY_OF_MONTH, intDay);
				cala.set(Calendar.MONTH, intMonth - 1);
				cala.set(Calendar.HOUR_OF_DAY, 9);
				cala.set(Calendar.MINUTE, 0);
				cala.set(Calendar.SECOND, 0);
				cala.set(Calendar.MILLISECOND, 0);

				// Example: the renew date is today and it is 11:00, so compareTo is 0 and the
				// 09:00 alarm moves 8760 hours ahead, about a year later. A future renew date's
				// 09:00 is still ahead, so no shift applies.
				if (System.currentTimeMillis() > cala.getTimeInMillis()) {
					cala.setTimeInMillis(cala.getTimeInMillis() + mytemp * 60L
							* 60 * 1000);
				}

				ama.set(AlarmManager.RTC_WAKEUP, cala.getTimeInMillis(), pia);
				counter++;

			}

		}
		
		// Set done to services
		
		setDoneService();
	} // Close of NAMJESTANJE ALARMA
	
	/**
	 * Sets a daily repeating alarm that starts SetDoneService at 00:00:01, the next one if today's
	 * has passed. Request code 0 does not clash with the MyAlarmService codes because the target
	 * component differs.
	 */
	public void setDoneService() {
		Intent myIntent = new Intent(MyMedClockActivity.this,
				SetDoneService.class);

		PendingIntent pi = PendingIntent.getService(MyMedClockActivity.this, 0,
				myIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cal.set(Calendar.MILLISECOND, 0);

		// After midnight has passed, which is true on any call after 00:00:01, the first run moves
		// to tomorrow's 00:00:01.
		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			cal.setTimeInMillis(cal.getTimeInMillis() + 1000L * 60L * 60L
					* 24L);
		}

		// Start every 24 hours
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Same as setAlarms but five minutes later and with its own request codes from 100, so these
	 * alarms neither cancel nor overwrite the first set.
	 */
	private void setAlarms2(List<MainModel> sortedListOut) {

		int counter = 100;

		PendingIntent pi;
		PendingIntent pia;

		AlarmManager am;
		AlarmManager ama;

		// Cancel pendingIntent List

		for (int i = 100; i < 120; i++) {

			Intent myIntent = new Intent(MyMedClockActivity.this,
					MyAlarmService.class);

			PendingIntent pendingIntent = PendingIntent.getService(
					MyMedClockActivity.this, i, myIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

		}

		for (MainModel main : sortedListOut) {

			String time = main.getTime24();

			String hour = time.substring(0, time.indexOf(':'));
			String minutes = time.substring((time.indexOf(':') + 1),
					time.length());
			hour = hour.trim();
			minutes = minutes.trim();
			int intHour = Integer.parseInt(hour);
			int intMin = Integer.parseInt(minutes);
			// The minute can exceed 59. Calendar is lenient by default, so 10:58 plus 5 sets
			// MINUTE to 63, which rolls over to 11:03. For 23:58 the result is 00:03 the next day,
			// which is past the check below and so is not shifted.
			int intMinfive = intMin + 5;

			String intS = String.format("%d - %d", intHour, intMin);

			Log.v("pi", intS);

			// //////////////////////////////////////SETING 1
			// ALARM///////////////////////////////////////////////////////////
			Intent myIntent = new Intent(MyMedClockActivity.this,
					MyAlarmService.class);

			String fullTitle = String
					.format(getString(R.string.second_reminder_time_for_to_take_his_her_medication_open_medoclock_to_mark_as_taken),
							main.getUser(), main.getMedNameDoc()
									+ " @ " + main.getTimeString());

			Bundle bundle = new Bundle();
			bundle.putString("title", fullTitle);
			myIntent.putExtras(bundle);

			// Request codes here start at 100. The cancel loop above covers 100 to 119.
			pi = PendingIntent.getService(MyMedClockActivity.this, counter,
					myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, intHour);
			cal.set(Calendar.MINUTE, intMinfive);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			if (System.currentTimeMillis() > cal.getTimeInMillis()) {
				cal.setTimeInMillis(cal.getTimeInMillis() + 1000L * 60L * 60L
						* 24L);
			}

			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
			counter++;

			// //////////////////////////////////////SETING 2
			// ALARM///////////////////////////////////////////////////////////

			if (main.getRenewdate() != null) {

				Date date1 = main.getRenewdate();
				Date date2 = new Date();
				SimpleDateFormat mysimpleDateFormat = new SimpleDateFormat(
						"dd/MM/yyyy");

				String mydate1 = mysimpleDateFormat.format(date1);
				String mydate2 = mysimpleDateFormat.format(date2);

				try {
					date1 = mysimpleDateFormat.parse(mydate1);
					date2 = mysimpleDateFormat.parse(mydate2);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String mydate = mysimpleDateFormat.format(date1);
				String myday = mydate.substring(0, mydate.indexOf('/'));
				String mymonth = mydate.substring((mydate.indexOf('/') + 1),
						mydate.length() - 5);
				String myyear = mydate.substring((mydate.indexOf('/') + 4),
						mydate.length());

				int intDay = Integer.parseInt(myday);
				int intMonth = Integer.parseInt(mymonth);

				int mytemp = date1.compareTo(date2);
				if (mytemp > 0) {
					mytemp = mytemp * 24;
				} else {
					mytemp = 365 * 24;
				}

				Intent myIntenta = new Intent(MyMedClockActivity.this,
						MyAlarmService.class);

				fullTitle = String.format("Please renew %s: for %s - 9:00",
						main.getMedNameDoc(),
						main.getUser());

				Bundle bundlea = new Bundle();
				bundlea.putString("title", fullTitle);
				myIntenta.putExtras(bundlea);

				pia = PendingIntent.getService(MyMedClockActivity.this,
						counter, myIntenta, 0);
				ama = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				Calendar cala = Calendar.getInstance();
				cala.set(Calendar.YEAR, Integer.parseInt(myyear));
				cala.set(Calendar.DAY_OF_MONTH, intDay);
				cala.set(Calendar.MONTH, intMonth - 1);
				cala.set(Calendar.HOUR_OF_DAY, 9);
				cala.set(Calendar.MINUTE, 0);
				cala.set(Calendar.SECOND, 0);
				cala.set(Calendar.MILLISECOND, 0);

				if (System.currentTimeMillis() > cala.getTimeInMillis()) {
					cala.setTimeInMillis(cala.getTimeInMillis() + mytemp * 60L
							* 60 * 1000);
				}

				ama.set(AlarmManager.RTC_WAKEUP, cala.getTimeInMillis(), pia);
				counter++;

			}

		}
		
		// Set done to services
		
		setDoneService2();
	} // Close of NAMJESTANJE ALARMA

	/**
	 * Same daily SetDoneService alarm as setDoneService, but with request code 100, so it is a
	 * second, separate repeating alarm.
	 */
	public void setDoneService2() {
		Intent myIntent = new Intent(MyMedClockActivity.this,
				SetDoneService.class);

		PendingIntent pi = PendingIntent.getService(MyMedClockActivity.this,
				100, myIntent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cal.set(Calendar.MILLISECOND, 0);

		if (System.currentTimeMillis() > cal.getTimeInMillis()) {
			cal.setTimeInMillis(cal.getTimeInMillis() + 1000L * 60L * 60L
					* 24L);
		}

		// Start every 24 hours
		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Sends one push-queue request per row to the server, for ten minutes after the row's time,
	 * with the device's time zone id so the server can read the wall-clock value.
	 */
	private void setAlarms3(List<MainModel> sortedListOut) {

		// This is fro GCM !!!
		TimeZone tz = TimeZone.getDefault();

		for (MainModel main : sortedListOut) {

			String time = main.getTime24();

			String hour = time.substring(0, time.indexOf(':'));
			String minutes = time.substring((time.indexOf(':') + 1), time.length());
			hour = hour.trim();
			minutes = minutes.trim();
			int intHour = Integer.parseInt(hour);
			int intMin = Integer.parseInt(minutes);
			// As in setAlarms2, the lenient Calendar rolls an overflowing minute over: 10:55 plus
			// 10 becomes 11:05.
			int intMinten = intMin + 10;

			String intS = String.format("%d - %d", intHour, intMin);

			Log.v("pi", intS);

			// Time at which the server queues the push reminder
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, intHour);
			cal.set(Calendar.MINUTE, intMinten);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			if (System.currentTimeMillis() > cal.getTimeInMillis()) {
				cal.setTimeInMillis(cal.getTimeInMillis() + 1000L * 60L * 60L
						* 24L);
			}
			// Parameters go in the fixed order doInBackground reads them: tag, user name,
			// Date.toString() of the target time, server id as a string, time zone id. Each row
			// starts its own task.
			NetworkAsyncTask task = new NetworkAsyncTask();
			task.execute("push_queue", main.getUser(), cal.getTime().toString(), ""+ main.getServerId(),tz.getID());
		}
		
		
	}

	/**
	 * Background task that POSTs one form-encoded push request and parses the reply body as JSON.
	 */
	class NetworkAsyncTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Builds the form body from the five parameters, sending each value trimmed. Any failure
		 * is caught and printed, including missing parameters, a non-200 code or a body that is
		 * not JSON, and the method then returns null.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			String str = "";
			HttpURLConnection connection = null;
			try {
				String tag = params[0].trim();
				String userName = params[1].trim();
				String timeQueued = params[2].trim();
				String userServerId = params[3].trim();
				String timeZone = params[4].trim();
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("tag", tag)
						.appendQueryParameter("user_name", userName)
						.appendQueryParameter("time_queued", timeQueued)
						.appendQueryParameter("user_server_id", userServerId)
						.appendQueryParameter("time_zone", timeZone) ;
				// getEncodedQuery gives the percent-encoded "name=value&..." string that matches
				// the form-urlencoded content type set below.
				String query = builder.build().getEncodedQuery();

				byte[] postData = query.getBytes();
				URL url = new URL("https://push-service.example/gcm_api/index.php");
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(postData);
				outputStream.close();

				int respCode = connection.getResponseCode();
				// Only HTTP 200 is read. Every line is appended with a newline before the whole
				// body is parsed as a single JSON object.
				if (respCode == HttpURLConnection.HTTP_OK) {
					final BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					String line = null;
					final StringBuilder stringBuilder = new StringBuilder();
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line).append('\n');
					}
					str = stringBuilder.toString();
					json = new JSONObject(str);
				} else {
					throw new IOException(
							"Post failed with error code " + respCode);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// null unless the request succeeded and the reply parsed.
			return json;
		}
	}
	
	/**
	 * Copies the list into the array field and sorts it with Arrays.sort, which relies on
	 * MainModel's compareTo. It returns a fixed-size list backed by that array, so callers may
	 * read it or set entries but not add or remove.
	 */
	private List<MainModel> sortArray(List<MainModel> arrayToSort) {
  
		// Sorts the list by MainModel's natural ordering

		array = new MainModel[arrayToSort.size()];

		// The array is sized from the list, so an empty list yields an empty sorted list.
		int index = 0;
		
		for (MainModel s : arrayToSort) {
			array[index++] = s;
		}

		// Arrays.sort on objects is stable, so rows that compare equal keep their query order. The
		// done dialog relies on the order matching the one used when drawing.
		Arrays.sort(array);

		// The list and the field share one array, so a later sortArray call replaces the field but
		// not this list's contents.
		List<MainModel> sortedListOut = Arrays.asList(array);
		
		return sortedListOut;
	}

	/**
	 * Appends one row to userArea, preceded by a spacer and, when the day/night toggle switches, a
	 * sun or moon header. It also colours the row, marks it red when overdue and not done, and
	 * wires its done button. tag is the row's index in the sorted table.
	 */
	@SuppressWarnings("deprecation")
	private void inflateMain(MainModel main, int tag, int color) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View userItemView = inflater.inflate(R.layout.main_item, null);
		View whiteSpaceView = inflater.inflate(R.layout.white_space, null);
		View wetterView = inflater.inflate(R.layout.wetter_item, null);
		ImageView wetterImage = (ImageView) wetterView.findViewById(R.id.wetterImage);

		// Looked up on each call. This is also where userArea first becomes non-null for setUpMain
		// and onPause.
		userArea = (LinearLayout) findViewById(R.id.linearInflatableArea);

		// The first row seeds the toggle from its own time: true when getTime() lies strictly
		// between 384 and 1200, otherwise false.
		if (tag == 0) {
			if (main.getTime() < 1200 && main.getTime() > 384) {
				isDay = true;
			} else {
				isDay = false;
			}
		}

		// A row in that range adds a sun header only while isDay is true and then sets it false,
		// so a run of such rows gets one header. The next row outside the range finds isDay false,
		// adds a moon header and sets it true.
		if (main.getTime() < 1200 && main.getTime() > 384) {

			// WEATHER
			wetterImage.setImageResource(R.drawable.image_sun);
			if (isDay) {
				userArea.addView(wetterView);

			}
			isDay = false;

		} else {
			// WEATHER
			wetterImage.setImageResource(R.drawable.image_moon);
			if (!isDay) {
				userArea.addView(wetterView);
			}
			isDay = true;
		}

		RelativeLayout firstLine = (RelativeLayout) userItemView
				.findViewById(R.id.relativeLayoutContactInflatableOne);
		firstLine.setBackgroundColor(color);

		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// "%k%M" gives the hour space-padded without a leading zero, followed by two-digit
		// minutes, so 9:05 gives " 905", trimmed to "905", and 14:30 gives "1430".
		String time = today.format("%k%M");

		time = time.trim();
		Log.v("STRINGSTRING", time);

		int timeInt = Integer.parseInt(time);

		// A row counts as overdue when its getTime() is below the current "%k%M" number, for
		// example 830 against 1430.
		if (main.getTime() < timeInt) {
			if (!main.isDone()) {
				firstLine.setBackgroundColor(RED);
			}
		}

		RelativeLayout secondLine = (RelativeLayout) userItemView
				.findViewById(R.id.relativeLayoutContactInflatableTwo);
		secondLine.setBackgroundColor(color);

		// Name
		TextView nameTextView = (TextView) userItemView
				.findViewById(R.id.nameTextView);
		nameTextView.setTag(tag);
		nameTextView.setText(main.getUser());

		// Time
		TextView timeTextView = (TextView) userItemView
				.findViewById(R.id.timeTextView);
		timeTextView.setTag(tag);
		timeTextView.setText(main.getTimeString());

		// Med/Doc
		TextView medDocTextView = (TextView) userItemView
				.findViewById(R.id.medDoctTextView);
		medDocTextView.setTag(tag);
		medDocTextView.setText(main.getMedNameDoc());

		// DoseNote
		TextView dosageNoteTextView = (TextView) userItemView
				.findViewById(R.id.doseNoteTextView);
		dosageNoteTextView.setTag(tag);
		dosageNoteTextView.setText(main.getDosageNote());

		// done
		ImageView doneButtonImage = (ImageView) userItemView
				.findViewById(R.id.doneButton);
		// The button keeps the row index. A done row shows the gray image and is disabled, so it
		// cannot be marked twice.
		doneButtonImage.setTag(tag);

		if (main.isDone()) {
			doneButtonImage.setImageResource(R.drawable.button_done_gray);
			doneButtonImage.setEnabled(false);
		}

		doneButtonImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The index is read back from the view and passed with the row to the dialog.
				int tag = (Integer) v.getTag();

				showAlertChoose(tag, main);

			}

		});

		// Spacer then item, after any header added above.
		userArea.addView(whiteSpaceView);
		userArea.addView(userItemView);

	}

	/**
	 * Hides the list and removes every row, so the next onResume redraws from the table instead of
	 * appending duplicates. Before any row is drawn, userArea is null and the exception is
	 * swallowed.
	 */
	@Override
	public void onPause() {

		try {
			
			userArea.setVisibility(View.INVISIBLE);
			userArea.removeAllViewsInLayout();
		} catch (NullPointerException npe) {

		}

		super.onPause();
	}
	
	/**
	 * Returns false so key events before the input method are not consumed here.
	 */
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Asks whether the row is done, showing user, medication or doctor, and time joined by dashes.
	 * On yes it sets that stored row's done flag and redraws the list.
	 */
	public void showAlertChoose(final int tag, MainModel model) {

		alertDialog = new AlertDialog.Builder(MyMedClockActivity.this).create();
		alertDialog.setTitle(getString(R.string.Done) + "?");

		String stag = String.format("%d", tag);
		Log.v("TAGALERT", stag);

		String full = String.format("%s-%s-%s", model.getUser(), model.getMedNameDoc(), model.getTimeString());
		
		alertDialog.setMessage(full);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						RuntimeExceptionDao<MainModel, String> mainDao = getHelper()
								.getMainDao();
		
						List<MainModel> list = mainDao.queryForAll();

						List<MainModel> sortedList = sortArray(list);

						// The tag indexes a freshly queried and sorted table. It points at the
						// tapped row only while the table and its sort order match what was drawn.
						MainModel event = sortedList.get(tag);

						event.done = true;

						mainDao.update(event);
						mainDao.refresh(event);

						// Calling the lifecycle methods directly clears the rows, then rebuilds
						// the list, stores it and re-schedules the alarms with the new done state.
						onPause();
						onResume();

					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// No change is made. The selected tab state is re-applied.
						setUpTabs();

					}
				});

		alertDialog.setIcon(android.R.drawable.checkbox_on_background);
		alertDialog.show();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
