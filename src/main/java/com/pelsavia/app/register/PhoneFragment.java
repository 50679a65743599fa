/*
 * Collects a phone number and country for registration. init() guesses the country from the SIM's
 * ISO code, loads the list from the countries.txt asset into a name-keyed map plus a sorted name
 * list that backs the spinner, and preselects the SIM's country when it is found. A French SIM or
 * IP lookup sets the shared Helper.isFr flag and saves a settings row with setOneBip(true);
 * picking the French entry in the spinner also sets isFr. The hosting screen then reads
 * getPhoneNumber(), isValid() and getCountry(), all of which need onCreateView to have run first.
 */
package com.pelsavia.app.register;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelsavia.R;
import com.pelsavia.api.requests.GetUserCountry;
import com.pelsavia.database.DatabaseHelper;
import com.pelsavia.database.UserSettingsDB;
import com.pelsavia.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class PhoneFragment extends Fragment
{
	
	/**
	 * One parsed line of countries.txt, shared between the map and the spinner listener; the shown
	 * code sets its fields only while parsing.
	 */
	public static class Country
	{
		public String name;
		public String shortname;
		public String code;
	}
	
	private View									mView;
	private EditText								mPhoneEt;
	private TextView								mCountryCode;
	private Spinner									mCountrySpinner;
	/**
	 * Keyed by display name, so a later line with the same name replaces the earlier entry while
	 * sortedCountries keeps both names.
	 */
	private HashMap<String, Country>				countries		= new HashMap<String, Country>();
	/**
	 * The same list object the spinner adapter wraps, so a spinner position is also an index here;
	 * getCountry() and onItemSelected rely on that.
	 */
	private ArrayList<String>						sortedCountries	= new ArrayList<String>();
	/**
	 * isValid() requires strictly more than this, so after a leading zero is dropped the accepted
	 * length is 8 to 12 characters.
	 */
	public final static int							MIN_PHONE_NUM_LENGTH = 7;
	private Context mContext;
	
	/**
	 * For the framework, which re-creates the fragment with this constructor.
	 */
	public PhoneFragment()
	{
	}
	
	/**
	 * Lets the host pass a context up front; onCreateView replaces it with the activity anyway, so
	 * both constructors end in the same state.
	 */
	public PhoneFragment(Context context)
	{
		mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A re-created fragment has only its activity.
		mContext = getActivity();
		mView = inflater.inflate(R.layout.register_phone_fragment, container, false);
		init();
		return mView;
	}
	
	private void init()
	{
		mPhoneEt = (EditText) mView.findViewById(R.id.phone_number);
		mCountryCode = (TextView) mView.findViewById(R.id.country_code);
		mPhoneEt.requestFocus();
		
		// Stays null unless a countries.txt line matches the SIM code; indexOf(null) then gives -1
		// and the spinner keeps its first entry.
		String currentCountry = null;
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Two-letter ISO country code of the SIM provider, empty when it is not available; it is
		// matched case-insensitively below.
		String countryCode = tm.getSimCountryIso();
		
		DatabaseHelper databaseHelper = DatabaseHelper.create(mContext);
		UserSettingsDB storedSettings = databaseHelper.getUserSettings();
		// A fresh install has no settings row yet; a French SIM or IP country starts one.
		final UserSettingsDB userSettingsDB = storedSettings != null ? storedSettings : new UserSettingsDB();
		// With no SIM country, an asynchronous lookup decides only the France flag; its reply
		// arrives after init() returns, so it never changes the spinner selection.
		if (countryCode == null || countryCode.equals(""))
		{
			new GetUserCountry(mContext, new GetUserCountry.OnCompleteListener()
			{
				
				@Override
				public void onComplete(String strCountry)
				{
					// Matches the returned name in any letter case, e.g. "France" or "FRANCE".
					if (strCountry.toLowerCase().equals("france"))
					{
						// Opens its own helper and closes it after saving, because this callback
						// runs later, apart from init().
						DatabaseHelper dbHelper = DatabaseHelper.create(mContext);
						Helper.getInstance().isFr = true;
						userSettingsDB.setOneBip(true);
						dbHelper.createUserSettings(userSettingsDB);
						dbHelper.onDestroy();
						
					}
				}
				
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
		}
		else if (countryCode.equals("fr"))
		{
			Helper.getInstance().isFr = true;
			userSettingsDB.setOneBip(true);
			databaseHelper.createUserSettings(userSettingsDB);
			databaseHelper.onDestroy();
		}
		
		try
		{
			InputStream inputStream = mContext.getResources().getAssets().open("countries.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String tmp;
			while ((tmp = reader.readLine()) != null)
			{
				// Each line: code;shortname;name
				String[] entry = tmp.split(";");
				Country c = new Country();
				c.name = entry[2];
				c.code = entry[0];
				c.shortname = entry[1];
				
				// Example: SIM code "fr" matches a line whose shortname is "FR" or "fr", and that
				// line's name becomes the preselected entry.
				if (countryCode != null && c.shortname.toLowerCase().equals(countryCode.toLowerCase()))
					currentCountry = c.name;
				
				countries.put(c.name, c);
				sortedCountries.add(c.name);
			}
			reader.close();
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// String.compareTo orders by character code and is case-sensitive, so names starting with
		// a lowercase or accented letter sort after those starting with A to Z.
		Collections.sort(sortedCountries, new Comparator<String>()
		{
			
			@Override
			public int compare(String lhs, String rhs)
			{
				return lhs.compareTo(rhs);
			}
		});
		
		mCountrySpinner = (Spinner) mView.findViewById(R.id.country_sr);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.register_country_item,
				sortedCountries);
		dataAdapter.setDropDownViewResource(R.layout.register_country_drop_down);
		mCountrySpinner.setAdapter(dataAdapter);
		mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Gets the full Country through the display name at position i.
				Country country = countries.get(sortedCountries.get(i));
				
				// This only sets the flag; choosing another country afterwards leaves isFr as it
				// was.
				if (country.shortname.toLowerCase().equals("fr"))
					Helper.getInstance().isFr = true;
				// Shows the dialing prefix with a plus sign, e.g. code 33 shows "+33";
				// getPhoneNumber() puts this text in front of the number.
				mCountryCode.setText("+" + country.code);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
				
			}
		});
		
		int currentCountryIndex = sortedCountries.indexOf(currentCountry);
		if (currentCountryIndex != -1)
			mCountrySpinner.setSelection(currentCountryIndex);
	}
	
	/**
	 * Drops one leading zero and joins the prefix label with the trimmed digits, e.g. "+33" and
	 * "0612345678" give "+33612345678"; only one zero is removed, so "00..." keeps one.
	 */
	public String getPhoneNumber()
	{
		String phoneNumber = mPhoneEt.getText().toString();
		if (phoneNumber.startsWith("0"))
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());
		return mCountryCode.getText().toString().trim() + phoneNumber.trim();
	}
	
	/**
	 * Strips a leading zero the same way getPhoneNumber() does, then checks the length:
	 * "0612345678" becomes "612345678" (9 characters) and passes, while "1234567" (7) fails. Only
	 * the length is checked, not the characters.
	 */
	public boolean isValid()
	{
		String phoneNumber = mPhoneEt.getText().toString();
		if (phoneNumber.startsWith("0"))
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());
		if (phoneNumber.length() > MIN_PHONE_NUM_LENGTH && phoneNumber.length() < 13)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the display name shown in the spinner, not the ISO shortname or the dialing code.
	 */
	public String getCountry()
	{
		return sortedCountries.get(mCountrySpinner.getSelectedItemPosition());
	}

	/**
	 * Locks the prefix label and the country spinner; the number field stays editable.
	 */
	public void setContentEnable(boolean enabled)
	{
		mCountryCode.setEnabled(enabled);
		mCountrySpinner.setEnabled(enabled);

	}
}
