/*
 * Fetches the cost list for one report from a web endpoint each time the page resumes, shows one
 * tappable table row per cost, and sets a header with the count and the summed amount. The request
 * URL is built in onCreateView and gets a fresh loan type in onResume, so onCreateView must run
 * first. BackgroundTask posts that URL on a worker thread through the shared getCosts object, and
 * functionToExecute reads its JSON afterwards on the UI thread. The Add button and each row open
 * NetChangeCost, and Continue saves the report and moves the pager forward one page.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment Class
 *
 * PURPOSE:
 *          This class holds the cost information of the NetAdvantage
 *          object. It lists the costs of the report and provides
 *          the user with the ability to add more costs or open an
 *          existing cost.
 */
public class NetCosts extends Fragment {

    private TableLayout tableCosts;
    private Button continueCosts;
    private ViewPager viewPager;
    private NetAdvantageObject netAdvObj;
    private TextView txtHeader;
    private NetAdvTabLayoutActivity outerClass;
    private APIPost getCosts;
    /**
     * Built in onCreateView without a loan type. onResume adds the "&lt=" part each time the page
     * comes back.
     */
    private String tempAddress;
    private static final String TAG_STATUS = "Status";
    private static final String TAG_COSTS = "costs";
    private static final String TAG_FEEOWNER = "feeowner";
    private static final String TAG_FEELABEL = "feelabel";
    private static final String TAG_FEEAMOUNT = "feeamount";
    private static final String TAG_FEEID = "feeID";

    public NetCosts() {
    }

