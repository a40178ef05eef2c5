/*
 * Lists every stored contact as a stack of inflated rows and routes taps to the contact editor, a
 * delete dialog or the other tab screens. onResume calls setUp, which reads all contacts through
 * the helper's DAO and hands each one to inflateNote with its list position as a view tag. That
 * tag is the only link from a row back to its entry in list. onPause empties the row container, so
 * each pause and resume pair rebuilds the rows from the database. A confirmed delete runs that
 * same pair by hand to redraw the list.
 */
package com.calmeto.medoclock.Contacts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.util.List;

/**
 * getHelper comes from the OrmLiteBaseActivity base class, and setUp uses it to reach the contact
 * DAO.
 */
public class MedContactsActivity extends OrmLiteBaseActivity<DatabaseHelper>
{
    // Static reference id for analytics
    public static final String kViewControllerID = "Section_Med Contacts";

    // Static integer colors for alternating rows
    public static final int GRAY = -1119767;
    /**
     * Both colors are packed ARGB ints, in the form setBackgroundColor expects.
     */
    public static final int BLUE = -2429960;

    public int tempColor;

    protected Button btnRegister;

    protected TextView navigationTitleView;
    protected ImageView navigationAddButton;
    protected ImageView backButtonImageView;

    RuntimeExceptionDao<ContactModel,String> contactDao;
    /**
     * Holds all contacts in query order from the last setUp. Row tags index into it, so it has to
     * stay as it was between building the rows and handling a delete or detail tap.
     */
    List<ContactModel> list;

    public static int tagTapped;

    // Tab bar images
    protected ImageView tabMedClockImage;
    protected ImageView tabAppImage;
    protected ImageView tabNotesImage;
    protected ImageView tabHomeImage;

