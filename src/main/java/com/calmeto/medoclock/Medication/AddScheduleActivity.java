/*
 * Shows one medication's scheduled doses for the current user and lets the user add, edit or
 * delete them. onCreate reads the medication name and position from the intent extras and runs the
 * inherited setup chain. fillLayout loads this user's parent records, picks the one at medIndex,
 * loads its dose rows into the static listMedications and inflates one row per dose. Each row's
 * edit and delete controls carry the row's position as a tag, which indexes into listMedications.
 * Deleting a dose also removes matching main-screen entries. When none of those remain, it also
 * removes the parent record and lowers the stored medication count.
 */
package com.calmeto.medoclock.Medication;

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

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MedAppoinments.AppointmentModel;
import com.calmeto.medoclock.MyMedClock.AddMedicationActivity;
import com.calmeto.medoclock.MyMedClock.MainModel;
import com.calmeto.medoclock.Utilities.DatabaseHelper;
import com.calmeto.medoclock.light.R;

import java.sql.SQLException;
import java.util.List;

public class AddScheduleActivity extends AddMedicationActivity {

	/**
	 * Parent record that fillLayout picks from this user's list at position medIndex. It is
	 * static, so every instance shares it and other classes can read it.
	 */
	public static MedParentModel parentModel;
	List<MainModel> mainList;
	/**
	 * Dose rows of parentModel as fillLayout last queried them. Row tags, the delete dialog and
	 * the sIndex extra are all positions in this list.
	 */
	public static List<MedicationModel> listMedications;
	List<MedicationModel> medList;
	List<AppointmentModel> appList;
	List<MedParentModel> parentList;
	/**
	 * Position of the wanted parent in this user's parent list, in the order the query returns it.
	 * It comes from the "medIndex" extra, and getInt gives 0 when that key is absent.
	 */
	int medIndex;
	
	String medName;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must be non-null, so the launching intent has to carry extras. medName
		// becomes the screen title and is passed on to the detail screen.
		medName = getIntent().getExtras().getString("medName");
		medIndex = getIntent().getExtras().getInt("medIndex");
		setContentView(R.layout.add_user_my_med_layout);
		ImageView addFriend = (ImageView) findViewById(R.id.navAddMedFriend);
		addFriend.setVisibility(View.GONE);

