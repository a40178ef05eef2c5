/*
 * Shows a wheel picker of every stored contact's name. The Done button returns the chosen name
 * under "doctor" and its email under "email", with RESULT_OK. Names and emails are copied into two
 * parallel arrays from the same list in the same order, so one wheel position indexes both. The
 * email is sent blank unless it matches a simple address pattern.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.Contacts.ContactModel;
import com.calmeto.medoclock.MyMedClock.HeightPickerActivity;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoctorPickerActivity extends HeightPickerActivity {
    TextView navTitle;
    WheelView type;
    ArrayList<String> doctorList;
    ArrayList<String> mailList;
    List<ContactModel> list;
    RuntimeExceptionDao<ContactModel,String> contactDao;

    /**
     * Parallel arrays: index i in both belongs to the same contact.
     */
    String[] array;
    String[] mailArray;

    @Override
    public void setUpPicker() {
        setContentView(R.layout.doctor_picker_layout);
        contactDao = getHelper().getContactDao();

        list = contactDao.queryForAll();
        doctorList = new ArrayList<String>();
        mailList = new ArrayList<String>();
        // log list
        for (ContactModel contact : list){
            Log.v("doctor: ",contact.getName());
            doctorList.add(contact.getName());

        }

        // A second pass over the same list keeps emails in the same order as names.
        for (ContactModel contact : list){
            Log.v("mail: ",contact.getName());
            mailList.add(contact.getEmail());

        }
        navTitle = (TextView)findViewById(R.id.navTitleView);
        navTitle.setText(getString(R.string.Doctor));
        type = (WheelView) findViewById(R.id.type);

        // The change listener does nothing; the choice is read only when Done is tapped.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        };
        int ii = 0;
        array = new String[doctorList.size()];
        for(String s : doctorList) {
            array[ii++] = s;
        }
        int ij = 0;
        mailArray = new String[mailList.size()];
        for(String s : mailList) {
            mailArray[ij++] = s;
        }
        // The wheel shows the names array and starts on the first contact.
        type.setViewAdapter(new HeightPickerActivity.DateArrayAdapter(DoctorPickerActivity.this, array, 0));
        type.setCurrentItem(0);
        type.addChangingListener(listener);
        doneButtonImage = (Button)findViewById(R.id.navAddButton);
        doneButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullDoctor = String.format("%s", array[type.getCurrentItem()]);
                // A null email formats as the text "null", which fails the pattern below and is
                // sent as empty.
                String email = String.format("%s", mailArray[type.getCurrentItem()]);
                Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
                Matcher m = p.matcher(email);
                boolean matchFound = m.matches();
                if (!matchFound){
                    email = "";
                }
                Intent intent = new Intent();
                intent.putExtra("doctor",fullDoctor);
                intent.putExtra("email",email);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }




}
