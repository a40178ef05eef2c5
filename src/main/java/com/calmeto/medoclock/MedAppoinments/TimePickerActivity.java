/*
 * Shows a date-and-time picker built from six wheels (day, month, year, hour, minute, AM/PM) and
 * returns the chosen value as three formatted extras. The wheels start from a "duedate" string in
 * the launching intent, or from the current time when that string is empty. onCreate builds every
 * wheel. The month and year wheels share the scrolling flag and go through getDaysFromMonths and
 * setDays to rebuild the day wheel, so its length follows pubMonth and, for February, pubYear. The
 * input and the returned "duedate" use the same dd/MM/yyyy hh:mm a layout, so a returned value can
 * be passed back in to reopen the picker at it. getDay and DayArrayAdapter build day labels from a
 * base calendar rolled forward by an index.
 */
package com.calmeto.medoclock.MedAppoinments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calmeto.medoclock.UtilitiesPickerWeels.AbstractWheelTextAdapter;
import com.calmeto.medoclock.UtilitiesPickerWeels.ArrayWheelAdapter;
import com.calmeto.medoclock.UtilitiesPickerWeels.NumericWheelAdapter;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelChangedListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.OnWheelScrollListener;
import com.calmeto.medoclock.UtilitiesPickerWeels.WheelView;
import com.calmeto.medoclock.light.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePickerActivity extends Activity{
	
/**
 * Day-of-month wheel, kept as a field because setDays swaps its adapter whenever the month or year
 * changes, long after onCreate has returned.
 */
WheelView days;//wheel
	Button doneButtonImage;
	/**
	 * Base date that getDay clones and rolls; getDay reads it directly, so it has to be set before
	 * getDay is called.
	 */
	Calendar calendarS;
	/**
	 * Holds whichever adapter setDays last put on the days wheel.
	 */
	NumericWheelAdapter dayAdapter;
	/**
	 * These are read by getDaysFromMonths. February gets 29 days when pubYear is a leap year.
	 */
	String pubYear = "2016";
	int pubMonth = 0;

	/**
	 * Incoming "duedate" extra in dd/MM/yyyy hh:mm a form with US AM/PM markers; replaced with the
	 * current time when it is empty.
	 */
	String duedate;
	 
	/**
	 * True while the month or year wheel is being dragged. Both wheels' change listeners skip the
	 * day-wheel rebuild while it is set, and their scroll-finished callbacks do the rebuild once.
	 */
	private boolean scrolling = false;
	

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.time_picker_layout);
		// getExtras() and the string are both dereferenced here, so the launching intent is
		// expected to carry a "duedate" extra, possibly empty.
		duedate = getIntent().getExtras().getString("duedate");
		// An empty value is replaced by now, formatted with the same pattern the parse below uses,
		// so both cases go through one parse.
		if (duedate.isEmpty()){
			SimpleDateFormat format = new SimpleDateFormat(
					"dd/MM/yyyy hh:mm a",Locale.US);

			duedate = format.format(new Date());
			

			
		}
			Date mydate = null;
	
			// Locale.US keeps the markers as "AM"/"PM", matching the types array and the strings
			// built on Done.
			SimpleDateFormat format= new SimpleDateFormat("dd/MM/yyyy hh:mm a",Locale.US);
			try {
			    mydate = format.parse(duedate);
			    System.out.println(mydate);
			} catch (ParseException e) {
			    e.printStackTrace();
			}
		
			Calendar myc = Calendar.getInstance();
			myc.setTime(mydate); 
			
			int myduedateyear = myc.get(Calendar.YEAR);
			int myduedatemonth = myc.get(Calendar.MONTH);
			int myduedateday = myc.get(Calendar.DAY_OF_MONTH);
			// Calendar.HOUR is the 12-hour field, 0 to 11, where 0 stands for twelve o'clock;
			// AM_PM gives 0 for AM and 1 for PM.
			int myduedatehour = myc.get(Calendar.HOUR);
			int myduedateminute = myc.get(Calendar.MINUTE);
			int myduedateampm = myc.get(Calendar.AM_PM);
			
			
			// c holds the current moment; currentyear also fixes the year wheel's range further
			// down.
			Calendar c=Calendar.getInstance();
			int  currentmonth =c.get(Calendar.MONTH);
			int	 currentyear =c.get(Calendar.YEAR);
			int	 currentday =c.get(Calendar.DAY_OF_MONTH);
			int	 currenthour =c.get(Calendar.HOUR);
			int	currentminute =c.get(Calendar.MINUTE);
			int currentampm = c.get(Calendar.AM_PM);
		WheelView hours = (WheelView) findViewById(R.id.broj);
		
        // Hour items are 1 to 12, so an item's index is its hour minus one.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);

        hours.setViewAdapter(hourAdapter);
        
        
        // Maps the Calendar.HOUR value onto the 1..12 wheel. Hour h in 1..11 goes to index h - 1,
        // and 0 (twelve o'clock) goes to index 11, shown as "12". For 3:15 PM, HOUR is 3 and the
        // index is 2.
        if(myduedatehour != -1){
            if(myduedatehour==0){
	        	hours.setCurrentItem(11);
	        }else if(myduedatehour==1){
	        	hours.setCurrentItem(0);
	        }else if(myduedatehour==2){
	        	hours.setCurrentItem(1);
	        }else if(myduedatehour==3){
	        	hours.setCurrentItem(2);
	        }else if(myduedatehour==4){
	        	hours.setCurrentItem(3);
	        }else if(myduedatehour==5){
	        	hours.setCurrentItem(4);
	        }else if(myduedatehour==6){
	        	hours.setCurrentItem(5);
	        }else if(myduedatehour==7){
	        	hours.setCurrentItem(6);
	        }else if(myduedatehour==8){
	        	hours.setCurrentItem(7);
	        }else if(myduedatehour==9){
	        	hours.setCurrentItem(8);
	        }else if(myduedatehour==10){
	        	hours.setCurrentItem(9);
	        }else if(myduedatehour==11){
	        	hours.setCurrentItem(10);
	        }
        }
        else{
        	if(currenthour==0){
 	        	hours.setCurrentItem(11);
 	        }else if(currenthour==1){
 	        	hours.setCurrentItem(0);
 	        }else if(currenthour==2){
 	        	hours.setCurrentItem(1);
 	        }else if(currenthour==3){
 	        	hours.setCurrentItem(2);
 	        }else if(currenthour==4){
 	        	hours.setCurrentItem(3);
 	        }else if(currenthour==5){
 	        	hours.setCurrentItem(4);
 	        }else if(currenthour==6){
 	        	hours.setCurrentItem(5);
 	        }else if(currenthour==7){
 	        	hours.setCurrentItem(6);
 	        }else if(currenthour==8){
 	        	hours.setCurrentItem(7);
 	        }else if(currenthour==9){
 	        	hours.setCurrentItem(8);
 	        }else if(currenthour==10){
 	        	hours.setCurrentItem(9);
 	        }else if(currenthour==11){
 	        	hours.setCurrentItem(10);
 	        }
        }
        
        WheelView mins = (WheelView) findViewById(R.id.second);
        // Minute items run from 0 to 59, so the index equals the minute; setCyclic lets the wheel
        // wrap from 59 back to 00.
        NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);

        mins.setViewAdapter(minAdapter);
        mins.setCyclic(true);
           
        if(myduedateminute != -1){
        	mins.setCurrentItem(myduedateminute);
        }
        else{
        	mins.setCurrentItem(currentminute);
        }
             
      
        // The order matches Calendar.AM_PM, 0 for AM and 1 for PM, so that value is used directly
        // as the index.
        final String[] types = {"AM","PM"};
        WheelView ampm = (WheelView) findViewById(R.id.type);
        ArrayWheelAdapter<String> ampmAdapter =
            new ArrayWheelAdapter<String>(this, types);
        ampmAdapter.setItemResource(R.layout.wheel_text_item);
        ampmAdapter.setItemTextResource(R.id.text);
        ampm.setViewAdapter(ampmAdapter);
        
        if(myduedateampm != -1){
        	ampm.setCurrentItem(myduedateampm);
        }
        else{
        	ampm.setCurrentItem(currentampm);
        }

        // days must be assigned before getDaysFromMonths runs, because setDays puts its adapter on
        // this field. pubYear is set first so a February due date gets the due year's length.
        days = (WheelView) findViewById(R.id.day);
         // The wheel starts with the length of the month and year passed in. getDaysFromMonths
         // rebuilds it to the month's length after the month or year changes.
        pubYear = String.valueOf(myduedateyear);
        pubMonth = myduedatemonth;
        getDaysFromMonths(pubMonth);

        // Day d sits at index d - 1, so the 15th is index 14. By now the day adapter already has
        // the due month's length, so a 31st in a 31-day month has an item.
        if(myduedateday != -1){
	        if(myduedateday==1){
	        	days.setCurrentItem(0);
	        }else if(myduedateday==2){
	        	days.setCurrentItem(1);
	        }else if(myduedateday==3){
	        	days.setCurrentItem(2);
	        }else if(myduedateday==4){
	        	days.setCurrentItem(3);
	        }else if(myduedateday==5){
	        	days.setCurrentItem(4);
	        }else if(myduedateday==6){
	        	days.setCurrentItem(5);
	        }else if(myduedateday==7){
	        	days.setCurrentItem(6);
	        }else if(myduedateday==8){
	        	days.setCurrentItem(7);
	        }else if(myduedateday==9){
	        	days.setCurrentItem(8);
	        }else if(myduedateday==10){
	        	days.setCurrentItem(9);
	        }else if(myduedateday==11){
	        	days.setCurrentItem(10);
	        }else if(myduedateday==12){
	        	days.setCurrentItem(11);
	        }else if(myduedateday==13){
	        	days.setCurrentItem(12);
	        }else if(myduedateday==14){
	        	days.setCurrentItem(13);
	        }else if(myduedateday==15){
	        	days.setCurrentItem(14);
	        }else if(myduedateday==16){
	        	days.setCurrentItem(15);
	        }else if(myduedateday==17){
	        	days.setCurrentItem(16);
	        }else if(myduedateday==18){
	        	days.setCurrentItem(17);
	        }else if(myduedateday==19){
	        	days.setCurrentItem(18);
	        }else if(myduedateday==20){
	        	days.setCurrentItem(19);
	        }else if(myduedateday==21){
	        	days.setCurrentItem(20);
	        }else if(myduedateday==22){
	        	days.setCurrentItem(21);
	        }else if(myduedateday==23){
	        	days.setCurrentItem(22);
	        }else if(myduedateday==24){
	        	days.setCurrentItem(23);
	        }else if(myduedateday==25){
	        	days.setCurrentItem(24);
	        }else if(myduedateday==26){
	        	days.setCurrentItem(25);
	        }else if(myduedateday==27){
	        	days.setCurrentItem(26);
	        }else if(myduedateday==28){
	        	days.setCurrentItem(27);
	        }else if(myduedateday==29){
	        	days.setCurrentItem(28);
	        }else if(myduedateday==30){
	        	days.setCurrentItem(29);
	        }else if(myduedateday==31){
	        	days.setCurrentItem(30);
	        }
        }
        else{
        	if(currentday==1){
	        	days.setCurrentItem(0);
	        }else if(currentday==2){
	        	days.setCurrentItem(1);
	        }else if(currentday==3){
	        	days.setCurrentItem(2);
	        }else if(currentday==4){
	        	days.setCurrentItem(3);
	        }else if(currentday==5){
	        	days.setCurrentItem(4);
	        }else if(currentday==6){
	        	days.setCurrentItem(5);
	        }else if(currentday==7){
	        	days.setCurrentItem(6);
	        }else if(currentday==8){
	        	days.setCurrentItem(7);
	        }else if(currentday==9){
	        	days.setCurrentItem(8);
	        }else if(currentday==10){
	        	days.setCurrentItem(9);
	        }else if(currentday==11){
	        	days.setCurrentItem(10);
	        }else if(currentday==12){
	        	days.setCurrentItem(11);
	        }else if(currentday==13){
	        	days.setCurrentItem(12);
	        }else if(currentday==14){
	        	days.setCurrentItem(13);
	        }else if(currentday==15){
	        	days.setCurrentItem(14);
	        }else if(currentday==16){
	        	days.setCurrentItem(15);
	        }else if(currentday==17){
	        	days.setCurrentItem(16);
	        }else if(currentday==18){
	        	days.setCurrentItem(17);
	        }else if(currentday==19){
	        	days.setCurrentItem(18);
	        }else if(currentday==20){
	        	days.setCurrentItem(19);
	        }else if(currentday==21){
	        	days.setCurrentItem(20);
	        }else if(currentday==2){
	        	days.setCurrentItem(21);
	        }else if(currentday==23){
	        	days.setCurrentItem(22);
	        }else if(currentday==24){
	        	days.setCurrentItem(23);
	        }else if(currentday==25){
	        	days.setCurrentItem(24);
	        }else if(currentday==26){
	        	days.setCurrentItem(25);
	        }else if(currentday==27){
	        	days.setCurrentItem(26);
	        }else if(currentday==28){
	        	days.setCurrentItem(27);
	        }else if(currentday==29){
	        	days.setCurrentItem(28);
	        }else if(currentday==30){
	        	days.setCurrentItem(29);
	        }else if(currentday==31){
	        	days.setCurrentItem(30);
	        }
        }
        
        // Index i equals the Calendar.MONTH value, with January as 0; getDaysFromMonths relies on
        // this, and the Done handler adds one to it.
        final String[] months = new String[] {"Jan", "Feb", "Mar", "April", "May",
                "Jun", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

        final WheelView month = (WheelView) findViewById(R.id.month);
        ArrayWheelAdapter<String> monthAdapter =
            new ArrayWheelAdapter<String>(this, months);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        month.setViewAdapter(monthAdapter);

        if(myduedatemonth != -1){
        	month.setCurrentItem(myduedatemonth);
        }
        else{
        	month.setCurrentItem(currentmonth);
        }
        
        // A month change made while no drag is under way updates pubMonth and rebuilds the day
        // wheel at once; during a drag the work waits for onScrollingFinished.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
        	public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!scrolling) {
                	pubMonth = newValue;
                	getDaysFromMonths(newValue);
                }
            }
        };
        month.addChangingListener(listener);
        
        
        // After a drag ends, the month is read from the wheel itself, since changes during the
        // drag were skipped.
        month.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
            
                pubMonth = month.getCurrentItem();
                getDaysFromMonths(month.getCurrentItem());
                
                
            }
        });
        
        // Item i is year firstYear + i, from the earlier of the passed-in and current year to
        // ten years on. The string is what ends up in the result and in the pubYear leap-year check.
        final int firstYear = Math.min(myduedateyear, currentyear);
        // Example: a due year of 2014 and a current year of 2016 give firstYear 2014 and 2016 + 11
        // - 2014 = 13 items, 2014 to 2026.
        final String[] years = new String[currentyear + 11 - firstYear];
        for (int i = 0; i < years.length; i++) {
        	years[i] = String.valueOf(firstYear + i);
        }
        
        final WheelView year = (WheelView) findViewById(R.id.year);
        ArrayWheelAdapter<String> yearAdapter =
            new ArrayWheelAdapter<String>(this,years);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        year.setViewAdapter(yearAdapter);
        

        // The index is the year minus firstYear, so in the example above 2014 is index 0 and 2016
        // is index 2.
        if(myduedateyear != -1){
	        year.setCurrentItem(myduedateyear - firstYear);
        }
        else{
	        year.setCurrentItem(currentyear - firstYear);
        }
        
        // The year matters only for February, but the day wheel is rebuilt for whatever month
        // pubMonth holds, using the new pubYear.
        OnWheelChangedListener yearlistener = new OnWheelChangedListener() {
        	public void onChanged(WheelView wheel, int oldValue, int newValue) {

                if (!scrolling) {
                	pubYear = years[newValue];
                	getDaysFromMonths(pubMonth);
                }
            }
        };
        year.addChangingListener(yearlistener);
        
      
                
        year.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
               
                pubYear = years[year.getCurrentItem()];
                getDaysFromMonths(pubMonth);
  
            }
        });
        
        doneButtonImage= (Button)findViewById(R.id.navAddButton);
	    doneButtonImage.setOnClickListener(new View.OnClickListener() {
	    	  @Override
	    	  public void onClick(View v) {
	    		  
	    		  // Wheel indexes turn back into values: day, month and hour add one (hour index
	    		  // 11 gives 12), and minutes are used as they are. Day index 4, month index 1,
	    		  // year "2016", hour index 2, minute 5 and PM give "05/02/2016 03:05 PM", the
	    		  // layout onCreate parses.
	    		  String fullDueDate = String.format("%02d/%02d/%s %02d:%02d %s", 
	    			       days.getCurrentItem() + 1,month.getCurrentItem()+ 1,years[year.getCurrentItem()],hours.getCurrentItem() + 1,
	    			        mins.getCurrentItem(), types[ampm.getCurrentItem()]);
	    		  
	    		  // timeString and shortDate are the time and date halves of fullDueDate, e.g.
	    		  // "03:05 PM" and "05/02/2016".
	    		  String timeString = String.format("%02d:%02d %s", 
		    			      hours.getCurrentItem() + 1, mins.getCurrentItem(), 
		    			      types[ampm.getCurrentItem()]);
	    		
	    		  String shortDate = String.format("%02d/%02d/%s",days.getCurrentItem() + 1,month.getCurrentItem()+ 1,
	    				  years[year.getCurrentItem()]);
	    		  
	    		
	    		  Intent intent=new Intent();
	    		  intent.putExtra("duedate", fullDueDate);
	    		  intent.putExtra("duetime", timeString);
	    		  intent.putExtra("shortdue", shortDate);
	    		  // The caller receives the three strings as an OK result under "duedate",
	    		  // "duetime" and "shortdue".
	    		  setResult(RESULT_OK, intent);
	    		  finish();
	    		  
	    	  }

	    	});
	    
	
	}
	
	 /**
	  * Maps a 0-based month (0 = January) to its length and hands it to setDays. pubYear must hold
	  * a plain integer string, which the years array supplies. Values outside 0..11 reach the
	  * default and give 3 days.
	  */
	 public void getDaysFromMonths(int monthInt){
			
		switch(monthInt){
		case 0:
			setDays(31);
			break;
		case 1:
			// isLeapYear depends only on its argument, so a new calendar instance serves. Under
			// the Gregorian rule 2016 gives 29, 2015 gives 28, and 1900 is not a leap year while
			// 2000 is.
			if(new GregorianCalendar().isLeapYear(Integer.parseInt(pubYear))){
						setDays(29);
			}
			else{
			setDays(28);
			}
			break;
		case 2:
			setDays(31);
			break;
		case 3:
			setDays(30);
			break;
		case 4:
			setDays(31);
			break;
		case 5:
			setDays(30);
			break;
		case 6:
			setDays(31);
			break;
		case 7:
			setDays(31);
			break;
		case 8:
			setDays(30);
			break;
		case 9:
			setDays(31);
			break;
		case 10:
			setDays(30);
			break;
		case 11:
			setDays(31);
			break;
		default:
			setDays(3);
			break;
		}
		
	}
	 
	 /**
	  * This builds a fresh 1..number adapter each call. A current day past the new last day moves
	  * onto that last day, so day 31 becomes 30 in a 30-day month.
	  */
	 public void setDays(int number){
		 
		
		 // "%02d" shows day 5 as "05". The count sets the last item, so 28 gives items 01 to 28 at
		 // indexes 0 to 27.
		 dayAdapter = new NumericWheelAdapter(this, 1, number, "%02d");
	        dayAdapter.setItemResource(R.layout.wheel_text_item);
	        dayAdapter.setItemTextResource(R.id.text);
	        days.setViewAdapter(dayAdapter); 
	 }
	 /**
	  * Clones calendarS so the base date stays unchanged, rolls DAY_OF_YEAR forward by index, and
	  * returns "MMM d" then the weekday abbreviation, e.g. index 3 from a 1 March base gives a
	  * "Mar 4" label. roll keeps the year, so rolling past 31 December wraps to January of the
	  * same year. Both formatters use the default locale.
	  */
	 public String getDay(int index){
	    	int day = index;
	        Calendar newCalendar = (Calendar) calendarS.clone();
	        newCalendar.roll(Calendar.DAY_OF_YEAR, day);
	        String weekDay;
	        if (day == 0) {
	        	DateFormat dateFormat2 = new SimpleDateFormat("EEE");
	            
	            
	            weekDay = dateFormat2.format(newCalendar.getTime());
	        } else {
	          
	            DateFormat dateFormat2 = new SimpleDateFormat("EEE");
	            
	            weekDay = dateFormat2.format(newCalendar.getTime());
	        }

	        DateFormat dateFormat = new SimpleDateFormat("MMM d");
	        String monthDay =dateFormat.format(newCalendar.getTime());
	        String fullDate =  String.format("%s %s",monthDay,weekDay);
	        return fullDate;
	    }
	
	/**
	 * Wheel adapter showing 61 consecutive days from a base calendar, each item a month-and-day
	 * line plus a weekday line in the time2_day layout.
	 */
	private class DayArrayAdapter extends AbstractWheelTextAdapter {
        // Count of days to be shown
    private final int daysCount = 60;
         
    /**
     * Base date for item 0; getItem only clones it, so nothing here changes it.
     */
    Calendar calendar;
         
    /**
     * Passes 0 as the text resource to the superclass, then names time2_monthday as the item's
     * text view.
     */
    protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.time2_day, 0);
            this.calendar = calendar;
            
            setItemTextResource(R.id.time2_monthday);
        }
 
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	// Same rolling as getDay: item n is the base day rolled forward n days within its
        	// year.
        	int day = index;
        	Calendar newCalendar = (Calendar) calendar.clone();
            newCalendar.roll(Calendar.DAY_OF_YEAR, day);
            
            View view = super.getItem(index, cachedView, parent);
            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            if (day == 0) {
            	DateFormat dateFormat2 = new SimpleDateFormat("EEE");
                
                weekday.setText(dateFormat2.format(newCalendar.getTime()));
            } else {
               
            	
                
                DateFormat dateFormat2 = new SimpleDateFormat("EEE");
                
                weekday.setText(dateFormat2.format(newCalendar.getTime()));
            }
            
            TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
            
            DateFormat dateFormat2 = new SimpleDateFormat("MMM d");
            
            monthday.setText(dateFormat2.format(newCalendar.getTime()));
            // 0xFF111111 is opaque near-black in ARGB.
            monthday.setTextColor(0xFF111111);
           
            return view;
        }
 
        @Override
        public int getItemsCount() {
            // Counts items 0 to 60, i.e. 61 days including the base day.
            return daysCount+1;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            // The visible text is written in getItem, so this returns an empty string.
            return "";
        }
    }
	

}
