/*
 * Edits one medication's dose schedule entry (time, amount, dose form, before/after flags and
 * renewal date), each chosen through a picker rather than typed. The intent extras choose one of
 * three modes. Edit (isEdit YES) fills the fields from the shared schedule list at sIndex and
 * updates that row plus matching main rows. Add (isAdd YES) creates a new schedule row under the
 * shared parent, and neither creates a new parent and its first row. Amount and dose form come
 * back from two picker activities through onActivityResult, while time and renewal date come from
 * managed dialogs; saving always returns to the clock screen with the user index.
 */
package com.calmeto.medoclock.Medication;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.AddMedicationActivity;
import com.calmeto.medoclock.MyMedClock.MainModel;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailMedicationActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Mode flags set once in onCreate from the extras; both false means a brand-new medication,
     * and setResources reads isEdit, so they must be set before it runs.
     */
    public boolean isEdit, isAdd;
    /**
     * Screen name sent with each analytics view event and suffixed for the add and save action
     * events.
     */
    public String kViewControllerID = "SubSection_Edit Drug Planning";
    protected ImageView tabAppImage;
    protected ImageView tabMedClockImage;
    protected ImageView tabNotesImage;
    protected ImageView tabHomeImage;
    Button addButtonImage;
    ImageView backButtonImage;
    /**
     * All four fields get TYPE_NULL input in setResources, so their text changes only through
     * pickers, dialogs or fillOutFields.
     */
    EditText timeEditText, mgUIEditText, dosageEditText, renewalEditText;
    CheckBox beforeCheckBox, afterCheckBox;
    public String medName;
    /**
     * Set when a save runs, not at creation; parentDao is assigned only in the add-schedule path.
     */
    protected RuntimeExceptionDao<MedicationModel, String> childDao;
    protected RuntimeExceptionDao<MedParentModel, String> parentDao;
    private int userIndex;
    /**
     * Ids passed to showDialog and onCreateDialog; the managed dialog for each id is built once
     * and then reused.
     */
    static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    /**
     * Position in AddScheduleActivity.listMedications of the entry being edited; read only in edit
     * mode.
     */
    public int sIndex;

    /**
     * Left-pads 0 to 9 with a zero so times read as two digits, e.g. 7 becomes "07" while 12 stays
     * "12".
     */
    private static String pad(int c){
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Request codes that let onActivityResult tell the amount picker's result from the dose-form
     * picker's.
     */
    public final int MG_IU = 1, DOSAGE = 2;

    /**
     * Picker state, seeded with the current time and date in onCreate; pMonth is zero-based as in
     * Calendar.
     */
    private int mHour;
    private int mMinute;
    private int pYear;
    private int pMonth;
    private int pDay;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // userIndex is passed back unchanged to the clock screen after saving.
        userIndex = getIntent().getExtras().getInt("userIndex");
        medName = getIntent().getExtras().getString("medName");

        // Keeps the keyboard hidden since every input field is filled by a picker or dialog.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.detail_med_layout);
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        pYear=c.get(Calendar.YEAR);
        pMonth=c.get(Calendar.MONTH);
        pDay=c.get(Calendar.DAY_OF_MONTH);


        // An edit request must carry isEdit YES and sIndex; otherwise isAdd is consulted, and if
        // neither is YES both flags stay false.
        if(getIntent().getExtras().getString("isEdit").equalsIgnoreCase("YES")){
            isEdit = true;
            isAdd = false;
            sIndex = getIntent().getExtras().getInt("sIndex");

        }
        else if(getIntent().getExtras().getString("isAdd").equalsIgnoreCase("YES")){
            isEdit = false;
            isAdd = true;
        }


        // Must run after the mode flags are set, because it fills fields only in edit mode, and
        // before setUpTabs and setListenersOnTabs, which use the views it looks up.
        setResources();




        setUpTabs();

        setListenersOnTabs();




    }

    /**
     * Shows the chosen time as 24-hour HH:mm, e.g. hour 9 and minute 5 give "09:05", whatever
     * clock style the dialog displays.
     */
    private void updateDisplay() {
        timeEditText.setText(
                new StringBuilder().append(pad(mHour)).append(":")
                        .append(pad(mMinute)));
    }

    /**
     * Adds 1 because months are zero-based here, so index 2 shows as 3. Day and month are not
     * padded and a trailing space is added, which the MM/dd/yyyy parse on save still accepts since
     * it reads from the start and ignores leftover text.
     */
    private void updateDateDisplay() {

        renewalEditText.setText(new StringBuilder().append(pMonth + 1).append("/").append(pDay).append("/").append(pYear).append(" "));
    }

    /**
     * Stores the picked hour and minute, then refreshes the time field from them.
     */
    private  TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    updateDisplay();
                }
            };

    private DatePickerDialog.OnDateSetListener pDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    pYear=year;
                    pMonth=monthOfYear;
                    pDay=dayOfMonth;
                    updateDateDisplay();
                }
            };
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:

                return new TimePickerDialog(this,
                        mTimeSetListener, mHour, mMinute, false);

            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        pDateSetListener,
                        pYear, pMonth, pDay);



        }


        return null;
    }






    /**
     * Looks up every view, makes the four fields non-typing, fills them in edit mode and then
     * wires the picker listeners.
     */
    public void setResources(){
        tabMedClockImage = (ImageView) findViewById(R.id.medTabImage);
        tabAppImage = (ImageView) findViewById(R.id.appTabImage);
        tabNotesImage = (ImageView) findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView) findViewById(R.id.homeTabImage);
        backButtonImage = (ImageView) findViewById(R.id.navBackButtonImage);
        addButtonImage = (Button) findViewById(R.id.addButtonWhiteImage);

        beforeCheckBox = (CheckBox) findViewById(R.id.beforeCheckBox);
        afterCheckBox = (CheckBox) findViewById(R.id.afterCheckBox);
        timeEditText = (EditText) findViewById(R.id.timeEditText);

        mgUIEditText = (EditText) findViewById(R.id.mgIUEditText);
        dosageEditText = (EditText) findViewById(R.id.dosageEditText);
        renewalEditText = (EditText) findViewById(R.id.renewalEditText);

        timeEditText.setInputType(InputType.TYPE_NULL);
        mgUIEditText.setInputType(InputType.TYPE_NULL);
        dosageEditText.setInputType(InputType.TYPE_NULL);
        renewalEditText.setInputType(InputType.TYPE_NULL);


        if(isEdit){
            fillOutFields();
            // In edit mode the time can't be changed, so the stored time stays the key
            // saveMedicationSchedule uses to find matching main rows.
            timeEditText.setEnabled(false);

        }


        setInputListeners();

    }



    public void fillOutFields(){
        // Reads the entry from the static schedule list, so AddScheduleActivity must have filled
        // it and sIndex must be in range.
        MedicationModel myMedicationModel = AddScheduleActivity.listMedications.get(sIndex);
        timeEditText.setText(myMedicationModel.time);
        mgUIEditText.setText(myMedicationModel.mgiu);
        dosageEditText.setText(myMedicationModel.dosage);
        beforeCheckBox.setChecked(myMedicationModel.before);
        afterCheckBox.setChecked(myMedicationModel.after);

        // A null renewal date leaves the field empty; otherwise it is shown as zero-padded
        // MM/dd/yyyy.
        if(myMedicationModel.renewdate!=null){
            Date myDate = myMedicationModel.renewdate;
            SimpleDateFormat mysimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            String mydate1 = mysimpleDateFormat.format(myDate);
            renewalEditText.setText(mydate1);
        }





    }

    public void setInputListeners(){
        // Opens the date dialog on finger lift; returning false lets the field still handle the
        // touch itself.
        renewalEditText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    showDialog(DATE_DIALOG_ID);
                }

                return false;
            }
        });

        // The date dialog also opens when the field gains focus, and is dismissed when focus moves
        // away.
        renewalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // hasFocus - This will be true if focus is gained or will be false if lost.
                if(hasFocus){
                    showDialog(DATE_DIALOG_ID);

                }else{
                    dismissDialog(DATE_DIALOG_ID);
                }

            }
        });
        timeEditText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    showDialog(TIME_DIALOG_ID);
                }

                return false;
            }
        });
        mgUIEditText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // The picker returns its text under the extra "mgiu", matched by request code
                    // MG_IU.
                    Intent activityIntent = new Intent(DetailMedicationActivity.this, MGIUPickerActivity.class );
                    startActivityForResult(activityIntent, MG_IU);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }

                return false;
            }
        });

        dosageEditText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Returns its text under "dosage", matched by request code DOSAGE.
                    Intent activityIntent = new Intent(DetailMedicationActivity.this, DosagePickerView.class );
                    startActivityForResult(activityIntent, DOSAGE);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }

                return false;
            }
        });

    }

    public void setListenersOnTabs(){
        // Each tab starts its screen on top of this one without finishing it; the clock tab is
        // disabled by setUpTabs.
        tabMedClockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(DetailMedicationActivity.this, MyMedClockActivity.class);

                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        tabAppImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(DetailMedicationActivity.this, MedAppointmentActivity.class);

                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        tabNotesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(DetailMedicationActivity.this, MedNotesActivity.class);

                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        tabHomeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityIntent = new Intent(DetailMedicationActivity.this, MedOClockActivity.class );

                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            }
        });
        // The add and back buttons are wired here too, so this one call sets up every click
        // handler.
        setAddButtonListener();
        setBackListener();
    }

    public void setAddButtonListener(){
        addButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Add and edit reuse the parent held by AddScheduleActivity. For a new medication
                // an unsaved parent is built, used only to construct the model, because
                // addMedicationToDataBase creates its own.
                MedParentModel parentModel;
                if(isAdd || isEdit)
                    parentModel = AddScheduleActivity.parentModel;
                else
                    parentModel = new MedParentModel(medName, AddMedicationActivity.userModel);

                String time;
                // With no time picked it falls back to now, formatted by %k:%M: hour 0-23
                // space-padded, not zero-padded as pad gives for picked times.
                if(timeEditText.getText().toString().length() == 0){
                    Time now = new Time(Time.getCurrentTimezone());
                    now.setToNow();
                    time = now.format("%k:%M");
                }
                else
                    time = timeEditText.getText().toString();

                boolean before = beforeCheckBox.isChecked();
                boolean after = afterCheckBox.isChecked();
                String mgiu = mgUIEditText.getText().toString();
                String dosage = dosageEditText.getText().toString();
                // An empty or unreadable renewal field throws ParseException, which is caught,
                // leaving the date null.
                Date mydate1=null;
                String mytempstr = renewalEditText.getText().toString();
                SimpleDateFormat mysimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    mydate1 = mysimpleDateFormat.parse(mytempstr);
                    System.out.println(mydate1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                MedicationModel medication = new MedicationModel(medName, time, before, after, mgiu, dosage, parentModel, mydate1);
                // Edit updates the existing row, add appends a row to the current parent, and
                // otherwise a new parent and row are created.
                if(isEdit)
                     saveMedicationSchedule(medication);
                else if(isAdd)
                    addScheduleToMedication(medication);
                else
                    addMedicationToDataBase(medication);

                Intent detailIntent = new Intent(DetailMedicationActivity.this, MyMedClockActivity.class);
                // CLEAR_TOP returns to an existing clock screen in the task, dropping the screens
                // above it.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                detailIntent.putExtra("userIndex", userIndex);
                startActivity(detailIntent);
            }
        });
    }

    /**
     * Creates the schedule row, then refreshes it and its parent so both reflect what the database
     * now holds.
     */
    public void addScheduleToMedication(MedicationModel medication){
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",kViewControllerID+"_Add New", null, 0);
        childDao = getHelper().getMedicationDao();
        parentDao = getHelper().getMedParentDao();
        childDao.create(medication);
        childDao.refresh(medication);
        parentDao.refresh(medication.getMedParent());

    }

    /**
     * Updates every main row of this user with the same time and medication name to the new
     * combined dose and renewal date, then copies the new values into the list entry and updates
     * that entry's row.
     */
    public void saveMedicationSchedule(MedicationModel medication){

        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",kViewControllerID+"_Save Changes Infos", null, 0);
        childDao = getHelper().getMedicationDao();
        MedicationModel medEdit = AddScheduleActivity.listMedications.get(sIndex);
        RuntimeExceptionDao<MainModel, String> mainDao =  getHelper().getMainDao();
        List<MainModel> mainList = mainDao.queryForAll();
        // Dose form first, then amount, e.g. dosage "2 caplet" and amount "5 mg" give "2 caplet/5
        // mg".
        String dosage = String.format("%s/%s",  medication.getDosage(), medication.getMgiu());
        for(MainModel main : mainList){
            // Matches on time and medication name, both case-insensitive; every matching row of
            // this user is updated.
            if(main.getTimeString().equalsIgnoreCase(medication.time) && main.getMedNameDoc().equalsIgnoreCase(medName)
                    && main.getUser().equalsIgnoreCase(AddMedicationActivity.userModel.getName())){
                main.setDosage(dosage);
                main.setRenewDate(medication.renewdate);
                mainDao.update(main);
                mainDao.refresh(main);
            }

        }


        // The list entry is the object loaded from the database, so updating it targets the
        // existing row; the freshly built medication is never stored.
        medEdit.name = medication.name;
        medEdit.time = medication.time;
        medEdit.mgiu = medication.mgiu;
        medEdit.dosage = medication.dosage;
        medEdit.before = medication.before;
        medEdit.after = medication.after;
        medEdit.medParent = medication.medParent;
        medEdit.renewdate = medication.renewdate;


        childDao.update(medEdit);
        childDao.refresh(medEdit);

    }



    /**
     * Creates the parent first so it has its generated id before the child row refers to it. The
     * field values are read again here, but the time is the built medication's, which falls back to
     * now when none was chosen.
     */
    public void addMedicationToDataBase(MedicationModel medication){
        RuntimeExceptionDao<MedParentModel, String> parentDao =  getHelper().getMedParentDao();

        MedParentModel parentModel = new MedParentModel(medName, AddMedicationActivity.userModel);
        parentDao.create(parentModel);



        RuntimeExceptionDao<MedicationModel, String> medDao =  getHelper().getMedicationDao();
        String time = medication.getTime();
        boolean before = beforeCheckBox.isChecked();
        boolean after = afterCheckBox.isChecked();
        String mgiu = mgUIEditText.getText().toString();
        String dosage = dosageEditText.getText().toString();
        Date mydate1=null;
        String mytempstr = renewalEditText.getText().toString();
        SimpleDateFormat mysimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            mydate1 = mysimpleDateFormat.parse(mytempstr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        MedicationModel medicationS = new MedicationModel(medName, time, before, after, mgiu, dosage, parentModel, mydate1);
        medDao.create(medicationS);

        // Counts created medications in private preferences: reads the stored count (0 if absent),
        // adds one and writes it back synchronously with commit.
        SharedPreferences sp = getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
        int medication_count = sp.getInt("medication_count",0);
        medication_count++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("medication_count", medication_count);
        editor.commit();
    }

    public void setBackListener(){
        backButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only exit besides the tabs and the add button, because onBackPressed is
                // overridden to do nothing.
                finish();
            }
        });
    }

    public void setUpTabs(){
        // Marks the clock tab as current and stops it reacting to taps; repeated in onResume so
        // the state holds after returning.
        tabMedClockImage.setPressed(true);
        tabMedClockImage.setClickable(false);
        tabMedClockImage.setEnabled(false);
    }


    /**
     * Hardware back is swallowed; leaving goes through the back image, a tab or the add button.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onResume(){

        // Logs a view event on every resume, not only on first creation.
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
        setUpTabs();
        super.onResume();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Canceled pickers leave the fields unchanged; data is read only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==MG_IU)
            {
                String strEditText = data.getStringExtra("mgiu");
                mgUIEditText.setText(strEditText);
            }
            else if(requestCode==DOSAGE)
            {
                String strEditText = data.getStringExtra("dosage");
                dosageEditText.setText(strEditText);
            }



        }
    }



}
