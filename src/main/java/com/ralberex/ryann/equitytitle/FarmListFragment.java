/*
 * Shows one farm's properties as a sortable list. The fragment reads user, farm, sort label and
 * sender from its arguments, and on each resume a BackgroundTask posts a request through APIPost
 * off the UI thread and hands the JSON reply to getFarmProperties, which refills mFarmProp. The
 * first parse after a load request builds FarmPropertyAdapter and its tap and long-press handlers;
 * later parses only notify the adapter. A tap opens DisplayFarmPropertyInfo for that row, and a
 * confirmed long press removes the row locally before DeleteTask posts the delete request. When
 * sender is "FocusFarm", a saved-selection query replaces the sorted farm query, and the sort
 * toolbar is hidden during a load that starts with an empty list.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attached activity must implement OnFragmentInteractionListener, and the fragment must be
 * built through newInstance so that onCreate finds its arguments.
 */
public class FarmListFragment extends Fragment {
    /**
     * Keys for the argument Bundle written in newInstance and read in onCreate; the focus-farm
     * JSON is stored under the literal key "farmFocusInfo" instead.
     */
    private static final String ARG_USERNAME = "username";
    private static final String ARG_USERID = "userid";
    private static final String ARG_FARM = "farm";
    private static final String ARG_FARMPROP = "FarmProperties";
    private static final String ARG_SENDER = "sender";
    private static final String ARG_SORTYPE = "sorttype";
    private String username;
    private String userid;
    private FarmInfo farm;
    /**
     * Parsed only when sender is "FocusFarm"; it supplies the farmID and ssid for the
     * saved-selection request and stays null for other senders.
     */
    private JSONObject farmFocusInfo;

    /**
     * Backing list shared with FarmPropertyAdapter: getFarmProperties clears and refills this same
     * instance, so the adapter shows new rows after notifyDataSetChanged.
     */
    private ArrayList<FarmPropertyInfo> mFarmProp;
    private Bundle args;
    private Toolbar sortToolbar;

    /**
     * sort is the value sent to the server (for example "leadscore"), while sortType holds the
     * matching label (for example "Lead Score"); onResume rebuilds sort from sortType.
     */
    private String sort;
    private String sortType;
    private String sender;
    private TextView sortText;
    private Button sortButton;

    /**
     * True when the next parsed reply must build the adapter and listeners; getFarmProperties sets
     * it false after doing so, and the sort dialog sets it true again.
     */
    private boolean firstload;

    /**
     * Currency format for the default locale, used in getView for the sales price and the price
     * per square foot.
     */
    private NumberFormat fmt = NumberFormat.getCurrencyInstance();

    /**
     * Set in the delete confirmation and read later by DeleteTask on a background thread, so it
     * holds only the most recent delete request.
     */
    private String deleteAddress;

    private String tempAddress;
    private ListView mListView;
    private FarmPropertyAdapter viewAdapter;
    private OnFragmentInteractionListener mListener;
    /**
     * A new APIPost is created on every onResume; BackgroundTask posts through it and reads its
     * JSON after the request.
     */
    private APIPost getFarmProperties;

