/*
 * Collects a new appointment's doctor, due date, note and user and saves them as one
 * AppointmentModel. The doctor, date and user fields accept no typing. A touch on one of them
 * launches a picker activity for a result, and onActivityResult writes the returned text into that
 * field; the date picker also returns a time and a short date, which are kept in timeString and
 * shortDate. On every resume, setThings decides whether the save button is enabled and reloads
 * contacts and users, offering add buttons when either list is empty. Saving writes the model
 * through the appointment DAO and finishes, while the hardware back key is ignored.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Contacts.AddContactsActivity;
import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.MyMedClock.UserDetailsActivity;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.util.ArrayList;
import java.util.List;

public class AppDetailActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    // Initialize all buttons and views
    // Including back button image view
    protected ImageView tabMedClockImage;
    protected ImageView tabAppImage;
    protected ImageView tabNotesImage;
    protected ImageView tabHomeImage;

    ImageView backButtonImage;
    Button addButtonImage;
    Button addDoctorImage;
    Button addUserImage;

    /**
     * Reloaded by setThings; in this class the names in doctorList only decide isDoctorEmpty.
     */
    List<ContactModel> list;
    ArrayList<String> doctorList;

    EditText doctorEditText;
    EditText dueDateEditText;
    EditText noteEditText;
    EditText userEditText;

    RuntimeExceptionDao<ContactModel,String> contactDao;
    protected RuntimeExceptionDao<AppointmentModel,String> childDao;


    List<UserModel> listUser;
    ArrayList<String> userList;

    RuntimeExceptionDao<UserModel,String> userDao;

    /**
     * Both flags are recomputed on every resume. isDoctorEmpty stops the doctor field from opening
     * a picker when there are no contacts to choose from.
     */
    boolean isDoctorEmpty;
    boolean isUserEmpty;

    /**
     * Set only from the due-date picker's "duetime" extra, and passed unchanged into
     * AppointmentModel. It is null until a date has been picked.
     */
    public String timeString;



    /**
     * Set only from the picker's "shortdue" extra; like timeString, it is null before the first
     * pick.
     */
    public String shortDate;


    // Defining requests here
    public final int DOCTOR = 1;
    /**
     * DOCTOR, USER and DUE are the request codes passed to startActivityForResult and matched in
     * onActivityResult, so each one must stay distinct.
     */
    public final int USER = 2;
    public final int DUE = 3;

    /**
     * Used as the view name in onResume tracking and as the prefix of the event names.
     */
    public String kViewControllerID = "Section_Med Appointment_Add Aptmnt";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, since most fields are filled by
        // pickers.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.app_detail_layout);
        // setResources has to run first, because setUpTabs and setListenersOnTabs use the views it
        // looks up.
        setResources();
        setUpTabs();
        setListenersOnTabs();


    }

    // Get views and buttons from layout
    public void setResources() {
        // Initialize tab bar pieces
        tabMedClockImage = (ImageView)findViewById(R.id.medTabImage);
        tabAppImage = (ImageView)findViewById(R.id.appTabImage);
        tabNotesImage = (ImageView)findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView)findViewById(R.id.homeTabImage);


        backButtonImage = (ImageView)findViewById(R.id.navBackButtonImage);
        addButtonImage = (Button)findViewById(R.id.addButtonWhiteImage);
        addDoctorImage = (Button)findViewById(R.id.addDoctorImage);
        addUserImage = (Button)findViewById(R.id.addUserImage);

        doctorEditText = (EditText)findViewById(R.id.doctorEditText);
        dueDateEditText = (EditText)findViewById(R.id.dueDateEditText);
        noteEditText = (EditText)findViewById(R.id.noteEditText);
        userEditText = (EditText)findViewById(R.id.userEditText);


        // THis code makes sure that the keyboard doesn't pop up in the edit text field
        doctorEditText.setInputType(InputType.TYPE_NULL);
        // With TYPE_NULL, touching these fields opens a picker instead of a keyboard. The note
        // field is not changed here, so it can still be typed into.
        dueDateEditText.setInputType(InputType.TYPE_NULL);
        userEditText.setInputType(InputType.TYPE_NULL);

        setInputListeners();


    }

    public void setInputListeners() {

        doctorEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // The handler reacts only when the finger lifts, so one tap launches one picker
                // rather than one for each touch event.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // With no contacts there is nothing to pick, so the touch does nothing;
                    // setThings shows the add-doctor button in that case.
                    if(!isDoctorEmpty) {
                        Intent activityIntent = new Intent(AppDetailActivity.this, DoctorPickerActivity.class);
                        startActivityForResult(activityIntent, DOCTOR);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    }
                }

                // Returning false leaves the event unconsumed, so the EditText still handles it in
                // the normal way.
                return false;
            }
        });

        dueDateEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent activityIntent = new Intent(AppDetailActivity.this, TimePickerActivity.class);
                    // Sends the field's current text to the picker; before the first pick that
                    // text is an empty string.
                    activityIntent.putExtra("duedate",dueDateEditText.getText().toString());
                    startActivityForResult(activityIntent, DUE);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                return false;
            }
        });

        // This listener does nothing on ACTION_UP and returns false, so the note field behaves
        // like an ordinary text box.
        noteEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return false;
            }
        });

        userEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent activityIntent = new Intent(AppDetailActivity.this, UserPickerActivity.class);

                    startActivityForResult(activityIntent, USER);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                }
                return false;
            }
        });

    }

    // Set listeners on buttons
    public void setListenersOnTabs() {

        // Tab bar listeners
        tabMedClockImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(AppDetailActivity.this, MyMedClockActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            }
        });

        tabAppImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(AppDetailActivity.this, MedAppointmentActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        tabNotesImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(AppDetailActivity.this, MedNotesActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            }
        });

        tabHomeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(AppDetailActivity.this, MedOClockActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            }
        });

        // The save and back listeners are attached here as well, so they exist only once onCreate
        // has called setListenersOnTabs.
        setAddButtonListener();
        setBackListener();

    }


    // Set listener on add button: save the appointment and close this activity
    public void setAddButtonListener() {

        addButtonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Add button action goes here
                String doctor = doctorEditText.getText().toString();
                String dueDate = dueDateEditText.getText().toString();
                String note = noteEditText.getText().toString();
                String user = userEditText.getText().toString();

                // The note may be empty, because checkInput does not require it. timeString and
                // shortDate come from the most recent due-date pick.
                AppointmentModel appModel = new AppointmentModel(doctor,dueDate,note,user,timeString,shortDate);

                addAppToDataBase(appModel);
            }
        });

    }

    // Add app to database
    public void addAppToDataBase(AppointmentModel appModel) {
        // create inserts a new row, and finish then closes the form straight away.
        RuntimeExceptionDao<AppointmentModel,String> appDao = getHelper().getAppDao();
        appDao.create(appModel);
        finish();
    }


    // Set listener on back button
    public void setBackListener() {

        backButtonImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }


    // Sets up correct elements of the tab bar
    public void setUpTabs() {

        // Shows the appointment tab as the current one. setOnClickListener later makes the view
        // clickable again, but a disabled view still ignores clicks, and onResume repeats these
        // calls.
        tabAppImage.setPressed(true);
        tabAppImage.setClickable(false);
        tabAppImage.setEnabled(false);

    }

    // Prevent going to previous activity when back button is pressed
    @Override
    public void onBackPressed() {

        // Just override this so nothing happens
    }


    @Override
    public void onResume() {

        // A view is logged on every resume, including each return from a picker.
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);

        // Set up tabs
        setUpTabs();
        // When returning from a picker, this runs after onActivityResult, so checkInput sees the
        // text that was just set.
        setThings();

        super.onResume();

    }

    /**
     * The doctor, due date and user fields must all be non-empty. For example, if doctor and user
     * are set but the date is empty, the button is disabled at half alpha.
     */
    public void checkInput() {

        if (doctorEditText.getText().toString().length() !=0 && dueDateEditText.getText().toString().length() !=0 && userEditText.getText().toString().length() !=0) {

            // Enable the button if every editText has something in it
            addButtonImage.setEnabled(true);
            addButtonImage.setAlpha(1.0f);
        }
        else {
            addButtonImage.setEnabled(false);
            addButtonImage.setAlpha(0.5f);
        }

    }


    // Loads contacts and users, and shows the add buttons when either list is empty
    public void setThings() {
        // checkInput is called only here, so the button state is recalculated only on resume.
        checkInput();


        contactDao = getHelper().getContactDao();
        list = contactDao.queryForAll();


        // A fresh list on each call stops names from an earlier resume from carrying over.
        doctorList = new ArrayList<>();

        for (ContactModel contact : list) {
            Log.v("contacts: ", contact.getName());
             doctorList.add(contact.getName());

        }

        // For example, zero contacts gives true: the doctor field is disabled and the add-doctor
        // button is shown.
        isDoctorEmpty = (doctorList.size() == 0);


        if(!isDoctorEmpty){

            addDoctorImage.setVisibility(View.INVISIBLE);
            doctorEditText.setCursorVisible(true);
            doctorEditText.setEnabled(true);

        }
        else {
            addDoctorImage.setVisibility(View.VISIBLE);
            doctorEditText.setCursorVisible(false);
            doctorEditText.setEnabled(false);


            // This listener is attached only when no contacts exist. Once one has been added, the
            // next resume hides the button.
            addDoctorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID+"_Add New Contact", null, 0);

                    Intent addContactIntent = new Intent(AppDetailActivity.this, AddContactsActivity.class);
                    addContactIntent.putExtra("isRead","NO");
                    // NO for both extras opens AddContactsActivity to create a new contact, the
                    // same way the contacts screen does.
                    addContactIntent.putExtra("isEdit","NO");
                    startActivity(addContactIntent);
                }
            });


        }


        // Users follow the same pattern as contacts, with UserDetailsActivity as the screen for
        // adding one.
        userDao = getHelper().getUserDao();
        listUser = userDao.queryForAll();


        userList = new ArrayList<>();

        for (UserModel user : listUser) {

            userList.add(user.getName());

        }

        isUserEmpty = (userList.size() == 0);


        if(!isUserEmpty){

            addUserImage.setVisibility(View.INVISIBLE);
            userEditText.setCursorVisible(true);
            userEditText.setEnabled(true);

        }
        else {
            addUserImage.setVisibility(View.VISIBLE);
            userEditText.setCursorVisible(false);
            userEditText.setEnabled(false);


            addUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID+"_Add New Contact", null, 0);

                    Intent detailIntent = new Intent(AppDetailActivity.this, UserDetailsActivity.class);
                    detailIntent.putExtra("isEdit","NO");
                    startActivity(detailIntent);
                }
            });


        }


    }


    /**
     * ACTIVITY LIFE CYCLE METHODS
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Any result other than RESULT_OK, such as a cancelled picker, leaves every field
        // unchanged.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == DOCTOR)
            {

                // Result is gotten from the doctor picker
                String extraData = data.getStringExtra("doctor");
                doctorEditText.setText(extraData);

            }
            else if (requestCode == USER)
            {
                // Result is gotten from the user picker
                String extraData = data.getStringExtra("user");
                userEditText.setText(extraData);

            }
            else if (requestCode == DUE)
            {
                // Result is gotten from the due date picker
                String extraData = data.getStringExtra("duedate");
                // Both values are kept for the save button; getStringExtra yields null if the
                // picker did not include them.
                timeString = data.getStringExtra("duetime");

                shortDate = data.getStringExtra("shortdue");

                Log.v("timeStringDetail",timeString);
                // The date text is set last, and the onResume that follows checks the inputs
                // again.
                dueDateEditText.setText(extraData);

            }
        }
    }


}
