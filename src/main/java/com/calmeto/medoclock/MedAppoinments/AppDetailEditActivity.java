/*
 * Shows one stored appointment read-only and lets the user switch it to edit mode, save it, or
 * delete it after a confirmation. The record is found by its position appIndex in the appointment
 * DAO's queryForAll result, so setAllFields, saveCurrentAppToDataBase and showAlertChoose each
 * re-query the table and index into it. That position only points at the right row while the table
 * returns rows in the same order as when the list screen built its rows. The first tap on the edit
 * button unlocks the fields and loads doctor and user names. The second tap saves and closes the
 * screen. The date picker's result feeds timeStringEdit and shortDateEdit, which are written on
 * save only when non-empty. Deleting also removes MainModel rows that match the appointment's
 * note, doctor and time string.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Contacts.AddContactsActivity;
import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MyMedClock.MainModel;
import com.calmeto.medoclock.MyMedClock.UserDetailsActivity;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.util.ArrayList;
import java.util.List;

public class AppDetailEditActivity extends AppDetailActivity {

        /**
         * Analytics view ID, sent on every resume.
         */
        public String kViewControllerID = "Section_Med Appointment_Edit Aptmnt";
        /**
         * Position of this appointment in the appointment DAO's queryForAll list, read from the
         * "appIndex" extra; a position past the end makes list.get throw.
         */
        int appIndex;
        AlertDialog alertDialog;
        /**
         * False means view mode. The first edit tap sets it to true, and the second tap saves and
         * finishes instead of turning it back off.
         */
        boolean editing;
        Button editButton, deleteButton;
        /**
         * Filled from the due-date picker's result. While they stay empty, saving keeps the stored
         * time and shortDate.
         */
        public String timeStringEdit = "", shortDateEdit = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the keyboard hidden at open, because every field starts disabled.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.app_edit_layout);
            Bundle extras = getIntent().getExtras();
             // Extras must be present; a missing "appIndex" key gives 0, the first appointment.
             appIndex = extras.getInt("appIndex");
            editing = false;
            disableEnableInputs(editing);
            setResources();
            setUpTabs();
            setListenersOnTabs();
            setEditListener();

        }

    /**
     * Binds this layout's views and then fills them from the stored appointment. The binding has
     * to come first, because setAllFields writes into these views.
     */
    @Override
    public void setResources(){
        tabMedClockImage = (ImageView)findViewById(R.id.medTabImage);
        tabAppImage = (ImageView)findViewById(R.id.appTabImage);
        tabNotesImage = (ImageView)findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView)findViewById(R.id.homeTabImage);
        backButtonImage = (ImageView)findViewById(R.id.navBackButtonImage);
        editButton = (Button)findViewById(R.id.editButtonWhiteImage);
        deleteButton = (Button)findViewById(R.id.deleteButtonWhiteImage);
        addDoctorImage = (Button)findViewById(R.id.addDoctorImage);
        addUserImage = (Button)findViewById(R.id.addUserImage);
        doctorEditText = (EditText)findViewById(R.id.doctorEditText);
        dueDateEditText = (EditText)findViewById(R.id.dueDateEditText);
        noteEditText = (EditText)findViewById(R.id.noteEditText);
        userEditText = (EditText)findViewById(R.id.userEditText);
        // TYPE_NULL keeps the soft keyboard from typing into doctor, due date and user; only the
        // note field takes typed text.
        doctorEditText.setInputType(InputType.TYPE_NULL);
        dueDateEditText.setInputType(InputType.TYPE_NULL);
        userEditText.setInputType(InputType.TYPE_NULL);
        setInputListeners();
        setAllFields();
    }

        /**
         * Left empty, so this screen installs no add-button listener.
         */
        @Override
        public void setAddButtonListener() {
        }

        public void setEditListener(){
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String doctor = doctorEditText.getText().toString();
                    String dueDate = dueDateEditText.getText().toString();
                    String note = noteEditText.getText().toString();
                    String user = userEditText.getText().toString();
                    AppointmentModel appModel = new AppointmentModel(doctor,dueDate,note,user,timeStringEdit,shortDateEdit);
                    // First tap: relabel the button as Save, unlock the fields and load the name
                    // lists.
                    if (!editing){
                        editButton.setText(getString(R.string.Save));
                        editing = true;
                        disableEnableInputs(editing);
                        // Puts the cursor after the existing doctor text.
                        doctorEditText.setSelection(doctorEditText.getText().length());
                        setInputs();
                    }else{
                        // Hides the keyboard before the save closes the screen.
                        removeKeyboard();
                        saveCurrentAppToDataBase(appModel);

                    }

                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertChoose();
                }
            });
        }

        /**
         * Reloads contact and user names each time edit mode starts. A table with no rows disables
         * the matching field and shows its add button instead. That button opens the add screen.
         */
        public void setInputs(){
            contactDao = getHelper().getContactDao();
            list = contactDao.queryForAll();
            doctorList = new ArrayList<String>();
            for (ContactModel contact : list){
                Log.v("contacts: ",contact.getName());
                doctorList.add(contact.getName());

            }
            // Example: zero contacts makes isDoctorEmpty true, which blanks the stored doctor text
            // shown in the field.
            isDoctorEmpty = doctorList.size() == 0;
            if (!isDoctorEmpty) {
                addDoctorImage.setVisibility(View.INVISIBLE);
                doctorEditText.setCursorVisible(true);
                doctorEditText.setEnabled(true);
            } else {
                addDoctorImage.setVisibility(View.VISIBLE);
                doctorEditText.setCursorVisible(false);
                // Clearing here means a save made without any contacts writes an empty doctor.
                doctorEditText.setText("");
                doctorEditText.setEnabled(false);
                addDoctorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent addContactIntent = new Intent(AppDetailEditActivity.this, AddContactsActivity.class);
                        // Both flags are passed as the string "NO".
                        addContactIntent.putExtra("isRead", "NO");
                        addContactIntent.putExtra("isEdit", "NO");
                        startActivity(addContactIntent);
                    }
                });
            }

            userDao = getHelper().getUserDao();
            listUser = userDao.queryForAll();
            userList = new ArrayList<String>();
            for (UserModel user : listUser){
                userList.add(user.getName());
            }
            // Same rule as for doctors: no users clears and disables the user field.
            isUserEmpty = userList.size() == 0;

            if (!isUserEmpty) {
                addUserImage.setVisibility(View.INVISIBLE);
                userEditText.setCursorVisible(true);
                userEditText.setEnabled(true);
            } else {
                addUserImage.setVisibility(View.VISIBLE);
                userEditText.setCursorVisible(false);
                userEditText.setText("");
                userEditText.setEnabled(false);
                addUserImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent detailIntent = new Intent(AppDetailEditActivity.this, UserDetailsActivity.class);
                        detailIntent.putExtra("isEdit", "NO");
                        startActivity(detailIntent);
                    }
                });
            }

            // Opens the date picker on finger-up only. Returning false still lets the EditText
            // handle the touch. Request code DUE must match the branch in onActivityResult.
            dueDateEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        Intent activityIntent = new Intent(AppDetailEditActivity.this,TimePickerActivity.class);
                        activityIntent.putExtra("duedate", dueDateEditText.getText().toString());
                        startActivityForResult(activityIntent, DUE);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                    }
                    return false;
                }
            });
        }

        /**
         * Loads the appointment at appIndex into the four fields and locks them. Both add buttons
         * are hidden in view mode.
         */
        public void setAllFields(){
            RuntimeExceptionDao<AppointmentModel,String> appDao = getHelper().getAppDao();
            List<AppointmentModel> list = appDao.queryForAll();
            AppointmentModel appModel = list.get(appIndex);

            doctorEditText.setText(appModel.getDoctor());
            dueDateEditText.setText(appModel.getDueDate());
            noteEditText.setText(appModel.getAppNote());
            userEditText.setText(appModel.getUser());

            doctorEditText.setEnabled(false);
            dueDateEditText.setEnabled(false);
            noteEditText.setEnabled(false);
            userEditText.setEnabled(false);

            addUserImage.setVisibility(View.INVISIBLE);
            addDoctorImage.setVisibility(View.INVISIBLE);

        }

        /**
         * Enables or disables all four input fields together.
         */
        public void disableEnableInputs(boolean isEnabled){

            doctorEditText.setEnabled(isEnabled);
            dueDateEditText.setEnabled(isEnabled);
            noteEditText.setEnabled(isEnabled);
            userEditText.setEnabled(isEnabled);

        }

        /**
         * Copies the edited values onto the record fetched from the table rather than inserting a
         * new one. update therefore writes to that record's own row. The screen then closes.
         */
        public void saveCurrentAppToDataBase(AppointmentModel app){
            RuntimeExceptionDao<AppointmentModel,String> appDao = getHelper().getAppDao();
            List<AppointmentModel> list = appDao.queryForAll();
            AppointmentModel appEdit = list.get(appIndex);
            appEdit.doctor = app.doctor;
            appEdit.dueDate = app.dueDate;
            appEdit.appNote = app.appNote;
            appEdit.user = app.user;

            // Example: if the picker never returned, timeStringEdit is "" and the stored time is
            // kept.
            if (timeStringEdit.length()!=0){
                appEdit.time = timeStringEdit;}
            if(shortDateEdit.length()!=0) {
                appEdit.shortDate = shortDateEdit;}

            appDao.update(appEdit);
            // refresh re-reads the saved row into appEdit.
            appDao.refresh(appEdit);
            // Closing returns to the list screen, whose onResume rebuilds its rows from the table.
            finish();
        }


        @Override
        public void onResume() {
            singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
            // Re-applies the tab state on every return to this screen.
            setUpTabs();
            setThings();
            super.onResume();
        }

        @Override
        public void setUpTabs() {
            // Shows the appointments tab as selected and makes it unclickable.
            tabAppImage.setPressed(true);
            tabAppImage.setClickable(false);
            tabAppImage.setEnabled(false);
        }

        /**
         * Left empty on this screen.
         */
        @Override
        public void setThings() {
        }

        /**
         * Request codes: DOCTOR, USER and DUE (the due date). Any result other than
         * RESULT_OK leaves the fields as they were.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == DOCTOR) {
                    String extraData = data.getStringExtra("doctor");
                    doctorEditText.setText(extraData);
                } else if (requestCode == USER) {
                    String extraData = data.getStringExtra("user");
                    userEditText.setText(extraData);
                }else if (requestCode == DUE) {
                    String extraData = data.getStringExtra("duedate");
                    // The picker's time and short date are held until save, which uses them only
                    // if non-empty.
                    timeStringEdit=data.getStringExtra("duetime");
                    shortDateEdit =data.getStringExtra("shortdue");
                    Log.v("time-time_sub",timeStringEdit);
                    dueDateEditText.setText(extraData);
                }

            }
        }

        /**
         * Hides the soft keyboard using the note field's window token.
         */
        public void removeKeyboard(){

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
        }

    /**
     * Fetches the appointment at appIndex and asks for confirmation, showing its doctor as the
     * message. Yes deletes it and its matching MainModel rows, then closes; No only re-applies the
     * tab state.
     */
    public void showAlertChoose(){
        final RuntimeExceptionDao<AppointmentModel,String> appDao = getHelper().getAppDao();
        List<AppointmentModel> list = appDao.queryForAll();
        final AppointmentModel appToDelete = list.get(appIndex);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.delete_appointment));
        alertDialog.setMessage(appToDelete.getDoctor());
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RuntimeExceptionDao<MainModel,String> mainDao = getHelper().getMainDao();
                List<MainModel> mainList = mainDao.queryForAll();
                // A MainModel row is deleted only when note, doctor and time string all match,
                // ignoring case. Example: an appointment with doctor "Smith" and note "checkup"
                // matches a row with "SMITH", "Checkup" and the same time string.
                for (MainModel main : mainList){
                    if(appToDelete.getAppNote().equalsIgnoreCase(main.getDosageNote())
                            && appToDelete.getDoctor().equalsIgnoreCase(main.getMedNameDoc())
                            && appToDelete.getTimeString().equalsIgnoreCase(main.getTimeString())){
                        mainDao.delete(main);
                        mainDao.refresh(main);
                    }
                }
                // The appointment itself is deleted after its linked rows.
                appDao.delete(appToDelete);
                appDao.refresh(appToDelete);
                finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                setUpTabs();
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_delete);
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

    }
