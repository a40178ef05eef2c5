/*
 * Lists every stored user as a tappable row that opens ListDetailActivity for that user. It
 * overrides hooks of MedContactsActivity: setResources wires the navigation views and sends four
 * tab images to their screens, setUpNavigationTitle sets the title, and setUp queries all users
 * and inflates one row each. A row's tag is the user's position in the query result and travels as
 * the "userIndex" extra, which ListDetailActivity uses to pick the user again from its own
 * queryForAll. Row colors alternate through the inherited tempColor field, which carries over from
 * one inflateNote call to the next.
 */
package com.calmeto.medoclock.MedList;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Contacts.MedContactsActivity;
import com.calmeto.medoclock.MedAppoinments.MedAppointmentActivity;
import com.calmeto.medoclock.MedNotes.MedNotesActivity;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.util.List;

public class MedListActivity extends MedContactsActivity{

	/**
	 * Reassigned for every inflated row, so it ends up holding the button of the last row.
	 */
	public ImageView go;
	RuntimeExceptionDao<UserModel, String> userDao;
	 List<UserModel> listUser;
	protected ImageView tabAppImage;
	protected ImageView tabHomeImage;
	protected ImageView tabMedClockImage;
	protected ImageView tabNotesImage;
	
	@Override
	public void setResources(){
		
		navigationTitleView = (TextView)findViewById(R.id.navTitleView);
		navigationAddButton = (ImageView) findViewById(R.id.navAddButton);
		backButtonImageView = (ImageView) findViewById(R.id.navBackButtonImage);
		
		// Users cannot be added from this screen, so the add button is hidden.
		navigationAddButton.setVisibility(View.GONE);
		
		
		tabMedClockImage = (ImageView) findViewById(R.id.medTabImage);
		tabAppImage = (ImageView) findViewById(R.id.appTabImage);
		tabNotesImage = (ImageView) findViewById(R.id.notesTabImage);
		tabHomeImage = (ImageView) findViewById(R.id.homeTabImage);
		
		tabMedClockImage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	Intent activityIntent = new Intent(MedListActivity.this, MyMedClockActivity.class);

				startActivity(activityIntent);
				
	  			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
 
		    }
		});
		
		tabAppImage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
 

		    	Intent activityIntent = new Intent(MedListActivity.this, MedAppointmentActivity.class);
		    	
	  			startActivity(activityIntent);
	  			
	  			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
 

		    }
		});
		
		tabNotesImage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
 
		    	Intent activityIntent = new Intent(MedListActivity.this, MedNotesActivity.class);
		    	
		        startActivity(activityIntent);
		        
		        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		        
		    }
		});
		
		tabHomeImage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	Intent activityIntent = new Intent(MedListActivity.this, MedOClockActivity.class);
		    	
		        startActivity(activityIntent);
		     
		        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
 

		    }
		});
		
	}
	
	@Override
	public void setUpNavigationTitle() {
		navigationTitleView.setText(getString(R.string.send_list));
	}
	
	@Override
	public void setUp(){
		
		userDao = getHelper().getUserDao();
		listUser = userDao.queryForAll();
		
		// contactArea is null until inflateNote assigns it, and in that case the exception is
		// swallowed.
		try{	
			contactArea.setVisibility(View.VISIBLE);
		}catch(NullPointerException e){
	
		}
		
		int counter = 0;
		
		for(UserModel user : listUser){
			Log.v("contacts: ", user.getName());
			// The color passed here does not decide the row color; inflateNote picks it from
			// tempColor.
			if((counter + 1) % 2 != 0){ //NOTE EVEN LINE BLUE AND BACKGROUND
				inflateNote(user.getName(), ListDetailActivity.BLUE, counter, true);	
			}else{ //ODD LINE GRAY AND BACKGROUND
				inflateNote(user.getName(), ListDetailActivity.GRAY, counter, true);			
			}
				
			counter++;		
		}	
	} //setUP
	
	@Override
	public void inflateNote(String contactName, int backColor, int tag, boolean isEmergency){
		
		// Only the isEmergency path builds a row; a false flag adds nothing.
		if(isEmergency){
			

			int rowColor;
			// A row following a GRAY row is BLUE, and any other previous value gives GRAY, so
			// successive rows alternate once tempColor has been set.
			if(tempColor == ListDetailActivity.GRAY){ //NOTE EVEN LINE BLUE AND BACKGROUND
				rowColor = ListDetailActivity.BLUE;	
			}else{ //ODD LINE GRAY AND BACKGROUND
				rowColor = ListDetailActivity.GRAY;		
			}
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contactItemView = inflater.inflate(R.layout.emergency_item, null);
			View whiteSpaceView = inflater.inflate(R.layout.white_space, null);
				
			RelativeLayout notesLayout; //contact inflatable
			notesLayout = (RelativeLayout) contactItemView.findViewById(R.id.relativeLayoutContactInflatable);
			notesLayout.setBackgroundColor(rowColor);
			
			// The row and its go button carry the same tag, so tapping either opens the same user.
			notesLayout.setTag(tag);
			
			notesLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					
					Intent listDetailIntent = new Intent(MedListActivity.this, ListDetailActivity.class);
					listDetailIntent.putExtra("userIndex", ((Integer) view.getTag()).intValue());
					startActivity(listDetailIntent);
					
			    }
			});
			
			TextView contactTextView;
			contactTextView = (TextView) contactItemView.findViewById(R.id.contactTextView);
			contactTextView.setText(contactName);
			
			go = (ImageView) contactItemView.findViewById(R.id.goButton);
			go.setTag(tag);
			go.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent listDetailIntent = new Intent(MedListActivity.this, ListDetailActivity.class);
					listDetailIntent.putExtra("userIndex", ((Integer) view.getTag()).intValue());
					startActivity(listDetailIntent);
					
			    }
			});
			
			contactArea = (LinearLayout) findViewById(R.id.linearInflatableAreaContacts);
			// A white space view is inserted before every user row.
			contactArea.addView(whiteSpaceView);
			contactArea.addView(contactItemView); 		
			
			// Stored so the next call flips to the other color.
			tempColor = rowColor;
		}
	}

}
