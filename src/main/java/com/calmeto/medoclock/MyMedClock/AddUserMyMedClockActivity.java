/*
 * Lists the stored users and med friends as inflated rows, and lets the user add a profile, add a
 * med friend by invite code, email an invite, or receive the result of an in-app purchase.
 * onResume logs the view and calls fillLayout, which reads every UserModel through the helper's
 * DAO and calls inflateNote once per row; onPause clears the rows so the next resume does not
 * stack duplicates. Adding a med friend goes from a dialog to NetworkAsyncTask, which posts to the
 * invite service off the main thread. Its JSON reply reaches setData, which on success stores the
 * friend through SaveLocalUserAsync and restarts the activity. Each row view carries the user's
 * list position as a tag, and the click handlers use it to look that user up again.
 */
package com.calmeto.medoclock.MyMedClock;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Utilities.AlertDialogManager;
import com.calmeto.medoclock.Utilities.RoundImage;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.MedOClockActivity;
import com.calmeto.medoclock.light.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the parent's screen hooks; setUpMain, setDateView and setNavigationAddButtonListener
 * are left empty in this screen, while setResources binds this layout's views.
 */
public class AddUserMyMedClockActivity extends com.calmeto.medoclock.MyMedClock.MyMedClockActivity{
	
	static AlertDialog alertDialog;
	protected Button addButtonImage;
	protected ImageView addMedFriendIV;
	ImageView backButtonImageView;
	/**
	 * Row background colours. inflateNote treats WHITE as the signal to build a section header
	 * rather than a user row, so user rows must be given another colour such as BLUE or GRAY.
	 */
	public static final int WHITE = 0xffebebeb;
	public static final int BLUE = 0xffdaebf8;      	
	public static final int GRAY = 0xffeee9e9;

