/*
 * Opens a Net Advantage report screen: on each resume it reads the report and property objects
 * from the launching intent, puts the stored username on the report and builds a tab pager whose
 * second title follows the report's rep type.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CreateNetAdvantage extends FragmentActivity {
	
	/** Views **/

	private ViewPager mPager;
	private SlidingTabLayout mTabs;
	private Toolbar toolbar;
	
	/*OBJECTS*/
	private NetAdvantageObject netAdvObj;
	private PropertyInformationValues myObj;
	
	private String newReport;
	
	/* Preferences */
	private SharedPreferences prefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_net_advantage);
		
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
		toolbar = (Toolbar) findViewById(R.id.app_bar);
	
	}
	

	@Override
	public void onResume(){
		super.onResume();
		// The extras must exist and hold these keys; they are read again on every resume, so the
		// fields are set afresh from the intent each time.
		netAdvObj = getIntent().getExtras().getParcelable("netAdvObj");
		myObj = getIntent().getExtras().getParcelable("myObj");
		netAdvObj.setNetAdvID(getIntent().getExtras().getString("netAdvId"));
		
		setUpPreferences();
		netAdvObj.setUsername(getUserName());
		toolbar.setTitle("Net Advantage Report");
		
		/* Retrieves PropertyInformationValues object from the Intent */
		myObj = getIntent().getExtras().getParcelable("myObj");
		    
		    
		    newReport = getIntent().getExtras().getString("newReport");
		    
		    // The adapter constructor reads netAdvObj, so it must be built after the extras are
		    // read above.
		    mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			
			// Opens on the fourth tab; ViewPager moves to the last page when the array has fewer
			// titles.
			mPager.setCurrentItem(3);
		    mTabs.setBackgroundColor(ContextCompat.getColor(this, R.color.etcbrown));
			mTabs.setViewPager(mPager);
	}
	
	/* Method to set up the SharedPreferences */
			private void setUpPreferences(){
				// Preferences are kept private to this app; apply with no edits writes nothing.
				prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);	
				SharedPreferences.Editor editor = prefs.edit();
				editor.apply();
			}
			
			/* Method to retrieve the user name from shared preferences */
			private String getUserName(){
				// Returns null when no username has been stored.
				return prefs.getString("Username", null);
			}
			
			/* Method to retrieve the user's ID from shared preferences */
			private String getUserID(){
				return prefs.getString("MemberID", null);
			}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
		String[] tabs;		

		public MyPagerAdapter(FragmentManager fm) {
		super(fm);			
			tabs = getResources().getStringArray(R.array.tabs);
			
			// Rep type may be a number string or a name: "0" or "Buyer", "1" or "Seller", "2" or
			// "Borrower", names ignoring case. Any other value keeps the array's own second title,
			// and the array needs at least two entries.
			if (netAdvObj.getRepType().equals(Integer.toString(0)) || 
					netAdvObj.getRepType().equalsIgnoreCase("Buyer")) {
				tabs[1] = "Buyer Info";
			}else if(netAdvObj.getRepType().equals(Integer.toString(1)) || 
					netAdvObj.getRepType().equalsIgnoreCase("Seller")) {
				tabs[1] = "Seller Info";
			}else if(netAdvObj.getRepType().equals(Integer.toString(2)) || 
					netAdvObj.getRepType().equalsIgnoreCase("Borrower")) {
				tabs[1] = "Borrower Info";
			}
		}
		@Override
		public CharSequence getPageTitle(int position) {
		    return tabs[position];
	}
		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			return null;
		}
	
	
}
}