		setResources();
		setUpTabs();
		setListenersOnTabs();
		setUpNavigationTitle();
		setBackButtonListener();
		setAddListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmeto.medoclock.MyMedClock.AddMedicationActivity#setAddListener
	 * ()
	 */
	@Override
	public void setAddListener() {
		// Opens the detail screen in add mode. The flags are the strings "YES" and "NO", not
		// booleans, and no sIndex is sent, unlike the edit path in inflateNote.
		addButtonImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addIntent = new Intent(AddScheduleActivity.this,
						DetailMedicationActivity.class);
				addIntent.putExtra("medName", medName);
				addIntent.putExtra("isEdit", "NO");
				addIntent.putExtra("isAdd", "YES");
				startActivity(addIntent);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmeto.medoclock.MyMedClock.AddMedicationActivity#fillLayout
	 * ()
	 */
	@Override
	public void fillLayout() {
		Log.v("fill it up", "fill it");
		setUpTabs();
		
		parentDao = getHelper().getMedParentDao();
		childDao = getHelper().getMedicationDao();
		

		// reads data from database
		try {
			// Filters parents on the userModel_id column. On SQLException the trace is printed and
			// the method goes on with whatever list already held.
			list = parentDao.queryBuilder().where()
					.eq("userModel_id", userModel.getId()).query();
		} catch (SQLException e1) {
			
			e1.printStackTrace();
		}
		

		// medIndex must be a valid position in that list, or get throws IndexOutOfBoundsException.
		parentModel = list.get(medIndex);
		
		try {
			// Loads the children whose medParent_id is this parent's id and replaces the static
			// list, so every tag now indexes into the newly loaded list.
			listMedications = childDao.queryBuilder().where()
					.eq("medParent_id", parentModel.getId()).query();
		} catch (SQLException e1) {
			
			e1.printStackTrace();
		}
		
		try
		{
			// userArea is assigned inside inflateNote, so it may still be null on a first fill;
			// the NullPointerException is then caught and ignored.
			userArea.setVisibility(View.VISIBLE);
		}
		catch(NullPointerException npe)
		{
			
		}
		
		// counter picks the colour and also serves as the row tag, so the tag equals the dose's
		// position in listMedications; for example, the third dose gets tag 2.
		int counter = 0;
		for (MedicationModel medChild : listMedications) {

			// Even positions (counter 0, 2, 4) get BLUE and odd positions get GRAY,
			// both fully opaque ARGB.
			if ((counter + 1) % 2 != 0)
				inflateNote(medChild.getTime(), BLUE, counter);
			else
				inflateNote(medChild.getTime(), GRAY, counter);
			counter++;
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmeto.medoclock.MyMedClock.AddMedicationActivity#inflateNote
	 * (java.lang.String, int, int)
	 */
	@Override
	public void inflateNote(final String noteString, final int backColor,
			int tag) {
		// Builds one row as a spacer view followed by the dose row. Both are inflated without a
		// parent and appended to userArea in call order.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contactItemView = inflater.inflate(R.layout.contact_item, null);
		View whiteSpaceView = inflater.inflate(R.layout.white_space, null);
		

		RelativeLayout notesLayout = (RelativeLayout) contactItemView.findViewById(R.id.relativeLayoutContactInflatable);
		notesLayout.setBackgroundColor(backColor);
		

		TextView contactTextView = (TextView) contactItemView.findViewById(R.id.contactTextView);
		contactTextView.setTag(tag);
		contactTextView.setText(noteString);

		Button deleteButtonImage = (Button) contactItemView.findViewById(R.id.deleteButton);
		// The same position tag goes on the text, the delete button and the edit icon. The
		// listeners read it back from the clicked view instead of capturing the tag parameter.
		deleteButtonImage.setTag(tag);

		deleteButtonImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showAlertChoose((Integer) v.getTag());

			}

		});
		

		ImageView editButtonImage = (ImageView) contactItemView.findViewById(R.id.editNoteImage);
		editButtonImage.setTag(tag);
		editButtonImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode mirrors setAddListener with the flags swapped. It also adds sIndex,
				// the row's position in listMedications.
				Intent editNoteIntent = new Intent(
						AddScheduleActivity.this,
						DetailMedicationActivity.class);
				editNoteIntent.putExtra("isEdit", "YES");
				editNoteIntent.putExtra("isAdd", "NO");
				editNoteIntent.putExtra("medName", medName);
				editNoteIntent.putExtra("sIndex", (Integer) v.getTag());
				startActivity(editNoteIntent);
			}
		});
		

		// Resolved again on each call and kept in the shared field, which is what lets
		// fillLayout's visibility call succeed once a row has been added.
		userArea = (LinearLayout) findViewById(R.id.linearInflatableArea);
		userArea.addView(whiteSpaceView);
		userArea.addView(contactItemView);

	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calmeto.medoclock.MyMedClock.AddMedicationActivity#setUpNavigationTitle
	 * ()
	 */
	@Override
	public void setUpNavigationTitle() {
		navigationTitleView.setText(medName);
	}

	
	/**
	 * Holds only the most recently built confirmation dialog, shared across instances because it
	 * is static.
	 */
	static AlertDialog alertDialog;

	/**
	 * shows alert dialog and gives options
	 * @param tag
	 */
	public void showAlertChoose(int tag) {

		final int mTag = tag;
		// The message is the name and time joined by a hyphen; for example, a dose named "Med" at
		// "8:00" shows "Med-8:00".
		MedicationModel medToDelete = listMedications.get(mTag);
		String text = String.format("%s-%s", medToDelete.getName(), medToDelete.getTime());

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.delete_plan));
		alertDialog.setMessage(text);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Looked up again when YES is tapped, from the static list as it stands at
						// that moment.
						MedicationModel medToDelete = listMedications.get(mTag);
						RuntimeExceptionDao<MainModel, String> mainDao = getHelper()
								.getMainDao();
						// Every main row is loaded and filtered in memory, and each match is
						// deleted and then refreshed.
						List<MainModel> mainList = mainDao.queryForAll();
						
						// This user's main entries match on time, medication name and this dosage
						// text, all compared case-insensitively. For example, dosage "5" and mgiu "mg" give
						// "5/mg".
						String dosage = String.format("%s/%s", medToDelete.getDosage(),medToDelete.getMgiu());		
						
						for(MainModel main: mainList)
						{
							if(main.getTimeString().equalsIgnoreCase(medToDelete.getTime()) && main.getMedNameDoc().equalsIgnoreCase(medName)
									&& dosage.equalsIgnoreCase(main.getDosageNote()) && main.getUser().equalsIgnoreCase(userModel.getName()))
							{
								mainDao.delete(main);
								mainDao.refresh(main);
							}
						}
						
						// The dose itself is removed only after its main-screen entries are gone.
						childDao.delete(medToDelete);
						childDao.refresh(medToDelete);
						onPause();
						onResume();
						// finish() only schedules the activity to close, so the rest of this
						// listener still runs.
						AddScheduleActivity.this.finish();
						
						//if there are no medications on the main screen, then delete the parent
						mainList = mainDao.queryForAll();
						String temps="0";
						for(MainModel main: mainList)
						{
							if(main.getMedNameDoc().equalsIgnoreCase(medName) && main.getUser().equalsIgnoreCase(userModel.getName()))
								temps="1";
						}
						
						if(temps=="0")
						{
							RuntimeExceptionDao<MedParentModel, String> parentDao = getHelper()
									.getMedParentDao();
							List<MedParentModel> mylist = parentDao.queryForAll();
							
							for(MedParentModel parent: mylist)
							{
								// This user's parents are matched by name, and every match is deleted.
								if(parent.getName().equalsIgnoreCase(medToDelete.getName()) && parent.getUserModel().getId() == userModel.getId())
								{
									parentDao.delete(parent);
									parentDao.refresh(parent);
								}
							}
							

							//decreases the total count of the medications
							SharedPreferences sp = getSharedPreferences("medoclock_prefs", Context.MODE_PRIVATE);
							// The count defaults to 0 when missing and is written back one lower.
							// commit() writes synchronously.
							int medication_count = sp.getInt("medication_count", 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("medication_count", medication_count-1);
							editor.commit();
						}
					}
				});
		// NO has an empty listener, so the dialog just closes and nothing is deleted.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		alertDialog.setIcon(android.R.drawable.ic_delete);
		alertDialog.show();

	}

}
