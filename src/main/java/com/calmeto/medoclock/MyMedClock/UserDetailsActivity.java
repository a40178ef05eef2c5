/*
 * Shows and saves one person's profile: a picture, name, birthday, weight, height, allergy and up
 * to five card images. The profile is stored through the user DAO from getHelper(). onCreate reads
 * the "isEdit" extra and, in edit mode, "userIndex", which is a position in userDao.queryForAll().
 * It then wires the views, and setInputListeners loads the stored values through setAllFields. The
 * editing flag decides whether inputs are enabled and whether touching a card opens the photo
 * picker or shows that card full screen; the Edit/Save button turns it on and then saves. Picked
 * images return through onActivityResult. Med friend invites and user deletion post form data from
 * AsyncTasks and update local records when the reply reports success.
 */
package com.calmeto.medoclock.MyMedClock;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MedAppoinments.AppointmentModel;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.Utilities.AlertDialogManager;
import com.calmeto.medoclock.Utilities.ConnectionDetector;
import com.calmeto.medoclock.Utilities.CustomImageView;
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
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsActivity extends AddUserMyMedClockActivity
{
    /**
     * Id handed to showDialog and onCreateDialog for the birthday picker. The next two are request
     * codes that onActivityResult matches when the height and weight picker activities return.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int HEIGHT_RETURNED = 1;
    static final int WEIGHT_RETURNED = 2;
    /**
     * Date the birthday dialog opens on. It starts as today and is overwritten by
     * pDateSetListener. pMonth is 0-based, as in Calendar.
     */
    private int pYear;
    private int pMonth;
    private int pDay;
    /**
     * Path of the chosen profile picture. It stays null until a pick or setAllFields sets it, and
     * setAddListener saves a null path as "".
     */
    private String myfilePath;
    /**
     * Paths of the five card images. A delete button sets its path back to null, and
     * disableEnableInputs shows a card's delete button only when its path is non-null and
     * non-empty.
     */
    private String mycardPath1;
    private String mycardPath2;
    private String mycardPath3;
    private String mycardPath4;
    private String mycardPath5;
    /**
     * Request codes for ACTION_PICK. onActivityResult sends all seven codes into one branch, which
     * then uses the code to choose which path field and which image view to update.
     */
    private static final int SELECT_PHOTO = 100;
    private static final int SELECT_PHOTO_GALLERY = 200;
    private static final int SELECT_CARD1 = 301;
    private static final int SELECT_CARD2 = 302;
    private static final int SELECT_CARD3 = 303;
    private static final int SELECT_CARD4 = 304;
    private static final int SELECT_CARD5 = 305;
    
    public static String name;
    public static String email;
    AsyncTask<Void, Void, Void> mRegisterTask;
    
    /**
     * Created fresh in saveMedFriendDetails each time an invite is sent.
     */
    ConnectionDetector cd;
    TextView lblMessage;

    private final static String TAG = "UserDetailsActivity";
   	/**
   	 * Request code for the READ_EXTERNAL_STORAGE prompt raised by setValidateSecurity.
   	 */
   	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 700;
   	/**
   	 * Unused in the shown code.
   	 */
   	private static final int REQUEST_INAPP = 101;
    
    /**
     * isEdit is true when an existing user was opened. editing says whether the form accepts
     * input: it starts true for a new user and false for an existing one until Edit is tapped.
     */
    boolean isEdit;
    boolean editing;
    Button cancelButtonImage;
    ImageView deleteCardButtonImage01;
    ImageView deleteCardButtonImage02;
    ImageView deleteCardButtonImage03;
    ImageView deleteCardButtonImage04;
    ImageView deleteCardButtonImage05;
    
    /**
     * Screen name sent to analytics in onResume. It is also the prefix of the save, add and delete
     * event names.
     */
    public String kViewControllerID = "SubSection_EditUserVC";
    AlertDialogManager alert = new AlertDialogManager();
    
    /**
     * Hold query results while showAlertChoose deletes a user's records.
     */
    List<MainModel> mainList;
    List<MedParentModel> parentList;
    List<MedicationModel> medList;
    List<AppointmentModel> appList;
    ImageView myProfileCardImage1;
	ImageView myProfileCardImage2;
	ImageView myProfileCardImage3;
	ImageView myProfileCardImage4;
	ImageView myProfileCardImage5;
	ImageView myProfileImage;
	public EditText pictureEditText;
	public EditText nameEditText;
    public EditText birthDayEditText;
    public EditText weightEditText;
    public EditText heightEditText;
    public EditText allergyEditText;
    
    /**
     * Position of the current user in the list returned by userDao.queryForAll(). Every lookup
     * here indexes that list the same way, so they all assume the order stays the same between
     * calls.
     */
    int userIndex;
    RadioButton mybtnUser;
    RadioButton mybtnMedFriend;
    
    
    /**
     * Steps run in order. isEdit must be set before setResources, which chooses button labels and
     * the initial editing value from it. setInputListeners runs last because it binds the image
     * and text views that disableEnableInputs and the card handlers use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_layout);
        
        
        // Seeds the date fields with today, so the birthday dialog shows today's date the first
        // time it opens.
        Calendar cal = Calendar.getInstance();
        pYear = cal.get(Calendar.YEAR);
        pMonth = cal.get(Calendar.MONTH);
        pDay = cal.get(Calendar.DAY_OF_MONTH);
        
        // The "isEdit" extra is compared with "YES", ignoring case. "userIndex" is read only in
        // edit mode and keeps its default 0 otherwise.
        if(getIntent().getExtras().getString("isEdit").equalsIgnoreCase("YES")){
            isEdit = true;
            userIndex = getIntent().getExtras().getInt("userIndex");
        }
        else
            isEdit = false;
        
        setResources();
        setUpTabs();
        setListenersOnTabs();
        setUpNavigationTitle(getString(R.string.Profile));
        setAddListener();
        setCancelButtonListener();
        setBackButtonListener();
        setDeleteCardButtonListener();
        // Keeps the soft keyboard closed when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setInputListeners();
    }
    
    /**
     * Binds the tab and navigation views into fields inherited from the base activity. It then
     * sets button labels and the editing flag from isEdit.
     */
    @Override
    public void setResources()
    {
        //Tabs Images
        tabMedClockImage = (ImageView)findViewById(R.id.medTabImage);
        tabAppImage = (ImageView)findViewById(R.id.appTabImage);
        tabNotesImage =  (ImageView)findViewById(R.id.notesTabImage);
        tabHomeImage = (ImageView)findViewById(R.id.homeTabImage);
        
        //======= Navigation Bar ===========
        navigationTitleView = (TextView)findViewById(R.id.navTitleView);
        cancelButtonImage =  (Button)findViewById(R.id.cancelButtonWhiteImage);
        addButtonImage =  (Button)findViewById(R.id.navAddButton);
        backButtonImageView=(ImageView)findViewById(R.id.navBackButtonImage);
        addMedFriendIV=(ImageView)findViewById(R.id.navAddMedFriend);
        deleteCardButtonImage01 = (ImageView) findViewById(R.id.deleteCardButton01);
        deleteCardButtonImage02 = (ImageView) findViewById(R.id.deleteCardButton02);
        deleteCardButtonImage03 = (ImageView) findViewById(R.id.deleteCardButton03);
        deleteCardButtonImage04 = (ImageView) findViewById(R.id.deleteCardButton04);
        deleteCardButtonImage05 = (ImageView) findViewById(R.id.deleteCardButton05);

        navigationTitleView = (TextView)findViewById(R.id.navTitleView);
        
        // The date row starts hidden. It is shown when the layout has no navAddButton or when
        // editing an existing user, and in both cases the add button is rebound to
        // addButtonWhiteImage.
        findViewById(R.id.linearLayoutDate).setVisibility(View.GONE);
        
        if (addButtonImage == null)
        {
            findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
            addButtonImage = (Button) findViewById(R.id.addButtonWhiteImage);
        }
        // In edit mode the buttons read Edit and Delete, and editing starts false so the fields
        // open read-only. In add mode the button reads Save and the fields are editable at once.
        if(isEdit)
        {
            findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
            addButtonImage = (Button) findViewById(R.id.addButtonWhiteImage);
            addButtonImage.setText(getString(R.string.Edit));
            cancelButtonImage.setText(getString(R.string.Delete));
            editing = false;
        }
        else
        {
            addButtonImage.setText(getString(R.string.Save));
            editing = true;
        }
    }
    
    /**
     * Logs a screen view under kViewControllerID each time the screen returns to the foreground.
     */
    @Override
    public void onResume()
    {
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
        
        super.onResume();
    }
    // Override method for the case of back button listener
    public void setBackButtonListener()
    {
        backButtonImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            removeKeyboard();
            finish();
            }
        });
        if(!isEdit)
            backButtonImageView.setVisibility(View.GONE);
    }
    //========== End Navigation Bar Buttons ======
    
    // Override method to add med friend
    public void setAddMedFriendButtonListener(){
        addMedFriendIV.setOnClickListener(new View.OnClickListener()
        {
        public void onClick(View v)
        {
        
        	LayoutInflater factory = LayoutInflater.from(UserDetailsActivity.this);
        	final View textEntryView = factory.inflate(R.layout.med_friend_confirm, null);
        	EditText inviteNameInput = (EditText) textEntryView.findViewById(R.id.medFriendInviteName);
        	EditText inviteCodeInput = (EditText) textEntryView.findViewById(R.id.medFriendInviteCode);
        	
        	AlertDialog.Builder alert = new AlertDialog.Builder(UserDetailsActivity.this);

        	alert.setIcon(R.drawable.icon).setTitle(getString(R.string.med_friend)).setView(textEntryView).setPositiveButton(getString(R.string.OK),
        	  new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int whichButton) {
        		   
        	   }
        	}).setNegativeButton(getString(R.string.Cancel),
        	  new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int whichButton) {
        	     
        	   }
        	});
        		alert.show();
                 	}
        });
    }
    
    /**
     * Each delete button resets its card view to a fresh placeholder, hides itself and nulls the
     * matching path. A later save then stores "" for that card.
     */
    public void setDeleteCardButtonListener(){
    	deleteCardButtonImage01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myProfileCardImage1.setImageDrawable(setDefaultImage());
            	(findViewById(R.id.deleteCardButton01)).setVisibility(View.INVISIBLE);
            	mycardPath1 = null;
            }
        });
    	
    	deleteCardButtonImage02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myProfileCardImage2.setImageDrawable(setDefaultImage());
            	(findViewById(R.id.deleteCardButton02)).setVisibility(View.INVISIBLE);
            	mycardPath2 = null;
            }
        });
    	
    	deleteCardButtonImage03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myProfileCardImage3.setImageDrawable(setDefaultImage());
            	(findViewById(R.id.deleteCardButton03)).setVisibility(View.INVISIBLE);
            	mycardPath3 = null;
            }
        });
    	
    	deleteCardButtonImage04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myProfileCardImage4.setImageDrawable(setDefaultImage());
            	(findViewById(R.id.deleteCardButton04)).setVisibility(View.INVISIBLE);
            	mycardPath4 = null;
            }
        });
    	
    	deleteCardButtonImage05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myProfileCardImage5.setImageDrawable(setDefaultImage());
            	(findViewById(R.id.deleteCardButton05)).setVisibility(View.INVISIBLE);
            	mycardPath5 = null;
            }
        });
    }
    
    /**
     * Asks for READ_EXTERNAL_STORAGE only when it is not yet granted. Nothing here retries the
     * action that needed it, so after granting the user has to touch the view again.
     */
    public void setValidateSecurity(){
    	
    	int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds the round placeholder image. The screen size bucket maps to 1 (small), 2 (normal) or
     * 3 (large), and density maps to 1 to 4 for low, medium, high and xhigh. Any other bucket
     * keeps the starting value 1. For example, a normal-size hdpi phone gives
     * RoundImage(placeholder, 2, 3), and an xlarge xxhdpi tablet gives (1, 1).
     */
    public RoundImage setDefaultImage(){
		int myscreensize = 1;
    	int myscreendensity = 1;
    	
    	// Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits, so the switch
    	// compares the bucket alone.
    	int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    		switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            	myscreensize = 3;
                    break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            	myscreensize = 2;
                    break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            	myscreensize = 1;
                    break;
    		}
    		
    	int density = getResources().getDisplayMetrics().densityDpi;
    	switch(density){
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
    		}
    	// Each call decodes a new bitmap, so every view that gets a placeholder receives its own
    	// RoundImage.
    	Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.android_img);
    	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
    	return roundedImage;
    }
    
    
    /**
     * Binds the profile and card image views and the text fields. It then loads stored values or
     * shows placeholders and attaches every touch and focus handler. The card handlers depend on
     * editing, so they are fixed at this moment and setAddListener replaces them later when Edit
     * is tapped.
     */
    public void setInputListeners()
    {
    	myProfileImage = (ImageView)findViewById(R.id.viewImage);
    	myProfileCardImage1 = (ImageView)findViewById(R.id.viewImagecard01);
    	myProfileCardImage2 = (ImageView)findViewById(R.id.viewImagecard02);
    	myProfileCardImage3 = (ImageView)findViewById(R.id.viewImagecard03);
    	myProfileCardImage4 = (ImageView)findViewById(R.id.viewImagecard04);
    	myProfileCardImage5 = (ImageView)findViewById(R.id.viewImagecard05);
    	pictureEditText = (EditText)findViewById(R.id.pictureEditText);
    	nameEditText = (EditText)findViewById(R.id.nameEditText);
        birthDayEditText = (EditText)findViewById(R.id.birthdayEditText);
        weightEditText = (EditText)findViewById(R.id.weightEditText);
        heightEditText = (EditText)findViewById(R.id.heightEditText);
        allergyEditText = (EditText)findViewById(R.id.allergyEditText);
        
        // An existing user gets stored values, and both user and med friend options are locked. A
        // new user gets placeholders, and only the med friend option is locked and greyed.
        if(isEdit){
	        setAllFields();
	        mybtnUser = (RadioButton)findViewById(R.id.btnUser);
	        mybtnUser.setEnabled(false);
	        mybtnMedFriend = (RadioButton)findViewById(R.id.btnMedFriend);
	        mybtnMedFriend.setEnabled(false);
			mybtnMedFriend.setTextColor(Color.LTGRAY);
        }else{
        	mybtnMedFriend = (RadioButton)findViewById(R.id.btnMedFriend);
	        mybtnMedFriend.setEnabled(false);
			mybtnMedFriend.setTextColor(Color.LTGRAY);
        	myProfileImage.setImageDrawable(null);
	        myProfileCardImage1.setImageDrawable(null);
	        myProfileCardImage2.setImageDrawable(null);
	        myProfileCardImage3.setImageDrawable(null);
	        myProfileCardImage4.setImageDrawable(null);
	        myProfileCardImage5.setImageDrawable(null);
	        myProfileImage.setImageDrawable(setDefaultImage());
	        myProfileCardImage1.setImageDrawable(setDefaultImage());
	        myProfileCardImage2.setImageDrawable(setDefaultImage());
	        myProfileCardImage3.setImageDrawable(setDefaultImage());
	        myProfileCardImage4.setImageDrawable(setDefaultImage());
	        myProfileCardImage5.setImageDrawable(setDefaultImage());
        }
        
        // Runs after the fields are filled, so stored values stay visible even when the inputs are
        // disabled.
        disableEnableInputs(editing);
        // TYPE_NULL stops these fields from opening the keyboard. Their values come only from the
        // date dialog and the picker activities.
        birthDayEditText.setInputType(InputType.TYPE_NULL);
        heightEditText.setInputType(InputType.TYPE_NULL);
        weightEditText.setInputType(InputType.TYPE_NULL);
		// Re-runs checkInput after each change to the name, so Save stays disabled until the
		// required fields are filled.
		nameEditText.addTextChangedListener(searchTextWatcher);
        
        // Passes every touch event to openPhotoPicker, which launches the picker only on
        // ACTION_DOWN. Returning false leaves the event to the view's own handling.
        myProfileImage.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            openPhotoPicker(event,SELECT_PHOTO);
            return false;        
          }
        });
        
        // Acts on the finger lifting. openPhotoPicker first checks the storage permission and asks
        // for it when missing.
        pictureEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		openPhotoPicker(event,SELECT_PHOTO);
            	}
              return false;
            } 
          });
        
        // Opens the date dialog when the finger lifts. The focus listener below also opens it when
        // the field gains focus and dismisses it when focus leaves.
        birthDayEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		showDialog(DATE_DIALOG_ID);
            	}
              return false;
            }
          });
        
        birthDayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                  if(hasFocus)
                      showDialog(DATE_DIALOG_ID);
                  else
                      dismissDialog(DATE_DIALOG_ID);
            }
        });
        
        // Opens the height picker for a result. Its reply arrives in onActivityResult under
        // HEIGHT_RETURNED as the "height" extra, with a fade transition between screens.
        heightEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		Intent activityIntent = new Intent(UserDetailsActivity.this, HeightPickerActivity.class);
            		startActivityForResult(activityIntent, HEIGHT_RETURNED);
            		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            	}
              return false;
            }
          });
        
        // Same flow for weight: the reply comes back under WEIGHT_RETURNED as the "weight" extra.
        weightEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
            		Intent activityIntent = new Intent(UserDetailsActivity.this, WeightPickerActivity.class);
            		startActivityForResult(activityIntent, WEIGHT_RETURNED);
            		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            	}
              return false;
            }
          });

	      // While editing, touching card 1 opens the picker with SELECT_CARD1. When read-only and
	      // the stored file exists, touching it shows the card enlarged instead.
	      if (editing){
	        myProfileCardImage1.setOnTouchListener(new View.OnTouchListener() {
	          public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN){
	                openPhotoPicker(event,SELECT_CARD1);
	        	}
	            return false;        
	      	  }
	      	});
	      }
	      else if (new File(mycardPath1).exists()){
	        myProfileCardImage1.setOnTouchListener(new View.OnTouchListener() {
	          public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN){
	        		// Card 1 checks the storage permission before reading the file. Without it the
	        		// touch only raises the permission prompt.
	        		if (ContextCompat.checkSelfPermission(getApplicationContext(),
	                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	        				setValidateSecurity();
		            }else{
	        			// Replaces the whole content view with the customimageview layout, so the
	        			// form is no longer on screen after this.
	        			setContentView(R.layout.customimageview);
	        			CustomImageView image=(CustomImageView)findViewById(R.id.customImageVIew1);
		                File f = new File(mycardPath1);
		                Uri myUri = Uri.fromFile(f);
		                // Always turns the picture 90 degrees, whatever its EXIF orientation.
		                // decodeUri200 first samples it down by a power of two.
		                Matrix matrix = new Matrix();
		                matrix.postRotate(90);
		           	 	Bitmap myImg;
		           	 	try {
		           	 		myImg = decodeUri200(myUri);
		           	 		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),matrix, true);
		           	 		image.setImageBitmap(rotated);
		           	 		// createBitmap with this rotation returns a new bitmap, so the sampled
		           	 		// source can be released once the rotated copy is shown.
		           	 		myImg.recycle();
		           	 	} catch (FileNotFoundException e) {
		           	 		e.printStackTrace();
		           	 	}
		           	 	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			        	Display display = wm.getDefaultDisplay();
			        	Point size = new Point();
			        	display.getSize(size);
			        	
			        	// Height is the display height minus 200 px, and width keeps the
			        	// drawable's aspect ratio in integer arithmetic. For example, a 1920 px
			        	// display and a 400x300 drawable give 1720 high and 1720*400/300 = 2293
			        	// wide.
			        	int newHeight = size.y - 200;
			        	int orgWidth = image.getDrawable().getIntrinsicWidth();
			        	int orgHeight = image.getDrawable().getIntrinsicHeight();
			        	int newWidth = (int) Math.floor(newHeight * orgWidth / orgHeight);
			        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			        	image.setLayoutParams(params);
			        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        		}
	        	}
	            return false;        
	      	  }
	      	});
	        // disableEnableInputs(false) has already disabled this view. A disabled view does not
	        // deliver touches to its OnTouchListener, so re-enabling it lets the enlarge handler
	        // run.
	        myProfileCardImage1.setEnabled(true);
	      }
	      
	      // Cards 2 to 5 follow the same pattern with their own request codes and paths. In
	      // editing mode each passes every event on, and openPhotoPicker reacts only to
	      // ACTION_DOWN.
	      if (editing){
		        myProfileCardImage2.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		            openPhotoPicker(event,SELECT_CARD2);
		            return false;        
		      	  }
		      	});
		      }
		      else if (new File(mycardPath2).exists()){
		        myProfileCardImage2.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		        	// The enlarged view opens on ACTION_DOWN. Unlike card 1, this handler reads
		        	// the file without checking the permission first.
		        	if(event.getAction() == MotionEvent.ACTION_DOWN){
		        		setContentView(R.layout.customimageview);
	        			CustomImageView image=(CustomImageView)findViewById(R.id.customImageVIew1);
		                File f = new File(mycardPath2);
		                Uri myUri = Uri.fromFile(f);
		                Matrix matrix = new Matrix();
		                matrix.postRotate(90);
		           	 	Bitmap myImg;
		           	 	try {
		           	 		myImg = decodeUri200(myUri);
		           	 		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),matrix, true);
		           	 		image.setImageBitmap(rotated);
		           	 		myImg.recycle();
		           	 	} catch (FileNotFoundException e) {
		           	 		e.printStackTrace();
		           	 	}
		           	 	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			        	Display display = wm.getDefaultDisplay();
			        	Point size = new Point();
			        	display.getSize(size);
			        	
			        	int newHeight = size.y - 200;
			        	int orgWidth = image.getDrawable().getIntrinsicWidth();
			        	int orgHeight = image.getDrawable().getIntrinsicHeight();
			        	int newWidth = (int) Math.floor(newHeight * orgWidth / orgHeight);
			        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			        	image.setLayoutParams(params);
			        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        	}
		            return false;        
		      	  }
		      	});
		        myProfileCardImage2.setEnabled(true);
  		  }
	      
	      if (editing){
		        myProfileCardImage3.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		            openPhotoPicker(event,SELECT_CARD3);
		            return false;        
		      	  }
		      	});
		      }
		      else if (new File(mycardPath3).exists()){
	  		        myProfileCardImage3.setOnTouchListener(new View.OnTouchListener() {
	  		          public boolean onTouch(View v, MotionEvent event) {
	  		        	if(event.getAction() == MotionEvent.ACTION_DOWN){
	  		        		setContentView(R.layout.customimageview);
	  	        			CustomImageView image=(CustomImageView)findViewById(R.id.customImageVIew1);
	  		                File f = new File(mycardPath3);
	  		                Uri myUri = Uri.fromFile(f);
	  		                Matrix matrix = new Matrix();
	  		                matrix.postRotate(90);
	  		           	 	Bitmap myImg;
	  		           	 	try {
	  		           	 		myImg = decodeUri200(myUri);
	  		           	 		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),matrix, true);
	  		           	 		image.setImageBitmap(rotated);
	  		           	 		myImg.recycle();
	  		           	 	} catch (FileNotFoundException e) {
	  		           	 		e.printStackTrace();
	  		           	 	}
	  		           	 	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	  			        	Display display = wm.getDefaultDisplay();
	  			        	Point size = new Point();
	  			        	display.getSize(size);
	  			        	
	  			        	int newHeight = size.y - 200;
	  			        	int orgWidth = image.getDrawable().getIntrinsicWidth();
	  			        	int orgHeight = image.getDrawable().getIntrinsicHeight();
	  			        	int newWidth = (int) Math.floor(newHeight * orgWidth / orgHeight);
	  			        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
	  			        	image.setLayoutParams(params);
	  			        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	  		        	}
	  		            return false;        
	  		      	  }
	  		      	});
	  		        myProfileCardImage3.setEnabled(true);
  		    }
	      
	      if (editing){
		        myProfileCardImage4.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		            openPhotoPicker(event,SELECT_CARD4);
		            return false;        
		      	  }
		      	});
		      }
		      else if (new File(mycardPath4).exists()){
		    	  myProfileCardImage4.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		        	if(event.getAction() == MotionEvent.ACTION_DOWN){
		        		setContentView(R.layout.customimageview);
	        			CustomImageView image=(CustomImageView)findViewById(R.id.customImageVIew1);
		                File f = new File(mycardPath4);
		                Uri myUri = Uri.fromFile(f);
		                Matrix matrix = new Matrix();
		                matrix.postRotate(90);
		           	 	Bitmap myImg;
		           	 	try {
		           	 		myImg = decodeUri200(myUri);
		           	 		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),matrix, true);
		           	 		image.setImageBitmap(rotated);
		           	 		myImg.recycle();
		           	 	} catch (FileNotFoundException e) {
		           	 		e.printStackTrace();
		           	 	}
		           	 	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			        	Display display = wm.getDefaultDisplay();
			        	Point size = new Point();
			        	display.getSize(size);
			        	
			        	int newHeight = size.y - 200;
			        	int orgWidth = image.getDrawable().getIntrinsicWidth();
			        	int orgHeight = image.getDrawable().getIntrinsicHeight();
			        	int newWidth = (int) Math.floor(newHeight * orgWidth / orgHeight);
			        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			        	image.setLayoutParams(params);
			        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        	}
		            return false;        
		      	  }
		      	});
		        myProfileCardImage4.setEnabled(true);
		      }

	      if (editing){
		        myProfileCardImage5.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		            openPhotoPicker(event,SELECT_CARD5);
		            return false;        
		      	  }
		      	});
		      }
		      else if (new File(mycardPath5).exists()){
		    	  myProfileCardImage5.setOnTouchListener(new View.OnTouchListener() {
		          public boolean onTouch(View v, MotionEvent event) {
		        	if(event.getAction() == MotionEvent.ACTION_DOWN){  
		        		setContentView(R.layout.customimageview);
	        			CustomImageView image=(CustomImageView)findViewById(R.id.customImageVIew1);
		                File f = new File(mycardPath5);
		                Uri myUri = Uri.fromFile(f);
		                Matrix matrix = new Matrix();
		                matrix.postRotate(90);
		           	 	Bitmap myImg;
		           	 	try {
		           	 		myImg = decodeUri200(myUri);
		           	 		Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),matrix, true);
		           	 		image.setImageBitmap(rotated);
		           	 		myImg.recycle();
		           	 	} catch (FileNotFoundException e) {
		           	 		e.printStackTrace();
		           	 	}
		           	 	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			        	Display display = wm.getDefaultDisplay();
			        	Point size = new Point();
			        	display.getSize(size);
			        	
			        	int newHeight = size.y - 200;
			        	int orgWidth = image.getDrawable().getIntrinsicWidth();
			        	int orgHeight = image.getDrawable().getIntrinsicHeight();
			        	int newWidth = (int) Math.floor(newHeight * orgWidth / orgHeight);
			        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			        	image.setLayoutParams(params);
			        	image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        	}
		            return false;        
		      	  }
		      	});
		        myProfileCardImage5.setEnabled(true);
		      }
    }
    
    private boolean openPhotoPicker(MotionEvent event, int iAction){
    	if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    		setValidateSecurity();
    		return false;
    	}else{
    		if(event.getAction() == MotionEvent.ACTION_DOWN){
	    		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	            photoPickerIntent.setType("image/*");
	            startActivityForResult(photoPickerIntent,iAction);
    		}
    		return true;
    	}
    }
    
    /**
     * Empty body, so nothing happens on this screen.
     */
    public void inflateNote(String noteString, int backColor, int tag){}
   
  //The method that displays the popup.
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        //Check which radio button was clicked
        switch(view.getId()) {
            case R.id.btnUser:
                if (checked)
                	if (editing)
                		mybtnMedFriend.setTextColor(Color.parseColor("#28B3E5"));
                break;
            case R.id.btnMedFriend:{
                // Only the white text colour depends on checked. The invite dialog below is built
                // on every click of this button.
                if (checked)
                	mybtnMedFriend.setTextColor(Color.parseColor("#FFFFFF"));
            	LayoutInflater factory = LayoutInflater.from(this);
            	final View textEntryView = factory.inflate(R.layout.med_friend_invite, null);
            	EditText medFriendNameInput = (EditText) textEntryView.findViewById(R.id.medFriendName);
            	EditText medFriendEmailInput = (EditText) textEntryView.findViewById(R.id.medFriendEmail);
            	
            	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    
            	alert.setIcon(R.drawable.icon).setTitle(getString(R.string.med_friend)).setView(textEntryView).setPositiveButton(getString(R.string.Invite),
            	  new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int whichButton) {
            		    // Finds the inviting user by userIndex, the same way setAllFields does, to
            		    // get its local id and its server id.
            		    RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
            		    List<UserModel> list;
            		    
            			list = userDao.queryForAll();
            			UserModel user = list.get(userIndex);
            			int userId = user.getId();
            			int user_serverId = user.getServerId();
            			// New six-character invite code, sent to the server with the friend's name
            			// and email.
            			String invite_code = getRandomAlphanumericString();
            			saveMedFriendDetails(medFriendNameInput.getText().toString(),medFriendEmailInput.getText().toString(),invite_code,String.valueOf(userId),String.valueOf(user_serverId));
            			// The choice flips back to user right away, before the server replies. The
            			// outcome appears later through setData.
            			mybtnUser.setChecked(true);
            			mybtnMedFriend.setChecked(false);
            			mybtnMedFriend .setTextColor(Color.parseColor("#28B3E5"));

            	   }
            	}).setNegativeButton(getString(R.string.Cancel),
            	  new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int whichButton) {
            		   mybtnUser.setChecked(true);
           			   mybtnMedFriend.setChecked(false);
           			   mybtnMedFriend.setTextColor(Color.parseColor("#28B3E5"));
            	   }
            	});
            		alert.show();
                 	}
                break;
        }
    }
    
    /**
     * Picks 6 characters from the 36 symbols 0-9 and A-Z with SecureRandom, giving 36^6 =
     * 2,176,782,336 possible codes. Nothing here checks whether a code is already in use.
     */
    private String getRandomAlphanumericString()
    {
    	SecureRandom rnd = new SecureRandom();
    	String ALLOWED_CHARACTERS ="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder( 6 );
        for( int i = 0; i < 6; i++ )
           sb.append( ALLOWED_CHARACTERS.charAt( rnd.nextInt(ALLOWED_CHARACTERS.length()) ) );
        return sb.toString();
    }
    
    
    
    /**
     * Stops with an alert when there is no connection. Otherwise it reads "registration_id" from
     * preferences, defaulting to "", and starts NetworkAsyncTask. It returns false on both paths;
     * the real result comes later through onPostExecute and setData.
     */
    private Boolean saveMedFriendDetails(String name,String email,String invitecode,String userid,String userserverid)
    {
        cd = new ConnectionDetector(getApplicationContext());
        if(!cd.isConnectingToInternet())
        {
        alert.showAlertDialog(this, "Internet Connection Error","Please connect to working Internet connection", false);
        return false;
        }
        
        final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
	   	String registrationId = prefs.getString("registration_id", "");
	   	
        NetworkAsyncTask task = new UserDetailsActivity.NetworkAsyncTask();
        // Argument order must match the indexes read in doInBackground: tag, name, email, local
        // user id, invite code, user server id, registration id.
        task.execute(new String[] { "register", name, email,userid,invitecode,userserverid,registrationId});
        return false;
    }
    
    /**
     * Opens the private preferences file named after MedOClockActivity's simple class name, so it
     * reads the same file as any code that uses that name.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MedOClockActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Sends the invite as a form-encoded POST on a background thread and parses the reply as one
     * JSON object. Any exception, including a non-200 status, is printed and gives null.
     * onPostExecute runs on the UI thread and passes only non-null results to setData.
     */
    class NetworkAsyncTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
                try {
                        // Each argument is trimmed. A missing or null entry throws, which the
                        // catch below turns into a null result.
                        String tag=params[0].trim();
                        String medFriendName=params[1].trim();
                        String medFriendEmail=params[2].trim();
                        String userAppId=params[3].trim();
                        String inviteCode=params[4].trim();
                        String userServerId=params[5].trim();
                        String userDeviceId=params[6].trim();
                               
                    // Uri.Builder is used only to URL-encode the fields. getEncodedQuery then
                    // gives a body like "tag=register&name=...&user_device_id=...".
                    Uri.Builder  builder = new Uri.Builder()
                            .appendQueryParameter("tag", tag)
                                .appendQueryParameter("name", medFriendName)
                                .appendQueryParameter("email", medFriendEmail)
                                .appendQueryParameter("user_app_id", userAppId)
                                .appendQueryParameter("invite_code", inviteCode)
                                .appendQueryParameter("user_server_id", userServerId)
                                .appendQueryParameter("user_device_id", userDeviceId);
                        
                        String query = builder.build().getEncodedQuery();
                        final byte[] bytes = query.getBytes();
                        
                        URL url = new URL("https://api-host.example/_med_gcm_api/index.php");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        conn.setRequestMethod("POST");
                        OutputStream os = conn.getOutputStream();
                        os.write(bytes);
                        os.close();
                        
                        // Any status other than 200 is thrown as an IOException and caught below,
                        // so setData is never called for it.
                        int status = conn.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                                throw new IOException("Post failed with error code " + status);
                        }
                        
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = null;
                        // Joins the reply lines with '\n'. The whole body must be a single JSON
                        // object, or the JSONObject constructor throws and the result is null.
                        while ((line = bufferedReader.readLine()) != null) {
                          stringBuilder.append(line + '\n');
                        }
                        
                        String jsonString = stringBuilder.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                                               
                        return jsonObject;
                
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }
        
        
        @Override
        protected void onPostExecute(JSONObject result) {
                if (result != null) {
                        setData(result);
                }
        }
        
    }
    
	/**
	 * Reads each key separately, so a missing key leaves its default of 0 or "". A success value
	 * of 1 starts SaveLocalUserAsync, passing user server id, name, invite server id and invite
	 * code in that order. Any other value shows "error_msg", and nothing is shown when that key is
	 * absent.
	 */
	private void setData(JSONObject jObject) {
	
		int success = 0;
		String invite_code = "", user_server_id = "", name = "", invite_server_id = "";
		try {
			success = jObject.getInt("success");
		} catch (JSONException e) {
		}
	
		try {
			invite_code = jObject.getString("invite_code");
		} catch (JSONException e) {
		}
		try {
			user_server_id = jObject.getString("user_server_id");
		} catch (JSONException e) {
		}
		try {
			name = jObject.getString("name");
		} catch (JSONException e) {
		}
		try {
			invite_server_id = jObject.getString("invite_server_id");
		} catch (JSONException e) {
		}
		
		if (success == 1) {
			
			//update the local user db
			 SaveLocalUserAsync save_task = new UserDetailsActivity.SaveLocalUserAsync();
			 save_task.execute(new String[] { user_server_id,name,invite_server_id,invite_code});
		} else
		{
			try {
				String error_msg = jObject.getString("error_msg");
				alert.showAlertDialog(this, getString(R.string.invite_failed), error_msg, false);
			} catch (JSONException e) {
			}
		}
	
	}
	
	/**
	 * Same reply pattern for a delete request. A success value of 1 shows a fixed confirmation,
	 * and anything else shows "error_msg" when present.
	 */
	private void setDeleteResults(JSONObject jObject) {
		
		int success = 0;
		try {
			success = jObject.getInt("success");
		} catch (JSONException e) {
	
		}
	
		if (success == 1) {
		
			AlertDialog.Builder mydialog = new AlertDialog.Builder(this);
	      	mydialog.setTitle("Med OClock");
	    	mydialog.setIcon(R.drawable.icon);
	    	mydialog.setMessage("You have successfully removed your Med Friend.");
	  
	    	mydialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	}
	
	    	});
	    	mydialog.show();
	
		} else
		{
			try {
				String error_msg = jObject.getString("error_msg");
				alert.showAlertDialog(this, "Delete Med Friend Failed!", error_msg, false);
			} catch (JSONException e) {
			
			}
		}
	
	}


    
    /**
     * Each tap builds a UserModel from the current inputs, with null paths saved as "". When an
     * existing user is opened, the first tap switches the form to editing and the next tap saves.
     * For a new user, the tap creates the record unless the stored user count has reached 10.
     */
    @Override
    public void setAddListener(){
        addButtonImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String picture = myfilePath == null ? "" : myfilePath;
                String name = nameEditText.getText().toString();
                String birthDay = birthDayEditText.getText().toString();
                String weight = weightEditText.getText().toString();
                String height = heightEditText.getText().toString();
                String allergy = allergyEditText.getText().toString();
                String card1 = mycardPath1 == null ? "" : mycardPath1;
                String card2 = mycardPath2 == null ? "" : mycardPath2;
                String card3 = mycardPath3 == null ? "" : mycardPath3;
                String card4 = mycardPath4 == null ? "" : mycardPath4;
                String card5 = mycardPath5 == null ? "" : mycardPath5;
                
                // Built on every tap, even the Edit tap where it is thrown away, so saving always
                // uses the values on screen at that moment.
                UserModel userToAdd = new UserModel(picture,name,birthDay,weight,height,allergy,card1,card2,card3,card4,card5);
                if(isEdit) // check to know if it an add or edit
                {
                    if(!editing)
                    {
                        addButtonImage.setText(R.string.Save);
                        editing = true;
                        disableEnableInputs(editing);
                        // The card handlers from setInputListeners were chosen while editing was
                        // false. They are replaced here so that touching a card now opens the
                        // picker.
                        myProfileCardImage1.setOnTouchListener(new View.OnTouchListener() {
                          public boolean onTouch(View v, MotionEvent event) {
                            openPhotoPicker(event,SELECT_CARD1);
                            return false;        
                      	  }
                      	});
                        myProfileCardImage2.setOnTouchListener(new View.OnTouchListener() {
  	                        public boolean onTouch(View v, MotionEvent event) {
  	                          openPhotoPicker(event,SELECT_CARD2);
  	                          return false;        
                      	  	}
                      	});
                        myProfileCardImage3.setOnTouchListener(new View.OnTouchListener() {
  	                        public boolean onTouch(View v, MotionEvent event) {
  	                          openPhotoPicker(event,SELECT_CARD3);
  	                          return false;        
                      	  	}
                      	});
                        myProfileCardImage4.setOnTouchListener(new View.OnTouchListener() {
  	                        public boolean onTouch(View v, MotionEvent event) {
  	                          openPhotoPicker(event,SELECT_CARD4);
  	                          return false;        
                      	  	}
                      	});
                        myProfileCardImage5.setOnTouchListener(new View.OnTouchListener() {
  	                        public boolean onTouch(View v, MotionEvent event) {
  	                          openPhotoPicker(event,SELECT_CARD5);
  	                          return false;        
                      	  	}
                      	});
                        // Puts the cursor at the end of the name so typing continues after the
                        // existing text.
                        nameEditText.setSelection(nameEditText.getText().length());
                        mybtnUser.setEnabled(true);
                        mybtnMedFriend.setEnabled(true);
            			mybtnMedFriend .setTextColor(Color.parseColor("#28B3E5"));

                    }
                    else
                    {
                        removeKeyboard();
                        saveCurrentUserToDataBase(userToAdd);
                    }
                }
                else
                {
                	SharedPreferences sp=getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
                	sp.getBoolean("user_has_purchased", false);
                	// The number of users created so far lives in "medoclock_prefs" and starts at
                	// 0. For example, a stored 9 lets this user through and stores 10, and the
                	// next attempt shows the limit dialog.
                	int user_count = sp.getInt("user_count", 0);
                	if (user_count < 10)
                	{
                		removeKeyboard();
                        addUserToDataBase(userToAdd);
                    	SharedPreferences.Editor editor;
                    	editor = sp.edit();
                        // addUserToDataBase has already called finish, but finish only schedules
                        // the close, so the count is still written. commit writes it
                        // synchronously.
                        editor.putInt("user_count", user_count + 1);
                        editor.commit();
                	}
                	else
                	{
                		AlertDialog.Builder dialog = new AlertDialog.Builder(UserDetailsActivity.this);
            			dialog.setTitle(getString(R.string.MedOClock));
            			dialog.setMessage("You can only create 10 users.");
            			dialog.setPositiveButton(getString(R.string.OK),
            					new DialogInterface.OnClickListener() {
            						public void onClick(DialogInterface dialog,
            								int which) {
            							dialog.dismiss();
            						}
            					});
            			dialog.show();
                	}
                }
            }
        });
    }
    
    /**
     * Loads the user at userIndex and copies its paths into the path fields. It works out the same
     * size and density codes as setDefaultImage. For the picture and each card, an existing file
     * is decoded, scaled to 100x100, rotated from EXIF and wrapped in a RoundImage; a missing file
     * shows the placeholder and hides that card's delete button. Finally it fills the text fields.
     */
    public void setAllFields()
    {
        RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
        List<UserModel> list;
        Bitmap myBitmap;
        list = userDao.queryForAll();
        UserModel user = list.get(userIndex);
        myfilePath = user.getPicture();
        mycardPath1 = user.getCard1();
        mycardPath2 = user.getCard2();
        mycardPath3 = user.getCard3();
        mycardPath4 = user.getCard4();
        mycardPath5 = user.getCard5();
        
        int myscreensize = 1;
    	int myscreendensity = 1;
    	
    	int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    		switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            	myscreensize = 3;
                    break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            	myscreensize = 2;
                    break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            	myscreensize = 1;
                    break;
    		}
    		
    	int density = getResources().getDisplayMetrics().densityDpi;
    	switch(density){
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
    		}
    	
        // A path that names no existing file, including an empty one, falls back to the
        // placeholder.
        if (new File(myfilePath).exists()){
        	// Scales to exactly 100x100 whatever the aspect ratio, and does so before any
        	// rotation.
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(myfilePath), 100, 100, true);
        	// The EXIF rotation is skipped only when the density code is 4, which is xhdpi.
        	// Unknown buckets keep code 1 and are still rotated. For example, a normal xhdpi
        	// screen gives (2, 4), so there is no rotation.
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	   			 try {
	   				 ExifInterface exifInterface = new ExifInterface(myfilePath);
		        	 // Only orientation values 90, 180 and 270 add a rotation. A normal, missing
		        	 // or mirrored value leaves the identity matrix, so the image is drawn
		        	 // unturned.
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	   			 } catch (IOException e1) {
	   				e1.printStackTrace();
	   			 }
	   		}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileImage.setImageDrawable(roundedImage);
        }else
        	myProfileImage.setImageDrawable(setDefaultImage());
        
        
        if (new File(mycardPath1).exists()){
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath1), 100, 100, true);
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	        	 try {
		        	 ExifInterface exifInterface = new ExifInterface(mycardPath1);
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        	 } catch (IOException e1) {
	        		e1.printStackTrace();
	        	 }
        	}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileCardImage1.setImageDrawable(roundedImage);
        }else{
        	myProfileCardImage1.setImageDrawable(setDefaultImage());
        	(findViewById(R.id.deleteCardButton01)).setVisibility(View.INVISIBLE);
        }
        if (new File(mycardPath2).exists()){
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath2), 100, 100, true);
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	        	 try {
		        	 ExifInterface exifInterface = new ExifInterface(mycardPath2);
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        	 } catch (IOException e1) {
	        		e1.printStackTrace();
	        	 }
        	}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileCardImage2.setImageDrawable(roundedImage);
        }else{
        	myProfileCardImage2.setImageDrawable(setDefaultImage());
        	(findViewById(R.id.deleteCardButton02)).setVisibility(View.INVISIBLE);
        }
        if (new File(mycardPath3).exists()){
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath3), 100, 100, true);
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	        	 try {
		        	 ExifInterface exifInterface = new ExifInterface(mycardPath3);
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        	 } catch (IOException e1) {
	        		e1.printStackTrace();
	        	 }
        	}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileCardImage3.setImageDrawable(roundedImage);
        }else{
        	myProfileCardImage3.setImageDrawable(setDefaultImage());
        	(findViewById(R.id.deleteCardButton03)).setVisibility(View.INVISIBLE);
        }
        if (new File(mycardPath4).exists()){
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath4), 100, 100, true);
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	        	 try {
		        	 ExifInterface exifInterface = new ExifInterface(mycardPath4);
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        	 } catch (IOException e1) {
	        		e1.printStackTrace();
	        	 }
        	}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileCardImage4.setImageDrawable(roundedImage);
        }else{
        	myProfileCardImage4.setImageDrawable(setDefaultImage());
        	(findViewById(R.id.deleteCardButton04)).setVisibility(View.INVISIBLE);
        }
        if (new File(mycardPath5).exists()){
        	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath5), 100, 100, true);
        	if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	        	 try {
		        	 ExifInterface exifInterface = new ExifInterface(mycardPath5);
		        	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		        	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	        	 } catch (IOException e1) {
	        		e1.printStackTrace();
	        	 }
        	}
        	RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
        	myProfileCardImage5.setImageDrawable(roundedImage);
        }else{
        	myProfileCardImage5.setImageDrawable(setDefaultImage());
        	(findViewById(R.id.deleteCardButton05)).setVisibility(View.INVISIBLE);
        }
        // The picture field shows the stored file path as plain text.
        pictureEditText.setText(user.getPicture());
        nameEditText.setText(user.getName());
        birthDayEditText.setText(user.getDateBirth());
        weightEditText.setText(user.getWeight());
        heightEditText.setText(user.getHeight());
        allergyEditText.setText(user.getAllergy());
    }
    
    /**
     * Turns every input and image view on or off. When turning them on, it shows a card's delete
     * button only if that card has a non-empty path. When turning them off, it hides all five
     * delete buttons.
     */
    public void disableEnableInputs(boolean isEnabled)
    {
        myProfileImage.setEnabled(isEnabled);
        pictureEditText.setEnabled(isEnabled);
        nameEditText.setEnabled(isEnabled);
        birthDayEditText.setEnabled(isEnabled);
        weightEditText.setEnabled(isEnabled);
        heightEditText.setEnabled(isEnabled);
        allergyEditText.setEnabled(isEnabled);
        myProfileCardImage1.setEnabled(isEnabled);
        myProfileCardImage2.setEnabled(isEnabled);
        myProfileCardImage3.setEnabled(isEnabled);
        myProfileCardImage4.setEnabled(isEnabled);
        myProfileCardImage5.setEnabled(isEnabled);
        if (isEnabled){
	        (findViewById(R.id.deleteCardButton01)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton02)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton03)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton04)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton05)).setVisibility(View.INVISIBLE);
	    	if (mycardPath1 != null)
	    		if (!mycardPath1.equals("")) (findViewById(R.id.deleteCardButton01)).setVisibility(View.VISIBLE);
	    	if (mycardPath2 != null)
	    		if (!mycardPath2.equals("")) (findViewById(R.id.deleteCardButton02)).setVisibility(View.VISIBLE);
	    	if (mycardPath3 != null)
	    		if (!mycardPath3.equals("")) (findViewById(R.id.deleteCardButton03)).setVisibility(View.VISIBLE);
	    	if (mycardPath4 != null)
	    		if (!mycardPath4.equals("")) (findViewById(R.id.deleteCardButton04)).setVisibility(View.VISIBLE);
	    	if (mycardPath5 != null)
	    		if (!mycardPath5.equals("")) (findViewById(R.id.deleteCardButton05)).setVisibility(View.VISIBLE);
        }  
        else{
	    	(findViewById(R.id.deleteCardButton01)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton02)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton03)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton04)).setVisibility(View.INVISIBLE);
	    	(findViewById(R.id.deleteCardButton05)).setVisibility(View.INVISIBLE);
        }
	    
    }
    
    /**
     * Copies the editable fields onto the stored entity found at userIndex, not onto the new
     * object. This keeps its id and any server or invite data. It then updates, reloads and closes
     * the screen.
     */
    public void saveCurrentUserToDataBase(UserModel user)
    {
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", this.kViewControllerID+"_Save Changes Infos",null, 0);
        RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
        List<UserModel> list;
        list = userDao.queryForAll();
        UserModel userEdit = list.get(userIndex);
        userEdit.picture = user.picture;
        userEdit.name = user.name;
        userEdit.dateBirth = user.dateBirth;
        userEdit.weight= user.weight;
        userEdit.height= user.height;
        userEdit.allergy= user.allergy;
        userEdit.card1 = user.card1;
        userEdit.card2 = user.card2;
        userEdit.card3 = user.card3;
        userEdit.card4 = user.card4;
        userEdit.card5 = user.card5;
        userDao.update(userEdit);
        userDao.refresh(userEdit);
        finish();
    }
    
    /**
     * Inserts the user and closes the screen. SaveLocalUserAsync also uses it to store an invited
     * friend, so that path closes this screen as well.
     */
    public void addUserToDataBase(UserModel user)
    {
        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", this.kViewControllerID+"_Add New User",null, 0);
        RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
        userDao.create(user);
        finish();
    }
    
    public void removeKeyboard()
    {
        // Asks the input method manager to hide the keyboard for each text field's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pictureEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(birthDayEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(weightEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(heightEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(allergyEditText.getWindowToken(), 0);
    }
    
    //Alert Choose Yes / No
    public void showAlertChoose(final int tag, String userName)
    {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.delete_user));
        alertDialog.setMessage(userName);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.YES),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll("Actions", kViewControllerID + "_Delete User", null, 0);
                        RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();
                        RuntimeExceptionDao<MedParentModel, String> parentDao = getHelper().getMedParentDao();
                        RuntimeExceptionDao<MedicationModel, String> medDao = getHelper().getMedicationDao();
                        RuntimeExceptionDao<AppointmentModel, String> appDao = getHelper().getAppDao();
                        RuntimeExceptionDao<MainModel, String> mainDao = getHelper().getMainDao();

                        List<UserModel> list;

                        list = userDao.queryForAll();
                        UserModel userToDelete = list.get(tag);

                        appList = appDao.queryForAll();
                        for (AppointmentModel appModel : appList)
                        {
                            // Appointments are linked by user name text compared ignoring case,
                            // not by id.
                            if (appModel.getUser().equalsIgnoreCase(userToDelete.getName()))
                            {
                                appDao.delete(appModel);
                                appDao.refresh(appModel);
                            }
                        }
                        try
                        {
                            // Medication parents are found by the userModel_id column. Each
                            // parent's medications are then found by medParent_id, and those are
                            // deleted before the parent.
                            parentList = parentDao.queryBuilder().where().eq("userModel_id", userToDelete.getId()).query();
                        } catch (SQLException e1)
                        {
                            e1.printStackTrace();
                        }
                        for (MedParentModel parent : parentList)
                        {
                            try
                            {
                                medList = medDao.queryBuilder().where().eq("medParent_id", parent.getId()).query();
                            } catch (SQLException e1)
                            {
                                e1.printStackTrace();
                            }
                            for (MedicationModel medModel : medList)
                            {
                                medDao.delete(medModel);
                                medDao.refresh(medModel);
                            }
                            parentDao.delete(parent);
                            parentDao.refresh(parent);
                        }

                        mainList = mainDao.queryForAll();
                        for (MainModel mainModel : mainList)
                        {
                            // Main entries are matched by user name ignoring case, like
                            // appointments.
                            if (mainModel.getUser().equalsIgnoreCase(userToDelete.getName()))
                            {
                                mainDao.delete(mainModel);
                                mainDao.refresh(mainModel);
                            }
                        }
                        
                        List<UserModel> medFriendlist;
                        medFriendlist = userDao.queryForAll();
                        for (UserModel myUserModel : medFriendlist)
                        {
                            // Removes local med friends whose inviter id equals this user's server
                            // id. Zero means no inviter, so it is skipped. For example, deleting
                            // server id 42 removes every local user whose inviterid is 42.
                            if (myUserModel.getInviterid() != 0 && myUserModel.getInviterid() == userToDelete.getServerId())
                            {
                            	userDao.delete(myUserModel);
                            	userDao.refresh(myUserModel);
                            }
                        }
                        userDao.delete(userToDelete);
                        userDao.refresh(userToDelete);

                        // finish only schedules the close, so the remote request and the
                        // preference update below still run.
                        finish();

                        //Delete from remote too
                        if(userToDelete.invitecode != null && !(userToDelete.invitecode.equals("")))// if medfriend
						{
							deleteUserNetworkAsyncTask task = new deleteUserNetworkAsyncTask();        	
							task.execute(new String[] { "deletemedfriend", String.valueOf(userToDelete.getServerId())});
						}
						else //if user
						{
							deleteUserNetworkAsyncTask task = new deleteUserNetworkAsyncTask();        	
							task.execute(new String[] { "deleteuser", String.valueOf(userToDelete.getServerId())});
							
							SharedPreferences sp=getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
		                	int user_count = sp.getInt("user_count", 0);
		                	SharedPreferences.Editor editor;
		                	editor = sp.edit();
		                    // Lowers the count checked by setAddListener, for example from 3 to 2,
		                    // and resets "medication_count" to 0.
		                    editor.putInt("user_count", user_count - 1);
		                    editor.putInt("medication_count", 0);
		                    editor.commit();
						}

                    }

                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setUpTabs();
                    }

                });
        alertDialog.setIcon(android.R.drawable.ic_delete);
        alertDialog.show();
    }
    
    /**
     * Base class hook. It refreshes the tabs and checks again whether Save can be enabled.
     */
    @Override
    public void fillLayout()
    {
        setUpTabs();
        checkInput();
    }
    
    /**
     * Name, weight, height and birthday must all be non-empty; the allergy and picture are
     * optional. While anything is missing, the button is disabled and drawn at half opacity.
     */
    public void checkInput()
    {
        if ((nameEditText.getText().toString().length() == 0) || (weightEditText.getText().toString().length() == 0)
                || (heightEditText.getText().toString().length() == 0) || (birthDayEditText.getText().toString().length() == 0))
        {
            addButtonImage.setEnabled(false);
            addButtonImage.setAlpha(0.5f);
        }
        else
        {
            addButtonImage.setEnabled(true);
            addButtonImage.setAlpha(1f);
        }
    }
    
    /**
     * Stores the chosen date, writes it into the birthday field and checks again whether Save can
     * be enabled.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener()
    {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            pYear = year;
            pMonth = monthOfYear;
            pDay = dayOfMonth;
            updateDisplay();
            checkInput();
        }
    };
    
    /**
     * Only afterTextChanged acts, running checkInput once the name text has changed.
     */
    private TextWatcher searchTextWatcher = new TextWatcher ()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void afterTextChanged(Editable s)
        {
            checkInput();
        }
    };
    
    /**
     * Handles only RESULT_OK replies. For an image pick, it looks up the file path through
     * MediaStore and stops without changes if the path is null or unreadable. It then stores the
     * path for the slot given by requestCode, scales the image to 100x100, rotates it from EXIF
     * and shows it as a RoundImage in the matching view. Height and weight replies are copied into
     * their fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK){
          switch(requestCode){
              case SELECT_PHOTO:
          		case SELECT_CARD1:
          		case SELECT_CARD2:
          		case SELECT_CARD3:
          		case SELECT_CARD4:
          		case SELECT_CARD5:
          		case SELECT_PHOTO_GALLERY:
                  if(resultCode == RESULT_OK){  
                      Uri selectedImage = data.getData();
                      
                      int myscreensize = 1;
                      int myscreendensity = 1;
                      
                      int screenSize = getResources().getConfiguration().screenLayout &
                     		 Configuration.SCREENLAYOUT_SIZE_MASK;
                         switch(screenSize) {
                         case Configuration.SCREENLAYOUT_SIZE_LARGE:
                         	myscreensize = 3;
                              break;
                         case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                         	myscreensize = 2;
                              break;
                         case Configuration.SCREENLAYOUT_SIZE_SMALL:
                         	myscreensize = 1;
                              break;
                         }
                         
                     int density = this.getResources().getDisplayMetrics().densityDpi;
                     switch(density){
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
                         }
                     
                      // The MediaStore DATA column holds the file path. The code reads the first
                      // row of the cursor.
                      String[] filePathColumn = { MediaStore.Images.Media.DATA };
     
                      Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                      cursor.moveToFirst();
     
                      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                      Bitmap myBitmap = null;
                      String filePath = cursor.getString(columnIndex);
                      cursor.close();
                      // This break leaves the image case of the outer switch, so path fields,
                      // delete buttons and views keep their earlier state.
                      if (filePath == null || !new File(filePath).canRead()) break;
                      // Saves the path in the field for this slot and shows that card's delete
                      // button. A profile picture also puts its path into the picture text field.
                      switch(requestCode){
                          case SELECT_PHOTO:
                          case SELECT_PHOTO_GALLERY:
                          	myfilePath = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(myfilePath), 100, 100, true);
                              pictureEditText.setText(myfilePath);
                              break;
                          case SELECT_CARD1:
                          	mycardPath1 = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath1), 100, 100, true);
                          	(findViewById(R.id.deleteCardButton01)).setVisibility(View.VISIBLE);
                              break;
                          case SELECT_CARD2:
                          	mycardPath2 = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath2), 100, 100, true);
                          	(findViewById(R.id.deleteCardButton02)).setVisibility(View.VISIBLE);
                              break;
                          case SELECT_CARD3:
                          	mycardPath3 = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath3), 100, 100, true);
                          	(findViewById(R.id.deleteCardButton03)).setVisibility(View.VISIBLE);
                              break;
                          case SELECT_CARD4:
                          	mycardPath4 = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath4), 100, 100, true);
                          	(findViewById(R.id.deleteCardButton04)).setVisibility(View.VISIBLE);
                              break;
                          case SELECT_CARD5:
                          	mycardPath5 = filePath;
                          	myBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mycardPath5), 100, 100, true);
                          	(findViewById(R.id.deleteCardButton05)).setVisibility(View.VISIBLE);
                              break;
                      }
                      
                      // The same rule as setAllFields applies: EXIF rotation is skipped only for
                      // the xhdpi density code 4.
                      if ((myscreensize == 1 || myscreensize == 2 || myscreensize == 3) && (myscreendensity == 1 || myscreendensity == 2 || myscreendensity == 3)){
	                	 try {
	                		 // Reads EXIF from the path stored just above for this request code,
	                		 // so the rotation matches the file that was decoded.
	                		 ExifInterface exifInterface = null;
		                	 switch(requestCode){
	                            case SELECT_PHOTO:
	                            case SELECT_PHOTO_GALLERY:
	                            	exifInterface = new ExifInterface(myfilePath);
	                                break;
	                            case SELECT_CARD1:
	                            	exifInterface = new ExifInterface(mycardPath1);
	                                break;
	                            case SELECT_CARD2:
	                          	exifInterface = new ExifInterface(mycardPath2);
	                              break;
	                            case SELECT_CARD3:
	                          	exifInterface = new ExifInterface(mycardPath3);
	                                break;
	                            case SELECT_CARD4:
	                          	exifInterface = new ExifInterface(mycardPath4);
	                                break;
	                            case SELECT_CARD5:
	                          	exifInterface = new ExifInterface(mycardPath5);
	                                break;
	                            }
		                	 int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
		                	 myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
	                	 } catch (IOException e1) {
	                		e1.printStackTrace();
	                	 }
                      }
                      
                      // The target view is found again by id, and it is the same view bound in
                      // setInputListeners for that slot.
                      ImageView myImage = null;
                      
                      switch(requestCode){
                          case SELECT_PHOTO:
                          case SELECT_PHOTO_GALLERY:
                              myImage = (ImageView)findViewById(R.id.viewImage);
                              break;
                          case SELECT_CARD1:
                              myImage = (ImageView)findViewById(R.id.viewImagecard01);
                              break;
                          case SELECT_CARD2:
                              myImage = (ImageView)findViewById(R.id.viewImagecard02);
                              break;
                          case SELECT_CARD3:
                              myImage = (ImageView)findViewById(R.id.viewImagecard03);
                              break;
                          case SELECT_CARD4:
                              myImage = (ImageView)findViewById(R.id.viewImagecard04);
                              break;
                          case SELECT_CARD5:
                              myImage = (ImageView)findViewById(R.id.viewImagecard05);
                              break;
                      }
                      
                      RoundImage roundedImage = new RoundImage(myBitmap,myscreensize,myscreendensity);
                      myImage.setImageDrawable(roundedImage);
                  }
                  break;
          	}
          // Checked after the switch, still only for RESULT_OK. Each picker returns its value as a
          // string extra named "height" or "weight".
          if(requestCode == HEIGHT_RETURNED)
          {
              String extraData = data.getStringExtra("height");
              heightEditText.setText(extraData);
          }
          else if(requestCode == WEIGHT_RETURNED)
          {
              String extraData = data.getStringExtra("weight");
              weightEditText.setText(extraData);
          }
        }

    }
    
    /**
     * Writes month/day/year followed by a space. For example, a 0-based month of 2, day 5 and year
     * 1990 gives "3/5/1990 ".
     */
    private void updateDisplay()
    {
        birthDayEditText.setText(new StringBuilder()
        // Month is 0 based so add 1
                .append(pMonth + 1).append("/")
                .append(pDay).append("/")
                .append(pYear).append(" "));
    }
    
    /**
     * The date dialog opens on pYear, pMonth and pDay. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);
        }
        return null;
    }
    
    /**
     * In edit mode this button is Delete: it finds the current user and asks for confirmation
     * through showAlertChoose. For a new user it only hides the keyboard and closes the form.
     */
    public void setCancelButtonListener()
    {
        cancelButtonImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(isEdit) // check to know if it an add or edit
                {
                    removeKeyboard();
                    RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
                    List<UserModel> list;
                    list = userDao.queryForAll();
                    UserModel userEdit = list.get(userIndex);
                    showAlertChoose(userIndex, userEdit.name);
                }else{
                    removeKeyboard();
                    finish();
                }
            }
        });
    }
    
    /**
     * Closes the screen. Any view can call it through its click handler.
     */
    public void goBack(View v){
    	finish(); 
    }
    
    /**
     * Posts the delete request in the same way as NetworkAsyncTask. The one server id goes under
     * both "medfriend_server_id" and "user_server_id", and onPostExecute does nothing with the
     * reply.
     */
    class deleteUserNetworkAsyncTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
                try {
                        String tag=params[0].trim();
                        String serverId=params[1].trim();
                               
                    Uri.Builder  builder = new Uri.Builder()
                            .appendQueryParameter("tag", tag)
                            .appendQueryParameter("medfriend_server_id", serverId)
                            .appendQueryParameter("user_server_id", serverId);
                        
                        String query = builder.build().getEncodedQuery();
                        final byte[] bytes = query.getBytes();
                        
                        URL url = new URL("https://api-host.example/_med_gcm_api/index.php");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        conn.setRequestMethod("POST");
                        OutputStream os = conn.getOutputStream();
                        os.write(bytes);
                        os.close();
                        
                        int status = conn.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                                throw new IOException("Delete failed with error code " + status);
                        }
                        
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = null;
                        while ((line = bufferedReader.readLine()) != null) {
                          stringBuilder.append(line + '\n');
                        }
                        
                        String jsonString = stringBuilder.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        return jsonObject;
                
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }
        
        
        @Override
        protected void onPostExecute(JSONObject result) {
        	
        }
        
    }
    
    /**
     * Runs after a successful invite reply. It stores the returned server id on the current user,
     * then creates a new user for the friend, linked through inviterid. Arguments come from
     * setData in the order user server id, name, invite server id, invite code.
     */
    class SaveLocalUserAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

        @Override
        protected String doInBackground(String...params) {
        	String userServerId=params[0].trim();
        	String medFriendName=params[1].trim();
        	String inviteServerId=params[2].trim();
        	String inviteCode=params[3].trim();
        	
        	RuntimeExceptionDao<UserModel, String> userDao = getHelper().getUserDao();         
            List<UserModel> list;
            
			list = userDao.queryForAll();
			UserModel userToUpdate = list.get(userIndex);
			// The ids arrive as text and are turned into int with Integer.parseInt before storing.
			userToUpdate.serverid = Integer.parseInt(userServerId);
			userDao.update(userToUpdate);
			userDao.refresh(userToUpdate);
            
            // The friend starts with all eleven text fields empty. Only its server id, name,
            // invite code, inviter link and inviter flag are filled.
            UserModel userToAdd = new UserModel("","","","","","","","","","","");
            userToAdd.serverid = Integer.parseInt(inviteServerId);
            userToAdd.name = medFriendName;
            userToAdd.invitecode = inviteCode;
            // The friend is linked to the inviter's server id. The delete flow in showAlertChoose
            // matches this inviterid to remove friends along with their inviter.
            userToAdd.inviterid = userToUpdate.serverid;
            userToAdd.inviter = "Yes";
            addUserToDataBase(userToAdd);
            
            return "You have updated the local data successfully!";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
    
    
    /**
     * Decodes in two passes. The first reads only the size; the second decodes with a power-of-two
     * inSampleSize, doubled while both halved sides stay at least 75. For example, 1000x600 goes
     * 500x300, 250x150, 125x75 and stops at scale 8, so the result is about 125x75.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException
    {
    	// Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, the decoder returns no bitmap and only fills outWidth and
	    // outHeight.
	    o.inJustDecodeBounds = true;
	    // The stream is opened again for the second pass because the size pass has already read
	    // through this one.
	    BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
	    
	    // The new size we want to scale to
	    final int REQUIRED_SIZE=75;
	    
	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp=o.outWidth, height_tmp=o.outHeight;
	    int scale=1;
	    while(true){
	        if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
	            break;
	        }
	        width_tmp/=2;
	        height_tmp/=2;
	        scale*=2;
	    }
	    
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
	}
    
    /**
     * Same two-pass decode with a 200 px floor, used for the enlarged card view. For example,
     * 4000x3000 halves to 2000x1500, 1000x750, 500x375 and 250x187, then stops at scale 16.
     */
    private Bitmap decodeUri200(Uri selectedImage) throws FileNotFoundException
    {
    	// Decode image size
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o);
	    
	    // The new size we want to scale to
	    final int REQUIRED_SIZE=200;
	    
	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp=o.outWidth, height_tmp=o.outHeight;
	    int scale=1;
	    while(true){
	        if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE){
	            break;
	        }
	        width_tmp/=2;
	        height_tmp/=2;
	        scale*=2;
	    }
	    
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    // inSampleSize 16 keeps one pixel out of every 16 along each side, so the 4000x3000
	    // example decodes to about 250x187.
	    o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);
	}
    
}
