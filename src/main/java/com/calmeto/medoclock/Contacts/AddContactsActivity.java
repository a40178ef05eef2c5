/*
 * Shows one contact in one of three modes, chosen from the launching intent: add a new contact,
 * edit an existing one, or read one with every field disabled. onCreate sets the mode flags first,
 * and then wires views, fills fields from the database and attaches listeners, all based on those
 * flags. The contact being edited or read is found by its position in the full list returned by
 * the DAO's queryForAll. The add button builds a ContactModel from the fields, then either updates
 * the stored row or inserts a new one and bumps a saved contact counter, and then closes the
 * screen.
 */
package com.calmeto.medoclock.Contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.util.List;

public class AddContactsActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Static, so it is shared by every instance and overwritten on each onCreate. It also prefixes
     * event names, for example "Section_Med Contacts_Add Contact_Add New Contact".
     */
    public static String kViewControllerID = "Section_Med Contacts_Edit Contact";

    EditText nameEditText;
    EditText telephoneEditText;
    EditText addressEditText;
    EditText noteEditText;
    EditText emailEditText;
    CheckBox emergencyCheckBox;

    String noteStringFromIntent;

    ImageView backButtonImageView;
    Button addButtonImage;

    ImageView phoneImageView;
    ImageView mailImageView;

    TextView navigationTitleView;

    /**
     * Both flags false means add mode. At most one of them is set to true in onCreate.
     */
    boolean isRead;
    boolean isEdit;
    /**
     * Position of the contact in the list from queryForAll, not a database id. It is only set in
     * edit and read modes.
     */
    int contactIndex;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.add_contact_layout);

        // The "isEdit" extra must always be present. "isRead" is only read when isEdit is not YES.
        // In add mode contactIndex stays 0 and is never used.
        if(getIntent().getExtras().getString("isEdit").equalsIgnoreCase("YES")){
            isEdit=true;
            isRead=false;
            contactIndex = getIntent().getExtras().getInt("contactIndex");
            kViewControllerID = "Section_Med Contacts_Edit Contact";
        }
        else if(getIntent().getExtras().getString("isRead").equalsIgnoreCase("YES")){
            isRead=true;
            isEdit=false;
            contactIndex = getIntent().getExtras().getInt("contactIndex");
            kViewControllerID = "Section_Med Contacts_Read Contact";
        }
        else{
            kViewControllerID = "Section_Med Contacts_Add Contact";
            isRead = false;
            isEdit = false;
        }

        //NOTA EL CDEBUG ID ES ESTATICO, CUANDO TENGAS QUE ENVIARLO A LOGGER PONLE STATIC !!!
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);

        // The mode flags and contactIndex must already be set here, because setResources reads
        // them and may call setAllFields. setAddListener must come after setResources, since it
        // uses the views looked up there.
        setResources();
        setUpNavigationTitle();
        setBackButtonListener();
        setAddListener();
        setUpNavigationTitle();
    }

    @Override
    public void onResume(){
        // Logs the view again each time the screen returns to the foreground, not only on
        // creation.
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
        super.onResume();
    }

    public void setUpNavigationTitle() {
        navigationTitleView.setText(getString(R.string.med_contact));
    }

    public void setResources() {
        navigationTitleView = (TextView) findViewById(R.id.navTitleView);
        backButtonImageView = (ImageView)findViewById(R.id.navBackButtonImage);
        addButtonImage = (Button)findViewById(R.id.addButtonWhiteImage);
        nameEditText = (EditText)findViewById(R.id.nameEditText);
        telephoneEditText = (EditText)findViewById(R.id.telephoneEditText);
        addressEditText = (EditText)findViewById(R.id.addressEditText);
        noteEditText = (EditText)findViewById(R.id.noteEditText);
        emailEditText = (EditText)findViewById(R.id.emailEditText);

        emergencyCheckBox = (CheckBox)findViewById(R.id.emergencyCheckBox);

        phoneImageView = (ImageView)findViewById(R.id.phoneImage);
        mailImageView = (ImageView)findViewById(R.id.mailImage);

        setPhoneListener();
        setMailListener();

        // Only the editable modes put the cursor in the name field.
        if(isRead == false){
            nameEditText.requestFocus();
        }

        // Edit mode relabels the button as Save. Read mode hides the button and the date row. Both
        // fill the fields from the stored contact.
        if(isEdit == true){
            addButtonImage.setText(getString(R.string.Save));
            setAllFields();
        }
        else if(isRead == true){
            addButtonImage.setVisibility(View.GONE);
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linearLayoutDate);
            linearLayout.setVisibility(View.GONE);
            setAllFields();
        }

    }

    public void setPhoneListener(){
        phoneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();

            // An empty number skips the call entirely.
            int counter = telephoneEditText.getText().toString().length();
                try {
                    if (counter != 0) {
                        String uri = String.format("tel:%s", telephoneEditText.getText().toString());
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(uri));
                        // Without CALL_PHONE already granted, the tap does nothing. No permission
                        // request is made here.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                            //-----------Agregamos el analytics!!!
                            singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID + "_Call", null, 0);

                            startActivity(callIntent);
                        }
                    }

                } catch (android.content.ActivityNotFoundException ex) {

                }
            }
        });
    }

    public void setMailListener(){
        mailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // EXTRA_EMAIL takes an array of addresses. Here it holds the single typed address,
                // which may be empty.
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{emailEditText.getText().toString()});
                try {

                    //-----------Agregamos el analytics!!!
                    singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID + "_SendMail", null, 0);

                    // The chooser lets the user pick a mail app. If none can handle the intent,
                    // ActivityNotFoundException leads to the toast below.
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AddContactsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setAllFields(){
        RuntimeExceptionDao<ContactModel, String> simpleDao = getHelper().getContactDao();
        // contactIndex must be less than the list size, or List.get throws
        // IndexOutOfBoundsException. The order of queryForAll must match the order the caller used
        // to compute the index.
        List<ContactModel> contactList = simpleDao.queryForAll();

        ContactModel currentContact = contactList.get(contactIndex);

        nameEditText.setText(currentContact.getName());
        telephoneEditText.setText(currentContact.getTelephone());
        addressEditText.setText(currentContact.getAddress());
        noteEditText.setText(currentContact.getContactNote());
        emailEditText.setText(currentContact.getEmail());
        emergencyCheckBox.setChecked(currentContact.isEmergency());

        // Puts the cursor after the last character of the prefilled name.
        nameEditText.setSelection(nameEditText.getText().length());
    }

    public void setBackButtonListener() {
        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();
                finish();
            }
        });
    }

    public void setAddListener(){

        // In add mode the button starts disabled and dimmed until a name is typed. In edit mode it
        // starts enabled because the name is prefilled.
        if(isEdit == false){
            addButtonImage.setEnabled(false);
            addButtonImage.setAlpha(0.5f);
        }

        // Only the name field is watched, so it alone decides whether the button is enabled.
        if(isRead == false){
            nameEditText.addTextChangedListener(searchTextWatcher);
        }

        if(isRead == true){
            nameEditText.setEnabled(false);
            telephoneEditText.setEnabled(false);
            addressEditText.setEnabled(false);
            noteEditText.setEnabled(false);
            emailEditText.setEnabled(false);
            emergencyCheckBox.setEnabled(false);
        }

        addButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameEditText.getText().toString();
                String telephoneString = telephoneEditText.getText().toString();
                String address = addressEditText.getText().toString();
                String note = noteEditText.getText().toString();
                String email = emailEditText.getText().toString();
                boolean emergency = emergencyCheckBox.isChecked();

                // A new, unsaved model. In edit mode only its field values are copied onto the
                // stored contact.
                ContactModel contact = new ContactModel(name,telephoneString,address,note,email,emergency);

                if(isEdit == true){
                    singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID + "_Save Changes Infos", null, 0);
                    saveCurrentContactToDataBase(contact);
                }
                else{
                    singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID + "_Add New Contact", null, 0);

                    //Save the number of contacts on sharedPreferences
                    SharedPreferences sp = getSharedPreferences("medoclock_prefs", MODE_PRIVATE);
                    // A missing key reads as 0, so the first added contact stores 1. A stored 2
                    // becomes 3. commit writes synchronously before the insert.
                    int contacts_count = sp.getInt("contacts_count", 0);
                    contacts_count ++;
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("contacts_count", contacts_count);
                    edit.commit();
                    addContactToDataBase(contact);
                }
                removeKeyboard();

            }
        });
    }

    public void saveCurrentContactToDataBase(ContactModel contact){

        RuntimeExceptionDao<ContactModel, String> simpleDao = getHelper().getContactDao();
        List<ContactModel> contactList = simpleDao.queryForAll();
        // Reloads the stored instance at the same position and copies the new values onto it.
        // Because of this, update targets the existing row rather than the new model.
        ContactModel currentContact = contactList.get(contactIndex);

        currentContact.name = contact.name;
        currentContact.telephone = contact.telephone;
        currentContact.address = contact.address;
        currentContact.contactNote = contact.contactNote;
        currentContact.email = contact.email;
        currentContact.emergency = contact.emergency;

        // update writes the changes, and refresh then reloads the instance from the database
        // before the screen closes.
        simpleDao.update(currentContact);
        simpleDao.refresh(currentContact);
        finish();
    }

    public void addContactToDataBase(ContactModel contact){
        RuntimeExceptionDao<ContactModel, String> simpleDao = getHelper().getContactDao();
        // create inserts the model as a new row. finish then returns to the previous screen.
        simpleDao.create(contact);
        finish();
    }

    public void removeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);
        // Asks to hide the keyboard using each field's window token in turn.
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(telephoneEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
    }


    private TextWatcher searchTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String autocompleteText = s.toString();
            // An empty name disables and dims the button. For example, typing "A" enables it, and
            // deleting back to "" disables it again.
            if(autocompleteText.length()==0){
                addButtonImage.setEnabled(false);
                addButtonImage.setAlpha(0.5f);
            }
            else{
                addButtonImage.setEnabled(true);
                addButtonImage.setAlpha(1f);
            }
        }

    };

    /**
     * Only delegates to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