    /**
     * Both values go into the arguments as parcelables, and onCreateView reads them back under the
     * same keys.
     */
    public static final NetCosts newInstance(NetAdvantageObject objParam, NetAdvTabLayoutActivity activity){
        NetCosts fragment = new NetCosts();
        Bundle args = new Bundle(2);
        args.putParcelable("NetAdvObj", objParam);
        args.putParcelable("OutClass", activity);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
        Log.d("Call Test: ","");
        // Logs only when the fragment is already shown and is now being hidden; nothing else
        // happens here.
        if (this.isVisible())
        {
            // we check whether the fragment is being hidden
            if (!isFragmentVisible_)
            {
            // Not visible anymore.
                Log.d("Net Costs", "Not visible anymore.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; outerClass then serves as the context for
        // intents, views, toasts and the progress dialog.
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        outerClass = getArguments().getParcelable("OutClass");
        viewPager = getActivity().findViewById(R.id.viewPager);
        View view = inflater.inflate(R.layout.net_cost, container, false);
        txtHeader = view.findViewById(R.id.txt_costs);
        tableCosts = view.findViewById(R.id.table_costs);
        Button add = view.findViewById(R.id.btn_addCost);
        continueCosts = view.findViewById(R.id.btn_continueCosts);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(outerClass, NetChangeCost.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // Opens the editor with empty id, label and amount, while a tapped row passes its
                // own values; the owner comes from the report's rep type.
                intent.putExtra("feeID","");
                intent.putExtra("feelabel","");
                intent.putExtra("feeamount","");
                intent.putExtra("feeowner", netAdvObj.getRepType());
                intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
                startActivity(intent);
            }
        });

        continueCosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is saved before the pager advances, so the next page sees the saved
                // state.
                netAdvObj.saveReport();

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // One instance per view, reused by every resume's task; functionToExecute reads the JSON
        // left by the latest post.
        getCosts = new APIPost();

        tempAddress = "https://www.escrowportal.example/mobilenetadvgetcosts.asp?u=" + netAdvObj.getUsername() + "&id=" +
                netAdvObj.getMemberID() + "&nid=" + netAdvObj.getNetAdvID() + "&rt=";

        tempAddress += netAdvObj.getRepType();

        return view;
    }

    public void onResume() {
        super.onResume();
        // Cleared first so that repeated resumes do not stack a second copy of every row.
        tableCosts.removeAllViews();

        // drop the loan type added on an earlier resume
        int loanTypeIndex = tempAddress.indexOf("&lt=");
        // Cuts the URL back to just before "&lt=", so each resume leaves exactly one loan type.
        // For example, "...&rt=X&lt=Conv" becomes "...&rt=X" before the new value is added.
        if (loanTypeIndex >= 0) {
            tempAddress = tempAddress.substring(0, loanTypeIndex);
        }

        // A report with no loan type is sent as "Conv".
        if (netAdvObj.getLoanType() == null) {
            tempAddress += "&lt=Conv";
        }
        else {
            tempAddress += "&lt=" + netAdvObj.getLoanType();
        }

        Log.d("Post Address", tempAddress);

        // A new task each time, since an AsyncTask instance can be executed only once.
        new BackgroundTask(outerClass).execute();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public BackgroundTask(NetAdvTabLayoutActivity activity) {
            // The dialog is tied to the host activity, not to this fragment's view.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Runs on the UI thread, so the table can be built here; it runs even when the post
            // failed in doInBackground.
            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... Params) {
            try {
                getCosts.postAPI(tempAddress);
            }
            catch (Exception e) {
                // A failed post is only printed; functionToExecute still runs and reads whatever
                // JSON getCosts holds.
                e.printStackTrace();
            }
            return null;
        }
    }

    private void functionToExecute() {
        JSONObject jsonObj = getCosts.getJSON();

        JSONArray costs = null;
        // Leading digits are optional in this pattern, so 1234.5 shows as "$1234.50" and 0.5 as
        // "$.50".
        final DecimalFormat df = new DecimalFormat("$#.00");
        double totalCosts = 0.00;
        try {
            // Any status other than Success, in any letter case, shows a toast and leaves costs
            // null, so the header keeps its old text.
            if (jsonObj.getString(TAG_STATUS).equalsIgnoreCase("Success")) {
                costs = jsonObj.getJSONArray(TAG_COSTS);
                for (int i = 0; i < costs.length(); i++) {
                    JSONObject c = costs.getJSONObject(i);

                    final TableRow row = new TableRow(outerClass);
                    row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                    final LinearLayout rowInfoLL = new LinearLayout(outerClass);
                    rowInfoLL.setOrientation(LinearLayout.HORIZONTAL);
                    row.setOrientation(LinearLayout.HORIZONTAL);


                    rowInfoLL.setPadding(15, 15, 10, 15);
                    rowInfoLL.setBackgroundColor(ContextCompat.getColor(outerClass, android.R.color.white));
                    row.setBackgroundColor(ContextCompat.getColor(outerClass, android.R.color.white));

                    // Each amount is parsed from its string; a value that does not parse throws,
                    // ends the loop through the catch below, and keeps rows already added, while
                    // the header still uses the array's full length with the partial total.
                    totalCosts += (Double.parseDouble(c.getString(TAG_FEEAMOUNT)));

                    TextView txtLabel = new TextView(outerClass);
                    txtLabel.setText(c.getString(TAG_FEELABEL));
                    txtLabel.setTextColor(ContextCompat.getColor(outerClass, R.color.black));
                    // Label and amount both get weight 1 in the horizontal layout, so they split
                    // the row width equally.
                    TableLayout.LayoutParams labelParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
                    txtLabel.setLayoutParams(labelParams);
                    txtLabel.setPadding(10, 0, 0, 0);

                    TextView txtAmount = new TextView(outerClass);

                    txtAmount.setText(df.format(Double.parseDouble(c.getString(TAG_FEEAMOUNT))));
                    txtAmount.setTextColor(ContextCompat.getColor(outerClass, R.color.black));
                    LinearLayout.LayoutParams amountParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
                    amountParams.setMargins(0, 0, 10, 0);
                    txtAmount.setLayoutParams(amountParams);
                    txtAmount.setPadding(15, 0, 15, 0);

                    // Copied into finals so the row's click listener can pass this cost's values
                    // to the editor.
                    final String feeId = c.getString(TAG_FEEID);
                    final String feeLabel = c.getString(TAG_FEELABEL);
                    final String feeAmount = c.getString(TAG_FEEAMOUNT);
                    final String feeOwner = c.getString(TAG_FEEOWNER);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(outerClass, NetChangeCost.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("feeID",feeId);
                            intent.putExtra("feelabel",feeLabel);
                            intent.putExtra("feeamount",feeAmount);
                            intent.putExtra("feeowner", feeOwner);
                            intent.putExtra("netAdvId", netAdvObj.getNetAdvID());
                            startActivity(intent);
                        }
                    });

                    rowInfoLL.addView(txtLabel);
                    rowInfoLL.addView(txtAmount);
                    row.addView(rowInfoLL);
                    tableCosts.addView(row);
                }
            } else {//Error from API
                Toast.makeText(outerClass, "Error getting costs", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (costs != null) {
            // For amounts 100, 250.5 and 49.5 this gives "3 Costs ($400.00 total)"; an empty array
            // gives "0 Costs ($.00 total)".
            String label = costs.length() + " Costs (" + df.format(totalCosts) + " total)";
            txtHeader.setText(label);
        }
    }
}
