package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URL;

import org.json.JSONObject;

/**
 * Shows the representative's contact details and photo, loaded from the contact API for the stored
 * user.
 */
public class ContactUs extends AppCompatActivity {

	/**
	 * postAPI is called on this instance in the background, and getJSON is called on the same
	 * instance afterwards.
	 */
	private APIPost getContact = new APIPost();
	private String tempAddress;
	private TextView mFirstName;
	private TextView mLastName;
	private TextView mRepEmail;
	private TextView mRepPhone1;
	private TextView mRepPhone2;
	private TextView mRepAddress;
	private Toolbar toolbar;
	private RelativeLayout contactInfo;
	private String repPhoto = "";
	private Bitmap bitmap = null;
	private String repZip = "";
	private String repState = "";
	private String repCity = "";
	private String repAddress2 = "";
	private String repAddress = "";
	private String repPhone2 = "";
	private String repPhone1 = "";
	private String repEmail = "";
	private String repLastName = "";
	private String repFirstName = "";

	// Tag names for the JSON Objects that will be returned from the API
	private static final String TAG_REPFNAME = "repfirst";
	private static final String TAG_REPLNAME = "replast";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_PHONE1 = "phone";
	private static final String TAG_PHONE2 = "phone2";
	private static final String TAG_ADDRESS = "officeaddress";
	private static final String TAG_ADDRESS2 = "officeaddress2";
	private static final String TAG_CITY = "officecity";
	private static final String TAG_STATE = "officestate";
	private static final String TAG_ZIP = "officezip";
	private static final String TAG_PHOTO = "photo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		//create toolbar object
		toolbar = (Toolbar) findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);

		//prevents the app name from being displayed in the toolbar
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		//creates and displays toolbar text
		TextView tv = (TextView) findViewById(R.id.toolbarName);
		tv.setText("Contact Us");

		//initializes the layout and hides it until the data is loaded
		contactInfo = (RelativeLayout)findViewById(R.id.contactInfo);
		// Hidden until functionToExecute has filled the fields.
		contactInfo.setVisibility(View.INVISIBLE);

		//finds and stores the corresponding text boxes in the layout to be set and displayed
		mFirstName = (TextView)findViewById(R.id.txtFirstName);
		mLastName = (TextView)findViewById(R.id.txtLastName);
		mRepEmail = (TextView)findViewById(R.id.txtRepEmail);
		mRepPhone1 = (TextView)findViewById(R.id.txtRepPhone1);
		mRepPhone2 = (TextView)findViewById(R.id.txtRepPhone2);
		mRepAddress= (TextView)findViewById(R.id.txtRepAddress);

		//accesses local storage to retrieve user's information
		SharedPreferences SP = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
		editor.apply();

		// Builds the URL to call the API
		tempAddress = "https://www.app-host.example/mobilecontact.asp?u="+SP.getString("Username",null)+"&id="+SP.getString("MemberID",null);

		//executes the API form the background
		BackgroundTask backgroundTask = new BackgroundTask(this);
		backgroundTask.execute();
	}

	/*
		functionToExecute- Retrieves data from database using API
		and displays the data in the proper textviews.
	 */

	private void functionToExecute()
	{
		JSONObject json = null;

		//retrieve JSON object from method
		do{json = getContact.getJSON();}while(json == null);

		//parses JSON data into separate fields
		try{
			repFirstName = json.getString(TAG_REPFNAME);
			repLastName = json.getString(TAG_REPLNAME);
			repEmail = json.getString(TAG_EMAIL);
			repPhone1 = json.getString(TAG_PHONE1);
			repPhone2 = json.getString(TAG_PHONE2);
			repAddress = json.getString(TAG_ADDRESS);
			repAddress2 = json.getString(TAG_ADDRESS2);
			repCity = json.getString(TAG_CITY);
			repState = json.getString(TAG_STATE);
			repZip = json.getString(TAG_ZIP);
			repPhoto = json.getString(TAG_PHOTO);

		}catch(Exception e){e.printStackTrace();}

		mFirstName.setText(repFirstName);
		mLastName.setText(repLastName);
		mRepEmail.setText(repEmail);
		mRepPhone1.setText(repPhone1);
		mRepPhone2.setText(repPhone2);
		// Displays street, second line, then "city, state zip" on three lines.
		mRepAddress.setText(repAddress + '\n' + repAddress2 + '\n' + repCity + ", " + repState + " " + repZip);

		ImageView photo = (ImageView)findViewById(R.id.img_repPhoto);

		if(bitmap != null){
			//sets the rep's photo
			photo.setImageBitmap(bitmap);
		}
		// Shown even when parsing or the photo failed.
		contactInfo.setVisibility(View.VISIBLE);
	}

	public void goHome(View view) {
		Intent intent = new Intent(this, HomeMenu.class);
		// CLEAR_TASK with NEW_TASK empties the task, so HomeMenu starts alone and Back will not
		// return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	// Class that runs the API function in the background
	private class BackgroundTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog;

		public BackgroundTask(ContactUs activity)
		{
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// Only dismisses a dialog that is still showing.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			// Runs after doInBackground returns, including after a failed call, and may touch the
			// views from here.
			functionToExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions are only logged, so onPostExecute still runs after a failure.
			try {
				getContact.postAPI(tempAddress);
				// The rep's photo is fetched here too: on the UI thread Android refuses network use.
				bitmap = BitmapFactory.decodeStream(new URL("https://app-host.example/repphotos/" + getContact.getJSON().getString(TAG_PHOTO)).openConnection().getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
