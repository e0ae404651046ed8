/*
 * Builds a tabbed screen for a single report. It reads a property object, a report object and two
 * flag strings from the launching intent, then copies the stored user name and member ID onto the
 * report object. It then fills a ViewPager in a fixed order: a details tab, at most one tab chosen
 * by the report's type, a costs tab and a report tab. Which tab opens first depends on the
 * newReport flag, and what the back button does depends on the newProp flag.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class NetAdvTabLayoutActivity extends AppCompatActivity
        implements BuyerInformationFragment.OnFragmentInteractionListener,
        PropertyInfoFragment.OnFragmentInteractionListener,
        BorrowerInformationFragment.OnFragmentInteractionListener,
        SellerInformationFragment.OnFragmentInteractionListener, Parcelable {

    private final String LOG_TAG = NetAdvTabLayoutActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private PropertyInformationValues myObj;
    private NetAdvantageObject netAdvObj;
    private SharedPreferences prefs;
    private String newReport;
    private String newProp;


    public NetAdvTabLayoutActivity() {

    }


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_net_adv_tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Net Advantage Report");
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // All four extras are read from getExtras() with no null check, so the launching intent
        // must carry a bundle. It must also carry a non-null netAdvObj, because netAdvObj and its
        // report type are dereferenced below.
        Intent i = this.getIntent();
        netAdvObj = i.getExtras().getParcelable("netAdvObj");
        myObj = i.getExtras().getParcelable("myObj");
        newReport = i.getExtras().getString("newReport");
        newProp = i.getExtras().getString("newProp");

        // prefs must be assigned here, before getUserName and getUserID read from it on the next
        // lines.
        setUpPreferences();

        netAdvObj.setUsername(getUserName());
        netAdvObj.setMemberID(getUserID());

        PropertyInfoFragment frag = PropertyInfoFragment.newInstance(myObj, netAdvObj);
        viewPagerAdapter.addFragments(frag, "Details");

        Log.d("Type", netAdvObj.getRepType());
        BuyerInformationFragment buyerFrag;
        SellerInformationFragment sellerFrag;
        BorrowerInformationFragment borrowerFrag;
        // Only the exact, case-sensitive values "Buyer", "Seller" and "Borrower" add a second tab.
        // Any other type adds none, so the pager holds three tabs (Details, Costs, Report) instead
        // of four.
        switch (netAdvObj.getRepType()) {
            case "Buyer":
                buyerFrag = BuyerInformationFragment.newInstance(myObj, netAdvObj);
                viewPagerAdapter.addFragments(buyerFrag, "Buyer");
                break;
            case "Seller":
                sellerFrag = SellerInformationFragment.newInstance(myObj, netAdvObj);
                viewPagerAdapter.addFragments(sellerFrag, "Seller");
                break;
            case "Borrower":
                borrowerFrag = BorrowerInformationFragment.newInstance(myObj, netAdvObj);
                viewPagerAdapter.addFragments(borrowerFrag, "Borrower");
                break;
        }
        // Tab indices follow the order of addFragments: with a type tab, 0 is Details, 1 is the
        // type tab, 2 is Costs and 3 is Report.
        NetCosts feesFrag = NetCosts.newInstance(netAdvObj, this);
        viewPagerAdapter.addFragments(feesFrag, "Costs");

        NetReport reportFrag = NetReport.newInstance(netAdvObj);
        viewPagerAdapter.addFragments(reportFrag, "Report");


        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Index 1 opens the type tab, or Costs when the report type added no tab.
        viewPager.setCurrentItem(1);

        // For an existing report (newReport absent or "false"), the pager steps to 2 and then to
        // 3. With four tabs it ends on Report. With three tabs, ViewPager clamps 3 to the last
        // index, 2, which is also Report.
        if(this.newReport ==  null || this.newReport.equals("false")) {
            viewPager.setCurrentItem(2);
            viewPager.setCurrentItem(3);
        }

    }

    @Override
    public void onBackPressed() {
        // When newProp is "true" in any case, MyProperties is started and the flag is reset, so a
        // later back press takes the finish branch. super.onBackPressed still runs after either
        // branch.
        if(this.newProp != null && this.newProp.equalsIgnoreCase("true")) {
            Intent i = new Intent(this, MyProperties.class);
            this.newProp = "false";
            startActivity(i);
        }
        else {
            this.finish();
        }
        super.onBackPressed();

    }

    /**
     * The four fragment-interaction callbacks are empty, so notifications from the fragments are
     * ignored.
     */
    @Override
    public void onPropInfoFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBuyerFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBorrowerFragmentInteraction(Uri uri) {

    }

    @Override
    public void onSellerFragmentInteraction(Uri uri) {

    }

    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle",MODE_PRIVATE);

        prefs.edit().apply();
    }

    /**
     * NEW_TASK combined with CLEAR_TASK clears the current task before HomeMenu starts, so
     * pressing back from home does not return here.
     */
    public void goHome(View v) {
        Intent homeIntent = new Intent(this, HomeMenu.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    /**
     * Both getters return null when the key is missing, and that null is then stored on the report
     * object.
     */
    private String getUserName() {
        return prefs.getString("Username", null);
    }

    private String getUserID() {
        return prefs.getString("MemberID", null);
    }

    private int mData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mData);
    }


    public static final Creator<NetAdvTabLayoutActivity> CREATOR
            = new Creator<NetAdvTabLayoutActivity>() {

        public NetAdvTabLayoutActivity createFromParcel(Parcel in) {
            return new NetAdvTabLayoutActivity();
        }

        public NetAdvTabLayoutActivity[] newArray(int size) {
            return new NetAdvTabLayoutActivity[size];
        }
    };
}
