/*
 * Lets the user pick one stored user by name on a single wheel and returns that name as the "user"
 * result extra. setUpPicker reads every UserModel through the helper's user DAO and copies the
 * names, in query order, into array. That array feeds the wheel adapter and also turns the chosen
 * index back into a name on Done. getHelper and the done button field are inherited from
 * HeightPickerActivity.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MyMedClock.HeightPickerActivity;
import com.calmeto.medoclock.MyMedClock.UserModel;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

import java.util.ArrayList;
import java.util.List;

public class UserPickerActivity extends HeightPickerActivity{
WheelView type;
	
	String array[];
	
	List<UserModel> list;
	ArrayList<String> userList;
	TextView navTitle;
	 RuntimeExceptionDao<UserModel, String> userDao; 
	
	public void setUpPicker(){
		setContentView(R.layout.doctor_picker_layout);
		userDao = getHelper().getUserDao();
		list = userDao.queryForAll();
		userList = new ArrayList<String>();
		for(UserModel user:list){
			userList.add(user.getName());
		}
		navTitle = (TextView) findViewById(R.id.navTitleView);
		navTitle.setText(getString(R.string.User));
        type = (WheelView) findViewById(R.id.type);
       
      
        // Wheel changes need no action; the selection is read only when Done is tapped.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
        	public void onChanged(WheelView wheel, int oldValue, int newValue) {
        		
            }
        };
        
        
        int i = 0;
        array = new String[userList.size()];
        for(String s:userList){
        	 array[i++] = s;
        	
        }
        type.setViewAdapter(new DateArrayAdapter(UserPickerActivity.this, array, 0));
        // Starts on the first name in query order.
        type.setCurrentItem(0);
        type.addChangingListener(listener);
        
        
        doneButtonImage= (Button)findViewById(R.id.navAddButton);
	    doneButtonImage.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		 
	    		  // The wheel position indexes array directly, so the name returned is the one
	    		  // shown.
	    		  String fullUser = String.format("%s",array[type.getCurrentItem()]);
	    			        		
	    		  Intent intent=new Intent();
	    		  intent.putExtra("user", fullUser);
	    		  setResult(RESULT_OK, intent);
	    		  finish();
	    		  
	    	  }

	    	});
        
	}
}