	public static final int BLACK = 0xff000000;
	protected LinearLayout userArea;
	/**
	 * Snapshot of all users from the last fillLayout; row tags are indexes into this list.
	 */
	List<UserModel> list;
	RuntimeExceptionDao<UserModel, String> userDao;
	/**
	 * Screen name sent to the analytics logger on every resume.
	 */
	public String kViewControllerID = "SubSection_EditUserVC_Add";
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Set by inflateNote when it builds the med friends header and cleared by the users header;
	 * every user row inflated afterwards is drawn in the mode it holds.
	 */
	boolean inmedfriends = false;
	/**
	 * Picture file of the user being rendered. fillLayout sets it just before calling inflateNote,
	 * which reads it, so the two calls must stay in that order.
	 */
	File imgFile;
	int userIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_my_med_layout);
		
		
       // Views must be looked up before any listener below is attached, since each setter
       // dereferences a field that is filled here.
       setResources();   
       
       setUpTabs();
       setListenersOnTabs();
       setUpNavigationTitle(getString(R.string.Profiles));
       setBackButtonListener();
       setAddListener();
       
       setAddMedFriendButtonListener();
       // The launching intent must carry an extras bundle; a missing userIndex key reads as 0.
       userIndex = getIntent().getExtras().getInt("userIndex");
       
       
	}
	
	public void setBackButtonListener(){
		
		backButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	public void setAddMedFriendButtonListener(){
		
		addMedFriendIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				
		        LayoutInflater factory = LayoutInflater.from(AddUserMyMedClockActivity.this);
		        final View textEntryView = factory.inflate(R.layout.med_friend_confirm, null);
		        final EditText input1 = (EditText) textEntryView.findViewById(R.id.medFriendInviteName);
		        final EditText input2 = (EditText) textEntryView.findViewById(R.id.medFriendInviteCode);
				
		        AlertDialog.Builder alert = new AlertDialog.Builder(AddUserMyMedClockActivity.this);
				 
				alert.setIcon(R.drawable.icon)
					.setTitle(getString(R.string.med_friend))
					.setView(textEntryView)
					
					.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {				
							// Reads the typed name and code and the stored registration id, then
							// hands them to NetworkAsyncTask in the order its doInBackground
							// expects: tag, invite code, device id, name.
							public void onClick(DialogInterface dialog, int whichButton) {
								String myInviteCode = input2.getText().toString();
								String myInviteName = input1.getText().toString();
							
								String  myDeviceId = "";
								
							    // If no registration id was saved, the default empty string is
							    // sent as the device id.
							    myDeviceId =  getGCMPreferences(getApplicationContext()).getString(
							                "registration_id", "");
						
						    	NetworkAsyncTask updateNetworkTask = new NetworkAsyncTask();
						    	updateNetworkTask.execute("confirmregister",myInviteCode,myDeviceId,myInviteName);
							}							
					}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {							
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
				alert.show();				
			}
		});
	}
	/**
	 * Uses the preferences file named after MedOClockActivity's simple class name, which is where
	 * registration_id is looked up.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return getSharedPreferences(MedOClockActivity.class.getSimpleName(),
	            Context.MODE_PRIVATE);
	}
	/**
	 * Handles the invite service reply on the main thread. Each field is read in its own try, so a
	 * missing key keeps its default of 0 or empty string without skipping the rest. A success
	 * value other than 1, including a missing success key, takes the error branch.
	 */
	private void setData(JSONObject jObject){
		// no response from the server
		if (jObject == null) {
			return;
		}
		int success = 0;
		String invite_code = "";
		String user_server_id = "";
		String name = "";
		String invite_server_id = "";
		
		try {
			success = jObject.getInt("success");
		} catch (JSONException e1) {
			
		}
		try {
			invite_code = jObject.getString("invite_code");
		} catch (JSONException e1) {
			
		} 
		// The reply's invite_server_id lands in user_server_id and its user_server_id lands in
		// invite_server_id; SaveLocalUserAsync stores the first as inviterid and the second as
		// serverid.
		try {
			user_server_id = jObject.getString("invite_server_id");
		} catch (JSONException e1) {
		
		}	
		try {
			name = jObject.getString("invite_name");
		} catch (JSONException e1) {
			
		}	
		try {
			invite_server_id = jObject.getString("user_server_id");
		} catch (JSONException e1) {
			
		}	
		if(success == 1)
		{
		
			// The save runs on a background task while the dialog is shown, so the database write
			// is not awaited here.
			SaveLocalUserAsync save_task = new SaveLocalUserAsync();
			save_task.execute(user_server_id,name,invite_server_id,invite_code);
			
		AlertDialog.Builder mydialog = new AlertDialog.Builder(
			AddUserMyMedClockActivity.this);
	
		mydialog.setTitle(getString(R.string.MedOClock));
		mydialog.setIcon(R.drawable.icon);
		mydialog.setMessage("Your Med Friend was successfully added to your List!");
	
		mydialog.setPositiveButton(getString(R.string.OK),
			new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog,
					int which) {
					dialog.dismiss();
					// Finishing and restarting with the same intent rebuilds the list, which is
					// how the newly saved friend appears.
					finish();
					startActivity(getIntent());
					
				}
	
		});
	
		mydialog.show();
		
		
		}else{
			// if not display the error message
			try {
				// If the reply lacks error_msg, the JSONException is swallowed and no message is
				// shown.
				String error_msg = jObject.getString("error_msg");
				alert.showAlertDialog(AddUserMyMedClockActivity.this, getString(R.string.invite_failed), error_msg,
				        false);
			} catch (JSONException e1) {
				
			} 
		}
		
		
	  }		
	/**
	 * Writes the confirmed med friend to the local database off the main thread. Params are
	 * positional: inviter id, name, server id, invite code.
	 */
	class SaveLocalUserAsync extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute()
		{
			
		}
		@Override
	    protected String doInBackground(String... params) {

			String userServerId = params[0].trim();
			String medFriendName = params[1].trim();
			String inviteServerId = params[2].trim();
			String inviteCode = params[3].trim();		

			// All eleven constructor strings are empty; only the four fields set below are filled.
			UserModel userToAdd = new UserModel("","","","","","","","","","","");
			// Both ids must parse as decimal integers; an id that setData left empty makes
			// Integer.parseInt throw NumberFormatException.
			userToAdd.serverid = Integer.parseInt(inviteServerId);
			userToAdd.inviterid = Integer.parseInt(userServerId);
			userToAdd.name = medFriendName;
			userToAdd.invitecode = inviteCode;
			addUserToDataBase(userToAdd);


			return "You have updated the local data successfully!" ;
		}
		@Override
	    protected void onProgressUpdate(Integer... values) {
	    }		
		@Override
	    protected void onPostExecute(String result) {
	       
	    }
	}
	/**
	 * create inserts the row and refresh then reloads it from the database by its id, so any
	 * values the database assigned end up on the same object.
	 */
	public void addUserToDataBase(UserModel user){
		
			RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();
		      
	        userDao.create(user);
	        userDao.refresh(user);
	}
	public void setAddListener(){
		addButtonImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// user_count caps new profiles. A negative stored value is treated as 0, counts 0
				// through 9 open the details screen with isEdit NO, and 10 or more show the limit
				// dialog. For example, a count of 9 still opens the form and 10 does not.
				SharedPreferences myPrefs = getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
		
				boolean userPurchased = myPrefs.getBoolean("user_has_purchased",false);
				int user_count = myPrefs.getInt("user_count",0);
				if (user_count < 0)
				{
					user_count = 0;
				}

				if( user_count < 10 )
				{

					Intent detailIntent = new Intent(AddUserMyMedClockActivity.this,UserDetailsActivity.class);
	            	detailIntent.putExtra("isEdit","NO");
		      
		            startActivity(detailIntent);
				}

				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(AddUserMyMedClockActivity.this);
					dialog.setTitle("Med O'clock");
					dialog.setMessage("You can only create 10 users.");
					dialog.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				        public void onClick(DialogInterface dialog, int which) 
				        {
				           dialog.dismiss();
				        }

					});
					dialog.show();
				}
			}
		});
	}	
	/**
	 * Handles request code 1001 as a purchase result. The purchased flag is committed before the
	 * JSON is parsed, so it is set for any RESULT_OK result; the success dialog appears only when
	 * INAPP_PURCHASE_DATA parses and contains productId.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
        	if (resultCode == RESULT_OK) {
        	int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			//save a flag in myPrefs
			SharedPreferences myPrefs = getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = myPrefs.edit();
            prefsEditor.putBoolean("user_has_purchased", true);
            prefsEditor.commit();

        	try {
        	// Purchase data that is not a JSON object, or has no productId, throws JSONException
        	// and leads to the failure dialog.
        	JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
                new AlertDialog.Builder(this)
               .setTitle("Successful")
               .setMessage("You have bought the Pro Pack. Excellent choice")
               .setNeutralButton("Close", null).show();
                } catch (JSONException e) {

                // "Failed to parse purchase data.";
                    new AlertDialog.Builder(this)
                    .setTitle("Failed")
                    .setMessage("You have failed to buy the Pro Pack.")
                    .setNeutralButton("Close", null).show();
                    e.printStackTrace();
                    }

        	} else{
        	
                new AlertDialog.Builder(this)
                .setTitle("Failed")
                .setMessage("You have failed to buy the Pro Pack. Please try again!")
                .setNeutralButton("Close", null).show();
        	}
          }
	}

	@Override
	public void onResume()
	{
		// Logging happens before fillLayout, and super.onResume runs last, after the rows are
		// built.
		singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID); 
		fillLayout();
		
		super.onResume();
	}
	@Override
	public void setUpMain() {
		
	}
	/**
	 * Rebuilds the list from a fresh query. Two passes over list put users (inviterid 0) first and
	 * med friends second; counter counts user rows across both passes and drives both the headers
	 * and the alternating colours.
	 */
	public void fillLayout(){
				 setUpTabs();  
				//get the users from the database


		       userDao = getHelper().getUserDao();
		       list = userDao.queryForAll();
		       // userArea is only assigned inside inflateNote, so before the first row is built it
		       // is null and the catch skips this call.
		       try {
		            userArea.setVisibility(View.VISIBLE);
		        } catch (NullPointerException e) {
		        }

		    		// render the users
		    		int counter = 0;
		    		 boolean isHeaderDone = false;
		    		// The users (inviterid 0) first, then the med friends; each row's tag stays the
		    		// user's position in list.
		    		for (int pass = 0; pass < 2; pass++)
		    		for (UserModel user : list) {
		    			// Skips the user when its kind does not match the pass: on pass 0 only
		    			// inviterid 0 gets through, and on pass 1 only non-zero values do.
		    			if ((user.inviterid != 0) != (pass == 1)) continue;
		      
		    			Log.v("users: ",user.getName());
		    		    imgFile= new File(user.picture);
		    			// The Users header appears only if the first row drawn is a user; if there
		    			// are no users, the first med friend gets the Med Friends header instead.
		    			// Headers take counter as their tag.
		    			if (counter == 0 && user.inviterid == 0){
		    				inflateNote(getString(R.string.Users), WHITE, counter);
		    			}else if(user.inviterid != 0 && isHeaderDone == false){
		    				inflateNote(getString(R.string.med_friends), WHITE, counter);
		    				isHeaderDone = true;
		    			}
		    		    // Even counters are BLUE and odd ones GRAY, so counter 0 gives BLUE, 1
		    		    // gives GRAY and 2 gives BLUE; header rows do not advance counter.
		    		    if (((counter+1) % 2 != 0)) {
		    		        // list.indexOf finds the first element equal to user, which gives the
		    		        // tag the click handlers use to find this user again.
		    		        inflateNote(user.getName(), BLUE, list.indexOf(user));
		    		    } else {
		    		        inflateNote(user.getName(), GRAY, list.indexOf(user));
		    		    }
		    		    counter++;
		    		}
	}
	/**
	 * Builds one row and appends it with a spacer to userArea. A WHITE backColor makes a section
	 * header; any other colour makes a user row with a picture, name, invite button and
	 * add-medication button, whose tag is the user's index in a queryForAll result.
	 */
	public void inflateNote(String noteString, int backColor, int tag) {
		
		// Matching the header text here switches inmedfriends, which governs every user row that
		// follows until the other header is drawn.
		if(noteString.equals("Users"))
		{
			inmedfriends = false;
		}else if(noteString.equals("Med Friends")){
			inmedfriends = true;
		}
		if(backColor == WHITE){

		  //inflate items		
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		    final View user_item = inflater.inflate(R.layout.user_item, null);
		    final View white_space = inflater.inflate(R.layout.white_space, null);
		    white_space.setMinimumHeight(15);//15
		    RelativeLayout note_rl = (RelativeLayout) user_item.findViewById(R.id.relativeLayoutUserInflatable);
		    // Header rows hide the user body and show only the title strip.
		    note_rl.setVisibility(View.GONE);
		    //set the background color of the layout
		   
		    RelativeLayout title_rl = (RelativeLayout) user_item.findViewById(R.id.relativeLayoutUserHeader);
		    title_rl.setVisibility(View.VISIBLE);
		    title_rl.setBackgroundColor(backColor);
		    //do the edittext
		    TextView notesTextView = (TextView) user_item.findViewById(R.id.userHeaderTitle);
		    notesTextView.setTextColor(BLACK);
		    notesTextView.setTag(tag);
		    notesTextView.setText(noteString);
	
		   userArea = (LinearLayout) findViewById(R.id.linearInflatableArea);
		    //add views to the linear layout
		   userArea.addView(white_space);
		   userArea.addView(user_item);
		}else{
			
		
		  //inflate items		
		  LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		  final View user_item = inflater.inflate(R.layout.user_item, null);
		  final View white_space = inflater.inflate(R.layout.white_space, null);
		  white_space.setMinimumHeight(15);//15
		  RelativeLayout note_rl = (RelativeLayout) user_item.findViewById(R.id.relativeLayoutUserInflatable);
		  note_rl.setBackgroundColor(backColor);		  
			    note_rl.setMinimumHeight(100);
	
		  //do the edittext
		  	TextView notesTextView = (TextView) user_item.findViewById(R.id.userTextView);
            notesTextView.setTag(tag);
            ImageView sendMailImageView = (ImageView) user_item.findViewById(R.id.sendMailButton);
            sendMailImageView.setTag(tag);
            if(inmedfriends){
            	Button addMedicationButton = (Button) user_item.findViewById(R.id.addMedicationButton);
            	addMedicationButton.setVisibility(View.GONE);
            	notesTextView.setTextSize(14);
            	// The tag indexes a fresh queryForAll result, so it names the right user only
            	// while that query returns rows in the same order as it did in fillLayout.
            	RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();
     		    List<UserModel> list = userDao.queryForAll();
     		    UserModel userEdit = list.get(tag);
            	//check if registered
     		    if(userEdit.inviter == null || userEdit.inviter.equals("")){
	            	notesTextView.setText("     "+noteString + " - Following Med Freind!");
	            	sendMailImageView.setVisibility(View.GONE);
     		    }else{
     		    	
     		    	notesTextView.setText("     "+noteString + " should use < " + userEdit.getInviteCode() + " > to register.");
     		    	sendMailImageView.setVisibility(View.GONE);
     		    }

            }else{
		    	notesTextView.setText(noteString);
		    }
		    notesTextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					  	Intent detailIntent = new Intent(AddUserMyMedClockActivity.this,UserDetailsActivity.class);  
			         	// The tag set above is the user's index; the details screen receives it
			         	// with isEdit YES so it opens that user for editing.
			         	detailIntent.putExtra("userIndex",((Integer) v.getTag()).intValue());
			         	detailIntent.putExtra("isEdit","YES");
		                startActivity(detailIntent);		                
		                
				}
			});		    	
		    sendMailImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();
				    List<UserModel> list = userDao.queryForAll();
		    		// Looks the user up by the button's tag in a fresh query to put that user's
		    		// invite code into the mail body.
		    		UserModel user = list.get((Integer) v.getTag());
		    		
		    		// render the invite email
		    		String userBody = "<p>Hi, </p><p>I want you to be notified when i forget my Med OClock scheduled medication.</p><p>Get the Med OClock app https://play.google.com/store/apps/details?id=com.calmeto.medoclock.light today!</p><p>Your invite code is "+ user.getInviteCode() +"</p>";
					String subject = getString(R.string.medoclocks_med_friend_request);
					
					// The invite goes out as an HTML-typed send intent through a chooser; if no
					// app can handle it, the toast is shown instead.
					Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
					
					i.setType("text/html");
					i.putExtra(Intent.EXTRA_SUBJECT, subject);
					
					i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(userBody));
	
					try {
					    startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
					    Toast.makeText(AddUserMyMedClockActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

				}
			});

    		// Screen size and density are mapped to codes 1 to 3 and 1 to 4 for RoundImage; any
    		// size or density not listed, such as xlarge, keeps the default of 1.
    		int myscreensize = 1;
    		int myscreendensity = 1;
	        // Masking screenLayout keeps only the size bits, which are then compared with the size
	        // constants.
	        int screenSize = getResources().getConfiguration().screenLayout &
	                Configuration.SCREENLAYOUT_SIZE_MASK;

	        switch (screenSize) {
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:

	        	myscreensize = 1;

	            break;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	        	myscreensize = 2;
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:

	        	myscreensize = 3;
	            break;
	        default:
	        	break;
	        }
	        
	        DisplayMetrics dm = getResources().getDisplayMetrics();
	        switch(dm.densityDpi) {
	        case DisplayMetrics.DENSITY_LOW:
	        	myscreendensity = 1;
	          break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	myscreendensity = 2;
	           break;
	        case DisplayMetrics.DENSITY_HIGH:	  
	        	
	        	myscreendensity = 3;
	        
	         break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	myscreendensity = 4;
	           break;
	          default:
	        	  
	        	
	        }
	        Bitmap myBitmap;
	        // imgFile was set from user.picture by fillLayout before this call.
	        if (imgFile.exists()){
	    		Uri myUri = Uri.parse(imgFile.getPath());

	    	
	    	 // The file is decoded and scaled to 100 by 100, then rotated to match its EXIF
	    	 // orientation when the density code is 1 to 3; at code 4 the rotation is skipped.
	    	 myBitmap =  Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()),100,100,true);

	    	if(myscreensize == 1 || myscreensize == 2 || myscreensize == 3){
	    			if(myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3){
	    		
	    	    try {
		    	    ExifInterface exif;
	    	
							exif = new ExifInterface(imgFile.getAbsolutePath());

		    	    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    	    Matrix matrix = new Matrix();
		    	    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
		    	        matrix.postRotate(90);
		    	    }
		    	    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
		    	        matrix.postRotate(180);
		    	    }
		    	    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
		    	        matrix.postRotate(270);
		    	    }
		    	    // Applying the matrix builds a new bitmap; orientations other than 90, 180 and
		    	    // 270 leave the matrix as the identity.
		    	    myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap
		    	    
	    	    } catch (IOException e1) {
	    				e1.printStackTrace();
	    	    }
	        }
	    	}
	        	    	try {
	    	    // The bitmap that reaches RoundImage is the one decodeUri returns from the picture
	    	    // path; the scaled and rotated one is kept only when this call throws
	    	    // FileNotFoundException.
	    	    myBitmap = decodeUri(myUri);
	        	    	} catch (FileNotFoundException e1) {
								e1.printStackTrace();
	        	    	}
	 	       
	    	    ImageView myImage = (ImageView) user_item.findViewById(R.id.imageView1);
	    	    
            RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
            myImage.setImageDrawable(roundedImage);	    
	        	    
	        }else
	        {
	        	// Without a picture file, med friends show no image and users get the default
	        	// drawable.
	        	if(inmedfriends){
	        	ImageView profileImageView = (ImageView)	                	 
	                      user_item.findViewById(R.id.imageView1);
	        	profileImageView.setVisibility(View.GONE);
	        	}
	        	else
	        	{
	        	ImageView imageView1 = (ImageView)
                      user_item.findViewById(R.id.imageView1);
	        	Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.android_img);
	            RoundImage roundedImage = new RoundImage(bm,myscreensize,myscreendensity);
	            imageView1.setImageDrawable(roundedImage);
	        	}
	        }

	       // do the add button
		    Button addMedicationButton = (Button) user_item.findViewById(R.id.addMedicationButton);
		    // The add-medication button gets the same user index and opens AddMedicationActivity
		    // for that user; on med friend rows it was already hidden above.
		    addMedicationButton.setTag(tag);
		    addMedicationButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					Intent detailIntent = new Intent(AddUserMyMedClockActivity.this,AddMedicationActivity.class);  
		         	detailIntent.putExtra("userIndex",((Integer) v.getTag()).intValue());
		            startActivity(detailIntent);		                
		                
				}
			});
		    
		    userArea = (LinearLayout) findViewById(R.id.linearInflatableArea);
		    //add views to the linear layout
		    userArea.addView(white_space);
		    userArea.addView(user_item);
		}
	}
	@Override
	public void setDateView() {
		
	}
	
	@Override
	public void setResources(){
		
		tabMedClockImage = (ImageView)findViewById(R.id.medTabImage);
		tabAppImage= (ImageView)findViewById(R.id.appTabImage);	
		tabNotesImage= (ImageView)findViewById(R.id.notesTabImage);
		tabHomeImage = (ImageView)findViewById(R.id.homeTabImage);
		
		
		navigationTitleView = (TextView)findViewById(R.id.navTitleView);
		
		backButtonImageView = (ImageView)findViewById(R.id.navBackButtonImage);
		
		addMedFriendIV = (ImageView)findViewById(R.id.navAddMedFriend);
		
		addButtonImage = (Button)findViewById(R.id.navAddButton);
	}
	@Override
	public void setNavigationAddButtonListener(){
		
		
	}
	@Override
	public void onPause()
	{

		// remove all views
		try {
	            // Clearing the rows here pairs with fillLayout in onResume; without it, each
	            // resume would append a second copy of every row.
	            userArea.setVisibility(View.INVISIBLE);
	            
	            userArea.removeAllViewsInLayout();
	        } catch (NullPointerException e) {
	        }
		
		super.onPause();

	}  
	/**
	 * Decodes the image twice: first only its bounds, then its pixels at a power-of-two
	 * inSampleSize. scale doubles while halving both sides still leaves each at least 75. For
	 * example, a 640 by 480 image steps to 320 by 240 and then 160 by 120, stops because 60 is
	 * below 75, and decodes with scale 4.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

	    // Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; a second
	    // stream is opened below for the real decode.
	    BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);

	    // The new size we want to scale to
	    final int REQUIRED_SIZE = 75;

	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    int scale = 1;
	    while (true) {
	        if (width_tmp/2 < REQUIRED_SIZE
	           || height_tmp/2 < REQUIRED_SIZE) {
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }

	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

	}
	
	/**
	 * Posts the invite confirmation off the main thread and passes the parsed reply, or null, to
	 * setData.
	 */
	class NetworkAsyncTask extends AsyncTask<String, Void, JSONObject>{

		  @Override
		  protected JSONObject doInBackground(String... params) {

		   JSONObject object = null;
		   // Any failure here, including a missing param, a non-200 status or a body that is not a
		   // JSON object, is printed and leaves object null, which setData treats as no response.
		   try {
		    String tag = params[0].trim();
		    String inviteCode = params[1].trim();
		    String userDeviceId = params[2].trim();
		    String inviteName = params[3].trim();

		    // The params become form-encoded fields tag, invite_code, user_device_id and
		    // myInviteName, each trimmed.
		    Uri.Builder builder = new Uri.Builder()
		    			.appendQueryParameter("tag", tag)
		                .appendQueryParameter("invite_code", inviteCode)
		                .appendQueryParameter("user_device_id", userDeviceId)
		                .appendQueryParameter("myInviteName", inviteName);
		    String query = builder.build().getEncodedQuery();
		    // Convert the input string to a byte array.
		    byte[] postData = query.getBytes();
		    URL url;

		    url = new URL("https://invite-service.example/_med_gcm_api/index.php");

		    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		    // setDoOutput gives the request a body, and the encoded query is written as that body.
		    conn.setDoOutput(true);
		    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		    conn.setRequestMethod("POST");

		    OutputStream os = conn.getOutputStream();
		    os.write(postData);
		    os.close();


		    int status = conn.getResponseCode();

		    if (status != HttpURLConnection.HTTP_OK) {

		      throw new IOException("Post failed with error code " + status);

		    }
		    else {
		      // Convert the input stream to a JSONObject and return it

		      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		      StringBuilder stringBuilder = new StringBuilder();

		      String line = null;
		      // Lines are joined with newlines so that the whole body is parsed as one JSON
		      // object.
		      while ((line = bufferedReader.readLine()) != null)
		      {
		        stringBuilder.append(line + '\n');
		      }
		      String jsonString = stringBuilder.toString();
		      object =  new JSONObject(jsonString);
		    }

		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		   return object;

		  }

		  @Override
		  protected void onPostExecute(JSONObject result) {
		   // This runs on the main thread, so setData can show dialogs and start the save task.
		   setData(result);
		  }
		 
	}
}
