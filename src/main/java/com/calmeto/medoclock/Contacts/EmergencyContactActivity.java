/*
 * Reuses the contacts list screen to show only contacts flagged as emergency. setResources hides
 * the add button, wires the four tab images to their screens and logs the view. inflateNote skips
 * non-emergency contacts and appends each remaining one as a coloured row after a spacer. Tapping
 * a row opens AddContactsActivity for that contact, passing the row's tag as contactIndex.
 */
package com.calmeto.medoclock.Contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

public class EmergencyContactActivity extends MedContactsActivity{

    /**
     * A separate static ID from the parent screen's, used only for the view event logged at the
     * end of setResources.
     */
    public static String kViewControllerID = "Section_Emergency Contacts";

    @Override
    public void setResources(){

        navigationTitleView = (TextView) findViewById(R.id.navTitleView);
        navigationAddButton = (ImageView) findViewById(R.id.navAddButton);
        backButtonImageView = (ImageView) findViewById(R.id.navBackButtonImage);

        // The add button is hidden because contacts are not created from this screen.
        navigationAddButton.setVisibility(View.GONE);

        tabMedClockImage = (ImageView) findViewById(R.id.medTabImage);
        tabAppImage = (ImageView) findViewById(R.id.appTabImage);
        tabNotesImage = (ImageView) findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView) findViewById(R.id.homeTabImage);

        // Each tab starts its target activity with a fade transition. This activity is not
        // finished, so it stays on the back stack.
        tabMedClockImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                Intent activityIntent = new Intent(EmergencyContactActivity.this, MyMedClockActivity.class);
                EmergencyContactActivity.this.startActivity(activityIntent);
                EmergencyContactActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                }
        );

        tabAppImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                Intent activityIntent = new Intent(EmergencyContactActivity.this, MedAppointmentActivity.class);
                EmergencyContactActivity.this.startActivity(activityIntent);
                EmergencyContactActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                }
        );

        tabNotesImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                Intent activityIntent = new Intent(EmergencyContactActivity.this, MedNotesActivity.class);
                EmergencyContactActivity.this.startActivity(activityIntent);
                EmergencyContactActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                }
        );

        tabHomeImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                Intent activityIntent = new Intent(EmergencyContactActivity.this, MedOClockActivity.class);
                EmergencyContactActivity.this.startActivity(activityIntent);
                EmergencyContactActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                }
        );

        //-----------Agregamos el analytics!!!
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);

    }

    @Override
    public void inflateNote(String contactName, int backColor, int tag, boolean isEmergency){
        // Non-emergency contacts produce no row. backColor is ignored; colour comes from
        // alternating against tempColor, e.g. three emergency rows get GRAY, BLUE, GRAY.
        if(isEmergency == true){
            // Alternate the row color against the previously inflated row
            int newColor;
            if(tempColor == GRAY){
                newColor = BLUE;
            }
            else{
                newColor = GRAY;
            }

            //Inflamos el item!!!!
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each emergency contact adds two views: a white spacer and the item itself.
            final View contactView = inflater.inflate(R.layout.emergency_item,null);
            View whiteView = inflater.inflate(R.layout.white_space,null);

            RelativeLayout contactLayout = (RelativeLayout)contactView.findViewById(R.id.relativeLayoutContactInflatable);
            contactLayout.setBackgroundColor(newColor);
            // AddContactsActivity treats this tag as a position in the full queryForAll list. The
            // caller must therefore pass the contact's position in the full list, not its position
            // among the emergency rows.
            contactLayout.setTag(tag);

            TextView contactTextView = (TextView)contactView.findViewById(R.id.contactTextView);
            contactTextView.setText(contactName);

            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent details = new Intent(EmergencyContactActivity.this, AddContactsActivity.class);
                    // Both mode extras are sent as "YES"; AddContactsActivity checks "isEdit"
                    // first.
                    details.putExtra("isRead", "YES");
                    details.putExtra("isEdit", "YES");
                    details.putExtra("contactIndex", ((Integer) v.getTag()).intValue());
                    EmergencyContactActivity.this.startActivity(details);
                }
            });

            // The container is looked up on every call, and the spacer then the row are appended
            // after any rows already added.
            contactArea = (LinearLayout)findViewById(R.id.linearInflatableAreaContacts);
            contactArea.addView(whiteView);
            contactArea.addView(contactView);

            // Stores this row's colour so the next emergency row gets the other one.
            tempColor = newColor;
        }
    }
}
