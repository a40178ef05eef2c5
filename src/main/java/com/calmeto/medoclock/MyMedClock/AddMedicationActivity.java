/*
 * Shows the medications recorded for one user and lets them open a medication's schedule or add a
 * new one. onCreate reads the user's position from the launching intent and builds the screen
 * through the parent activity's helpers. fillLayout loads that user and their MedParentModel rows,
 * then calls inflateNote once per row. Each row's button, and the top add button, start other
 * activities and pass along the user position, medication name or row position.
 */
package com.calmeto.medoclock.MyMedClock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Medication.AddScheduleActivity;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationListActivity;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.sql.SQLException;
import java.util.List;

public class AddMedicationActivity extends AddUserMyMedClockActivity {

	/**
	 * Screen name sent to analytics in onResume, and the prefix of every event name this screen
	 * logs.
	 */
	public String kViewControllerID  = "SubSection_My Drug List";
	protected RuntimeExceptionDao<MedicationModel, String> childDao;
	protected RuntimeExceptionDao<MedParentModel, String> parentDao;
	protected List<MedParentModel> list;
	/**
	 * Static, so one value is shared by all instances; fillLayout overwrites it on each run.
	 */
	public static UserModel userModel;
	protected List<UserModel> listUsers;
	RuntimeExceptionDao<UserModel, String> userDao;
	/**
	 * Position of the selected user in the order userDao.queryForAll returns users, not a database
	 * id.
	 */
	int userIndex;

	
	protected ImageView navigationMedFriendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_my_med_layout);
		// getExtras returns null when the intent has no extras, so any launcher must put
		// "userIndex" in the intent.
		userIndex = getIntent().getExtras().getInt("userIndex");
		setResources();
		setUpTabs();
		setListenersOnTabs();
		setUpNavigationTitle(getString(R.string.my_meds));
		setBackButtonListener();
		setAddListener();
		
		// The shared layout includes a med-friend button that this screen hides.
		navigationMedFriendButton = (ImageView) findViewById(R.id.navAddMedFriend);
		navigationMedFriendButton.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		
		singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
		super.onResume();
		
	}
	
	@Override
    public void setAddListener (){
		addButtonImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Log our click event
	            singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",
	            		kViewControllerID + "_Add Drug", null, 0);
				Intent detailIntent = new Intent(AddMedicationActivity.this, MedicationListActivity.class);
				// Passes the same user position on so the next screen works on the same user.
				detailIntent.putExtra("userIndex", userIndex);
				startActivity(detailIntent);
			}
		});
    }
	
	
	
	@Override
    public void fillLayout(){
        Log.v("fill it up","fill it");
        
        setUpTabs();

		parentDao = getHelper().getMedParentDao();
		userDao = getHelper().getUserDao();
		
		listUsers = userDao.queryForAll();
        
		// Picks the user by list position, so this relies on queryForAll returning users in the
		// same order as when userIndex was chosen.
		userModel = listUsers.get(userIndex);
        
		try {
			// Keeps only parent medication rows whose userModel_id column equals the selected
			// user's id.
			list = parentDao.queryBuilder().where().eq("userModel_id", userModel.getId()).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

        
        try{
        	userArea.setVisibility(View.VISIBLE);
        }catch(NullPointerException e){
        	
        }

        // Row position, used both for the colour and as the row's tag: rows 0, 1, 2 get BLUE,
        // GRAY, BLUE because (0+1)%2 and (2+1)%2 are 1.
        int counter = 0;
        for(MedParentModel medParent : list){
        	Log.v("medicationspPARENT: ",medParent.getName());
        	
        	// alternate the row background colours
        	if ((counter + 1)%2 != 0)
        		inflateNote(medParent.getName(), BLUE, counter);
        	else
        		inflateNote(medParent.getName(), GRAY, counter);
        	
        	counter++;
        }
    }
	
	@Override
	public void inflateNote(final String noteString, final int backColor,
			final int tag) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the view stays detached until userArea.addView adds it at
		// the end of this method.
		View userItemView = inflater.inflate(R.layout.user_item, null);

		View whiteSpaceView = inflater.inflate(R.layout.white_space, null);

		RelativeLayout notesLayout = (RelativeLayout) userItemView
				.findViewById(R.id.relativeLayoutUserInflatable);
		notesLayout.setBackgroundColor(backColor);

		TextView notesTextView = (TextView) userItemView
				.findViewById(R.id.userTextView);
		notesTextView.setTag(tag);
		notesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		notesTextView.setText(noteString);

		Button addMedicationButton = (Button) userItemView
				.findViewById(R.id.addMedicationButton);
		// The tag holds the row position so the click handler can read it back without capturing
		// the loop counter.
		addMedicationButton.setTag(tag);
		addMedicationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
	                
				
				// Log our click event
                singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions",
                		kViewControllerID + "_View Drug Detail", null, 0);
                
				Intent detailIntent = new Intent(AddMedicationActivity.this, AddScheduleActivity.class);
				detailIntent.putExtra("medName", noteString);
				// medIndex is the row's position in this user's filtered list, so the receiving
				// screen must query in the same order to find the same medication.
				detailIntent.putExtra("medIndex", (int) v.getTag());
				startActivity(detailIntent);

			}
		});
		// Each call appends a spacer and then the row, so rows stack in the order fillLayout calls
		// this method.
		userArea = (LinearLayout) this
				.findViewById(R.id.linearInflatableArea);
		userArea.addView(whiteSpaceView);
		userArea.addView(userItemView);

	}


	
	
}
