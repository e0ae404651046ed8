/*
 * Reads a JSON string from the launching intent's "jsonObject" extra, turns each entry of its
 * "properties" array into a PropertyInformationValues, and lists them through the inner adapter.
 * The toolbar title starts as "Properties" and changes to the result count once the array is read.
 * Tapping a row opens DisplayPropertyInfo with that row's values. The goHome handler returns to
 * HomeMenu as the start of a fresh task.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertySeachResults extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Filled once in onCreate and handed by reference to the adapter, so a click position and a
     * displayed row refer to the same element.
     */
    private ArrayList<PropertyInformationValues> values = new ArrayList<PropertyInformationValues>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_seach_results);

        toolbar =  (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView nTextView = (TextView) findViewById(R.id.toolbarName);
        nTextView.setText("Properties");

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(view.getContext(), DisplayPropertyInfo.class);
                // The list position indexes values directly, which matches the displayed row
                // because the adapter reads this same list in order.
                intent.putExtra("myObj", values.get(i));
                intent.putExtra("newProp", "true");
                intent.putExtra("vacantLand", "false");
                intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // A missing extra, malformed JSON or a missing key in any entry all land in the catch. The
        // adapter is then never set and the list stays empty, even if some entries were already
        // parsed.
        try{
            Intent intent = getIntent();
            JSONObject obj = new JSONObject(intent.getStringExtra("jsonObject"));
            JSONArray arr = obj.getJSONArray("properties");

            // Set before the loop, so a failure partway through still leaves the count in the
            // title. For example, three entries give "3 Search Results".
            nTextView.setText(arr.length() + " Search Results");

            for(int i = 0; i < arr.length(); i++){
                JSONObject innerobj = arr.getJSONObject(i);
                String address1 = innerobj.getString("propaddress");
                String address2 = innerobj.getString("propaddress2");
                String city = innerobj.getString("propcity");
                String state = innerobj.getString("propstate");
                String zip = innerobj.getString("propzip");
                String owner = innerobj.getString("propowner");
                String apn = innerobj.getString("propapn");
                String fips = innerobj.getString("propfips");
                String county = innerobj.getString("propcounty");
                String latitude = innerobj.getString("proplat");
                String longitude = innerobj.getString("proplon");
                // Every search result is marked "false" here. The quick seller screen marks its
                // property "true".
                String netadvquick = "false";

                PropertyInformationValues value = new PropertyInformationValues(address1,address2,city,state,zip,owner,apn,fips,county,latitude,longitude,netadvquick);
                values.add(value);
            }
            adapter adapt = new adapter(this, values);
            listView.setAdapter(adapt);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Serves rows straight from the list it is given; position doubles as the item id.
     */
    private class adapter extends BaseAdapter {

        Context context;
        ArrayList<PropertyInformationValues> data;
        LayoutInflater inflater;

        public adapter(Context context, ArrayList<PropertyInformationValues> results){
            this.context = context;
            data = results;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Log.d("View created", data.get(i).getAddress1());
            // A recycled view is reused as is. This is safe because all four text fields are
            // overwritten below for every position.
            if(view == null){
                view = inflater.inflate(R.layout.property_result_item, viewGroup, false);
            }
            TextView header = (TextView) view.findViewById(R.id.customLayoutHeader);
            TextView subText1 = (TextView) view.findViewById(R.id.subText1);
            TextView subText2 = (TextView) view.findViewById(R.id.subText2);
            TextView subText3 = (TextView) view.findViewById(R.id.subText3);

            PropertyInformationValues info = data.get(i);
            // The header joins both address lines. The three subtext views show, in order,
            // city/state/zip, owner and APN.
            header.setText(info.getAddress1() + " " + info.getAddress2());
            subText1.setText(info.getCity() + ", " + info.getState() + " " + info.getZip());
            subText2.setText(info.getOwner());
            subText3.setText(info.getApn());
            return view;
        }
    }



    public void goHome(View view) {
        Intent intent = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so HomeMenu becomes the
        // only one and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
