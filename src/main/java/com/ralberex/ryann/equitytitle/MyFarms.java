/*
 * Shows the signed-in user's saved farms in a list, reloaded from a remote service every time the
 * activity resumes, using the username and member ID kept in shared preferences. onResume clears
 * the list and starts BackgroundTask, which posts the request behind a progress dialog. Its
 * onPostExecute then calls functionToExecute to turn the JSON into FarmInfo objects and bind them
 * through the inner adapter. Tapping a row opens FarmDashboard with that FarmInfo. Long-pressing
 * asks for confirmation, removes the farm from the list at once, and sends a delete request
 * through DeleteTask without reading its reply.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFarms extends AppCompatActivity {
    private String tempAddress;
    private APIPost getFarms;
    /**
     * The backing list for the rows. The adapter holds this same list object, so changes made here
     * appear after notifyDataSetChanged, and row positions index straight into it.
     */
    private ArrayList<FarmInfo> farms = new ArrayList<>();
    private ListView farmListView;
    /**
     * Stays null until the first successful load, which is why every notify call checks for null
     * first.
     */
    private adapter listAdapter;
    /**
     * Set in the confirmation handler just before DeleteTask starts, and read by that task's
     * doInBackground.
     */
    private String deleteAddress;
    private Toolbar toolbar;

    private String userName;
    private String userID;

    /**
     * JSON keys read from each farm entry; the "farms" and "emailNotification" keys are written
     * inline below.
     */
    private static final String TAG_STATUS = "Status";
    private static final String TAG_NAME = "farmname";
    private static final String TAG_EDITED = "lastedited";
    private static final String TAG_RECORDS = "farmrecs";
    private static final String TAG_FARMID = "farmID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getFarms = new APIPost();
        listAdapter = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_farms);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = findViewById(R.id.toolbarName);
        tv.setText("My Farms");

        farmListView = findViewById(R.id.farmListView);

        SharedPreferences settings = this.getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.apply();
        // Read once in onCreate. getString returns the null default when a key is absent, and
        // concatenating null into the URLs produces the text "null".
        userName = settings.getString("Username", null);
        userID = settings.getString("MemberID", null);

        farmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(view.getContext(), FarmDashboard.class);
                // The tapped position indexes farms directly, because the adapter lists the farms
                // in list order.
                intent.putExtra("myObj", farms.get(i));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        farmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyFarms.this);
                alertDialog.setTitle("Delete Farm?");
                alertDialog.setMessage("Are you sure you want to delete this farm?");
                alertDialog.setNegativeButton("Cancel",null);
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg) {
                        // The address is built from farms.get(i) before the removal below, because
                        // removing first would shift the list and send the id of the next farm.
                        deleteAddress= "https://www.sample-host.example/mobilemyfarmdelete.asp?u=" + userName + "&id=" + userID + "&fid=" + farms.get(i).getFarmID();
                        // The row disappears immediately, and the list is not restored whatever
                        // the delete request returns.
                        farms.remove(i);
                        listAdapter.notifyDataSetChanged();
                        new DeleteTask().execute();
                    }
                });
                alertDialog.show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before every reload stops entries from doubling. Notifying the existing adapter
        // also empties the visible list while the new request runs; on the first resume there is
        // no adapter yet.
        farms.clear();
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }
        tempAddress =  "https://www.sample-host.example/mobilemyfarms.asp?u="+ userName + "&id=" +userID;
        Log.d("API post address: ", tempAddress);
        new BackgroundTask(MyFarms.this).execute();
    }

    public void goHome(View view){
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * On "Success", each array entry is parsed on its own, and an entry missing any key is skipped
     * by the inner catch while the rest are still added. For example, if three entries arrive and
     * the second lacks "farmrecs", two rows are shown. On any other status, the status text is
     * shown as a toast and the activity finishes.
     */
    private void functionToExecute(){
        JSONObject json = getFarms.getJSON();
        try {

            String resultStatus = json.getString(TAG_STATUS);
            if (resultStatus.equals("Success")) {
                JSONArray arrFarms = json.getJSONArray("farms");
                for (int i = 0; i < arrFarms.length(); i++) {
                    try {
                        JSONObject obj = arrFarms.getJSONObject(i);
                        String name = obj.getString(TAG_NAME);
                        String edited = obj.getString(TAG_EDITED);
                        int records = obj.getInt(TAG_RECORDS);
                        int id = obj.getInt(TAG_FARMID);
                        String email = obj.getString("emailNotification");

                        FarmInfo farm = new FarmInfo(name, edited, records, id, email);
                        farms.add(farm);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is created on each load, but it wraps the same farms list.
                listAdapter = new adapter(MyFarms.this, farms);
                farmListView.setAdapter(listAdapter);
            }
            else{
                Toast toast = Toast.makeText(this, resultStatus, Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses its own APIPost so the delete reply never replaces the farm-list JSON held by getFarms;
     * onPostExecute does nothing with the reply.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void>
    {
        APIPost deleteFarm;
        @Override
        protected void onPreExecute()
        {
            deleteFarm = new APIPost();
        }

        @Override
        protected void onPostExecute(Void result)
        {


        }


        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                deleteFarm.postAPI(deleteAddress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }

    /**
     * The progress dialog is built from the activity in the constructor, shown before the request,
     * and dismissed before parsing. Setting canceled-on-touch-outside to false stops taps outside
     * it from closing it while loading.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        public BackgroundTask(MyFarms activity)
        {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (dialog.isShowing())
                dialog.dismiss();


            // Parsing runs on the UI thread here because it builds FarmInfo objects and sets the
            // list's adapter.
            functionToExecute();
            if(listAdapter != null){
                listAdapter.notifyDataSetChanged();
            }
        }


        @Override
        protected Void doInBackground(Void... args)
        {
            try
            {
                // Every "@" in the address, including any in the username, is replaced with the
                // literal text "atsign" before posting. The result is written back to tempAddress,
                // so "a@b" is sent as "aatsignb".
                tempAddress = tempAddress.replace("@", "atsign");
                getFarms.postAPI(tempAddress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }

    /**
     * Wraps the activity's farms list by reference and uses the row position as the item id.
     */
    private class adapter extends BaseAdapter {
        Context context;
        ArrayList<FarmInfo> data;
        private LayoutInflater inflater = null;

        public adapter(Context context, ArrayList<FarmInfo>data) {
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates property_result_item only when there is no recycled row to reuse, and then
            // fills the same four text views.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.property_result_item, parent, false);

            TextView header = convertView.findViewById(R.id.customLayoutHeader);
            TextView subText1 = convertView.findViewById(R.id.subText1);
            TextView subText2 = convertView.findViewById(R.id.subText2);
            TextView subText3 = convertView.findViewById(R.id.subText3);
            FarmInfo farm = data.get(position);

            // Built fresh on every call: weight 1.0 with a bottom margin of 20 pixels, applied
            // only to the records line to space it from the next row.
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(0, 0, 0, 20);

            header.setText(farm.getFarmName());
            subText1.setText(farm.getLastEdited());
            // The record count is shown as, for example, "12 Records", and the third sub-line is
            // hidden because a farm row has nothing to show there.
            subText2.setText(farm.getFarmRecords() + " Records");
            subText2.setLayoutParams(params);
            subText3.setVisibility(View.GONE);

            return convertView;
        }
    }
}
