/*
 * Builds one user's medication list and sends it by email through a chooser, together with up to
 * five stored card image files. The screen shows a column of recipient rows rebuilt from
 * emailList. Row 0 is an editable entry, and its button opens DoctorPickerActivity, whose "email"
 * result is appended to the list. Every later row shows a stored address with a button that
 * removes it. Any change to the list triggers a refresh: onPause clears the inflated rows and
 * onResume rebuilds them. The send button loads the user at the "userIndex" extra, fills a raw
 * HTML template with that user's data and medication lines, and keeps only the addresses that
 * match a simple pattern.
 */
package com.calmeto.medoclock.MedList;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MedAppoinments.DoctorPickerActivity;
import com.calmeto.medoclock.Medication.MedParentModel;
import com.calmeto.medoclock.Medication.MedicationModel;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ListDetailActivity extends OrmLiteBaseActivity<DatabaseHelper>{
	
	/**
	 * Request code passed to startActivityForResult for the picker and matched again in
	 * onActivityResult.
	 */
	public final int DOCTOR = 1;
	ImageView backButton;
	Button sendButton;
	/**
	 * Index 0 holds the empty entry added in onCreate and is never removed; addresses are appended
	 * after it, and each row's tag is its index in this list.
	 */
	public ArrayList<String> emailList = null;
	boolean isDoctorEmpty;
	Context ctx;
	
	RuntimeExceptionDao<MedParentModel, String> parentDao;
	RuntimeExceptionDao<MedicationModel, String> childDao;
	RuntimeExceptionDao<UserModel, String> userDao;
	RuntimeExceptionDao<ContactModel, String> contactDao;
	
	int userIndex;
	List<MedParentModel> listParent;
	List<MedicationModel> listMed;
	List<UserModel> listUsers;
	List<ContactModel> list;
	
	ArrayList<String> doctorList;
	
	/**
	 * Literal, non-regex replacement of every non-overlapping match, scanning left to right:
	 * replace("a{X}b{X}", "{X}", "1") finds matches at 1 and 5 and returns "a1b1".
	 */
	static String replace(String str, String pattern, String replace) {
	    int s = 0;
	    int e = 0;
	    StringBuffer result = new StringBuffer();
	    while ((e = str.indexOf(pattern, s)) >= 0) {
	        result.append(str.substring(s, e));
	        result.append(replace);
	        s = e+pattern.length();
	    }
	    result.append(str.substring(s));
	    return result.toString();
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_list_layout);
		
		// A position in userDao.queryForAll() order, the same counter MedListActivity used when it
		// built the tapped row; getExtras() must be non-null.
		this.userIndex = getIntent().getExtras().getInt("userIndex");
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The placeholder entry makes index 0 the editable row before any address exists.
		if(emailList == null){
			emailList = new ArrayList<String>();
			emailList.add("");
		}
		
		Log.v("START","START");
		setResources();
		
	}
	
	/**
	 * Only the contact count matters here: with no contacts, isDoctorEmpty disables the picker
	 * button of the first row.
	 */
	public void checkDoctors(){
		contactDao = getHelper().getContactDao();
		list = contactDao.queryForAll();
		doctorList = new ArrayList<String>();
		for(ContactModel contact : list){
			Log.v("contacts: ", contact.getName());
			doctorList.add(contact.getName());
		}
		isDoctorEmpty = (doctorList.size() == 0);
	}
	
	public void setResources(){
		backButton = (ImageView) findViewById(R.id.navBackButtonImage);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				removeKeyBoard();
				finish();
			}
		});
		
		sendButton = (Button) findViewById(R.id.sendListButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				removeKeyBoard();
				
				// TRACK EVENTS
				singletonAnalyticsLogger.getInstance().cAnalytics_TrackEventsToAll( "Actions", kViewControllerID + "_" + "Send List", null, 0);
				
				// These locals shadow the fields of the same names for the rest of the click
				// handler.
				RuntimeExceptionDao<UserModel, String> userDao;
				RuntimeExceptionDao<MedParentModel, String> parentDao;
				RuntimeExceptionDao<MedicationModel, String> childDao;
				
				userDao = getHelper().getUserDao();
				parentDao = getHelper().getMedParentDao();
				childDao = getHelper().getMedicationDao();
				
				List<UserModel> list = userDao.queryForAll();
				// Picks the user by position, so this works only while queryForAll returns users
				// in the order MedListActivity saw.
				UserModel user = list.get(userIndex);
				
				String subject = String.format("MedO'Clock: %s - personal data", user.getName());
				try {
					listParent = parentDao.queryBuilder().where().eq("userModel_id", user.getId()).query();
				} catch (SQLException e1) {			
					e1.printStackTrace();
				}
				
				// Accumulates one line per medication across all of the user's parents, in query
				// order, and later replaces {ROW}.
				String full = "";
				
				for(MedParentModel parent : listParent){
					Log.v("parent: ", parent.getName());
					try {
						listMed = childDao.queryBuilder().where().eq("medParent_id", parent.getId()).query();
					} catch (SQLException e1) {				
						e1.printStackTrace();
					}
					
					for(MedicationModel medMod : listMed){
					
						Log.v("child: ", medMod.getTime());
						
						// One HTML line per medication: name, time and mgiu/dosage, separated by
						// four non-breaking spaces. Name "A", time "08:00", mgiu "10", dosage "2"
						// gives "A&nbsp;&nbsp;&nbsp;&nbsp;08:00&nbsp;&nbsp;&nbsp;&nbsp;10/2<br>".
						String medLine = String.format("%s&nbsp;&nbsp;&nbsp;&nbsp;%s&nbsp;&nbsp;&nbsp;&nbsp;%s/%s<br>",	
								medMod.getName(), medMod.getTime(), medMod.getMgiu(), medMod.getDosage());
						
						Log.v("string", medLine);
						
						full = full.concat(medLine);
						Log.v("full", full);
					}
				}
				
				String html = "";
				
				try{
					
					// The whole template is read with a single read into a buffer sized by
					// available(), then decoded with the platform default charset; if reading
					// throws, html stays empty and every replace below returns "".
					Resources res = getResources();
					InputStream in_s = res.openRawResource(R.raw.usertext);

					byte[] b = new byte[in_s.available()];
					in_s.read(b);
					in_s.close();
					html = new String(b);
					
				}catch (Exception e){
			
					e.printStackTrace();
				}
				
				// Each placeholder is replaced wherever it appears; {ROW} receives the
				// concatenated medication lines.
				html = replace(html, "{NAME}", user.getName());
				html = replace(html, "{BIRTHDAY}", user.getDateBirth());
				html = replace(html, "{WEIGHT}", user.getWeight());
				html = replace(html, "{HEIGHT}", user.getHeight());
				html = replace(html, "{ALLERGY}", user.getAllergy());
				html = replace(html, "{ROW}", full);
				
				ArrayList<String> newList = new ArrayList<String>();
				
				for(String email : emailList){
					Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
					
					if(p.matcher(email).matches()){
						newList.add(email);
					}
				}
				
				// EXTRA_EMAIL expects a String[], so the filtered list is copied into an array in
				// the same order.
				String[] arrayOfRec = new String[newList.size()];
				
				int h = 0;
				for(String s:newList){
					arrayOfRec[h++] = s;
				}
				
				Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
				i.putExtra(Intent.EXTRA_EMAIL  , arrayOfRec);
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				// Html.fromHtml turns the template into styled text, so "&nbsp;" becomes a space
				// and "<br>" a line break.
				i.putExtra(Intent.EXTRA_TEXT   , Html.fromHtml(html));
								
				i.setType("image/jpeg");
		
				// Each card path is attached only when it is non-null and non-empty, in the order
				// card1 to card5, as a file Uri.
				ArrayList<Uri> uris = new ArrayList<Uri>();
				
				if(user.getCard1() != null && !user.getCard1().equalsIgnoreCase("")){
					
					Uri u = Uri.fromFile(new File(user.getCard1())); 
					uris.add(u);
				}
				
				if(user.getCard2() != null && !user.getCard2().equalsIgnoreCase("")){
					
					Uri u1 = Uri.fromFile(new File(user.getCard2())); 
					uris.add(u1);
				}
				
				if(user.getCard3() != null && !user.getCard3().equalsIgnoreCase("")){
					
					Uri u1 = Uri.fromFile(new File(user.getCard3())); 
					uris.add(u1);
				}
				
				if(user.getCard4() != null && !user.getCard4().equalsIgnoreCase("")){
					
					Uri u1 = Uri.fromFile(new File(user.getCard4())); 
					uris.add(u1);
				}
				
				if(user.getCard5() != null && !user.getCard5().equalsIgnoreCase("")){
					
					Uri u1 = Uri.fromFile(new File(user.getCard5())); 
					uris.add(u1);
				}
				
				i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						
				try {
				    // If nothing can handle the intent, a toast is shown instead of the exception
				    // propagating.
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(ListDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void removeKeyBoard(){
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DOCTOR is the request code passed to startActivityForResult below. An empty "email"
		// result adds nothing; data must be non-null when the result is OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case DOCTOR:
					String extraData = data.getStringExtra("email");
					
					if(!extraData.equalsIgnoreCase("")){
						emailList.add(extraData);
					}
					
					break;
			}
		}
	}
	
	LinearLayout emailLayout;
	
	/**
	 * Row i gets the tag i, so tags match emailList indexes; even rows are BLUE and odd rows GRAY.
	 */
	public void setLayout(){
		// Must run before the rows are inflated, because inflateNote reads isDoctorEmpty.
		checkDoctors();
		
		try{	
			// emailLayout is assigned only inside inflateNote, so on the first call it is null and
			// the exception is swallowed.
			emailLayout.setVisibility(View.VISIBLE); 
		}catch(NullPointerException e){
	
		}
		
		int counter = 0;
		for(String email : emailList){
			if(counter % 2 == 0){ //NOTE EVEN LINE BLUE AND BACKGROUND			
				inflateNote(email, BLUE, counter);	
			}else{ //ODD LINE GRAY AND BACKGROUND
				inflateNote(email, GRAY, counter);				
			}
				
			counter++;		
		}	
		
	}
	
	/**
	 * Row background colors, alternated by row parity here and reused by MedListActivity.
	 */
	public final static int BLUE = -2429960;
	public final static int GRAY = -1119767;
	
	public void inflateNote( String emailString, int backColor, int tag ){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.email_item, null);  //the resource to inflate
		
		RelativeLayout notesLayout; //notes inflatable
		notesLayout = (RelativeLayout) view.findViewById(R.id.emailRelativeLayout);
		notesLayout.setBackgroundColor(backColor);
		notesLayout.setTag(tag);
		
		EditText editText;
		editText = (EditText) view.findViewById(R.id.emailEditText);
		editText.setTag(tag);

		// Enter with non-empty text appends the address and refreshes, so the new address appears
		// as a disabled row and the freshly inflated row 0 is empty again.
		editText.setOnKeyListener(new View.OnKeyListener() {

		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	boolean handled = false;
		    
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {
		        	if(!(editText.getText().toString().length() == 0)){
		        		emailList.add(editText.getText().toString());
		        		ListDetailActivity.this.onPause();
		        		ListDetailActivity.this.onResume();
		        	}
		        	
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		        	
		        	handled = true;
		        }
		        return handled;
		    }
		});
		
		ImageView emailButton;
		emailButton = (ImageView) view.findViewById(R.id.mailImage);
		emailButton.setTag(tag);
		
		// Rows past 0 show their stored address read-only; row 0 stays editable and shows the mail
		// image.
		if(tag != 0){
			
			String email = emailList.get(tag);
			
			editText.setText(email);
			editText.setEnabled(false);
			emailButton.setImageResource(R.drawable.list_detail_button);
		}
		else{
			editText.setEnabled(true);
			emailButton.setImageResource(R.drawable.mail_image);
		}	
		
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				// remove(int) deletes by position, so later addresses shift down and the refresh
				// reassigns tags: ["", a, b] with tag 1 becomes ["", b].
				int tag = (Integer) view.getTag();
				 if(tag != 0){
						emailList.remove(tag);					
						
						ListDetailActivity.this.onPause();
						ListDetailActivity.this.onResume(); //REFRESH LIST		
						
				 }else{
					 removeKeyBoard();
					 
					 Intent activityIntent = new Intent(ListDetailActivity.this, DoctorPickerActivity.class);
					 // The chosen address comes back in onActivityResult under the DOCTOR request
					 // code.
					 startActivityForResult(activityIntent, DOCTOR);
					 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				 }
			
			}
		});
		
		// With no contacts saved, the picker button on the entry row is disabled.
		if(isDoctorEmpty && tag == 0){
			emailButton.setEnabled(false);
		}
		
		// Rows are appended in call order, so their on-screen order follows emailList.
		emailLayout = (LinearLayout) findViewById(R.id.linearInflatableArea);
		emailLayout.addView(view); 		
	}
	
	/**
	 * Clearing the rows here lets onResume rebuild them without duplicates; the handlers call
	 * onPause and then onResume directly as a refresh.
	 */
	public void onPause(){
		try{	     
			emailLayout.setVisibility(View.INVISIBLE);
			emailLayout.removeAllViewsInLayout(); //REMOVE THE INFLATED VIEWS
			
		}catch(NullPointerException e){
			
		}
	  super.onPause();
	}
	
	/**
	 * The rows are rebuilt from emailList each time the screen resumes, which includes right after
	 * onCreate.
	 */
	public void onResume(){
		setLayout();
		singletonAnalyticsLogger.getInstance().cAnalytics_TrackViewToAll(kViewControllerID);
		super.onResume();
	}
	
    /**
     * Used as the analytics view name and as the prefix of the event name "Section_Med
     * List_SendList_Send List".
     */
    public static final String kViewControllerID = "Section_Med List_SendList";

}
