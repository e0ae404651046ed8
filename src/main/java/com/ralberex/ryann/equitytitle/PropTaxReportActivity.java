/*
 * Shows a property tax report for one property in a WebView, fetching it from a remote server.
 * onCreate reads the property from the intent and the member from shared preferences, then takes
 * one of two paths. When the property already carries a report cache value, it loads the report
 * page at once. Otherwise it sends a build request through AsyncRequest, and asyncResponse either
 * loads the report or shows the server's message and closes. displayURL holds whichever report
 * page was chosen, and btnShare sends it as text.
 */
package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class PropTaxReportActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete{

    /**
     * Address of the report page last chosen. It stays null until a page is picked, including when
     * the build request fails, and it is the text that btnShare shares.
     */
    private String displayURL;
    private WebView propertyReport;
    private PropertyInformationValues propObj;
    private String userName;
    private String userID;
    private String optionPurchasePrice;
    private AsyncRequest getRequest;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prop_tax_report);
        // Username and MemberID come from this private preferences file and go into the report
        // URLs; either may be null when the key is absent.
        SharedPreferences p = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);

        //Set Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView t = (TextView) findViewById(R.id.toolbarName);
        t.setText("Property Tax Report");

        userName = p.getString("Username", null);
        userID = p.getString("MemberID", null);
        propertyReport = (WebView) findViewById(R.id.web_PropertyReport);
        // The launching intent must carry a PropertyInformationValues extra under "propObj". With
        // no extras at all, getExtras() returns null and this line throws.
        propObj = (PropertyInformationValues) getIntent().getExtras().get("propObj");
        optionPurchasePrice = getIntent().getStringExtra("purchasePrice");

        // The purchase price is optional; defaulting it to empty sends pv with no value rather
        // than the text null.
        if (optionPurchasePrice == null){
            optionPurchasePrice = "";
        }

        propertyReport.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder b = new AlertDialog.Builder(PropTaxReportActivity.this);
                b.setMessage(R.string.notification_error_ssl_cert_invalid);
                b.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                b.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                AlertDialog dialogWarn = b.create();
                dialogWarn.show();
            }

        });
        // JavaScript is on for the report page. Wide viewport with overview mode starts the page
        // zoomed out to the screen width, and built-in zoom lets the user enlarge it.
        propertyReport.getSettings().setLoadsImagesAutomatically(true);
        propertyReport.getSettings().setJavaScriptEnabled(true);
        propertyReport.getSettings().setSupportMultipleWindows(false);
        propertyReport.getSettings().setUseWideViewPort(true);
        propertyReport.getSettings().setLoadWithOverviewMode(true);
        propertyReport.getSettings().setBuiltInZoomControls(true);

        //If prop_tax_report_cache has value on server, just view report.
        //Otherwise, ask the server to build the report first
        if (propObj.getProptaxrepcache() == null || propObj.getProptaxrepcache().equals("")){
            // PropID and county fall back to empty strings, so the query carries empty values for
            // them.
            String propID = "";
            String propCounty = "";
            if (propObj.getPropID() != null){
                propID = propObj.getPropID();
            }
            if (propObj.getCounty() != null){
                propCounty = propObj.getCounty();
            }
            // Each value is encoded for the query ("12 Main St #4" becomes "12%20Main%20St%20%234");
            // null fields are joined as the text "null"; address1 and address2 are joined with a
            // space.
            String params = "https://www.titleadvantage.com/nd1b/report-buildproptaxrep.asp?propapn=" + Uri.encode(propObj.getApn()) + "&fipscode=06073&ps=" + Uri.encode(propObj.getState()) +
                    "&propcity=" + Uri.encode(propObj.getCity()) + "&pz=" + Uri.encode(propObj.getZip()) + "&pa=" + Uri.encode(propObj.getAddress1() + " " + propObj.getAddress2()) +
                    "&propcounty=" + Uri.encode(propCounty) + "&ton=" + "&pid=" + Uri.encode(propID) + "&pv=" + Uri.encode(optionPurchasePrice) +"&mid=" + Uri.encode(userID) + "&usernm=" + Uri.encode(userName) +  "&src=mobile";

            try {
                params = params.replace(" ", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Report URL: ", params);
            // The activity passes itself here. The reply text comes back to asyncResponse, which
            // loads the page, so the WebView stays blank until then.
            getRequest = new AsyncRequest(PropTaxReportActivity.this, "GET", "propTax");
            getRequest.execute(params);
        }else{
            // Here the cache value, member ID and property ID are joined without Uri.encode, and
            // only spaces are escaped on the next lines. For example, cache "ab 1" gives
            // pc=ab%201.
            String params = displayURL = "https://www.titleadvantage.com/nd1b/proptaxrep_v4.asp?pc=" + propObj.getProptaxrepcache() + "&key1=536&key2=" + userID + "&pid=" + propObj.getPropID() + "&src=mobile";
            try {
                displayURL = params.replace(" ", "%20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Report URL: ", displayURL);
            propertyReport.loadUrl(displayURL);

        }
    }

    @Override
    public void asyncResponse(String output) {
        try {
            JSONObject json = new JSONObject(output);
            if ((json.getString("Status")).equals("Success")) {

                displayURL = "https://www.titleadvantage.com/nd1b/proptaxrep_v4.asp?pc=" + userID + "-" + propObj.getApn() +
                        "&key1=536&key2=" + userID + "&pid=" + json.getString("pid") +
                        "&src=mobile";
                propertyReport.loadUrl(displayURL);
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(json.getString("Detail"));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        PropTaxReportActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void goHome(View view){
        Intent intent = new Intent(this,HomeMenu.class);
        // NEW_TASK with CLEAR_TASK discards the current task, so HomeMenu becomes the root and
        // Back cannot return to this report.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Shares displayURL as plain text through the system chooser. Before a report page is chosen,
     * the text extra is null.
     */
    public void btnShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String reportPath = displayURL;
        String subject = "Property Tax Report from Acme Escrow";

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, reportPath);
        startActivity(Intent.createChooser(sendIntent, "Share Tax report using"));
    }
}
