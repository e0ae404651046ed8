/*
 * Builds an order form at run time from a JSON definition fetched from the server, then posts the
 * definition back with the entered values filled in. onCreate reads the saved user name and member
 * ID and parses the JSON from the launching intent's "orderType" extra. The first onResume sends
 * that object, with the user fields added, through AsyncRequest. asyncResponse handles both
 * replies: a reply with "Data" is walked section by section, each field rendered by one add method
 * that appends to elements, with the submit button added last. sendEmail walks the same definition
 * in the same order, copies each view's value back into it and posts it.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenOrderActivity extends AppCompatActivity implements AsyncRequest.OnAsyncRequestComplete {

    private Toolbar toolbar;
    private LinearLayout mainLayout;
    /**
     * getRequest also marks that the form request has gone out, which onResume checks; sendEmail
     * holds the submit request.
     */
    private AsyncRequest getRequest, sendEmail;
    private LayoutInflater inflater;
    /**
     * Holds one map per field, title to input view (empty for a type that renders nothing),
     * appended in the order asyncResponse walks the definition. sendEmail reads it back by position.
     */
    private List<Map<String, View>> elements = new ArrayList<>();
    private String userName, userID, apiURL, orderType;
    /**
     * The request body parsed from the intent's orderType extra; callApi adds memberID and
     * username to it before posting.
     */
    private JSONObject postObj;
    /**
     * choices is replaced by each dropdown field, so after the build it holds the last dropdown's
     * list. sendEmail resolves each spinner's position against its own field's choices.
     */
    private JSONArray jFormFields, choices;
    private View mainView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_order);

        // Same preferences file that PhotoSearch reads Username and MemberID from.
        SharedPreferences prefs = getSharedPreferences("com.ralberex.ryann.equitytitle", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mToolbarText = findViewById(R.id.toolbarName);
        mToolbarText.setText("Open Title Order");


        // getString returns null for a key that was never stored, and that null is what callApi
        // then puts into the request.
        userName = prefs.getString("Username", null);
        userID = prefs.getString("MemberID", null);

        try {
            Bundle bundle = getIntent().getExtras();
            String postJson = bundle.getString("orderType");
            postObj = new JSONObject(postJson);
        } catch (Exception e){
            e.printStackTrace();
        }

        mainView = findViewById(R.id.openOrderLayout);
        // mainView and mainLayout refer to the same view; every section title, field and the
        // button is appended to mainLayout.
        mainLayout = (LinearLayout) findViewById(R.id.openOrderLayout);
        context = getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form definition is requested on the first resume only, so coming back to the screen
        // keeps the form and what was typed into it.
        if (getRequest == null) {
            callApi();
        }
    }

    @Override
    public void asyncResponse(String output) {
        try {
            // Both AsyncRequests name this activity as listener, so one handler serves both
            // replies and tells them apart by the presence of "Data".
            JSONObject mainObject = new JSONObject(output);

            if (mainObject.has("Data")) {
                jFormFields = mainObject.getJSONArray("Data");
                Log.d("String: ",String.valueOf(jFormFields.length()));

                // Every add method inflates through this field, so none of them may run before a
                // Data reply has arrived.
                inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                for(int i = 0; i<jFormFields.length(); i++) {
                    JSONObject section = jFormFields.getJSONObject(i);
                    String sectionTitle = section.getString("sectiontitle");
                    JSONArray formFields = section.getJSONArray("formfields");


                    // Inflated with a null parent, so the layout_ attributes on the XML root are
                    // not applied when it is added.
                    TextView sectionTitleObj = (TextView)inflater.inflate(R.layout.title_selection, null);
                    sectionTitleObj.setText(sectionTitle);
                    mainLayout.addView(sectionTitleObj);


                    for(int j =0; j<formFields.length(); j++) {

                        JSONObject formField = formFields.getJSONObject(j);

                        String inputType = formField.getString("inputtype");
                        String lable = formField.getString("title");

                        // Stays empty for every field that is not a dropdown.
                        ArrayList<String> options = new ArrayList<String>();

                        if (inputType.equals("dropdown")){
                            // The choices arrive as a string holding a JSON array, so they are
                            // parsed again; an entry {"firstname":"Ann","lastname":"Lee"} becomes
                            // the option "Ann Lee".
                            String jChoiceInfo = formField.getString("choices");
                            choices = new JSONArray(jChoiceInfo);

                            for(int py = 0; py < choices.length(); py++) {

                                JSONObject choice = choices.getJSONObject(py);
                                String choiceFullName = choice.getString("firstname") + " " + choice.getString("lastname");
                                options.add(choiceFullName);
                            }
                        }

                        // A missing key here or in any getString above throws to the outer catch,
                        // which ends the build: fields already added stay on screen and no submit
                        // button appears.
                        boolean isRequred = formField.getBoolean("isRequired");

                        // These four types add a view and an entry to elements; any other type adds
                        // an empty entry, so sendEmail's index, advanced once per field, stays in step.
                        switch (inputType) {
                            case "textbox": {
                                String placeholder = formField.getString("value");
                                addText(lable, placeholder, isRequred);
                                break;
                            }
                            case "textarea": {
                                // multiline comes as text and is parsed to a line count; text that
                                // is not a number throws and ends the build the same way.
                                Integer multiLine = Integer.valueOf(formField.getString("multiline"));
                                String placeholder = formField.getString("value");
                                addTextView(lable, multiLine, placeholder, isRequred);
                                break;
                            }
                            case "dropdown": {
                                addDropDown(lable, options, isRequred);
                                break;
                            }
                            case "checkbox": {
                                // Boolean.valueOf gives true only for "true" in any letter case;
                                // any other text leaves the box unchecked.
                                Boolean isChecked = Boolean.valueOf(formField.getString("isChecked"));
                                addCheckbox(lable, isChecked, isRequred);
                                break;
                            }
                            default: {
                                elements.add(new HashMap<String, View>());
                                break;
                            }
                        }
                    }

                    Log.d("jFormFields", jFormFields.getString(i));
                }
                // The button is added once, after every section, so submitting needs a fully built
                // form.
                addButton();
            } else {
                // A reply without Data closes the screen only when Status is "Success"; any other
                // status leaves the form as it is.
                String status = mainObject.getString("Status");

                if (status.equals("Success")){
                    finish();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Required fields get ": *" after the label, optional ones ":"; text boxes share this layout
     * shape with addTextView.
     */
    private void addText(String fieldName, String placeholder, boolean isRequired) {

        LinearLayout textBox = (LinearLayout)inflater.inflate(R.layout.ot_textbox, null);
        TextView displayFieldName = (TextView)textBox.findViewById(R.id.lable);

        if (isRequired == true){
            displayFieldName.setText(fieldName + ": *");
        } else {
            displayFieldName.setText(fieldName + ":");
        }

        // getString returns the text "null" for a JSON null value, so that text is treated as no
        // value and the box starts empty.
        if (placeholder.equals("null"))
        placeholder = "";

        EditText userInput = (EditText) textBox.findViewById(R.id.userInput);
        userInput.setText(placeholder);

        // Phone formatting is chosen by exact label text; a field titled "Phone" would get a plain
        // text box.
        if (fieldName.equals("Phone Number") || fieldName.equals("Fax Number")) {
            userInput.setInputType(InputType.TYPE_CLASS_PHONE);
            userInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // The map key is the field title, and sendEmail looks the view up by that same "title", so
        // the two must match exactly.
        Map<String, View> element = new HashMap<>();
        element.put(fieldName, userInput);
        elements.add(element);
        mainLayout.addView(textBox);

    }

    /**
     * Same as addText but with a fixed number of visible lines taken from the field's multiline
     * value.
     */
    private void addTextView(String fieldName, int multiLine, String placeholder, boolean isRequired){

        LinearLayout textView = (LinearLayout)inflater.inflate(R.layout.ot_textview, null);

        TextView displayFieldName = (TextView)textView.findViewById(R.id.lable);

        if (isRequired == true){
            displayFieldName.setText(fieldName + ": *");
        } else {
            displayFieldName.setText(fieldName + ":");
        }

        if (placeholder.equals("null"))
            placeholder = "";

        EditText userInput = (EditText)textView.findViewById(R.id.userInput);
        userInput.setText(placeholder);
        userInput.setLines(multiLine);

        Map<String, View> element = new HashMap<>();
        element.put(fieldName, userInput);
        elements.add(element);
        mainLayout.addView(textView);
    }

    private void addDropDown(String filedName, ArrayList<String> options, boolean isRequired) {

        LinearLayout dropdown = (LinearLayout)inflater.inflate(R.layout.ot_dropdown, null);
        TextView displayFieldName = (TextView)dropdown.findViewById(R.id.lable);

        if (isRequired == true){
            displayFieldName.setText(filedName + ": *");
        } else {
            displayFieldName.setText(filedName + ":");
        }

        // The adapter keeps the order of the choices array, so a spinner position is also an index
        // into that field's choices.
        ArrayAdapter<String> userOption = new ArrayAdapter<String>(this, R.layout.net_advantage_spinner, options);
        userOption.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final Spinner userOptionsSelector = (Spinner)dropdown.findViewById(R.id.userOptions);
        userOptionsSelector.getBackground().setColorFilter(getResources().getColor (R.color.black), PorterDuff.Mode.SRC_ATOP);
        userOptionsSelector.setAdapter(userOption);

        int assignTitle = userOptionsSelector.getSelectedItemPosition();

        Map<String, View> element = new HashMap<>();
        element.put(filedName, userOptionsSelector);
        elements.add(element);
        mainLayout.addView(dropdown);
    }

    /**
     * Unlike the other types, the checkbox label gets no colon, only " *" when required.
     */
    private void addCheckbox(String filedName, boolean isChecked, boolean isRequired) {

        LinearLayout checkbox = (LinearLayout)inflater.inflate(R.layout.ot_checkbox, null);

        CheckBox checkboxSelection = (CheckBox)checkbox.findViewById(R.id.idcheckbox);
        checkboxSelection.setChecked(isChecked);

        TextView displayFilename = (TextView)checkbox.findViewById(R.id.lable);

        if(isRequired == true){
            displayFilename.setText(filedName + " *");
        } else {
            displayFilename.setText(filedName);
        }

        Map<String, View> element = new HashMap<>();
        element.put(filedName, checkboxSelection);
        elements.add(element);
        mainLayout.addView(checkbox);
    }

    private void addButton(){

        // The click reads the views stored in elements, so it only works on the form built by
        // asyncResponse.
        LinearLayout submitButton  = (LinearLayout)inflater.inflate(R.layout.ot_button, null);
        Button submitBtn = (Button)submitButton.findViewById(R.id.submitBtn);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });

        mainLayout.addView(submitButton);
    }

    /**
     * The reply arrives in asyncResponse, where the "Data" array is turned into views.
     */
    private void callApi() {

        try {
            postObj.put("memberID", userID);
            postObj.put("username", userName);

            apiURL = "https://www.portal.example/orderformbuilder.cshtml";
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.d("Post Address: ", postObj.toString());
        getRequest = new AsyncRequest(this, "POST", postObj, "openOrder");
        getRequest.execute(apiURL);
    }

    /**
     * index moves once per field of every type, so elements.get(index) is always the map made for
     * that field; with a textbox and an unknown type in section one and a dropdown in section two,
     * the indexes are 0, 1 and 2, and index 1 is an empty map whose containsKey check skips the
     * field.
     */
    private void sendEmail(){
        JSONObject postEmailObj = new JSONObject();
        // elements holds one view per form field, in the same order as the fields in jFormFields
        int index = 0;

        for (int y = 0; y<jFormFields.length(); y++) {
            try {

                JSONObject openOrder = jFormFields.getJSONObject(y);
                JSONArray formfields = openOrder.getJSONArray("formfields");

                for (int i = 0; i < formfields.length(); i++) {

                    JSONObject formField = formfields.getJSONObject(i);
                    String fieldName = formField.getString("title");

                    Map<String, View> element = elements.get(index);

                    if (element.containsKey(fieldName)){

                        if (formField.getString("inputtype").equals("textbox")){
                            String enteredText = ((TextView)element.get(fieldName)).getText().toString();
                            formField.put("value", enteredText);
                        }
                        if (formField.getString("inputtype").equals("textarea")) {
                            String enteredText = ((TextView)element.get(fieldName)).getText().toString();
                            formField.put("value", enteredText);
                        }
                        if (formField.getString("inputtype").equals("dropdown")) {
                            Spinner spinner = (Spinner)element.get(fieldName);

                            // Position 2 picks the third person in this field's own choices; the
                            // name and email go to the top level of the post, so with several
                            // dropdowns the last one wins.
                            JSONObject selectedUser = new JSONArray(formField.getString("choices")).getJSONObject(spinner.getSelectedItemPosition());

                            postEmailObj.put("firstname", selectedUser.get("firstname"));
                            postEmailObj.put("lastname", selectedUser.get("lastname"));
                            postEmailObj.put("email", selectedUser.get("email"));

                            String selectedTitle = spinner.getSelectedItem().toString();
                            formField.put("value", selectedTitle);
                        }
                        // An unchecked box leaves "value" as the server sent it; only a checked
                        // box writes "Yes".
                        if (formField.getString("inputtype").equals("checkbox")){

                            boolean isChecked = ((CheckBox)element.get(fieldName)).isChecked();

                            if (isChecked){
                                formField.put("value", "Yes");
                            }
                        }
                    }
                    index++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {

            postEmailObj.put("memberID", userID);
            // The form array in jFormFields now holds the entered values.
            postEmailObj.put("opentitleobjs", jFormFields);
            apiURL = "https://www.portal.example/mobilesendtitleorder_11042019.cshtml";
            // The reply comes back to asyncResponse, which closes the screen on a Success status.
            sendEmail = new AsyncRequest(this, "POST", postEmailObj, "sendOpenTitle");
            sendEmail.execute(apiURL);

        } catch (Exception e){
            e.printStackTrace();
        }

        Log.d("postJosn: ", postEmailObj.toString());
    }

    /**
     * Clears the task so HomeMenu becomes the only screen; the View parameter matches the
     * signature a layout onClick attribute needs.
     */
    public void goHome(View v){
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

}
