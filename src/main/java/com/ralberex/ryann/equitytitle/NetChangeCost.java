/*
 * Adds, edits or removes one cost line of a report through a single update endpoint whose op
 * parameter is add, edit or remove. onCreate reads the cost and its owner from the intent extras,
 * chooses the button actions according to whether a fee id is present, and lists common cost names
 * for the owner so that tapping one fills in the name field. Each click builds the request URL
 * into tempAddress, then a BackgroundTask posts it under a progress dialog. The activity closes
 * only when the reply's Status is Success; otherwise it stays open and shows the status in a
 * toast.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Screen to add, edit or delete one cost line of a report. It posts the change to the server and
 * closes once the server has taken it.
 */
public class NetChangeCost extends AppCompatActivity {
    /**
     * Written by a click handler just before its task starts and read by that task on the worker
     * thread.
     */
    private String tempAddress;
    /**
     * Opened by setUpPreferences in onCreate; getUserName and getUserID read it, and they are
     * called only from the click handlers, after onCreate has finished.
     */
    private SharedPreferences prefs;
    /**
     * Names offered to buyers; the first entry is the "(set)" entry that locks both input fields
     * when picked.
     */
    private String[] buyerCommonCosts;
    /**
     * Names offered to sellers, with the same "(set)" first entry.
     */
    private String[] sellerCommonCosts;

