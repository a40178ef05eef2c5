/*
 * Lists every appointment as an inflated row each time the screen resumes, and removes the rows on
 * pause so a later resume does not add them twice. Each row's edit icon carries the row's position
 * in the queryForAll result as its tag. That position is passed as "appIndex" to the edit screen,
 * which indexes the same query. The add button opens the screen for a new appointment.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.util.List;

public class MedAppointmentActivity extends MyMedClockActivity {

    public String kViewControllerID = "Section_Med Appointments";
    List<AppointmentModel> list;
    /**
     * Stays null until the first row is inflated, which is why onResume and onPause catch
     * NullPointerException around it.
     */
    LinearLayout notesArea;
    /**
     * Set view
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

    @Override
    public void setUpTabs() {
        tabAppImage.setPressed(true);
        tabAppImage.setClickable(false);
        tabAppImage.setEnabled(false);
    }

    @Override
    public void setUpMain() {
    }

    @Override
    public void setUpNavigationTitle() {
        navigationTitleView.setText(getString(R.string.med_appointments));
    }

    @Override
    public void setDateView() {
        dateLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void setNavigationAddButtonListener() {
        navigationAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",kViewControllerID+"_Add Appointment",null,0);

                Intent activityIntent = new Intent(MedAppointmentActivity.this, AppDetailActivity.class);
                startActivity(activityIntent);

            }
        });

    }

    @Override
    public void onResume(){
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
        setUpTabs();
        RuntimeExceptionDao<AppointmentModel,String> appDao = getHelper().getAppDao();
        list = appDao.queryForAll();
        try {
            // On the first resume no row has been inflated yet, so notesArea is null and the
            // exception is ignored.
            notesArea.setVisibility(View.VISIBLE);}
        catch (NullPointerException e){
        }
        // Counts list positions, so the third appointment gets tag 2.
        int counter = 0;
        for(AppointmentModel model : list){
            Log.v("notesnotes: ",model.getAppNote());
                    inflateNote(model, counter);
            counter = counter + 1;
        }
        super.onResume();
    }

    /**
     * Inflates one row showing note, due date, doctor and user, tags its edit icon with the list
     * position, and appends it to the inflatable area.
     */
    private void inflateNote(AppointmentModel model, int tag) {
        View noteItemView = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.app_item, null);

        TextView notesTextView =(TextView) noteItemView.findViewById(R.id.noteTextView);
        notesTextView.setText(model.getAppNote());

        TextView dateTextView =(TextView) noteItemView.findViewById(R.id.dateTextView);
        dateTextView.setText(model.getDueDate());

        TextView doctorTextView =(TextView) noteItemView.findViewById(R.id.doctorTextView);
        doctorTextView.setText(model.getDoctor());

        TextView userTextView =(TextView) noteItemView.findViewById(R.id.userTextView);
        userTextView.setText(model.getUser());

        ImageView editButton = (ImageView)noteItemView.findViewById(R.id.editAppButton);
        editButton.setTag(tag);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",kViewControllerID+"_Select Appointment",null,0);

                Intent detailIntent = new Intent(MedAppointmentActivity.this,AppDetailEditActivity.class);
                // The tag is read back as an Integer and becomes the edit screen's appIndex.
                detailIntent.putExtra("appIndex",((Integer)v.getTag()).intValue());
                startActivity(detailIntent);

            }
        });
        // The area is looked up on each call; the assignment also makes it available to onPause.
        notesArea = (LinearLayout)findViewById(R.id.linearInflatableArea);
        notesArea.addView(noteItemView);
    }

    @Override
    public void onPause()  {
        try{
            notesArea.setVisibility(View.INVISIBLE);
            notesArea.removeAllViewsInLayout();

        } catch (NullPointerException e){
        }
        super.onPause();

    }
}