    /**
     * Only inflateNote assigns this, so it stays null until the first row is built; setUp and
     * onPause catch the NullPointerException for that case.
     */
    protected LinearLayout contactArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_layout);

        tempColor = GRAY;

        setResources();
        setUpNavigationTitle();
        setNavigationAddButtonListener();
        setBackButtonListener();
    }


    // Get resources from layout
    public void setResources() {

        // Tab bar resources
        tabMedClockImage = (ImageView)findViewById(R.id.medTabImage);
        tabAppImage = (ImageView)findViewById(R.id.appTabImage);
        tabNotesImage = (ImageView)findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView)findViewById(R.id.homeTabImage);

        navigationTitleView = (TextView) findViewById(R.id.navTitleView);
        navigationAddButton = (ImageView) findViewById(R.id.navAddButton);
        backButtonImageView = (ImageView) findViewById(R.id.navBackButtonImage);

       // Tab bar listeners
        tabMedClockImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(MedContactsActivity.this, MyMedClockActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        tabAppImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(MedContactsActivity.this, MedAppointmentActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        tabNotesImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(MedContactsActivity.this, MedNotesActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        tabHomeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to corresponding page
                Intent activityIntent = new Intent(MedContactsActivity.this, MedOClockActivity.class);
                startActivity(activityIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });



    }

    // Set action for when navigation button is pressed
    public void setNavigationAddButtonListener() {

        navigationAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add button action goes here

                // Google Analytics EVENT TRACKING
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID+"_Select Contact", null, 0);


                // A new contact is marked by isEdit and isRead both being NO; tapping an existing
                // row sends YES for both plus a contactIndex.
                Intent addButtonIntent = new Intent(MedContactsActivity.this, AddContactsActivity.class);
                addButtonIntent.putExtra("isEdit","NO");
                addButtonIntent.putExtra("isRead","NO");
                startActivity(addButtonIntent);
            }
        });

    }

    // Set up navigation title per section
    // This is because every section doesn't have the same title
    public void setUpNavigationTitle() {

        navigationTitleView.setText(getString(R.string.med_contacts));

    }


    // Set action for when back button is pressed
    public void setBackButtonListener() {

        // finish closes this screen and returns to the activity below it in the back stack.
        backButtonImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
            // Go back to the previous activity
                finish();

            }
        });
    }


    @Override
    public void onResume() {

        // Google Analytics VIEW TRACKING
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);

        // Rows are rebuilt every time the screen comes back, so contacts saved while another
        // screen was in front show up.
        setUp();

        tempColor = GRAY;

        super.onResume();
    }


    public void setUp(){
        contactDao = getHelper().getContactDao();
        // With no contacts, the loop below adds nothing and the area stays empty.
        list = contactDao.queryForAll();
        try {
            // Shows the area again after onPause hid it. On the first resume contactArea is still
            // null, so the call throws and the empty catch skips it.
            contactArea.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e){

        }


        int counter = 0;
        for (ContactModel contact : list) {
            Log.v("contacts: ", contact.getName());

            // For example, counter 0 gives (0+1)%2 = 1, so the first row is BLUE. Counter 1 gives
            // 0, so the second row is GRAY, and the colors alternate from there.
            if ((counter + 1) % 2 != 0) {
                inflateNote(contact.getName(), BLUE, counter, contact.isEmergency());

            } else {

                inflateNote(contact.getName(), GRAY, counter, contact.isEmergency());
            }
            // counter equals the contact's index in list, and that index becomes the row's tag.
            counter++;
        }


    }


    // Inflate contact item template
    public void inflateNote(String contactName, int backColor, int tag, boolean isEmergency)
    {
        // Each call appends one spacer and then one row to contactArea, so rows appear in the
        // order of the calls.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate new contact into page
        View contactItemView = inflater.inflate(R.layout.contact_item, null);
        View whiteSpaceView = inflater.inflate(R.layout.white_space, null);
        RelativeLayout notesLayout = (RelativeLayout) contactItemView.findViewById(R.id.relativeLayoutContactInflatable);
        notesLayout.setBackgroundColor(backColor);


        TextView contactTextView = (TextView) contactItemView.findViewById(R.id.contactTextView);
        // The text, the delete button and the edit image all get the same tag. Whichever one
        // receives the tap reports the same list index through v.getTag().
        contactTextView.setTag(tag);
        contactTextView.setText(contactName);


        Button deleteButtonImage = (Button) contactItemView.findViewById(R.id.deleteButton);
        deleteButtonImage.setTag(tag);


        deleteButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // v.getTag() gives the index to delete, and the captured contactName labels the
                // confirmation dialog.
                showAlertChoose((int)v.getTag(),contactName);


            }
        });

        ImageView go = (ImageView) contactItemView.findViewById(R.id.editNoteImage);
        go.setTag(tag);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Analytics EVENT TRACKING
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID+"_Select Contact", null, 0);

                Intent contactDetailIntent = new Intent(MedContactsActivity.this, AddContactsActivity.class);
                contactDetailIntent.putExtra("isRead","YES");
                contactDetailIntent.putExtra("isEdit","YES");
                // contactIndex is the row's position in the queryForAll result, not a database id.
                contactDetailIntent.putExtra("contactIndex",(int)v.getTag());

                startActivity(contactDetailIntent);
            }
        });

        // Tapping the name does the same thing as tapping the edit image.
        contactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Analytics EVENT TRACKING
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID+"_Select Contact", null, 0);

                Intent contactDetailIntent = new Intent(MedContactsActivity.this, AddContactsActivity.class);
                contactDetailIntent.putExtra("isRead","YES");
                contactDetailIntent.putExtra("isEdit","YES");
                contactDetailIntent.putExtra("contactIndex",(int)v.getTag());

                startActivity(contactDetailIntent);
            }
        });



        // Add views to main page
        contactArea = (LinearLayout) findViewById(R.id.linearInflatableAreaContacts);
        // addView appends, so the spacer and row land below every earlier row.
        contactArea.addView(whiteSpaceView);
        contactArea.addView(contactItemView);

    }

    @Override
    public void onPause() {

        try {

            // The area is hidden and emptied so the next onResume does not add a second copy of
            // each row. The catch covers a contactArea that is still null because no row was ever
            // inflated.
            tempColor = GRAY;
            contactArea.setVisibility(View.INVISIBLE);
            contactArea.removeAllViewsInLayout();
        }
        catch (NullPointerException e){

        }

        super.onPause();
    }



    /**
     * Because this field is static, one dialog reference is shared across instances, and each call
     * replaces it.
     */
    static AlertDialog alertDialog;
    public void showAlertChoose( final int tag,String contactName)
    {
        alertDialog = new AlertDialog.Builder(MedContactsActivity.this).create();
        alertDialog.setTitle(getString(R.string.delete_contact));
        alertDialog.setMessage(contactName);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.YES), new DialogInterface.OnClickListener()
        {
            // Delete the contact and rebuild the list
            public void onClick(DialogInterface dialog, int which)
            {

                    // The tag is a position in list, and the object is fetched before the delete
                    // so it names the row that was tapped.
                    ContactModel contactToDelete = list.get(tag);
                    // A running contact count is kept in medoclock_prefs. Each confirmed delete
                    // decrements it by one, so a stored 3 becomes 2.
                    SharedPreferences settings = getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
                    int contacts_count = settings.getInt("contacts_count",0);
                    contacts_count--;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("contacts_count", contacts_count);
                    editor.commit();

                      // delete removes the database row for this model, and refresh is then called
                      // on the same object.
                      contactDao.delete(contactToDelete);
                      contactDao.refresh(contactToDelete);


                // These lifecycle methods are called directly. onPause clears the rows and
                // onResume queries again and rebuilds them, so the remaining rows get new
                // consecutive tags starting at 0.
                onPause();
                onResume();

            }

        });
        // The No button only closes the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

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
