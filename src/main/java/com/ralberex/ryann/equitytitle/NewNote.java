/*
 * Lets the user write or edit a note for one property and posts it to the server. onCreate reads
 * the note details from the "objectToPass" JSON extra, shows the address and the existing text,
 * and labels the button for adding or saving. saveTheNote builds a fresh request from the incoming
 * ids plus the edited text. A background task then posts it through the shared APIPost, and
 * afterwards, on the UI thread, reads the response to decide whether to close or stay.
 */
package com.ralberex.ryann.equitytitle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class NewNote extends AppCompatActivity {

    private EditText noteValue;
    /**
     * jNoteDetails holds the note that was opened; newNoteObject is rebuilt on each save and read
     * by the background task.
     */
    private JSONObject jNoteDetails, newNoteObject;
    /**
     * One APIPost is reused, so the response read in onPostExecute is the one from the latest
     * post.
     */
    private APIPost postObject;
    private Toolbar toolbar;
    private static final String TAG_NOTEID = "noteID";
    private static final String TAG_FARMPROPID = "farmPropID";
    private static final String TAG_PROPID = "propID";
    private static final String TAG_USERNAME = "username";
    private static final String TAG_MEMBERID = "memberID";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_NOTE_TEXT = "noteText";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        postObject = new APIPost();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView screenTitle = (TextView) findViewById(R.id.toolbarName);
        noteValue = (EditText) findViewById(R.id.edit_noteValue);
        Button butAddNote = (Button) findViewById(R.id.btn_addNote);

        // Tints the field's background drawable white wherever it is drawn.
        noteValue.getBackground().setColorFilter(ContextCompat.getColor(this,android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        try {
            jNoteDetails = new JSONObject(getIntent().getExtras().getString("objectToPass"));
            // The leading newline pushes the address onto the second line of the toolbar title.
            String name = "\n" + jNoteDetails.getString(TAG_ADDRESS);
            screenTitle.setText(name);
            noteValue.setText(jNoteDetails.get(TAG_NOTE_TEXT).toString());
            // A noteID of "-99" gets the "Add Note" label; any other id gets "Save Note".
            if(jNoteDetails.get(TAG_NOTEID).toString().equals("-99"))
                butAddNote.setText("Add Note");
            else
                butAddNote.setText("Save Note");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void saveTheNote(View view){
        newNoteObject = new JSONObject();
        try{
            // getString returns numbers as text, so the ids are sent as strings whatever type they
            // arrived with.
            newNoteObject.put(TAG_NOTEID, jNoteDetails.getString(TAG_NOTEID));
            newNoteObject.put(TAG_FARMPROPID, jNoteDetails.getString(TAG_FARMPROPID));
            newNoteObject.put(TAG_PROPID, jNoteDetails.getString(TAG_PROPID));
            newNoteObject.put(TAG_USERNAME, jNoteDetails.getString(TAG_USERNAME));
            newNoteObject.put(TAG_MEMBERID, jNoteDetails.getString(TAG_MEMBERID));
            // Only the note text comes from the form; the ids are copied unchanged from the note
            // that was opened.
            newNoteObject.put(TAG_NOTE_TEXT, noteValue.getText().toString());

        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The post runs off the UI thread, and its outcome is handled in onPostExecute.
        new BackgroundTask(NewNote.this).execute();
    }

    public void goHome(View view)
    {
        Intent intent = new Intent(this, HomeMenu.class);
        // Starts HomeMenu in a cleared task, so this screen ends without setting a result.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        public BackgroundTask(NewNote activity) {
            // The dialog is tied to the activity passed in and is created before execute, so
            // onPreExecute can show it.
            dialog = new ProgressDialog(activity);
        }
        @Override
        protected void onPreExecute() { // Before the background task executes
            // set the dialog up and display it to the user

            dialog.setMessage("Loading...");
            // Outside taps leave the dialog up; it is not made non-cancelable, so the back key can
            // still close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) { // After the background task is executed
            // close the dialog and return to the previous screen, or stay with the note when it was not saved
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null response, or a Status other than "Success" compared without case, counts as
            // not saved and leaves the typed text in place.
            JSONObject saved = postObject.getJSON();
            if (saved == null || !saved.optString("Status").equalsIgnoreCase("Success")) {
                Toast.makeText(NewNote.this, "The note could not be saved. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                Intent returnIntent = new Intent();
                // On success the caller receives RESULT_CANCELED with an empty intent, the same
                // code a plain back press produces.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(Void... params) { // Call heavy lifting
            try {
                // Exceptions are only logged, so onPostExecute always runs and decides from
                // whatever response postObject holds.
                postObject.postAPI(newNoteObject, "https://www.portal.example/mobilesavenote.asp");
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
}
