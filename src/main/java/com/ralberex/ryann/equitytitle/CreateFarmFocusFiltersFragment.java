/*
 * Drives a filter panel over the farm properties held by the static
 * CreateFarmFocusActivity.viewActivity. Each edit to a range field, date, radio button, pool box
 * or option dialog calls changesOnFilter. That method first makes every property visible through
 * reset, then hides each property that an active filter rejects, and finally calls fList to
 * rebuild the activity's finalList and the count and average labels. The optional extra filter is
 * picked from a spinner, and its value from a list dialog; the choices are kept in firstOption and
 * secondOption. getherData packs the current filter values and selected ids into JSON.
 * onCreateView must bind the views before dataInit or any filter method runs.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A plain android.app.Fragment. Its host must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
public class CreateFarmFocusFiltersFragment extends Fragment {
    private static final String ARG_PARAM1 = "farmData";

    /**
     * The inflated view of this instance. A later onCreateView of the same instance returns it
     * again, with the fields below still bound to it.
     */
    private View view;

    /**
     * Set to the host in onAttach and cleared in onDetach; onButtonPressed forwards a Uri only
     * while it is set.
     */
    private OnFragmentInteractionListener mListener;

    private CreateFarmFocusMapFragment mapFragment = new CreateFarmFocusMapFragment();
    private CreateFarmFocusActivity parentActivity = new CreateFarmFocusActivity();

    private Spinner firstFilter;
    /**
     * Range inputs: an empty field sets no bound, and a non-empty one is parsed as a number on
     * every refilter.
     */
    private EditText minBed,maxBed, minBath,maxBath,minSqft,maxSqft, customSecOption;
    /**
     * The date fields are applied only once they hold a full date per matchDate, while the sale
     * amount fields are read as doubles.
     */
    private EditText oldestDate, newestDate, minSalesAmt,maxSalesAmt;
    /**
     * Two groups of three radio buttons. Each click handler checks its own button and unchecks the
     * other two, and stores the choice in ownerOccupancy or houseNumbers.
     */
    private RadioButton ownerOcc, nonOwnerOcc,occBoth, bothAddress, evenAddress,oddAddress;
    private Button displaySecOption,clearButton;
    /**
     * selectedText shows the selected and omitted counts, and aveValues shows the averages that
     * fList computes.
     */
    private TextView selectedText,aveValues;
    /**
     * anydates holds an anniversary date and anydays the number of days on either side of it;
     * together they build the date window in changesOnFilter.
     */
    private EditText minLotSize,maxLotSize, minNumStory,maxNumStory, anydates,anydays;
    /**
     * firstOption holds the spinner label of the chosen extra filter, or empty for none, and
     * secondOption holds the item picked in its dialog. ownerOccupancy is "occBoth", "ownerOcc" or
     * "nonOwnerOcc", and houseNumbers is "bothAddress", "oddAddress" or "evenAddress";
     * changesOnFilter compares these exact strings.
     */
    private String firstOption,secondOption,ownerOccupancy,houseNumbers;
    /**
     * clearFilter resets this spinner only when it is non-null.
     */
    private Spinner secondFilter;
    private CheckBox poolchkbx;
    /**
     * Running sums for fList, reset to zero at its start. totalCumYear adds numOfYears for each
     * selected property that has a sale date.
     */
    private Double totalSalesPrice = 0.0,totalCumYear = 0.0;
    /**
     * Divisors for the two averages; each counts only properties that have the value it averages.
     */
    private int countTransaction = 0, countNumYear = 0;
    /**
     * Number of properties hidden because an active filter found a value missing. changesOnFilter
     * zeroes and recounts it, and fList sets it to the full list size when nothing is selected.
     */
    public int omitted;
  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment CreateFarmFocusFiltersFragment.
   */
  public static CreateFarmFocusFiltersFragment newInstance() {
      // No arguments bundle is attached to the new fragment.
      CreateFarmFocusFiltersFragment fragment = new CreateFarmFocusFiltersFragment();

      return fragment;
  }

  public CreateFarmFocusFiltersFragment() {
    omitted = 0;
    // Required empty public constructor
  }



    /**
     * Currency format for the device's default locale, used only for the average transaction text
     * in fList.
     */
    private NumberFormat defaultFormat =  NumberFormat.getCurrencyInstance();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A View can have only one parent, and adding one that is still attached throws
        // IllegalStateException. The kept view is therefore detached from its old container
        // before it is returned again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // A new instance, also one restored after a rotation, inflates and binds its own view.
        if (view == null) {
            try {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                view = inflater.inflate(R.layout.fragment_create_farm_focus_filters, container, false);

                // These defaults match the radio buttons checked below, and they must be set
                // before any listener can call changesOnFilter.
                firstOption = "";
                secondOption = "";
                ownerOccupancy = "occBoth";
                houseNumbers = "bothAddress";
                firstFilter = (Spinner) view.findViewById(R.id.firstfilter);
                displaySecOption = (Button) view.findViewById(R.id.secondOption);
                customSecOption = (EditText) view.findViewById(R.id.customSecOption);

                clearButton = (Button) view.findViewById(R.id.clearbtn);
                // Clearing goes through clearFilter, which empties the fields and so fires their
                // watchers.
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearFilter(v);
                    }
                });

                selectedText = (TextView) view.findViewById(R.id.recnum);
                aveValues = (TextView) view.findViewById(R.id.avgAmounts);

                poolchkbx = (CheckBox) view.findViewById(R.id.chkPools);

                minLotSize = (EditText) view.findViewById(R.id.lotSizeMin);
                maxLotSize= (EditText) view.findViewById(R.id.lotSizeMax);
                minNumStory = (EditText) view.findViewById(R.id.numStoryMin);
                maxNumStory= (EditText) view.findViewById(R.id.numStoryMax);
                anydates = (EditText) view.findViewById(R.id.anyDate);
                anydays = (EditText) view.findViewById(R.id.anydays);

                minBed = (EditText) view.findViewById(R.id.bedMin);
                maxBed = (EditText) view.findViewById(R.id.bedMax);
                minBath = (EditText) view.findViewById(R.id.bathMin);
                maxBath= (EditText) view.findViewById(R.id.bathMax);
                minSqft = (EditText) view.findViewById(R.id.sqftMin);
                maxSqft = (EditText) view.findViewById(R.id.sqftMax);
                oldestDate = (EditText) view.findViewById(R.id.oldest);
                newestDate = (EditText) view.findViewById(R.id.newest);
                minSalesAmt = (EditText) view.findViewById(R.id.salesAmtMin);
                maxSalesAmt= (EditText) view.findViewById(R.id.salesAmtMax);

                ownerOcc = (RadioButton) view.findViewById(R.id.occ);
                // These start states match ownerOccupancy and houseNumbers as set above.
                // setChecked does not run the click listeners attached later, so no refilter
                // happens here.
                ownerOcc.setChecked(false);
                nonOwnerOcc = (RadioButton) view.findViewById(R.id.nonOcc);
                nonOwnerOcc.setChecked(false);
                occBoth = (RadioButton) view.findViewById(R.id.bothOcc);
                occBoth.setChecked(true);

                oddAddress = (RadioButton) view.findViewById(R.id.odd);
                oddAddress.setChecked(false);
                evenAddress = (RadioButton) view.findViewById(R.id.even);
                evenAddress.setChecked(false);
                bothAddress = (RadioButton) view.findViewById(R.id.bothAddress);
                bothAddress.setChecked(true);

                // Every change, including each digit and clearing the field, refilters at once.
                // onTextChanged runs after the text has changed, so changesOnFilter reads the new
                // value.
                minBed.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.d("entered char:",String.valueOf(s.length()));
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxBed.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                minBath.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxBath.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                minSqft.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxSqft.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                oldestDate.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                oldestDate.addTextChangedListener(new TextWatcher() {
                    private String current = "";
                    private String ddmmyyyy = "DDMMYYYY";
                    private Calendar cal = Calendar.getInstance();
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A refilter happens only once the text has at least eight characters and
                        // is a whole date per matchDate, so a partial entry such as 06/1 keeps the
                        // last result. Clearing the field also refilters, which drops this bound.
                        if (s.length() > 7 && (matchDate(s))) {
                            Log.d("matches: ",String.valueOf(matchDate(s)));
                            changesOnFilter();
                        }
                        if (s.length()==0){
                            changesOnFilter();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                newestDate.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                newestDate.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same rule as the oldest date: a complete date or an empty field
                        // refilters.
                        if (s.length() > 7 && (matchDate(s))) {
                            Log.d("matches: ",String.valueOf(matchDate(s)));
                            changesOnFilter();
                        }
                        if (s.length()==0){
                            changesOnFilter();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                minSalesAmt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int salesPriceDigit = 4;
                        // This refilters once the text has five or more characters, or when it is
                        // cleared. For example, 10000 triggers it but 9999 does not.
                        if (s.length() > salesPriceDigit || s.length() == 0) {
                            changesOnFilter();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxSalesAmt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int salesPriceDigit = 4;
                        // Same five-character threshold as the minimum sale amount.
                        if (s.length() > salesPriceDigit || s.length() == 0) {
                            changesOnFilter();
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // Clicks, not check changes, drive these buttons, so the setChecked calls in
                // clearFilter do not refilter through them.
                ownerOcc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The other two are unchecked by hand so that only one of the three stays
                        // checked.
                        ownerOcc.setChecked(true);
                        nonOwnerOcc.setChecked(false);
                        occBoth.setChecked(false);
                        ownerOccupancy = "ownerOcc";
                        changesOnFilter();
                    }
                });

                nonOwnerOcc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nonOwnerOcc.setChecked(true);
                        ownerOcc.setChecked(false);
                        occBoth.setChecked(false);
                        ownerOccupancy = "nonOwnerOcc";
                        changesOnFilter();
                    }
                });

                occBoth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        occBoth.setChecked(true);
                        ownerOcc.setChecked(false);
                        nonOwnerOcc.setChecked(false);
                        ownerOccupancy = "occBoth";
                        changesOnFilter();

                    }
                });

                // The house number group follows the same rule: check this one, uncheck the other
                // two, store the choice, then refilter.
                oddAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        oddAddress.setChecked(true);
                        evenAddress.setChecked(false);
                        bothAddress.setChecked(false);
                        houseNumbers = "oddAddress";
                        changesOnFilter();
                    }
                });

                evenAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        evenAddress.setChecked(true);
                        oddAddress.setChecked(false);
                        bothAddress.setChecked(false);
                        houseNumbers = "evenAddress";
                        changesOnFilter();
                    }
                });

                bothAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bothAddress.setChecked(true);
                        oddAddress.setChecked(false);
                        evenAddress.setChecked(false);
                        houseNumbers = "bothAddress";
                        changesOnFilter();
                    }
                });

                // Unlike the radio buttons, this listener also fires on setChecked when the state
                // changes, so clearFilter refilters here if the box was checked.
                poolchkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        changesOnFilter();
                    }
                });

                minLotSize.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // This refilters at four or more characters, or when the field is cleared.
                        if (s.length() > 3 || s.length() == 0){
                            changesOnFilter();}
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxLotSize.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same rule as the minimum: four or more characters, or an empty field.
                        if (s.length() > 3 || s.length() == 0){
                        changesOnFilter();}
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                minNumStory.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // The story fields refilter on every change, with no length threshold.
                            changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                maxNumStory.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                anydates.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This refilters at 10 characters, the length of a full MM/dd/yyyy date,
                        // and when the field is cleared.
                        if (s.length()==10 || s.length()==0) {
                            changesOnFilter();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                anydays.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // This refilters before each edit using the old text, then again on the
                        // new text below, also when it is cleared.
                        changesOnFilter();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        changesOnFilter();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

            } catch (InflateException e) {
            }
        }

        // If inflation threw InflateException the view stays null and null is returned; the next
        // onCreateView tries to inflate again.
        return this.view;
    }
    /** populate spinnersview */

    public void dataInit() {
        // Index 0 is the placeholder for no extra filter; the dialog's close button and
        // clearFilter reset the spinner to it. These labels are compared as exact strings here and
        // in changesOnFilter, so a changed label must change in both places.
        final String[] filterOption= new String[]{"Likely to sell, Property Type, etc...","Likely to Sell", "Lead Score","Lead Status","Price per SQFT", "Property Type"};
        ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.farmfocusspinnertext, filterOption);
        optionAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // Tints the spinner background black with SRC_ATOP.
        firstFilter.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        firstFilter.setAdapter(optionAdapter);
        firstFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("selected: ",filterOption[position]);
                String filterSelection = filterOption[position];

            // The placeholder clears both options and hides the option button before refiltering,
            // so changesOnFilter skips every extra filter.
            if(filterSelection.equals("Likely to sell, Property Type, etc...")){
                firstOption = "";
                secondOption = "";
                displaySecOption.setText("");
                changesOnFilter();
                if(displaySecOption!=null){displaySecOption.setVisibility(View.GONE);}

            }

            // Each real label stores itself in firstOption and opens a dialog of values; the
            // refilter waits for a pick in that dialog.
            if(filterSelection.equals("Lead Score")){
                firstOption = filterSelection;
                // changesOnFilter reads only the first character of the pick as a digit: "2 or
                // More" gives 2, "5" gives 5, and "All" gives -1 from Character.digit.
                final String[] leadscore = new String[]{"All","2 or More","3 or More","4 or More","5"};
                showDialog("Lead Score: ",leadscore);
            }

            if(filterSelection.equals("Lead Status")){
                firstOption = filterSelection;
                // "Any" keeps every status; any other value must equal getStatus exactly.
                final String[] leadStatus = new String[]{"Any","Lead","Prospect","Not Interested","Not Home"};
                showDialog("Lead Status",leadStatus);
            }

            if(filterSelection.equals("Price per SQFT")){
                firstOption = filterSelection;
                // changesOnFilter parses the text after the space, so "> 200" gives 200.
                final String[] sqft = new String[]{"> 50","> 100","> 200","> 300","> 400","> 500","> 600","> 700","> 800","> 900","> 1000"};
                showDialog("Price per SQFT",sqft);
            }

            if(filterSelection.equals("Likely to Sell")){
                firstOption = filterSelection;
                // For every entry except Custom, the text after the space is parsed, so "Top 25"
                // keeps 25 properties; Custom reads the count from customSecOption instead.
                final String[] ltsArray = new String[]{"Top 10","Top 20","Top 25","Top 50","Top 100","Custom"};
                showDialog("Likely to Sell",ltsArray);
            }

            if(filterSelection.equals("Property Type")){
                firstOption = filterSelection;
                // Most entries must equal the use code exactly. "Vacant Land", "Retail Stores" and
                // "Condominiums" match by substring, "All" keeps everything, and a property with
                // an empty use code is never hidden by this filter.
                final String[] usecodeArray = new String[]{"All","Apartment house (5+ units)","Apartment house (100+ units)","Commercial (General)","Condominiums", "Duplex (2 units, any combination)",
                        "Governmental/Public Use (General)","Multi-Family Dwellings (Generic, any combination 2+)","Mobile Home","Office Bldg (General)","Planned Unit Development (PUD) (Residential)"
                        ,"Quadruplex (4 units, any combination)","Retail Stores", "Single Family Residential","Triplex (3 units, any combination)","Vacant Land"
                };
                showDialog("Property Type",usecodeArray);
            }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("saysomething","");

            }

        });

        // Count before any filtering, shown as "N Selected."; fList later replaces it with
        // "Selected: N".
        selectedText.setText(CreateFarmFocusActivity.viewActivity.farmData.size() + " Selected.");
    }

    // checks for an MM/dd/yyyy date (dashes allowed as separators)
    public boolean matchDate(CharSequence s){
        // Dashes become slashes first, so 06-05-2021 is tested as 06/05/2021.
        s = String.valueOf(s).replace("-", "/");

        String DATE_PATTERN =
                "(0?[1-9]|1[012])/(0?[1-9]|[12][0-9]|3[01])/((19|20)\\d\\d)";
        Pattern r = Pattern.compile(DATE_PATTERN);

    // matches() requires the whole text to fit the pattern: months 1-12 and days 1-31, with an
    // optional leading zero, and years 1900-2099. So 6/5/2021 passes, while 13/01/2020 and
    // 06/05/21 fail.
    return r.matcher(s).matches();
    }

    public void showDialog(String title, String[] itemSelected){
        // The dialog is built on the static activity and cannot be cancelled, so it closes only
        // through its close button or a pick from the list.
        final Dialog dialog = new Dialog(CreateFarmFocusActivity.viewActivity);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_listview);
        TextView tv = (TextView) dialog.findViewById(R.id.title);
        tv.setText(title);
        Button btn = (Button) dialog.findViewById(R.id.btndialog);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Resetting the spinner to the placeholder leads to the branch in onItemSelected
                // that clears both options and refilters.
                firstFilter.setSelection(0);
            }
        });
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        // Each row uses the list_item layout and shows its text in the tv view.
        list.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item,R.id.tv, itemSelected));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final String selectedFromList = itemSelected[position];
                Log.d("second picker:",selectedFromList);
                // secondOption is set before the branch, so the next changesOnFilter already sees
                // the pick.
                secondOption = selectedFromList;
                // Custom shows and focuses the count field and toggles the soft keyboard; the
                // count then comes from later edits, not from this pick.
                if (secondOption.equals("Custom")){
                    dialog.dismiss();
                    displaySecOption.setVisibility(View.VISIBLE);
                    customSecOption.setVisibility(View.VISIBLE);
                    displaySecOption.setText("" +secondOption);
                    customSecOption.requestFocus();
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    customSecOption.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // An empty count field makes changesOnFilter return after
                                // likelytosell, before its main loop and before fList, so the
                                // labels keep their earlier values.
                                changesOnFilter();
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Clicking the count field shows the same dialog again so that another value
                    // can be picked.
                    customSecOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!customSecOption.getText().equals("")){
                                dialog.show();
                            }
                        }
                    });

                }else{
                    // A fixed value refilters at once, and clicking the button that shows the
                    // value reopens the dialog.
                    dialog.dismiss();
                    displaySecOption.setVisibility(View.VISIBLE);
                    displaySecOption.setText("" +secondOption);
                    changesOnFilter();

                    displaySecOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.show();

                        }
                    });
                }
            }
        });
        dialog.show();
    }

  public void onButtonPressed(Uri uri) {
      if (mListener != null) {
          mListener.onFragmentInteraction(uri);
      }
  }


    public void showSoftKeyboard(View view) {
        // The keyboard is requested only when the view actually takes focus.
        if(view.requestFocus()) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }


  @Override
  public void onAttach(Context context) {
      super.onAttach(context);
      // Any context that does not implement the listener throws here, during attachment.
      if (context instanceof OnFragmentInteractionListener) {
          mListener = (OnFragmentInteractionListener) context;
      } else {
          throw new RuntimeException(context.toString()
                  + " must implement OnFragmentInteractionListener");
      }
  }

  @Override
  public void onDetach() {
      super.onDetach();
      mListener = null;
  }


  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnFragmentInteractionListener {
      public void onFragmentInteraction(Uri uri);
  }

    /** Date difference in years */
    public static int numOfYears(String
                                   saleDate){
        // Whole years from saleDate to now, rounded to the nearest year. For example, a sale 1,000
        // days ago gives 1000 / 365 = 2.74, which rounds to 3. Text that fails to parse prints the
        // stack trace and gives 0, and a future date gives a negative count.
        int totalNumYear = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");


        try {

            Date date2 = myFormat.parse(saleDate);
           long diff = new Date().getTime() - date2.getTime();
           // whole days first, then years
           totalNumYear = (int) Math.round((diff / (1000L * 60 * 60 * 24)) / 365.0);
        }catch (Exception e) {
            e.printStackTrace();
        }

        return totalNumYear;
    }

    public Date addDays(String fromDate, int days) {
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        // The deprecated Date(String) constructor parses text such as 06/15/2020 as local
        // midnight. Calendar.add rolls over months and years, so 12/30/2020 plus 3 gives
        // 01/02/2021.
        cal.setTime(new Date(fromDate));
        cal.add(Calendar.DATE, days);
        String convDate = dateformat.format(cal.getTime());
        // The formatted text goes only to System.out; the Calendar's time is what the method
        // returns.
        System.out.println(convDate);
        return cal.getTime();
    }

    public Date substractDays(String fromDate, int days) {
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(fromDate));
        // Same as addDays with the count negated: 03/02/2020 minus 3 gives 02/28/2020, since 2020
        // has a 29 February.
        cal.add(Calendar.DATE, -days);
        String convDate = dateformat.format(cal.getTime());
        System.out.println(convDate);
        return cal.getTime();
    }

    public ArrayList<Date> getDates(Date startdate,Date enddate) {
        ArrayList<Date> dates = new ArrayList<>();


        // An inclusive list of each day from startdate to enddate, and an empty one when startdate
        // is later. Each next date is rebuilt from the formatted day, so its time of day is
        // midnight, which lets equals() match an enddate made the same way.
        while(startdate.before(enddate) || startdate.equals(enddate)){
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy");
            dates.add(startdate);
           startdate =  addDays(dateformat.format(startdate),1);
        }
        return dates;
    }

    public boolean sameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Only day of month and month are compared, not the year, so a sale on 06/15/2001 matches
        // 06/15/2020. This is what lets the anniversary window match sales from any past year.
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /** Applies every filter to the farm data and refreshes the selection summary */

    public void changesOnFilter(){

        // Every property is made visible first, so each filter below only hides. The anniversary
        // step sets true only on a property that is still visible.
        reset();
        // Recounted below, once per property whose missing value made a filter hide it.
        omitted = 0;
        Date currentDateNew = new Date();

        // Both start as now and change only when the anniversary fields hold a full date and a day
        // count; otherwise betweenDates stays empty.
        Date startDate = currentDateNew;
        Date endDate = currentDateNew;
        ArrayList<Date> betweenDates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        // anniversary filter with ranged days
        if (anydates.getText().length() == 10 && matchDate(anydates.getText()) && anydays.getText().length()> 0) {
            // The window runs from the entered date minus the days to the entered date plus the
            // days, inclusive. For example, 06/15/2020 with 3 days gives 06/12/2020 to 06/18/2020,
            // which is 7 dates. The length of 10 matches a full MM/dd/yyyy entry; text that is no
            // such date sets no window.
            startDate = substractDays(anydates.getText().toString().replace("-","/"),Integer.valueOf(anydays.getText().toString()));
            endDate = addDays(anydates.getText().toString().replace("-","/"),Integer.valueOf(anydays.getText().toString()));
            // Only the log output is guarded; formatting a Date with this pattern does not depend
            // on the entered text.
            try {
                Log.d("startDate: ",sdf.format(startDate));
                Log.d("enteredDate: ",anydates.getText().toString());
                Log.d("endDate: ",sdf.format(endDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            betweenDates = getDates(startDate,endDate);
            Log.d("List of dates: ",betweenDates.toString());
        }

        if(firstOption.equals("Likely to Sell")){
            // likelytosell scores and sorts farmData in place before the cut below, so the
            // positions counted here follow that sorted order.
            likelytosell();
            int selection = 0;
            if(secondOption.equals("Custom")){

// An empty custom count returns here, after reset and likelytosell but before the main loop and
// fList.
if (customSecOption.getText().toString().equals("")){
    return;
}

                    selection = Integer.valueOf(customSecOption.getText().toString());
            }
            else{
                // "Top 10" splits into "Top" and "10", and the second part is the count.
                selection = Integer.valueOf(secondOption.split(" ")[1]);
            }
            int ltsCount = 0;

            for  (FarmPropertyInfo farmProp : CreateFarmFocusActivity.viewActivity.farmData) {
                // Hides every entry from position selection onward. With Top 10, positions 0-9
                // stay and later ones are hidden; excluded properties still take up positions.
                if (ltsCount > selection - 1){
                farmProp.setVisibility("false");}
                ltsCount++;
            }
        }

        // Each pass applies every active filter to one property. valueMissing records whether a
        // filter hid it for lack of a value, which feeds the omitted count.
        for  (FarmPropertyInfo farmProp : CreateFarmFocusActivity.viewActivity.farmData) {
            String streetName;
            boolean valueMissing = false;

            // Properties whose excluded text is not exactly "false" skip every filter and stay
            // visible from reset, but fList still leaves them out of the final list.
            if (farmProp.getExcluded().matches("false")) {
                // Only the exact value "Y" counts as owner occupied.
                String isOcc = farmProp.getOwnerOccupied();

                // Owner Occ filter
                if (ownerOccupancy.equals("ownerOcc")) {if(!isOcc.equals("Y")){
                    farmProp.setVisibility("false");

                }}

                if (ownerOccupancy.equals("nonOwnerOcc")) {if(isOcc.equals("Y")){
                    farmProp.setVisibility("false");
                }}

                streetName = farmProp.getAddress1().replace("-"," ");

                /** Address validation: Certain elements are inserted which would break when parseInt */
                if(!extractNumber(streetName).equals("")){
                // The house number is the first run of digits, so "12B Elm" gives 12 and
                // "PO Box 5" gives 5.
                int addnum = Integer.valueOf(extractNumber(streetName));


//              odd numbers
                if (houseNumbers.equals("oddAddress")) {

                    // isEven tests the lowest bit, so house number 14 is hidden by the odd filter
                    // and 15 is kept.
                    if (isEven(addnum)) {farmProp.setVisibility("false");}
                   if(farmProp.getAddress1().equals("")){farmProp.setVisibility("false");valueMissing = true;};

                }

//                even numbers
                if (houseNumbers.equals("evenAddress")) {

                    if (!isEven(addnum)) {farmProp.setVisibility("false");}
                    if(farmProp.getAddress1().equals("")){farmProp.setVisibility("false");valueMissing = true;};

                }
                }
                /** End of Address Validation*/



                //Bedrooms
                double bedrooms = farmProp.getBedrooms();
                double itembedrooms = 0.0;
                if (!minBed.getText().toString().matches("")) {
                    // Empty fields are skipped by the matches("") test above, so only typed text
                    // is parsed. A bound of 0 sets no limit but still hides properties with 0
                    // bedrooms: min 3 hides a 2-bedroom home, and min 0 hides only those recorded
                    // with 0.
                    itembedrooms = minBed.getText().toString().equals("") ? 0 :Double.valueOf(minBed.getText().toString());
                    if ((bedrooms < itembedrooms && itembedrooms != 0) || bedrooms == 0) {farmProp.setVisibility("false");}
                    // Any property with 0 bedrooms is hidden and counted as missing once either
                    // bedroom bound is set.
                    if(farmProp.getBedrooms() == 0){farmProp.setVisibility("false");valueMissing = true;};

                }


                if (!maxBed.getText().toString().matches("")) {
                    // The same rules apply to the upper bound: max 4 hides a 5-bedroom home, and
                    // max 0 sets no limit.
                    double maxitembedrooms = maxBed.getText().toString().equals("") ? 0 : Double.valueOf(maxBed.getText().toString());
                    if ((bedrooms > maxitembedrooms && maxitembedrooms != 0) ||bedrooms == 0) {farmProp.setVisibility("false");}
                    if(farmProp.getBedrooms() == 0){farmProp.setVisibility("false");valueMissing = true;};

                }


                //Baths
                double bath = farmProp.getBathrooms();
                double itembath = 0.0;
                if (!minBath.getText().toString().matches("")) {
                    itembath = minBath.getText().toString().equals("") ? 0 : Double.valueOf(minBath.getText().toString());
                    // Unlike the bedroom test, this range test does not check for 0 itself, but
                    // the next line still hides and counts properties with 0 baths.
                    if ((bath < itembath && itembath != 0)) {farmProp.setVisibility("false");}
                    if(farmProp.getBathrooms() == 0){farmProp.setVisibility("false");valueMissing = true;};

                }

                if (!maxBath.getText().toString().matches("")) {
                    double maxitembath = maxBath.getText().toString().equals("") ? 0 : Double.valueOf(maxBath.getText().toString());
                    if ((bath > maxitembath && maxitembath != 0)) {farmProp.setVisibility("false");}
                    if(farmProp.getBathrooms() == 0){farmProp.setVisibility("false");valueMissing = true;};

                }

                //SQFT
                int sqFt = farmProp.getSquareFeet();
                int itemsqft = 0;
                if (!minSqft.getText().toString().matches("")) {
                    // Square feet bounds are parsed as whole numbers and follow the same 0 rules
                    // as bedrooms.
                    itemsqft = minSqft.getText().toString().equals("") ? 0 : Integer.valueOf(minSqft.getText().toString());
                    if (sqFt < itemsqft && itemsqft != 0) {farmProp.setVisibility("false");}
                    if(farmProp.getSquareFeet() == 0){farmProp.setVisibility("false");valueMissing = true;};

                }

                if (!maxSqft.getText().toString().matches("")) {
                    int maxitemsqft = maxSqft.getText().toString().equals("") ? 0 : Integer.valueOf(maxSqft.getText().toString());

                    if (sqFt > maxitemsqft && maxitemsqft != 0) {farmProp.setVisibility("false");}
                    if(farmProp.getSquareFeet() == 0){farmProp.setVisibility("false");valueMissing = true;};
                }

                // Date Range
                try {
                    // Either field being non-empty enters this block, but each bound applies only
                    // once its text is a full date per matchDate, so a half-typed bound is
                    // ignored. A parse exception is caught below and leaves the property as the
                    // earlier filters left it.
                    if (!oldestDate.getText().toString().matches("") || !newestDate.getText().toString().matches("")) {

                        if (!farmProp.getSaleDate().equals("")){
                        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                        Date saleDate = myFormat.parse(farmProp.getSaleDate());

                            Log.d("current: ", oldestDate.getText().toString().contains("Y")+"");

                            if(matchDate(oldestDate.getText().toString())){
                            SimpleDateFormat oldFormat = new SimpleDateFormat("MM/dd/yyyy");
                            // Dashes become slashes before parsing, because matchDate accepts both
                            // separators.
                            Date oldDate = oldFormat.parse(oldestDate.getText().toString().replace("-","/"));
                            Log.d("Oldest Date: ",oldDate.toString());
                             // Both dates parse to midnight, so a sale on the oldest date itself
                             // is kept. With 01/01/2015, a sale on 12/31/2014 is hidden and one on
                             // 01/01/2015 stays.
                             if (saleDate.before(oldDate) && !(oldDate.equals(""))) {
                                 farmProp.setVisibility("false");
                             }
                            }

                            if(matchDate(newestDate.getText().toString())){
                            SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy");
                            Date newDate = newFormat.parse(newestDate.getText().toString().replace("-","/"));
                            // A sale after the newest date is hidden; a sale on that date is kept.
                            if (saleDate.after(newDate) && !(newDate.equals(""))) {
                                farmProp.setVisibility("false");
                            }} }
                        else{
                            // exclude property that has no saledate
                            if (matchDate(oldestDate.getText().toString())) {farmProp.setVisibility("false");valueMissing = true;};
                            if (matchDate(newestDate.getText().toString())) {farmProp.setVisibility("false");valueMissing = true;};
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // Runs for a 10-character anniversary entry and a property that is still visible.
                // The property stays visible if its sale date shares month and day with any date
                // in the window, in any year; otherwise it is hidden. For example, a window from
                // 06/12 to 06/18 keeps a sale on 06/14/1999. When no window was built,
                // betweenDates is empty and nothing changes.
                if(anydates.getText().length() == 10 && farmProp.getVisibility().equals("true")) {
                    int dateSize = betweenDates.size();


                            for (int i = 0; i < dateSize; i++) {
                                Date iDate = betweenDates.get(i);

                            // An empty sale date hides the property on the first date of the
                            // window.
                            if(farmProp.getSaleDate().equals("")){
                                    farmProp.setVisibility("false");
                            }
                                else if(sameDay(iDate,new Date(farmProp.getSaleDate()))){
                                farmProp.setVisibility("true");
                                break;
                            }else{
                                farmProp.setVisibility("false");
                            }
                    }
                }


                // Pools filter
                /**
                 *
                 * Constraints:
                 * The pool indicator must contain a value to show markers when the pool box is checked.
                 *
                 **/
                String poolIndicator = farmProp.getPool() == null ? "" : farmProp.getPool();
                // Only emptiness is checked, so any non-empty indicator counts as a pool, and a
                // null indicator is treated as empty.
                if(poolchkbx.isChecked() && (poolIndicator.equals(""))){
                    farmProp.setVisibility("false");valueMissing = true;
                }

                /** Lot Size with area unit
                 * area unit "AC" -> acres, converted to square feet
                 */
                double lotsize = 0.0;
                // An empty lot area counts as 0; any other text must parse as a double, in the
                // unit given by getLotAreaUnit.
                lotsize = farmProp.getLotArea().equals("") ? 0.0 : Double.valueOf(farmProp.getLotArea());

                // This block is entered only when at least one lot bound is set.
                if (!(minLotSize.getText().toString().equals("") && maxLotSize.getText().toString().equals(""))){
                    // A lot area of 0 is hidden here only when both bounds are set. With a single
                    // bound, 0 falls through to the comparisons below, so a minimum hides it and a
                    // maximum keeps it.
                    if(lotsize == 0.0 && !(minLotSize.getText().toString().equals("") || maxLotSize.getText().toString().equals(""))){
                        farmProp.setVisibility("false");
                    }
                    else{
                        if ("AC".equals(farmProp.getLotAreaUnit())){
                            // With 43,560 square feet per acre, 0.25 AC compares as 10,890; other
                            // units are compared as given.
                            lotsize = (lotsize*43560);
                        }
                    }

                    // Bounds are whole numbers, and 0 or an empty field sets no limit on that
                    // side.
                    int itemSizeMin = minLotSize.getText().toString().equals("") ? 0 : Integer.valueOf(minLotSize.getText().toString());
                    if ((lotsize < itemSizeMin && itemSizeMin != 0)) {
                        if(lotsize < Integer.valueOf(minLotSize.getText().toString()) ){ farmProp.setVisibility("false"); }
                    }

                    int itemSizeMax = maxLotSize.getText().toString().equals("") ? 0 : Integer.valueOf(maxLotSize.getText().toString());
                    if ((lotsize > itemSizeMax && itemSizeMax != 0)) {
                        if(lotsize > Integer.valueOf(maxLotSize.getText().toString()) ){ farmProp.setVisibility("false"); }
                    }
                    // if both max and min are not blank
                    if ((itemSizeMin != 0 && itemSizeMax != 0) && farmProp.getLotArea().equals(""))
                    {farmProp.setVisibility("false");valueMissing = true;};
                }

                // NumberOfStory
                int itemStory = 0;
                // The story count is the first run of digits, so "2 Story" gives 2; one with no
                // digits, such as "N/A", gives 0.
                itemStory = (extractNumber(farmProp.getNumofstory()).equals("")) ? 0 : Integer.valueOf(extractNumber(farmProp.getNumofstory()));

                // There is no 0-means-no-limit rule here: a minimum of 0 keeps every count. Empty
                // story text is hidden and counted as missing whenever either bound is set.
                if (!minNumStory.getText().toString().matches("")) {
                    if ((itemStory < Integer.valueOf(minNumStory.getText().toString())))
                    {farmProp.setVisibility("false");}

                    if(farmProp.getNumofstory().equals("")){farmProp.setVisibility("false");valueMissing = true;};
                }

                if (!maxNumStory.getText().toString().matches("")) {
                    if ((itemStory > Integer.valueOf(maxNumStory.getText().toString())))
                    {farmProp.setVisibility("false");}

                    if(farmProp.getNumofstory().equals("")){farmProp.setVisibility("false");valueMissing = true;};
                }

                // Sales Amount Range
                double salesAmt = 0.0;
                // An empty sale price counts as 0; any other text must parse as a double.
                salesAmt = farmProp.getSalesPrice().equals("") ? 0.0 : Double.valueOf(farmProp.getSalesPrice());

                // A minimum hides cheaper sales. Any property with no price is hidden and counted
                // as missing, even when the bound is 0 and sets no price limit.
                if (!minSalesAmt.getText().toString().matches("")) {
                    double itemsalesAmtmin = Double.valueOf(minSalesAmt.getText().toString());

                    if ((salesAmt < itemsalesAmtmin && itemsalesAmtmin != 0)) {
                        farmProp.setVisibility("false");
                    }
                    if (farmProp.getSalesPrice().equals("")) {
                        farmProp.setVisibility("false");valueMissing = true;
                    }
                    ;
                }

                if (!maxSalesAmt.getText().toString().matches("")) {
                    double itemsalesAmtmax = Double.valueOf(maxSalesAmt.getText().toString());
                    // A maximum hides dearer sales; 0 sets no limit, and an empty price is still
                    // hidden and counted.
                    if ((salesAmt > itemsalesAmtmax  && itemsalesAmtmax !=0)) {farmProp.setVisibility("false");}
                    if(farmProp.getSalesPrice().equals("")){farmProp.setVisibility("false");valueMissing = true;};
                }

                /** Lead Score */
                if(firstOption.equals("Lead Score")) {
                    // Compares getScore with the digit at the start of secondOption. "3 or More"
                    // hides scores below 3, and "All" compares against -1.
                    if ((farmProp.getScore()<Character.digit(secondOption.charAt(0),10))){
                        farmProp.setVisibility("false");
                    }
                }

                /** Lead Status */
                if(firstOption.equals("Lead Status")){
                    // The property is kept when its status equals the pick exactly or the pick is
                    // "Any".
                    if(!((farmProp.getStatus().equals(secondOption)) || (secondOption.equals("Any")))){
                        farmProp.setVisibility("false");
                    }
                }

                /** Price per Sqft */
                if(firstOption.equals("Price per SQFT")){
                double perSqft;
                double amount=0.0;
                amount = farmProp.getSalesPrice().equals("") ? 0.0 : Double.valueOf(farmProp.getSalesPrice());
                // A property with no price uses 0. For example, 300,000 over 1,500 sq ft gives
                // 200, which "> 200" keeps and "> 300" hides.
                perSqft = pricePerSqft(amount, farmProp.getSquareFeet());

                    double persqftcomparison = Double.valueOf(secondOption.split(" ")[1]);
                if (perSqft < persqftcomparison){
                        farmProp.setVisibility("false");
                    }
                }



                /** Property Type */
                if(firstOption.equals("Property Type")) {
                    String useCode = farmProp.getUsecode();
                    Log.d("usecode: ", useCode);
                    // Properties with an empty use code are skipped here and stay as earlier
                    // filters left them.
                    if (!(useCode.equals(""))) {

                        if (secondOption.equals("Vacant Land")) {

                            if (!((useCode.contains(secondOption)) || (secondOption.equals("All")))) {
                                farmProp.setVisibility("false");
                            }
                        } else if (secondOption.equals("Retail Stores")) {

                            if (!((useCode.contains(secondOption)) || (secondOption.equals("All")))) {
                                farmProp.setVisibility("false");
                            }
                        } else if (secondOption.equals("Condominiums")) {
                            // The condominium label looks for the lower-case substring
                            // "condominium", not the label text itself.
                            if (!((useCode.contains("condominium")) || (secondOption.equals("All")))) {
                                farmProp.setVisibility("false");
                            }
                        } else {
                            // Every other label must equal the whole use code.
                            if (!((useCode.equals(secondOption)) || (secondOption.equals("All")))) {
                                farmProp.setVisibility("false");

                            }
                        }
                    }

                }
            }
            // Counted once per property, even when several filters found values missing.
            if(valueMissing){
                omitted++;
            }
        }
        // Runs only after every property has been filtered, so the list and labels reflect the
        // full pass.
        fList();
    }
    /** Extract the first run of digits */


    public static String extractNumber(final String str) {

        // Null or empty text gives an empty string. Text with no digit also gives an empty string,
        // which callers check before Integer.valueOf.
        if(str == null || str.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        boolean found = false;
        // Collects the first run of digits only: "Apt 3B, 12" gives "3", and "12-14 Main" gives
        // "12".
        for(char c : str.toCharArray()){
            if(Character.isDigit(c)){
                sb.append(c);
                found = true;
            } else if(found){
                // If we already found a digit before and this char is not a digit, stop looping
                break;
            }
        }

        return sb.toString();
    }
    /** Populate the final list from the visible farm data and show the averages */
    public void fList(){
        // Cleared and rebuilt in farmData order, so after likelytosell has sorted farmData the ids
        // follow that order.
        CreateFarmFocusActivity.viewActivity.finalList.clear();

        totalSalesPrice = 0.0;
        countTransaction = 0;

        totalCumYear = 0.0;
        countNumYear = 0;

        for(FarmPropertyInfo farmProp : CreateFarmFocusActivity.viewActivity.farmData) {


            // A property enters the final list only when it is not excluded and is still visible
            // after filtering.
            if (farmProp.getExcluded().equals("false") && farmProp.getVisibility().matches("true")) {
                CreateFarmFocusActivity.viewActivity.finalList.add(farmProp.getFarmPropId());

                /** Average transaction amount and number of years homeowners */
                if(!(farmProp.getSalesPrice().equals(""))){
                    // Only non-empty prices are summed and counted, so properties without a price
                    // do not lower the average.
                    totalSalesPrice = totalSalesPrice + Double.valueOf(farmProp.getSalesPrice());
                    countTransaction++;
                }
                if(!(farmProp.getSaleDate().equals(""))){
                    // Years of ownership come from numOfYears; a sale date that fails to parse
                    // adds 0 but is still counted.
                    totalCumYear = totalCumYear + numOfYears(farmProp.getSaleDate());;
                    countNumYear++;
                }
            }
        }


        // The mean is rounded to a whole year: seven properties totalling 50 years give 7.14,
        // shown as 7. With no dated property it is 0.
        long averTotalYears = (countNumYear != 0)? Math.round(totalCumYear/(double)countNumYear) : 0;
        // When nothing is selected, omitted becomes the full farmData size, including excluded
        // properties.
        if(CreateFarmFocusActivity.viewActivity.finalList.size()==0){
            omitted = CreateFarmFocusActivity.viewActivity.farmData.size();
        }

        String strOmitted =  omitted > 0 ? " Omitted: "+ omitted :"";
        // The positive-total check guards the division, so a selection with no prices shows "0"
        // rather than a currency amount.
        String averageTransaction = (totalSalesPrice > 0.0 ? defaultFormat.format(totalSalesPrice/countTransaction) : "0");

        // Display on selectedText
        selectedText.setText("Selected: " + CreateFarmFocusActivity.viewActivity.finalList.size() + strOmitted);
        // For example: "Avg Yrs Own: 7  Avg Trans. " followed by the formatted average price.
        aveValues.setText("Avg Yrs Own: " + averTotalYears + "  Avg Trans. " + averageTransaction);
    }

    /** Reset all the markers first before filtering */
    public void reset(){

        // Excluded properties are made visible too, so a filter removed since the last pass no
        // longer hides anything.
        for  (FarmPropertyInfo farmProp : CreateFarmFocusActivity.viewActivity.farmData) {
            farmProp.setVisibility("true");
        }


    }

    /** Likely to Sell implementation*/
    public void likelytosell(){

        // The average is taken over the whole list before any score changes, so every score is
        // measured against the same value.
        Double avedays = CreateFarmFocusFiltersFragment.this.averageDays();
        for (int i = 0; i < CreateFarmFocusActivity.viewActivity.farmData.size(); i++){

            FarmPropertyInfo farmProp = CreateFarmFocusActivity.viewActivity.farmData.get(i);

            // Properties without a sale date keep whatever score they had before.
            if(!farmProp.getSaleDate().equals("")) {

                try {
                    SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Date saleDate = myFormat.parse(farmProp.getSaleDate());
                    // Whole days since the sale, from a long division of the millisecond gap by
                    // 86,400,000.
                    Double diff = Math.ceil(Math.abs((new Date()).getTime() - saleDate.getTime())/(1000L * 60 * 60 * 24));
                    // The score is the distance from the average: with an average of 2,000 days,
                    // sales 1,800 and 2,300 days ago score 200 and 300.
                    Double totalDays = Math.abs(avedays - diff);

                    CreateFarmFocusActivity.viewActivity.farmData.get(i).setLikelytosellMatrix(totalDays);
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
    // Sorts the shared farmData in place by FarmPropertyInfo's natural order; the Top N cut in
    // changesOnFilter counts positions in this order.
    Collections.sort(CreateFarmFocusActivity.viewActivity.farmData);



}

    /**
     * Mean whole days since sale over properties with a sale date. For example, sales 1,000 and
     * 3,000 days ago give 2,000. A date that fails to parse still counts in the divisor but adds
     * nothing to the total.
     */
    public Double averageDays(){
        int dateLength=0;
        Double total = 0.0;
       for  (FarmPropertyInfo farmProp : CreateFarmFocusActivity.viewActivity.farmData) {
           if (!(farmProp.getSaleDate().equals(""))){

            dateLength++;
        try {

            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date saleDate = myFormat.parse(farmProp.getSaleDate());
            Double diff = Math.ceil(Math.abs((new Date()).getTime() - saleDate.getTime()) / (1000L * 60 * 60 * 24));
            total = total + diff;
        }catch (Exception e) {
            e.printStackTrace();
        }

       }
        }

        return total/dateLength;
    }

    /** Price Per SQFT */
    public double pricePerSqft(double salesPrice, int sqFt){
        // The quotient is scaled by 100 and rounded to a long before the final division by 100.
        return Math.round((salesPrice/sqFt)*100)/100;
    }

    public JSONObject getherData(){
        // fList runs first so that finalList matches the current visibility before the ids are
        // packed.
        fList();

        JSONObject obj = new JSONObject();
        JSONObject sub = new JSONObject();

        try{

            // Occupancy comes from the radio buttons: owner gives "ownerocc", non-owner gives
            // "absentee", and neither checked gives "both".
            String occupancyValue = ownerOcc.isChecked() ? "ownerocc" : "";
                   occupancyValue = nonOwnerOcc.isChecked() ? "absentee" : occupancyValue;
                   occupancyValue = (!ownerOcc.isChecked()) && (!nonOwnerOcc.isChecked())? "both" : occupancyValue;

            // House numbers give "even", "odd" or, when neither is checked, "both".
            String streetNumber = evenAddress.isChecked() ? "even" : "";
                   streetNumber = oddAddress.isChecked() ? "odd" : streetNumber;
                   streetNumber = evenAddress.isChecked() || oddAddress.isChecked()? streetNumber : "both";

            // Option strings and field texts are stored as they stand, empty strings included.
            obj.put("filtertype_main",firstOption);
            obj.put("filtertype_second",secondOption);
            obj.put("bedmin",minBed.getText().toString());
            obj.put("bedmax",maxBed.getText().toString());
            obj.put("bathmin",minBath.getText().toString());
            obj.put("bathmax",maxBath.getText().toString());
            obj.put("sqftmin",minSqft.getText().toString());
            obj.put("sqftmax",maxSqft.getText().toString());
            obj.put("olddate",oldestDate.getText().toString());
            obj.put("newest",newestDate.getText().toString());
            obj.put("salesamtmin",minSalesAmt.getText().toString());
            obj.put("salesamtmax",maxSalesAmt.getText().toString());
            obj.put("owneroccupancy",occupancyValue);
            obj.put("addressnumber",streetNumber);
            obj.put("numstorymin",minNumStory.getText().toString());
            obj.put("numstorymax",maxNumStory.getText().toString());
            obj.put("lotsizemin",minLotSize.getText().toString());
            obj.put("lotsizemax",maxLotSize.getText().toString());
            obj.put("haspool",String.valueOf(poolchkbx.isChecked()));
            obj.put("anniDays",anydays.getText().toString());
            obj.put("anniDate",anydates.getText().toString());

            // The filter values go under "fd", beside the selected ids.
            sub.put("fd",obj);

            String[] simpleArray = new String[CreateFarmFocusActivity.viewActivity.finalList.size()];
            // Arrays.toString gives text such as "[12, 15]", which is stored as one string rather
            // than as a JSON array.
            String iDs = Arrays.toString(CreateFarmFocusActivity.viewActivity.finalList.toArray(simpleArray));
            sub.put("arrPropID",iDs);
            Log.d("string Conversion: ", iDs);

        }catch (Exception e){
            e.printStackTrace();
        }

        // If a put threw, the exception is printed and whatever was added before it is returned.
        return sub;
    }

    public void clearFilter(View view){
        // Each setText fires that field's watcher, so clearing refilters several times, with the
        // extra filter and radio strings still set until the end of this method.
        minBed.setText("");
        maxBed.setText("");
        minBath.setText("");
        maxBath.setText("");
        minSqft.setText("");
        maxSqft.setText("");
        oldestDate.setText("");
        newestDate.setText("");
        minSalesAmt.setText("");
        maxSalesAmt.setText("");

        minLotSize.setText("");
        maxLotSize.setText("");
        minNumStory.setText("");
        maxNumStory.setText("");

        // setChecked does not run the radio click listeners, so the matching strings are reset
        // separately at the end.
        occBoth.setChecked(true);
        ownerOcc.setChecked(false);
        nonOwnerOcc.setChecked(false);
        bothAddress.setChecked(true);
        evenAddress.setChecked(false);
        oddAddress.setChecked(false);
        // Selecting the placeholder leads to the onItemSelected branch that clears both options
        // and hides the option button.
        firstFilter.setSelection(0);
        poolchkbx.setChecked(false);
        if(secondFilter!=null){
            secondFilter.setSelection(0);
            displaySecOption.setVisibility(View.GONE);
        }
        CreateFarmFocusActivity.viewActivity.focusMap.selectAll(view);
        // The count shown here is finalList as it stands after the refilters triggered above.
        selectedText.setText(CreateFarmFocusActivity.viewActivity.finalList.size() +" Selected.");

        // These restore the same defaults that onCreateView sets, matching the radio states above.
        firstOption = "";
        secondOption = "";
        ownerOccupancy = "occBoth";
        houseNumbers = "bothAddress";
    }

    private boolean isEven( int number ) {
        // Tests the lowest bit: 14 & 1 is 0, so it is even, and 15 & 1 is 1, so it is odd.
        return (number & 1) == 0;
    }
  }
