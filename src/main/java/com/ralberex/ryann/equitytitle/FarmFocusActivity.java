/*
 * The member id and username come from shared preferences, and the parent FarmInfo comes from the
 * "Farm" extra; together they build the request URLs. Every AsyncRequest reports back through
 * asyncResponse. That method tells a list load from a delete by the response's sender field, and
 * fills parentName and farmRecs, which are later passed to the dashboard and create screens. The
 * adapter renders focusedFarmList, which a delete shortens locally before its request is sent.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the saved focused farms of one parent farm. The list loads from the server each time the
 * screen shows; a long press deletes an entry, and a tap opens its dashboard.
 */
public class FarmFocusActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {

    private ListView farmFocusView;
    /**
     * parentName and farmRecs stay null until the first response is parsed. The click handlers
     * pass them on as extras.
     */
    private String userName, userID, deleteAddress, farmRecs, parentName, apiURL;
    private boolean firstLoad = true;
    private ArrayList<FarmFocusObj> focusedFarmList;
    private AsyncRequest deleteRequest, getRequest;
    /**
     * A new adapter is created on each successful list load. The long-press handler calls
     * notifyDataSetChanged on it after removing an entry.
     */
    private adapter viewAdapter;
    private FarmInfo farmInfo;
    private TextView farmName, reason;
    private Button createFF;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_focus);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Farm Focus");

        SharedPreferences pref = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);
        userName = pref.getString("Username", null);
        userID = pref.getString("MemberID", null);

        Bundle extra = getIntent().getExtras();
        farmInfo = (FarmInfo) extra.get("Farm");

        farmFocusView = (ListView) findViewById(R.id.farmFocusView);
        farmName = (TextView) findViewById(R.id.farmname);
        createFF = (Button) findViewById(R.id.createFF);
        // Hidden until a response arrives, so the create screen is not opened before parentName
        // and farmRecs are known.
        createFF.setVisibility(View.GONE);
        reason = (TextView) findViewById(R.id.reason);

        focusedFarmList = new ArrayList<>();

        farmFocusView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position ,long id) {
                AlertDialog.Builder deleteFarmDialog = new AlertDialog.Builder(FarmFocusActivity.this);
                deleteFarmDialog.setTitle("Delete Farm?");
                deleteFarmDialog.setMessage("Are you sure you want to delete this farm?");
                deleteFarmDialog.setNegativeButton("Cancel", null);

                final int positionToRemove = position;
                // The position and id are copied into final locals for the dialog listener. The id
                // is sent to the server as ssid to name the saved selection to delete.
                final int ffid = focusedFarmList.get(position).getFarmFocusID();
                deleteFarmDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deleteAddress = "https://www.farmdata.example/mobileapi/mobilefarmdeletesavedselection.asp?" +
                                "id=" + userID + "&ssid=" + ffid;

                        // The row is removed before the request is sent, so the list updates at
                        // once without waiting for the server's answer. asyncResponse does not act
                        // on a deleteFarm reply unless it carries a Reason key.
                        focusedFarmList.remove(positionToRemove);
                        viewAdapter.notifyDataSetChanged();

                        deleteRequest = new AsyncRequest(FarmFocusActivity.this, "GET", "deleteFarm");
                        deleteRequest.execute(deleteAddress);
                    }});
                deleteFarmDialog.show();
                return true;
            }});
    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads again on each return, so a focus farm saved on the create screen shows; the list is
        // refilled, not appended to, in asyncResponse.
        callAPI();
    }

    public void callAPI() {
        try{
            // The request carries the member id, the username and the parent farm id.
            apiURL = "https://www.farmdata.example/mobileapi/mobilefarmgetsavedselection.asp?id=" + userID +
                    "&u=" + userName + "&farmID=" + farmInfo.getFarmID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getRequest = new AsyncRequest(FarmFocusActivity.this, "GET", "farmFocus");
        getRequest.execute(apiURL);
    }

    @Override
    public void asyncResponse(String output) {

        try {
            createFF.setVisibility(View.VISIBLE);
            JSONObject response = new JSONObject(output);

            if(response.has("Reason")) {
                parentName = response.getString("parentfarmname");
                farmRecs = response.getString("parentfarmrecord");
                farmName.setText(response.getString("parentfarmname") + " (" + response.getString("parentfarmrecord") + " Records)");
                reason.setText("No focused farm were found.");
                reason.setVisibility(View.VISIBLE);
            }
            else {
                if(!response.getString("sender").equals("deleteFarm")) {
                    parentName =  response.getString("parentfarmname");
                    farmRecs = response.getString("parentfarmrecord");
                    farmName.setText(response.getString("parentfarmname") + " (" + response.getString("parentfarmrecord") + " Records)");

                    JSONArray result = response.getJSONArray("SavedSelections");
                    // Clearing before adding makes each load replace the list, so repeated
                    // onResume calls never duplicate entries.
                    focusedFarmList.clear();
                    reason.setVisibility(View.GONE);

                    for (int i = 0; i < result.length(); i++) {
                        FarmFocusObj ff = new FarmFocusObj();
                        JSONObject item = result.getJSONObject(i);

                        // id and counts arrive as strings. A non-numeric value throws, and the
                        // catch below skips the rest of the response.
                        ff.setFarmFocusID(Integer.valueOf(item.getString("id")));
                        ff.setSelectionName(item.getString("SelectionName"));
                        ff.setRecCountParent(Integer.valueOf(item.getString("counts")));
                        ff.setDateedited(item.getString("dateedited"));

                        focusedFarmList.add(ff);
                    }
                    // A new adapter over the same list is set on each load. The item click
                    // listener is attached here, so taps are handled only after data has loaded.
                    viewAdapter = new adapter(FarmFocusActivity.this, focusedFarmList);

                    viewAdapter.notifyDataSetChanged();
                    farmFocusView.setAdapter(viewAdapter);

                    farmFocusView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                            // Passes the tapped entry and the parent farm's name, record count and
                            // id to the dashboard. REORDER_TO_FRONT brings an existing dashboard
                            // instance forward instead of stacking another.
                            FarmFocusObj item = focusedFarmList.get(position);
                            Intent intent = new Intent(view.getContext(), FarmFocusDashboardActivity.class);
                            intent.putExtra("focusedFarm", item);
                            intent.putExtra("parentFarmName", parentName);
                            intent.putExtra("parentRecs", farmRecs);
                            intent.putExtra("parentFarmID", String.valueOf(farmInfo.getFarmID()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the parent farm's details to the create screen. When the user comes back, onResume
     * reloads the list.
     */
    public void createFarmFocus(View view) {
        Intent createIntent = new Intent(view.getContext(), CreateFarmFocusActivity.class);
        createIntent.putExtra("parentFarmName", parentName);
        createIntent.putExtra("farm", farmInfo);
        createIntent.putExtra("parentRecs", farmRecs);
        createIntent.putExtra("parentFarmID", String.valueOf(farmInfo.getFarmID()));
        createIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(createIntent);
    }

    //adapter
    private class adapter extends BaseAdapter {
        Context context;
        ArrayList<FarmFocusObj> data;
        LayoutInflater inflater;

        public adapter(Context context, ArrayList<FarmFocusObj> data) {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, so an item's id shifts when a row above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is passed in. The lookups below run on
            // every call because convertView may still hold an earlier item's text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.property_result_item, parent, false);
            }

            TextView header = convertView.findViewById(R.id.customLayoutHeader);
            TextView subText1 = convertView.findViewById(R.id.subText1);
            TextView subText2 = convertView.findViewById(R.id.subText2);
            TextView subText3 = convertView.findViewById(R.id.subText3);

            FarmFocusObj item = data.get(position);

            // A weight of 1 and a 20-pixel bottom margin space the record count line away from the
            // next row.
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 0, 0, 20);

            header.setText(item.getSelectionName());
            subText1.setText(item.getDateedited());
            subText2.setText(item.getRecCountParent() + " Records");
            subText2.setLayoutParams(params);
            subText3.setVisibility(View.GONE);

            return convertView;
        }
    }
}
