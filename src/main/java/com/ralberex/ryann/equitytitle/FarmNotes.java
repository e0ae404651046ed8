/*
 * Shows the notes saved for one property and opens the note editor for an existing or a new note.
 * onCreate reads the address and IDs from the launching intent, builds the query from the stored
 * user name and member ID, and starts a BackgroundTask. onResume starts another one so the list is
 * fetched again when the user comes back, for example from NewNote. The task posts through the
 * shared getNotes instance off the UI thread, then functionToExecute rebuilds the table from the
 * JSON that instance holds. Row taps and newNote both hand NewNote one JSON string extra,
 * "objectToPass".
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class FarmNotes extends AppCompatActivity{
    /**
     * One APIPost is reused by every fetch; functionToExecute reads its most recent response, so a
     * fetch must finish before the table is drawn.
     */
    private APIPost getNotes;
    private String farmPropID;
    private String propertyID;
    private String tempAddress;
    private String propertyAddress;
    private SharedPreferences prefs;
    private Toolbar toolbar;
    private static final String TAG_NOTEID = "noteID";
    private static final String TAG_FARMPROPID = "farmPropID";
    private static final String TAG_PROPID = "propID";
    private static final String TAG_DATE_EDITED = "dateEdited";
    private static final String TAG_NOTE_TEXT = "noteText";
    private static final String TAG_NOTES = "notes";
    private static final String TAG_STATUS = "Status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        getNotes = new APIPost();

        propertyAddress = i.getStringExtra("PropAddress");
        farmPropID = i.getStringExtra("FarmPropID");
        propertyID = i.getStringExtra("PropertyID");

        // A missing extra becomes "0" so the query always carries both IDs, e.g. opened with only
        // PropertyID "123" the query ends fid=0&pid=123.
        if(farmPropID == null)
            farmPropID = "0";

        if(propertyID == null)
            propertyID = "0";

        // Must run before the query is built, because getUserName and getUserID read prefs and
        // prefs is only assigned here.
        setUpPreferences();

        tempAddress = "https://www.propertyservice.example/mobilegetpropnotes.asp?u="+getUserName()+"&id="+getUserID()+"&fid="+farmPropID+"&pid="+propertyID;
        Log.d("Post address: ", tempAddress);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_notes);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView)findViewById(R.id.toolbarName);
        toolbarName.setText("Notes");

        TextView propAdd = (TextView)findViewById(R.id.noteAddress);
        propAdd.setText(propertyAddress);

        new BackgroundTask(this).execute();
    }

    @Override
    protected void onResume() {

        super.onResume();
        new BackgroundTask(this).execute();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Shows a modal "Loading..." dialog, fetches in doInBackground, then dismisses the dialog and
     * renders on the UI thread in onPostExecute.
     */
    private class BackgroundTask extends AsyncTask<Void,Void,Void> {
        private ProgressDialog dialog;

        public BackgroundTask(FarmNotes activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute(){
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result){
            if(dialog.isShowing()){
                dialog.dismiss();
            }

            functionToExecute();
        }

        @Override
        protected Void doInBackground(Void... params){
            // A failed post is only printed; onPostExecute still runs and renders whatever getJSON
            // returns.
            try {
                getNotes.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Opens the private preferences file that holds the login values read by getUserName and
     * getUserID.
     */
    private void setUpPreferences() {
        prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", Context.MODE_PRIVATE);
        prefs.edit().apply();
    }

    private String getUserName(){
        return prefs.getString("Username", null);
    }

    private String getUserID(){
        return prefs.getString("MemberID", null);
    }

    public void goHome(View v){
        Intent i = new Intent(FarmNotes.this, HomeMenu.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so HomeMenu starts a fresh task and
        // Back does not return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    private void functionToExecute(){
        TableLayout table = (TableLayout)findViewById(R.id.noteTable);
        // Clearing first keeps each refresh from adding rows on top of the previous ones.
        table.removeAllViews();

        JSONObject json = getNotes.getJSON();
        try {
            String status = json.getString(TAG_STATUS);
            // Only the exact status "Success" draws rows; any other value is shown as a toast
            // instead.
            if (status.equals("Success")){
                JSONArray notesArr = json.getJSONArray(TAG_NOTES);
                for (int i = 0; i < notesArr.length(); i++){
                    JSONObject temp = notesArr.getJSONObject(i);
                    TableRow row = new TableRow(this);

                    TextView text = new TextView(this);
                    // Each row shows the edit date on the first line and the note text under it.
                    text.setText(temp.getString(TAG_DATE_EDITED)+"\n"+temp.getString(TAG_NOTE_TEXT));
                    text.setTextColor(ContextCompat.getColor(this, R.color.black));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    text.setPadding(10,10,10,10);
                    row.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedYellow));

                    // A non-numeric noteID or farmPropID makes parseInt throw; the outer catch
                    // then stops the loop, so rows already added stay and later notes are not
                    // shown.
                    final int noteID = Integer.parseInt(temp.getString(TAG_NOTEID));
                    final int farmpropertyID = Integer.parseInt(temp.getString(TAG_FARMPROPID));
                    // This local propertyID hides the activity field of the same name, so the row
                    // passes the note's own propID.
                    final String propertyID = temp.getString(TAG_PROPID);
                    final String noteText = temp.getString(TAG_NOTE_TEXT);

                    // The listener captures this row's final values, so each row opens the editor
                    // for its own note.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject passToEdit = new JSONObject();
                            try {
                                passToEdit.put("noteID", noteID);
                                passToEdit.put("farmPropID",farmpropertyID);
                                passToEdit.put("propID",propertyID);
                                passToEdit.put("username",getUserName());
                                passToEdit.put("memberID",getUserID());
                                passToEdit.put("noteText",noteText);
                                passToEdit.put("address",propertyAddress);
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            Intent i = new Intent(getApplicationContext(), NewNote.class);
                            i.putExtra("objectToPass",passToEdit.toString());
                            i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(i);
                        }
                    });

                    row.addView(text);
                    table.addView(row);
                }
            } else {
                // The status text itself becomes the toast message.
                String actionPerformed = json.getString(TAG_STATUS);
                Toast.makeText(this,actionPerformed,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens NewNote for a new note, marked by noteID "-99", using this screen's IDs, which may be
     * the "0" defaults.
     */
    public void newNote(View v){
        JSONObject passToEdit = new JSONObject();
        try {
            // Unlike a tapped row, this passes noteID as a string, with empty note text.
            passToEdit.put("noteID", "-99");
            passToEdit.put("farmPropID",farmPropID);
            passToEdit.put("propID",propertyID);
            passToEdit.put("username",getUserName());
            passToEdit.put("memberID",getUserID());
            passToEdit.put("noteText","");
            passToEdit.put("address",propertyAddress);
        } catch (Exception e){
            e.printStackTrace();
        }

        Intent i = new Intent(FarmNotes.this, NewNote.class);
        i.putExtra("objectToPass",passToEdit.toString());
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(i);
    }

}