    /**
     * The lists are plain arrays, and onCreate makes one table row per entry, so the order here is
     * the order on screen.
     */
    public NetChangeCost() {
        this.buyerCommonCosts = new String[]{
                "Common Buyer Fees (set)",
                "Appraisal Fee",
                "City Building Report",
                "Concurrent Loan Charge",
                "Credit Report",
                "Earnest Money",
                "Fees - Department of Manufactured Housing",
                "Fireplace Inspection",
                "Flood Check Fee",
                "Home Warranty",
                "Homeowners Insurance",
                "Natural Gas Shut Off",
                "Pest Inspection",
                "Septic System Inspection",
                "Sewer Lateral Inspection",
                "Sewer Use Fee",
                "Sewer Use Fee",
                "Structural Inspection",
                "Tax Service Fee",
                "Underwriting Fee",
                "Well Inspection",
                "Wood Stove Cleaning",
                "Wood Stove Inspection"};
        this.sellerCommonCosts = new String[]{
                "Common Seller Fees (set)",
                "Appraisal Fee",
                "City Building Report",
                "Fees - Department of Manufactured Housing",
                "Fireplace Cleaning",
                "Flood Check Fee",
                "Home Warranty",
                "Homeowners Insurance",
                "Homeowner\'s Association Transfer Fee",
                "Natural Gas Shut Off",
                "Natural Hazard Disclosure",
                "Pest Inspection",
                "Repairs",
                "Repairs (up to)",
                "Septic System Inspection",
                "Sewer Lateral Inspection",
                "Sewer Lateral Repair",
                "Sewer Use Fee",
                "Sewer Use Fee",
                "Structural Inspection",
                "Tax Service Fee",
                "Underwriting Fee",
                "Well Inspection",
                "Wood Stove Cleaning",
                "Wood Stove Inspection"};
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_net_change_cost);
        final EditText costName = (EditText) this.findViewById(R.id.edit_costName);
        final EditText costAmount = (EditText) this.findViewById(R.id.edit_costAmount);
        final TableLayout commonCostsTable = (TableLayout) this.findViewById(R.id.table_commonCosts);
        final Button cancel = (Button) this.findViewById(R.id.btn_cancelCost);
        final Button add = (Button) this.findViewById(R.id.btn_addCost);
        // The intent must carry extras; feelabel and feeamount only prefill the fields, while
        // feeowner also chooses which list is shown.
        final String feeID = this.getIntent().getExtras().getString("feeID");
        final String feeLabel = this.getIntent().getExtras().getString("feelabel");
        final String feeAmount = this.getIntent().getExtras().getString("feeamount");
        final String feeOwner = this.getIntent().getExtras().getString("feeowner");
        final String netAdvId = this.getIntent().getExtras().getString("netAdvId");
        // A non-empty feeID means an existing cost (Delete and Update Cost); an empty one means a
        // new cost (cancel just closes, add creates).
        if (feeID != null) {
            if (!feeID.equalsIgnoreCase("")) {
                // existing cost: cancel deletes it, add updates it
                cancel.setText("Delete");
                add.setText("Update Cost");
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // Remove still sends the name and amount as they appear in the fields,
                        // alongside the cost id.
                        NetChangeCost.this.tempAddress = "https://www.escrowquotes.example/mobilenetadvupdatecost.asp?u=" + encodeParam(NetChangeCost.this.getUserName()) + "&p=" + encodeParam(NetChangeCost.this.getUserID()) + "&nid=" + encodeParam(netAdvId) + "&cid=" + encodeParam(feeID) + "&rt=" + encodeParam(feeOwner) + "&op=remove&fee=" + encodeParam(costName.getText().toString()) + "&amt=" + encodeParam(costAmount.getText().toString());
                        // owner type 1 is sent as Seller, as for an update or an add
                        if (NetChangeCost.this.tempAddress.contains("rt=1")) {
                            NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace("rt=1", "rt=Seller");
                        }
                        NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace(" ", "%20");
                        Log.d("Post Address: ", NetChangeCost.this.tempAddress);
                        // The task reads tempAddress when it runs, so the field must be set before
                        // execute is called.
                        new BackgroundTask(NetChangeCost.this).execute();
                    }
                });
                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        NetChangeCost.this.tempAddress = "https://www.escrowquotes.example/mobilenetadvupdatecost.asp?u=" + encodeParam(NetChangeCost.this.getUserName()) + "&p=" + encodeParam(NetChangeCost.this.getUserID()) + "&nid=" + encodeParam(netAdvId) + "&cid=" + encodeParam(feeID) + "&rt=" + encodeParam(feeOwner) + "&op=edit&fee=" + encodeParam(costName.getText().toString()) + "&amt=" + encodeParam(costAmount.getText().toString());
                        // owner type 1 is sent as Seller
                        if (NetChangeCost.this.tempAddress.contains("rt=1")) {
                            NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace("rt=1", "rt=Seller");
                        }
                        NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace(" ", "%20");
                        Log.d("Post Address: ", NetChangeCost.this.tempAddress);
                        new BackgroundTask(NetChangeCost.this).execute();
                    }
                });
            } else {
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // Nothing is sent for a new cost that is abandoned.
                        NetChangeCost.this.finish();
                    }
                });
                add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // cid is left empty because the cost has no id yet, and op=add asks the
                        // server to create it.
                        NetChangeCost.this.tempAddress = "https://www.escrowquotes.example/mobilenetadvupdatecost.asp?u=" + encodeParam(NetChangeCost.this.getUserName()) + "&p=" + encodeParam(NetChangeCost.this.getUserID()) + "&nid=" + encodeParam(netAdvId) + "&cid=&rt=" + encodeParam(feeOwner) + "&op=add&fee=" + encodeParam(costName.getText().toString()) + "&amt=" + encodeParam(costAmount.getText().toString());
                        // owner type 1 is sent as Seller
                        if (NetChangeCost.this.tempAddress.contains("rt=1")) {
                            NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace("rt=1", "rt=Seller");
                        }
                        NetChangeCost.this.tempAddress = NetChangeCost.this.tempAddress.replace(" ", "%20");
                        Log.d("Post Address: ", NetChangeCost.this.tempAddress);
                        new BackgroundTask(NetChangeCost.this).execute();
                    }
                });
            }
        }
        // Prefilled from the extras, so an edit starts from the current name and amount.
        costName.setText(feeLabel);
        costAmount.setText(feeAmount);
        // Must run before either button can be clicked, because the request builders read the user
        // name and member id from prefs.
        this.setUpPreferences();
        // An owner of "Seller" (any case) or "1" gets the seller list; any other value gets the
        // buyer list.
        if (!feeOwner.equalsIgnoreCase("Seller") && !feeOwner.equalsIgnoreCase("1")) {
            for (int j = 0; j < this.buyerCommonCosts.length; ++j) {
                final TableRow tr = new TableRow(this);
                // Each row holds one TextView, and the click listener sits on the row, so tapping
                // anywhere on the row picks the name.
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tr.setPadding(15, 5, 15, 5);
                final TextView child = new TextView(this);
                child.setText(this.buyerCommonCosts[j]);
                child.setTextColor(ContextCompat.getColor(this, R.color.darkblue));
                child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                tr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // The "(set)" entry stands for a group, so the amount is cleared and both
                        // fields are made non-focusable to keep them from being typed in.
                        if (child.getText().toString().equalsIgnoreCase("Common Buyer Fees (set)")) {
                            costName.setFocusable(false);
                            costAmount.setFocusable(false);
                            costAmount.setText("");
                            costName.setText("Common Buyer Fees (set)");
                        } else {
                            // setFocusable(false) also turns off focus in touch mode, so both
                            // flags are set back before a normal name is filled in; the amount is
                            // cleared so the user enters a new one.
                            costAmount.setFocusableInTouchMode(true);
                            costName.setFocusableInTouchMode(true);
                            costAmount.setFocusable(true);
                            costName.setFocusable(true);
                            costName.setText(child.getText().toString());
                            costAmount.setText("");
                        }
                    }
                });
                tr.addView(child);
                commonCostsTable.addView(tr);
            }
        } else {
            for (int i = 0; i < this.sellerCommonCosts.length; ++i) {
                final TableRow tr = new TableRow(this);
                // Same row building as the buyer loop, over the seller names.
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tr.setPadding(15, 5, 15, 5);
                final TextView child = new TextView(this);
                child.setText(this.sellerCommonCosts[i]);
                child.setTextColor(ContextCompat.getColor(this, R.color.darkblue));
                child.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                tr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        // Seller version of the "(set)" lock: both fields become non-focusable and
                        // the amount is cleared.
                        if (child.getText().toString().equalsIgnoreCase("Common Seller Fees (set)")) {
                            costName.setFocusable(false);
                            costAmount.setFocusable(false);
                            costAmount.setText("");
                            costName.setText("Common Seller Fees (set)");
                        } else {
                            costAmount.setFocusableInTouchMode(true);
                            costName.setFocusableInTouchMode(true);
                            costAmount.setFocusable(true);
                            costName.setFocusable(true);
                            costName.setText(child.getText().toString());
                            costAmount.setText("");
                        }
                    }
                });
                tr.addView(child);
                commonCostsTable.addView(tr);
            }
        }
    }

    private void setUpPreferences() {
        // Private preferences store that the user name and member id are read from.
        this.prefs = this.getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        final SharedPreferences.Editor editor = this.prefs.edit();
        // The editor is applied without any change, so nothing is written here.
        editor.apply();
    }

    private String getUserName() {
        // Returns null when no user name is stored; encodeParam then sends it as the text "null".
        return this.prefs.getString("Username", null);
    }

    private String getUserID() {
        return this.prefs.getString("MemberID", null);
    }

    /**
     * Encodes each value on its own with UTF-8 and turns the '+' that URLEncoder uses for a space
     * into %20, so "Pest Inspection" is sent as "Pest%20Inspection" and characters such as &
     * cannot split the query.
     */
    private static String encodeParam(final String value) {
        final String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private void functionToExecute() {
        // Runs after a request the server took; a failed one keeps the screen open with a toast.
        this.finish();
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        /**
         * Modal "Loading..." dialog shown for the length of one request.
         */
        private ProgressDialog dialog;
        /**
         * A new APIPost is made for each task, so the reply checked in onPostExecute belongs to
         * this request.
         */
        private APIPost addCost;

        public BackgroundTask(final NetChangeCost activity) {
            // The activity is the dialog's context, so the dialog is shown over this screen.
            this.dialog = new ProgressDialog(activity);
            this.addCost = new APIPost();
        }

        /**
         * Touches outside the dialog do not close it, so the user cannot start a second request
         * while one is running.
         */
        protected void onPreExecute() {
            this.dialog.setMessage("Loading...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        protected void onPostExecute(final Void result) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            final JSONObject reply = this.addCost.getJSON();
            // A missing reply shows "Error saving cost"; a reply whose Status is not Success shows
            // that status text. In both cases the screen stays open so the user can try again.
            if (reply == null || !reply.optString("Status").equalsIgnoreCase("Success")) {
                Toast.makeText(NetChangeCost.this, reply == null ? "Error saving cost" : reply.optString("Status"), Toast.LENGTH_SHORT).show();
                return;
            }
            NetChangeCost.this.functionToExecute();
        }

        /**
         * Runs on a worker thread and uses the address that the click handler set just before
         * execute.
         */
        protected Void doInBackground(final Void... params) {
            try {
                this.addCost.postAPI(NetChangeCost.this.tempAddress);
            } catch (Exception ex) {
                // Errors are printed here; onPostExecute then finds no reply and shows a toast.
                ex.printStackTrace();
            }
            return null;
        }
    }
}