    /**
     * The framework recreates fragments through this constructor, so every input has to travel in
     * the arguments.
     */
    public FarmListFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with the given arguments.
     *
     * @return A new instance of fragment FarmListFragment.
     */
    public static FarmListFragment newInstance(String username, String userid, FarmInfo farm, String sort, String sender, String farmFocusInfo) {
        // farm is stored as a Parcelable and farmFocusInfo as a JSON string, which onCreate parses
        // back only for the "FocusFarm" sender.
        FarmListFragment fragment = new FarmListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        args.putString(ARG_USERID, userid);
        args.putParcelable(ARG_FARM, farm);
        args.putString(ARG_SORTYPE, sort);
        args.putString(ARG_SENDER, sender);
        args.putString("farmFocusInfo", farmFocusInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFarmProp = new ArrayList<FarmPropertyInfo>();
            username = getArguments().getString(ARG_USERNAME);
            userid = getArguments().getString(ARG_USERID);
            farm = getArguments().getParcelable(ARG_FARM);
            sortType = getArguments().getString(ARG_SORTYPE);
            sender = getArguments().getString(ARG_SENDER);

            // sender must be non-null here; a parse error is printed and leaves farmFocusInfo
            // null.
            if(sender.equals("FocusFarm")){
                try {
                    farmFocusInfo = new JSONObject(getArguments().getString("farmFocusInfo"));
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Makes the first reply build the adapter and list listeners.
            firstload = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_farm_list, container, false);

        args = new Bundle();

        sortToolbar =(Toolbar) view.findViewById(R.id.sort_toolbar);

        sortText = (TextView) view.findViewById(R.id.sorted_text);
        // The sort label passed in newInstance is appended to the text the layout already holds.
        sortText.append(sortType);
        sortButton = (Button) view.findViewById(R.id.sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels shown in the dialog, in the same order as the switch cases below, so the
                // choice index selects both the label and the query value.
                final String[] sortArray = new String[]{
                        "Address ASC", "Address DESC", "Lead Score", "Lead Status", "Notes", "Price per SQFT", "Likely to Sell"
                };

                final String[] sortValues = new String[]{
                        "addressa", "addressd", "leadscore", "leadstatus", "notes", "spsqft", "likelytosell"
                };

                AlertDialog.Builder choiceSort = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                choiceSort.setTitle("Sort Type:");
                choiceSort.setItems(sortArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choice) {

                        // Clearing first lets each case add its own label; for example choice 2
                        // sets sort to "leadscore" and shows "Sorted by: Lead Score".
                        sortText.setText("");
                        switch (choice) {
                            case 0:
                                sort = "addressa";
                                sortText.setText("Sorted by: Address ASC");
                                break;
                            case 1:
                                sort = "addressd";
                                sortText.append("Sorted by: Address DESC");
                                break;

                            case 2:
                                sort = "leadscore";
                                sortText.append("Sorted by: Lead Score");
                                break;

                            case 3:
                                sort = "leadstatus";
                                sortText.append("Sorted by: Lead Status");
                                break;

                            case 4:
                                sort = "notes";
                                sortText.append("Sorted by: Notes");
                                break;

                            case 5:
                                sort = "spsqft";
                                sortText.append("Sorted by: Price per SQFT");
                                break;
                            case 6:
                                sort = "likelytosell";
                                sortText.append("Sorted by: Likely to Sell");
                                break;


                            default:
                                sort = "addressa";
                                sortText.setText("Soerted by: Address ASC");
                                break;
                        }

                        // sortType keeps the choice, so the fetch on a later resume uses it too.
                        sortType = sortArray[choice];
                        // Set again so that the reply rebuilds the adapter and puts the button
                        // text back to "Sort".
                        firstload = true;
                        sortButton.setText("Loading....");

                        // Reloads at once with the chosen sort, without waiting for a resume.
                        new BackgroundTask().execute();

                    }
                });

                AlertDialog typeDialog = choiceSort.create();
                typeDialog.show();


            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume() {
        super.onResume();

        getFarmProperties = new APIPost();

        // Reset so that a label with no matching case sends an empty sort value.
        sort = "";

        // sortType must be non-null, since a switch on a null String throws.
        switch (sortType){
            case "Address ASC":
                sort = "addressa";
                break;
            case "Address DESC":
                sort = "addressd";
                break;

            case "Lead Score":
                sort = "leadscore";
                break;

            case "Lead Status":
                sort = "leadstatus";
                break;

            case "Notes":
                sort = "notes";
                break;

            case "Price per SQFT":
                sort = "spsqft";
                break;
            case "Likely to Sell":
                sort = "likelytosell";

            default:
                break;

        }


        // The list is fetched again on every resume, using the sort rebuilt from sortType above,
        // which holds the last choice of the sort dialog.
        new BackgroundTask().execute();
    }

    /**
     * Counts whole years from first to last: the raw year difference drops by one when last's
     * month and day come before first's. For example a sale on June 15 checked on March 1 ten
     * years later gives 10 - 1 = 9, and on June 15 it gives 10. When first is after last the
     * result can be negative.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    public static Calendar getCalendar(Date date) {
        // The Calendar uses the default time zone, so the year, month and day compared above are
        // local ones.
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment no longer holds it once detached.
        mListener = null;
    }

    /**
     * onAttach throws a RuntimeException when the attaching context does not implement this.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * doInBackground builds the request URL and posts it; onPostExecute then runs on the UI
     * thread, dismisses the progress dialog and passes the reply to getFarmProperties. An
     * AsyncTask runs only once, so every load creates a new task.
     */
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        //create dialog for when it is retrieving the Farms from api
        private ProgressDialog dialog = new ProgressDialog(FarmListFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            // The progress dialog appears only while the list is still empty, so reloading over
            // existing rows shows no dialog.
            if (mFarmProp.isEmpty()) {
                if(sender.equals("FocusFarm")){
                    sortToolbar.setVisibility(View.GONE);
                }
                dialog.setMessage("Loading...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void arg) {
            // The dialog was never shown when the list already had rows, hence the check.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // getJSON() is read on the UI thread after postAPI() has finished in doInBackground.
            // The APIPost instance is replaced on each onResume, so a failed request gives null,
            // which reaches getFarmProperties as "null" and fails there.
            getFarmProperties(String.valueOf(getFarmProperties.getJSON()));

        }

        @Override
        protected Void doInBackground(Void... params) {
            // A "FocusFarm" request uses farmID and ssid from farmFocusInfo; any other sender uses
            // the farm's ID and the current sort. If reading those keys throws, tempAddress keeps
            // its previous value.
            if(sender.equals("FocusFarm")){
                try {

                    tempAddress = "https://www.farmlistings.example/mobileapi/mobilefarmgetsavedselectionproperties.asp?id=" + userid + "&u=" + username + "&fid=" + farmFocusInfo.getString("farmID") + "&ssid=" + farmFocusInfo.getString("ssid");

                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                tempAddress = "https://www.farmlistings.example/mobilemycustomfarm.asp?u=" + username + "&id=" + userid + "&fid=" + farm.getFarmID() + "&sort="+sort;

            }

            // Posting errors are caught and printed, so the task still reaches onPostExecute.
            try {
                Log.d("addres: ", tempAddress);
                getFarmProperties.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Parses the reply's "farmprops" array into FarmPropertyInfo items in mFarmProp, replacing the
     * earlier contents. Any exception, such as bad JSON, a missing key or an unparsable number, is
     * printed and ends the parse; items added before it stay in the list, and the adapter is not
     * notified.
     */
    public void getFarmProperties(String response) {
        try {

            JSONObject jObject = new JSONObject(response);

            JSONArray arrayFarms = jObject.getJSONArray("farmprops");

            // Cleared in place rather than replaced, because the adapter keeps a reference to this
            // same list.
            if (mFarmProp != null) {
                mFarmProp.clear();
            }

            for (int i = 0; i < arrayFarms.length(); i++) {


                JSONObject obj = arrayFarms.getJSONObject(i);

                FarmPropertyInfo tempFarmProp = new FarmPropertyInfo();

                // getString throws when a key is absent, so each item needs every key read here.
                tempFarmProp.setAddress1(obj.getString("propaddress"));
                tempFarmProp.setAddress2(obj.getString("propaddress2"));
                tempFarmProp.setCity(obj.getString("pcity"));
                tempFarmProp.setState(obj.getString("pstate"));
                tempFarmProp.setZip(obj.getString("pzip"));
                tempFarmProp.setOwner(obj.getString("powner"));
                tempFarmProp.setApn(obj.getString("papn"));

                // Empty numeric fields are skipped and keep FarmPropertyInfo's defaults; non-empty
                // ones must parse, so pba may be "2.5" while psqft, leadscore and notetotal must
                // be whole numbers.
                if (!obj.getString("salesprice").isEmpty()) {
                    tempFarmProp.setSalesPrice(obj.getString("salesprice"));
                }

                if (obj.getString("saledate") != null || !obj.getString("saledate").isEmpty()) {
                    String saleDate = obj.getString("saledate").replaceAll("\\/", "/");
                    tempFarmProp.setSaleDate(saleDate);
                }

                if (!obj.getString("pbr").isEmpty()) {
                    tempFarmProp.setBedrooms(Double.parseDouble(obj.getString("pbr")));
                }

                if (!obj.getString("pba").isEmpty()) {
                    tempFarmProp.setBathrooms(Double.parseDouble(obj.getString("pba")));
                }

                if (!obj.getString("psqft").isEmpty()) {
                    tempFarmProp.setSquareFeet(Integer.valueOf(obj.getString("psqft")));
                }

                if (!obj.getString("leadscore").isEmpty()) {
                    tempFarmProp.setScore(Integer.valueOf(obj.getString("leadscore")));
                }

                tempFarmProp.setStatus(obj.getString("leadstatus"));
                tempFarmProp.setOwnerOccupied(obj.getString("ownerocc"));

                if (!obj.getString("notetotal").isEmpty()) {
                    tempFarmProp.setNotes(Integer.valueOf(obj.getString("notetotal")));
                }

                tempFarmProp.setLatitude(obj.getString("latitude"));
                tempFarmProp.setLongitude(obj.getString("longitude"));

                tempFarmProp.setFarmPropId(obj.getString("farmPropID"));

                tempFarmProp.setLastrefresh(obj.getString("lastrefresh"));

                mFarmProp.add(tempFarmProp);

            }

            // Only the first reply after a load request wires up the list view; later replies
            // reuse the adapter and only notify it.
            if (firstload) {
                sortButton.setText("Sort");
                // The list view is looked up through the activity, so the fragment's layout must
                // already be attached.
                mListView = (ListView) getActivity().findViewById(R.id.farmPropertiesListView);

                viewAdapter = new FarmPropertyAdapter(getActivity(), mFarmProp);

                viewAdapter.notifyDataSetChanged();
                mListView.setAdapter(viewAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // position indexes mFarmProp directly, matching the adapter's getItem.
                        FarmPropertyInfo location = mFarmProp.get(position);

                        Intent intent = new Intent(view.getContext(), DisplayFarmPropertyInfo.class);

                        // The whole item goes to DisplayFarmPropertyInfo as an extra, so
                        // FarmPropertyInfo has to be Parcelable or Serializable.
                        intent.putExtra("myObj", location);

                        // With this flag an existing DisplayFarmPropertyInfo activity in the task
                        // is brought forward instead of a new one being started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(intent);

                    }
                });

                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int positiontoRemove, long id) {

                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                        alert.setTitle("Delete?");
                        alert.setMessage("Are you sure you want to delete this farm property?");
                        alert.setNegativeButton("Cancel", null);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The URL is built before the removal, while positiontoRemove
                                // still points at the chosen item.
                                deleteAddress = "https://www.farmlistings.example/mobiledeleteitem.asp?u=" + username + "&id=" + userid + "&fpid=" + mFarmProp.get(positiontoRemove).getFarmPropId() + "&ty=farmrec";

                                // The row leaves the list at once; the server delete runs
                                // afterwards and its reply is not read.
                                mFarmProp.remove(positiontoRemove);
                                viewAdapter.notifyDataSetChanged();

                                new DeleteTask().execute();

                            }
                        });

                        alert.show();
                        // Returning true consumes the long press, so the item click does not fire
                        // as well.
                        return true;
                    }
                });

                firstload = false;
            } else {
                viewAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts deleteAddress through its own APIPost, which onPreExecute creates on the UI thread
     * before the background work starts.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        APIPost deleteFarm;

        @Override
        protected void onPreExecute() {
            deleteFarm = new APIPost();

        }

        @Override
        protected void onPostExecute(Void arg) {


        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                deleteFarm.postAPI(deleteAddress);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }
    }

    /**
     * Builds one row per FarmPropertyInfo from the list it is given, which is the fragment's
     * mFarmProp, so changes to that list appear after notifyDataSetChanged.
     */
    private class FarmPropertyAdapter extends BaseAdapter {


        ArrayList<FarmPropertyInfo> data;
        LayoutInflater inflater;
        Context context;


        public FarmPropertyAdapter(Context cont, ArrayList<FarmPropertyInfo> info) {

            context = cont;

            data = info;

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
            // The row id is simply the position.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // Shows counts with up to three decimals and no grouping, so 2.5 shows as "2.5" and
            // 3.0 as "3".
            NumberFormat f = new DecimalFormat("##.###");

            /*
            Status box shape: a rectangle whose right end comes to a point
             */

            Shape shape = new Shape() {
                // Traces from the top-left corner along the top to half the height short of the
                // right edge, out to the right edge at mid-height, back in at the bottom and along
                // the bottom to the left. For example a 200 by 40 box has its tip at (200, 20) and
                // slanted edges starting at x = 180.
                Path path = new Path();

                @Override
                protected void onResize(float width, float height) {

                    path.reset();
                    path.lineTo(width - height / 2, 0);
                    path.lineTo(width, height / 2);
                    path.lineTo(width - height / 2, height);
                    path.lineTo(0, height);
                    path.close();

                }

                @Override
                public void draw(Canvas canvas, Paint paint) {

                    canvas.drawPath(path, paint);

                }
            };

            //The status drawable is created from the shape above, and its color is set
            ShapeDrawable statusDrawable = new ShapeDrawable(shape);

            // Every shown status gets the same dark green arrow.
            statusDrawable.getPaint().setColor(getResources().getColor(R.color.darkgreen));



            // A recycled row is reused when given; otherwise a new one is inflated without
            // attaching it to the parent, as ListView requires.
            if (v == null) {

                v = inflater.inflate(R.layout.farm_list_view, parent, false);

            }

            /*
            references to the textfields within the farm list view
             */
            TextView addressText = (TextView) v.findViewById(R.id.farmAddress1);
            // Despite their ids, totalprop holds city, state and zip, and ownerocc holds the
            // owner's name.
            TextView cityStateZipText = (TextView) v.findViewById(R.id.totalprop);
            TextView ownerText = (TextView) v.findViewById(R.id.ownerocc);
            TextView apnText = (TextView) v.findViewById(R.id.apn);
            TextView statusText = (TextView) v.findViewById(R.id.farmStatus);
            TextView refreshStatusText = (TextView) v.findViewById(R.id.refreshStatus);

            RelativeLayout statusLayout = (RelativeLayout) v.findViewById(R.id.statuslayout);

            TextView txt_bedrooms = (TextView) v.findViewById(R.id.txt_bedrooms);
            TextView txt_bathrooms = (TextView) v.findViewById(R.id.txt_bathrooms);
            TextView txt_sqft = (TextView) v.findViewById(R.id.txt_sqft);
            TextView txt_salesPrice = (TextView) v.findViewById(R.id.txt_salesPrice);
            TextView txt_numYear = (TextView) v.findViewById(R.id.txt_numYear);
            TextView txt_ownerOcc = (TextView) v.findViewById(R.id.txt_ownerocc);
            TextView txt_salesPerSQFT = (TextView) v.findViewById(R.id.txt_salesPerSQFT);

            TextView txt_score = (TextView) v.findViewById(R.id.txt_score);
            TextView txt_notes = (TextView) v.findViewById(R.id.txt_notes);

            FarmPropertyInfo info = data.get(position);

            float salesPrice;
            float salesPerSQFT;
            // An empty sales price or zero square feet shows both prices as 0, which also avoids
            // dividing by zero. For example a price of 300000 over 1500 square feet gives 200 per
            // square foot.
            float sqftTotal = info.getSquareFeet();

            if (info.getSalesPrice() == null || info.getSalesPrice().isEmpty() || sqftTotal == 0) {
                salesPrice = 0;
                salesPerSQFT = 0;
            } else {
                salesPrice = Float.valueOf(info.getSalesPrice());
                salesPerSQFT = salesPrice / sqftTotal;
            }
            txt_salesPerSQFT.setText("Price per SQFT: " + fmt.format(salesPerSQFT));
            txt_salesPrice.setText("Sales Price: " + fmt.format(salesPrice));

            // Today's date is formatted and parsed back as MM/dd/yyyy, so the result has no time
            // of day. When there is no sale date, saleDate equals today and Years Owned shows 0.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            SimpleDateFormat sdfTempDate = new SimpleDateFormat("MM/dd/yyyy");
            String currentDate = sdfTempDate.format(cal.getTime());

            try {
                Date today = new SimpleDateFormat("MM/dd/yyyy").parse(currentDate);
                Date saleDate;
                // getSaleDate must be non-null; a date that does not parse is printed and Years
                // Owned is not set for this row.
                if (info.getSaleDate().isEmpty()) {
                    saleDate = today;
                } else {
                    saleDate = new SimpleDateFormat("MM/dd/yyyy").parse(info.getSaleDate());
                }
                txt_numYear.setText("Years Owned: " + String.valueOf(getDiffYears(saleDate, today)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!info.getAddress1().isEmpty() || !info.getAddress1().equals(" ")) {
                addressText.setText(info.getAddress1() + info.getAddress2());
                cityStateZipText.setText(info.getCity() + ", " + info.getState() + " " + info.getZip());
                ownerText.setText(info.getOwner().trim());
                apnText.setText(info.getApn());


                // Any status other than "Unknown", in any case, is shown in the arrow box;
                // "Unknown" hides both the status and its layout.
                if (!info.getStatus().equalsIgnoreCase("Unknown")) {
                    Log.d("green", info.getStatus());
                    statusText.setText(info.getStatus());
                    statusText.setBackground(statusDrawable);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusLayout.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    statusText.setText("");
                }

                SimpleDateFormat simpdateform = new SimpleDateFormat("MM/dd/yyyy");
                // A recycled row may still show another property's Updated badge.
                refreshStatusText.setVisibility(View.INVISIBLE);


                try {
                    Boolean freshtoday = false;
                    long refreshedDays = 0;
                    long salesDays = 0;

                    // With no lastrefresh, all three values keep their defaults and the badge
                    // stays hidden.
                    if (!info.getLastrefresh().equals("")) {
                        Date refdate = simpdateform.parse(info.getLastrefresh());
                        // The sale date must parse here too; a ParseException skips the badge for
                        // this row.
                        Date sdate = simpdateform.parse(info.getSaleDate());

                        Date curdate = new Date();
                        long differenceInRefreshTime = curdate.getTime() - refdate.getTime();

                        // Days are whole days, truncated, from midnight of the parsed date to now;
                        // a sale 21 days ago gives 21 and passes the under-22 test below, while a
                        // sale today gives 0 and does not.
                        salesDays = (curdate.getTime() - sdate.getTime()) / (1000 * 60 * 60 * 24);

                        refreshedDays = differenceInRefreshTime / (1000 * 60 * 60 * 24);

                        if (refdate.getDate() == curdate.getDate()) {
                            freshtoday = true;
                        }
                    }

                    //show the updated sign if sold within 22 days, refreshed within 2 days,
                    //or refreshed on the same day of the month as today

                    if ((salesDays != 0 && salesDays < 22) || (refreshedDays != 0 && refreshedDays < 2) || freshtoday) {

                        //start calendar to translate string date into calendar date type

                        Date sdate = simpdateform.parse(info.getSaleDate());

                        // The badge shows the sale date, not the refresh date; MONTH is
                        // zero-based, so 1 is added, and a sale on March 7 reads "Updated 3/7/"
                        // followed by the year.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(sdate);

                        /*
                        take the date and display it in correct format on the refresh date
                         */
                        String lastRefDate = "Updated " + (calendar.get(calendar.MONTH) + 1) + "/" + calendar.get(calendar.DATE) + "/" + calendar.get(calendar.YEAR);
                        refreshStatusText.setText(lastRefDate);
                        statusLayout.setVisibility(View.VISIBLE);
                        refreshStatusText.setVisibility(View.VISIBLE);
                        refreshStatusText.setBackgroundColor(getResources().getColor(R.color.blue));
                        refreshStatusText.setTextColor(getResources().getColor(R.color.white));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Fields that were empty in the reply print FarmPropertyInfo's default values
                // through f.
                txt_bedrooms.setText("BR: " + f.format(info.getBedrooms()));
                txt_bathrooms.setText("BA: " + f.format(info.getBathrooms()));
                txt_sqft.setText("SQFT: " + f.format(info.getSquareFeet()));
                // Any value other than Y, in any case, is shown as N.
                if (info.getOwnerOccupied().equalsIgnoreCase("Y")) {
                    txt_ownerOcc.setText("Owner Occupied: " + info.getOwnerOccupied());
                } else {
                    txt_ownerOcc.setText("Owner Occupied: N");
                }

                txt_score.setText("Score: " + f.format(info.getScore()));

                // Scores 1 to 5 run from strong red to strong green; any other score leaves the
                // row background unchanged.
                if (info.getScore() == 1) {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.strongRed));
                } else if (info.getScore() == 2) {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.slightRed));
                } else if (info.getScore() == 3) {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.octtan));
                } else if (info.getScore() == 4) {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.slightGreen));
                } else if (info.getScore() == 5) {
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.strongGreen));
                }

                txt_notes.setText("Notes: " + f.format(info.getNotes()));

            }


            return v;
        }


    }


}
