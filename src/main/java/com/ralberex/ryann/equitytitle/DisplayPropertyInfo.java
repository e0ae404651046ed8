package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.net.URL;

import org.json.JSONObject;

/**
 * This class will handle the display of all saved and newly searched property
 * information. The ability to forward to the: net advantage report type page,
 * property profile page, open title order page, and property tax page will be
 * given only if users are able to access them.
 */
public class DisplayPropertyInfo extends AppCompatActivity {

    private Toolbar toolbar;
    private PropertyInformationValues myObject;  //Creates an object for property information.
    private String newProp;     //"true" if this is a newly searched property, otherwise a saved property.
    private SharedPreferences prefs;
    private String estimatedCost;   ///App needs user input for Propety Tax Report

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_property_info);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv.setText("Property Details");

        // Only the net advantage button reads this flag. It matches "true" in any letter case, and
        // any other value counts as a saved property.
        newProp = getIntent().getExtras().getString("newProp");     //String returning true if this is a new prop from Search page.
        TextView tempaddress = (TextView) findViewById(R.id.detailsAddress);    //Address entry box.
        TextView tempcity = (TextView) findViewById(R.id.detailsCity);      //City entry box.
        TextView tempapn = (TextView) findViewById(R.id.detailAPN);         //APN entry box.
        TextView tempowner = (TextView) findViewById(R.id.detailOwner);     //Owner entry box.
        ScrollView details = (ScrollView) findViewById(R.id.scroll_details);    //Field for details.  Scrollview
        Button netAdvantageButton = (Button) findViewById(R.id.btn_netAdvantageReport);    //Access to net advantage report.

        Button profileButton = (Button) findViewById(R.id.btn_propertyProfile);
        Button sharePPProfileButton = (Button) findViewById(R.id.btn_sharePropertyProfile);
        Button addNotesButton = (Button) findViewById(R.id.button5);
        Button openTitleOrderButton = (Button) findViewById(R.id.btn_opentitle);    //Access for opentitleorder button.
        final Button taxReport = (Button) findViewById(R.id.btn_propTaxReport);     //Access for PropTaxReport button.

        setUpPreferences();
        netAdvantageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly searched property first goes to report type selection. A saved property
                // opens NetAdvantage directly. Both receive the same property and flag.
                if (newProp.equalsIgnoreCase("true")) {
                    Intent intent = new Intent(DisplayPropertyInfo.this, NetAdvantageReportType.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("myObj", myObject);
                    intent.putExtra("newProp", newProp);
                    startActivity(intent);
                } else {
                    //Start the net advantage report page if the new prop is anything other than true.
                    Intent intent = new Intent(DisplayPropertyInfo.this, NetAdvantage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("myObj", myObject);
                    intent.putExtra("newProp", newProp);
                    startActivity(intent);
                }
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myObject.getProdCode() != null && !myObject.getProdCode().equals("")) {
                    //Send URL line string to pass user name and id.
                    String url = "https://www.titleadvantage.com/mobiledocsauth.asp?pc=" + myObject.getPropCache() + "&prcode=" + myObject.getProdCode() + "&key1=nma&id=" + getUserID() + "&pid=" + myObject.getPropID() + "&u=" + getUserName();
                    Log.d("URL: ", url);

                    // The profile URL carries the property cache, product code, member id,
                    // property id and user name as query values.
                    Intent intent = new Intent(getApplicationContext(), ViewPropertyProfile.class);
                    intent.putExtra("URL", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), CreatePropertyProfile.class);
                    intent.putExtra("myObj", myObject);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        sharePPProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Code to share property profile information.
                //Create public URL
                String url = "https://www.titleadvantage.com/nd1b/eprofile-view_v4.asp?pc=" + myObject.getPropCache() + "&prcode=" + myObject.getProdCode() + "&key1=&key2=" + getUserID() + "&pid=" + myObject.getPropID();
                // If the string does not parse as a URL, sendURL stays null and the raw string is
                // shared instead. Sharing still goes ahead.
                URL sendURL = null;
                try {
                    sendURL = new URL(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("URL: ", url);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (sendURL != null) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Property Profile: " + sendURL + "\n\nSent from ETA Mobile");
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Property Profile: " + url + "\n\nSent from ETA Mobile");
                }
                sendIntent.setType("text/plain");
                // The chooser shows the app picker every time instead of using a default share
                // target.
                startActivity(Intent.createChooser(sendIntent, "Share using?"));
            }
        });

        details.scrollBy(0, 1);  //Forces view to begin at top.
        details.scrollBy(0, -1);

        // myObject is assigned only here, after the click listeners above are created. They read
        // it only when clicked, which cannot happen before onCreate returns.
        myObject = intent.getParcelableExtra("myObj");

        //Check whether the property already has a property profile product code.
        if (myObject.getProdCode() != null && !myObject.getProdCode().equals("")) {
            profileButton.setText("View Property Profile");
            sharePPProfileButton.setVisibility(View.VISIBLE);
            addNotesButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space these buttons take, so the rest of the layout does not
            // shift between the two cases.
            sharePPProfileButton.setVisibility(View.INVISIBLE);
            addNotesButton.setVisibility(View.INVISIBLE);
        }

        tempaddress.setText(myObject.getAddress1() + " " + myObject.getAddress2());
        tempcity.setText(myObject.getCity() + ", " + myObject.getState() + " " + myObject.getZip());
        tempapn.setText(myObject.getApn());
        tempowner.setText(myObject.getOwner());

        // The tax report label uses the same cache code test that the click handler repeats.
        // "View" opens the cached report directly; "Create" first asks for an optional purchase
        // price.
        if (myObject.getProptaxrepcache() != null && !myObject.getProptaxrepcache().equals("")) {
            //Display view if cache code is present.
            taxReport.setText("View Tax Report");
        } else {
            taxReport.setText("Create Tax Report");
        }

        taxReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Takes user to the PropTaxReport page.
                if (myObject.getProptaxrepcache() != null && !myObject.getProptaxrepcache().equals("")) {
                    Intent intent = new Intent(getApplicationContext(), PropTaxReportActivity.class);
                    intent.putExtra("propObj", myObject);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } else {
                    // This dialog is shown only when no tax report cache code exists.
                    AlertDialog.Builder alert = new AlertDialog.Builder(DisplayPropertyInfo.this);
                    alert.setTitle("Property Tax Report");
                    alert.setMessage("Optional Purchase Price: ");

                    //Alert log window to give user a chance to enter in optional purchase price.
                    final EditText input = new EditText(DisplayPropertyInfo.this);
                    input.setPadding(50, 20, 50, 20);

                    //Sets the side margins of the input field.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(30, 0, 30, 0);
                    input.setLayoutParams(lp);
                    alert.setView(input);

                    //Positive button to either except the input added or nothing.
                    alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            estimatedCost = input.getText().toString();

                            boolean isNumber;
                            try {
                                // Integer.valueOf accepts only a plain integer that fits in an
                                // int. For example, "350000" passes, but "350,000", "$350000",
                                // "350000.50", " 350000" and "3000000000" all throw. The
                                // instanceof test is true whenever parsing succeeds.
                                isNumber = Integer.valueOf(estimatedCost) instanceof Number;
                            } catch (NumberFormatException e) {
                                isNumber = false;
                            }

                            //If user adds a number (aka purchase price) or no input at all.
                            if (estimatedCost.equals("") || isNumber) {
                                Intent intent = new Intent(getApplicationContext(), PropTaxReportActivity.class);
                                intent.putExtra("propObj", myObject);
                                // The extra is added only when something was typed. An empty entry
                                // reaches the report as a missing "purchasePrice" key, not an
                                // empty string.
                                if (!input.getText().toString().isEmpty()) {
                                    intent.putExtra("purchasePrice", input.getText().toString());
                                }
                                startActivityForResult(intent, 0);
                            } else {
                                Toast.makeText(getApplicationContext(), "Please make sure to add dollor value!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    //Negative button to exit alert dialog.
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            }
        });

        // Boolean.valueOf returns false for null and for any text other than "true" in any case.
        // So the order button stays hidden unless this preference was saved as "true".
        Boolean openTitleAccess = Boolean.valueOf(prefs.getString("openTitleOrderAccess", null));
        if (!openTitleAccess) {
            openTitleOrderButton.setVisibility(View.INVISIBLE);
        }

        openTitleOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Refinance", "Resale Buyer Agent", "Resale Seller Agent", "Resale Both"};

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(DisplayPropertyInfo.this,
                        R.style.AlertDialogCustom));
                builder.setTitle("Choose your role:");
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        // The item indices follow the order of the items array. The default also
                        // covers any index outside 0-3.
                        String type = "resale_both";
                        switch (item) {
                            case 0:
                                type = "refi";
                                break;
                            case 1:
                                type = "resale_buyer_agent";
                                break;
                            case 2:
                                type = "resale_seller_agent";
                                break;
                            case 3:
                                type = "resale_both";
                                break;
                        }

                        // org.json put with a null value removes the key instead of storing null.
                        // So a missing property field is simply absent from the order.
                        JSONObject orderInfo = new JSONObject();
                        try {
                            orderInfo.put("orderType", type);
                            orderInfo.put("propAPN", myObject.getApn());
                            orderInfo.put("propAddress", myObject.getAddress1() + " " + myObject.getAddress2());
                            orderInfo.put("propCity", myObject.getCity());
                            orderInfo.put("propState", myObject.getState());
                            orderInfo.put("propZip", myObject.getZip());
                            orderInfo.put("propOwner", myObject.getOwner());
                            // The legal description is always sent as an empty string, but the key
                            // is still present.
                            orderInfo.put("propLegalDesc", "");
                        }catch(Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(DisplayPropertyInfo.this, OpenOrderActivity.class);
                        // The whole order is passed as a JSON string under the "orderType" key,
                        // not only the chosen type.
                        intent.putExtra("orderType", orderInfo.toString());
                        // REORDER_TO_FRONT brings an existing OpenOrderActivity forward instead of
                        // stacking a second copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Function executes when map view button is pressed sending user to page
     * with property mapped out before them.
     *
     * @param v MapView button from details pop up.
     */
    public void openOnMap(View v) {
        // The coordinates are passed under the keys "lat" and "long".
        Intent intent = new Intent(DisplayPropertyInfo.this, MapSearch.class);

        //Send current latitude and longitude that is saved in myObject.
        intent.putExtra("lat", myObject.getLat());
        intent.putExtra("long", myObject.getLng());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Function to set user back to the main page.
     *
     * @param view Home button from details pop up.
     */
    public void goHome(View view) {
        //Creates an intent to bring the user back home. Ensures no other page information is on the stack.
        Intent intent = new Intent(DisplayPropertyInfo.this, HomeMenu.class);
        // CLEAR_TASK together with NEW_TASK clears this task before HomeMenu starts, so Back from
        // the home page does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Function opening dialog box so the user can add notes to any property
     * they add.
     *
     * @param view AddNotes button from details pop up.
     */
    public void addNotes(View view) {
        Intent intent = new Intent(DisplayPropertyInfo.this, FarmNotes.class);
        intent.putExtra("PropAddress", myObject.getAddress1());
        intent.putExtra("PropertyID", myObject.getPropID());
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Opens the app's private preferences file, which is named after the package. Applying an
     * empty editor writes nothing.
     */
    private void setUpPreferences() {
        prefs = this.getSharedPreferences(
                "com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    /**
     * Returns null when no user name has been stored.
     */
    private String getUserName() {
        return prefs.getString("Username", null);
    }

    /**
     * Returns null when no member id has been stored.
     */
    private String getUserID() {
        return prefs.getString("MemberID", null);
    }
}
