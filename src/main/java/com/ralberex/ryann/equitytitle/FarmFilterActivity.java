/*
 * Lets the user build a property filter for a farm area and hands it back to the calling screen as
 * a JSON string. onCreate fills the spinners and the label-to-code maps. If a "filters" extra came
 * in, it then walks that JSON's keys to refill the form, turning stored codes back into spinner
 * labels through getKey. Each date field opens a DatePickerFragment, which writes the picked date
 * into that field through checkEditView and updateLabel. Preset buttons reset the form with
 * clearAll and then set a few fields. createFilter reads every field, encodes it under the same
 * keys onCreate reads, and returns it with RESULT_OK, passing the drawn shape back unchanged.
 */
package com.ralberex.ryann.equitytitle;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FarmFilterActivity extends AppCompatActivity {

    public EditText startDate, endDate;
    private EditText bedMin, bedMax, sqftMin, sqftMax;
    private TextView ownerStatus;
    private Spinner spinner_ownerStatus, spinner_useCode;
    /**
     * Maps each use-code spinner label to the comma-separated code list sent as filterPropType.
     * "All" maps to an empty string, so no type is filtered. Each value is distinct, so getKey's
     * reverse lookup finds exactly one label.
     */
    private Map<String,String> usecodeMap = new HashMap<String, String>();
    /**
     * Maps owner-status labels to the Yes/No/Both values that createFilter writes as
     * filterOwnerOcc and onCreate reads back.
     */
    private Map<String,String> OwnerOccMap = new HashMap<String, String>();
    private int year, month, day;
    private Calendar c;
    /**
     * The date field click listeners raise isStartDate and isEndDate, and checkEditView lowers
     * them. isPresetOn records whether the preset panel is showing and is toggled by showPreset.
     */
    private boolean isStartDate, isEndDate, isPresetOn;
    public Date sdate, edate;
    private Date todayDate;
    private Button preset,emptyNester, HghtOfMarket, SFR;
    private LinearLayout presetLayout;
    private ScrollView fullView;
    /**
     * Created empty in onCreate and filled only in createFilter, which then finishes the activity.
     */
    private JSONObject json;
    private String filterResult, shapeType;
    /**
     * The drawn farm outline received from the caller. createFilter returns it unchanged, together
     * with the shape type, so the caller gets it back alongside the filters.
     */
    private ArrayList<ArrayList<LatLng>> listOfStrokes;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_filter);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Farm Filters");

        ownerStatus = (TextView) findViewById(R.id.txtOwnerStatus);
        spinner_ownerStatus = (Spinner) findViewById(R.id.OwnerStatusSpinner);
        spinner_useCode = (Spinner) findViewById(R.id.spinnerUserCode);

        // Item order fixes the spinner positions used elsewhere. Position 0 ("Both", "All") is the
        // no-filter reset in clearAll, and the presets select 1 for "Owner Occupied" and 5 for
        // "Single Family Residential".
        String[] OwnerStatusitems = new String[]{"Both", "Owner Occupied", "Non-Owner Occupied"};
        String[] UseCodeItems = new String[]{"All", "Apartment House", "Commercial", "Condominiums", "Mobile Home", "Single Family Residential", "Vacant Land"};

        ArrayAdapter<String> ownerStatusAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, OwnerStatusitems);
        spinner_ownerStatus.setAdapter(ownerStatusAdapter);
        isStartDate = false;
        isEndDate = false;

        ArrayAdapter<String> useCodeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, UseCodeItems);
        spinner_useCode.setAdapter(useCodeAdapter);

        startDate = (EditText) findViewById(R.id.startDate);
        endDate = (EditText) findViewById(R.id.endDate);
        bedMin = (EditText) findViewById(R.id.bedMin);
        bedMax = (EditText) findViewById(R.id.bedMax);
        sqftMin = (EditText) findViewById(R.id.bathMin);
        sqftMax = (EditText) findViewById(R.id.bathMax);

        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

        usecodeMap.put("All", "");
        usecodeMap.put("Apartment House", "1104");
        usecodeMap.put("Commercial", "2000,2001,2012,2020,6512,2032,2037,8002,2043,2050,3000,3009,3010,3011,3012");
        usecodeMap.put("Condominiums", "1004,1114");
        usecodeMap.put("Mobile Home", "1006");
        usecodeMap.put("Single Family Residential", "1001");
        usecodeMap.put("Vacant Land", "8000");

        OwnerOccMap.put("Both", "Both");
        OwnerOccMap.put("Owner Occupied", "Yes");
        OwnerOccMap.put("Non-Owner Occupied", "No");

        preset = findViewById(R.id.preset);
        presetLayout = findViewById(R.id.preset_options);
        fullView = findViewById(R.id.fullView);
        emptyNester = findViewById(R.id.emptyNesters);
        HghtOfMarket = findViewById(R.id.hght_mrkt);
        SFR = findViewById(R.id.SFROnly);
        isPresetOn = false;

        // Each date field opens its own picker, tagged with the field name so the fragment knows
        // which EditText to fill.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = true;
                DialogFragment newFragment =
                        DatePickerFragment.newInstance("startDate");
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEndDate = true;
                DialogFragment newFragment =
                        DatePickerFragment.newInstance("endDate");
                newFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        json = new JSONObject();
        // filters holds an earlier result of createFilter when the user reopens this screen.
        // listOfStrokes and farmtype are read only so they can be returned.
        filterResult = getIntent().getStringExtra("filters");
        listOfStrokes = (ArrayList<ArrayList<LatLng>>) getIntent().getSerializableExtra("listOfStrokes");
        shapeType = getIntent().getStringExtra("farmtype");

        // Keys are matched one by one, so missing or unknown keys leave their fields at the
        // defaults. Any parse error stops the refill at that point and is only logged.
        if(filterResult != null) {
            try {
                JSONObject filter = new JSONObject(filterResult);
                Iterator<String> iter = filter.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    String data = "";
                    int place = -1;

                    switch (key) {
                        case "filterTransDateStart":
                            data = filter.get(key).toString();
                            startDate.setText(data);
                            break;
                        case "filterTransDateEnd":
                            data = filter.get(key).toString();
                            endDate.setText(data);
                            break;
                        case "filterBedMin":
                            data = filter.get(key).toString();
                            bedMin.setText(data);
                            break;
                        case "filterBedMax":
                            data = filter.get(key).toString();
                            bedMax.setText(data);
                            break;
                        // filterSQFTMin/Max go into sqftMin/sqftMax (ids bathMin/bathMax),
                        // mirroring createFilter; change both places together.
                        case "filterSQFTMin":
                            data = filter.get(key).toString();
                            sqftMin.setText(data);
                            break;
                        case "filterSQFTMax":
                            data = filter.get(key).toString();
                            sqftMax.setText(data);
                            break;
                        // The stored value is turned back into its label and then into a spinner
                        // position. For example, "Yes" gives "Owner Occupied", which sits at
                        // position 1.
                        case "filterOwnerOcc":
                            data = filter.getString(key);
                            String ownerStatusLabel = getKey(OwnerOccMap, data);
                            place = ownerStatusAdapter.getPosition(ownerStatusLabel);
                            spinner_ownerStatus.setSelection(place);
                            break;
                        // The stored code list must equal a map value exactly to find its label.
                        // For example, an empty string maps back to "All", which is position 0.
                        case "filterPropType":
                            data = filter.getString(key);

                            String useCodeLabel = getKey(usecodeMap, data);
                            place = useCodeAdapter.getPosition(useCodeLabel);
                            spinner_useCode.setSelection(place);
                            break;
                        default:
                            break;
                    }
                }
            }
            catch (Exception e) {
                Log.d(e.toString(), "");
            }
        }
    }

    /**
     * Scans the map for the first entry whose value equals data and returns that entry's label. If
     * nothing matches, it returns an empty string.
     */
    private String getKey(Map<String, String> map, String data) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if(entry.getValue().equals(data))
                return key;
        }

        return "";
    }

    /**
     * Date picker dialog shared by both date fields. The field to fill is chosen by the name
     * stored in the fragment arguments, which the platform restores if the fragment is recreated.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Captured when the fragment is created, so the picker opens on today's date. MONTH is
         * zero-based, which is what DatePickerDialog expects.
         */
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        EditText editText;
        String targetField = "";

        /**
         * Stores the target field name under the "editText" argument key, which onCreateDialog
         * reads back.
         */
        public static final DatePickerFragment newInstance(String message) {
            DatePickerFragment f = new DatePickerFragment();
            Bundle bdl = new Bundle(1);
            bdl.putString("editText", message);
            f.setArguments(bdl);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            targetField = getArguments().getString("editText");
            int style = -1;

            // Any name other than "startDate" fills the end date field.
            if (targetField.equals("startDate")){
                editText = (EditText) getActivity().findViewById(R.id.startDate);
            }
            else{
                editText = (EditText) getActivity().findViewById(R.id.endDate);
            }
            DatePickerDialog picker = new DatePickerDialog(getActivity(),
                    style, this, year, month, day);
            picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", picker);
            return picker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            int viewId = view.getId();
            Log.d("view tag: ", String.valueOf(viewId));

            FarmFilterActivity farm = new FarmFilterActivity();
            if (targetField.equals("starDate")){
                farm.checkEditView(calendar, editText);
            }
            else
                farm.checkEditView(calendar, editText);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Toast.makeText( getActivity(), "Date Picker Canceled.", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Both branches write the date into ed in the same way. The flag only decides whether
     * isStartDate or isEndDate is lowered.
     */
    public void checkEditView(Calendar c, EditText ed) {

        if (isStartDate) {
            updateLabel(ed, c);
            isStartDate = false;
        }
        else {
            updateLabel(ed, c);
            isEndDate = false;
        }
    }

    private void updateLabel(EditText ed, Calendar c) {
        // Using Locale.US keeps ASCII digits whatever the device locale. The pattern matches the
        // text the presets write, so every date string in the filter shares one format.
        String myFormat = "MM/dd/yyyy"; // format
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat, Locale.US);
        ed.setText(dateFormat.format(c.getTime()));
    }

    /**
     * Looks up the code values for both spinner labels and adds the six text fields under the keys
     * onCreate reads back. It then returns the JSON string as the "filters" extra with RESULT_OK.
     * If an exception is thrown before setResult, it is swallowed and the screen stays open with
     * nothing returned.
     */
    public void createFilter(View view) {
        try {
            Log.d("something", usecodeMap.get(spinner_useCode.getSelectedItem().toString()));
            json.put("filterOwnerOcc", OwnerOccMap.get(spinner_ownerStatus.getSelectedItem().toString()));
            json.put("filterPropType", usecodeMap.get(spinner_useCode.getSelectedItem().toString()));
            json.put("filterTransDateStart", startDate.getText());
            json.put("filterTransDateEnd", endDate.getText());
            json.put("filterBedMin", bedMin.getText());
            json.put("filterBedMax", bedMax.getText());
            json.put("filterSQFTMin", sqftMin.getText());
            json.put("filterSQFTMax", sqftMax.getText());

            Log.d("filter output: ", json.toString());
            Intent intent = new Intent();
            intent.putExtra("filters", json.toString());

            // The outline and its type are sent back only when the caller supplied an outline.
            if(listOfStrokes != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("listOfStrokes", listOfStrokes);
                intent.putExtras(bundle);
                intent.putExtra("farmtype", shapeType);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
        catch (Exception e) {

        }
    }

    public void clearFilter(View view) {
        clearAll();
    }

    /**
     * Toggles the preset panel and re-anchors the scroll view below whichever view is now on top,
     * so the form is not covered by the panel.
     */
    public void showPreset(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (isPresetOn) {
            isPresetOn = false;
            presetLayout.setVisibility(View.INVISIBLE);

            // Position the scroll view below the app bar
            params.addRule(RelativeLayout.BELOW, R.id.app_bar);

            // Set the params to the wrapper
            fullView.setLayoutParams(params);
        }
        else
        {
            isPresetOn = true;
            presetLayout.setVisibility(View.VISIBLE);

            // Position the scroll view below the preset options
            params.addRule(RelativeLayout.BELOW, R.id.preset_options);

            // Set the params to the wrapper
            fullView.setLayoutParams(params);
        }
    }

    public void setEmptyNester(View view) {
        // Every preset starts from clearAll, so values from an earlier preset or from user input
        // do not carry over.
        clearAll();

        spinner_ownerStatus.setSelection(1);
        spinner_useCode.setSelection(5);

        endDate.setText("05/31/2002");
        bedMin.setText("3");
    }

    public void setHghtOfMarket(View view) {
        clearAll();

        // Position 0 is "All", which leaves the use type unfiltered while only the date range is
        // set.
        spinner_useCode.setSelection(0);
        startDate.setText("01/01/2005");
        endDate.setText("12/31/2007");
    }

    public void setSFR(View view) {
        clearAll();

        spinner_useCode.setSelection(5);
    }

    /**
     * Selects position 0 on each spinner, which createFilter encodes as "Both" and an empty type,
     * and empties every text field.
     */
    public void clearAll() {
        spinner_ownerStatus.setSelection(0);
        spinner_useCode.setSelection(0);
        startDate.setText("");
        endDate.setText("");
        bedMin.setText("");
        bedMax.setText("");
        sqftMin.setText("");
        sqftMax.setText("");
    }

    public void goHome(View view) {
        // CLEAR_TASK combined with NEW_TASK removes the current task's activities, so pressing
        // back from the home menu does not return here.
        Intent intent = new Intent(this, HomeMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no filters.
     */
    public void cancelFilter(View view) {

        finish();
    }
}
