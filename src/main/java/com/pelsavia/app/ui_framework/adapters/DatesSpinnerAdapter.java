/*
 * Spinner adapter that lists the years and months found in MyMediaContentList's mediaDates. The
 * constructor builds datesList once with createLocalArray, as a flat list in which a year row
 * comes before its month rows. getView shows values 1 to 12 as English month names that report
 * their stored media position to the listener when clicked, and shows other values as plain black
 * year text.
 */
package com.pelsavia.app.ui_framework.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.app.main.activities.MainActivity;
import com.pelsavia.app.media.MyMediaContentList;
import com.pelsavia.utils.MediaDate;

import java.util.ArrayList;

public class DatesSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds one DateRow per spinner row, in display order.
	 */
	private ArrayList<DateRow> datesList = new ArrayList<DatesSpinnerAdapter.DateRow>();
	private MainActivity.OnDateChosen mListener;
	
	public DatesSpinnerAdapter(Context context, MainActivity.OnDateChosen listener) {
		mContext =context;
		// The field initializer has already made datesList empty, so construction always builds
		// the rows.
		if(datesList == null || datesList.size() == 0) {
			createLocalArray();
		}
		
		mListener = listener;
	}
	
	@Override
	public int getCount() {
		return datesList.size();
	}

	/**
	 * Rows are reached only through datesList in getView, so there is no item object or ID to
	 * report.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view ==  null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.spinner_dates_item, parent,false);
		}
		
		TextView dateTxt = (TextView)view.findViewById(R.id.txt_date);
		final DateRow date = datesList.get(position);
		
		// Row 0 is a year row whenever the first entry has a year and month, and year rows get no
		// listener below. This gives it one that reports position 0.
		if(position == 0 ){
			dateTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mListener.onDateClicked(0);
				}
			});
		}
		// values 1..12 are months, anything else is a year
		if(date.getDate()>0 && date.getDate()<13){
			dateTxt.setText(getNameForMonth(date.getDate()));
			dateTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reports the media position stored in the row, not the adapter position.
					mListener.onDateClicked(date.getPosition());
				}
			});
		}else{
			dateTxt.setTextColor(Color.BLACK);
			dateTxt.setText(""+date.getDate());
		}
		
		
		return view;
	}

	
	/**
	 * Returns an empty string for values outside 1 to 12. getView only passes 1 to 12.
	 */
	private String getNameForMonth(int month){
		String returnString = "";
			switch(month){
				case 1: returnString = "January";
					break;
				case 2: returnString = "February";
					break;
				case 3: returnString = "March";
					break;
				case 4:returnString = "April";
					break;
				case 5:returnString = "May";
					break;
				case 6:returnString = "June";
					break;
				case 7:returnString = "July";
					break;
				case 8:returnString = "August";
					break;
				case 9:returnString = "September";
					break;
				case 10:returnString = "October";
					break;
				case 11:returnString = "November";
					break;
				case 12:returnString = "December";
					break;
			
			}
		return returnString;
	}
	
	/**
	 * Keeps the shown value (a year or a month number) together with the media position that a
	 * click on it reports.
	 */
	private class DateRow{
		
		private int mDate;
		private int mPosition;
		
		DateRow(int date ,int position){
			mDate = date;
			mPosition = position;
		}

		/**
		 * @return the mDate
		 */
		public int getDate() {
			return mDate;
		}

		public int getPosition(){
			return mPosition;
		}

		
	}
	
	private void createLocalArray(){
		ArrayList<Integer>daysTempArray = new ArrayList<Integer>();
		ArrayList<Integer> monthTempArray = new ArrayList<Integer>();
		ArrayList<MediaDate> listedDates = new ArrayList<MediaDate>();
		int currentYear = 0;
		
		if(datesList == null){
			datesList = new ArrayList<DatesSpinnerAdapter.DateRow>();
		}
		if(datesList != null && datesList.size()>0){
			datesList.clear();
		}
		
		// After the clear above the list is empty, so the else branch always runs.
		if(datesList!= null && datesList.size()>0){
			
		}else{
			// Example, as (year, month, position): (2020,5,0), (2020,5,3), (2020,4,7),
			// (2019,12,9). These give the rows 2020, 5, 4, 2019, 12 with positions 0, 0, 7, 9, 9,
			// because the second entry repeats an already listed year and month.
			for(int i =0; i<MyMediaContentList.getInstance().mediaDates.size();i++){
				boolean alreadyListed =false;
				MediaDate mediaDate = MyMediaContentList.getInstance().mediaDates.get(i);
				
				
				// The first dated entry stores position 0, not mediaDate.getPosition().
				if(currentYear == 0 && mediaDate.getYear()>0){
					DateRow yearRow = new DateRow(mediaDate.getYear(), 0);
					DateRow monthRow = new DateRow(mediaDate.getMonth(), 0);
					currentYear = mediaDate.getYear();
					datesList.add(yearRow);
					datesList.add(monthRow);
					listedDates.add(mediaDate);
				}else if(mediaDate.getYear()!=currentYear){
					monthTempArray.clear();
					int year = mediaDate.getYear();
					for(int j = 0; j<listedDates.size();j++){
						MediaDate listedDate = listedDates.get(j);
						if(mediaDate.getYear() == listedDate.getYear()){
							if(mediaDate.getMonth() == listedDate.getMonth()){
								alreadyListed = true;
							}
						}
					}
					
					// Year 0 is skipped here, and currentYear is then left unchanged.
					if(year>0 && !alreadyListed){
						int position = mediaDate.getPosition();
						DateRow yearRow = new DateRow(year,position);
						DateRow monthRow = new DateRow(mediaDate.getMonth(),position);
						currentYear = year;
						datesList.add(yearRow);
						datesList.add(monthRow);
						listedDates.add(mediaDate);
					}
				}else{
				
					int month = mediaDate.getMonth();
					for(int j = 0; j<listedDates.size();j++){
						MediaDate listedDate = listedDates.get(j);
						if(mediaDate.getMonth() == listedDate.getMonth()){
							if(listedDate.getYear() == mediaDate.getYear()){
								alreadyListed = true;
							}
						}
					}
					
					// A month already listed for this year is not added twice. Month 0 is skipped.
					if(month>0 && !alreadyListed){
						int position = mediaDate.getPosition();
						DateRow monthRow = new DateRow(month,position);
						datesList.add(monthRow);
						listedDates.add(mediaDate);
					}
				}
			}
		}
	}
	
	public interface OnDateClicked{
			void onViewClicked(int position);
	}
	
}
