/*
 * Shows one row per polygon in inBoundPolyData, which must be handed in before the view is
 * created. Tapping a row adds a detail fragment over the list in R.id.container, on the back
 * stack.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the live map's polygons that have a vertex in view (name and total properties). A tap
 * opens that polygon's details.
 */
public class LiveListFragment extends Fragment {

    /**
     * The loop in onCreateView needs this to be non-null.
     */
    public ArrayList<LivePolyData> inBoundPolyData;
    private ListView liveListView;

    public LiveListFragment() {
        // Required empty public constructor
    }

    // Keeps the polygons that LiveMapFragment.listViewData found in view
    public void inBoundPolyData(ArrayList<LivePolyData> inBoundPolyData) {
        this.inBoundPolyData = inBoundPolyData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);

        liveListView = (ListView) view.findViewById(R.id.liveListView);
        // The empty view appears when no polygon is in view.
        liveListView.setEmptyView(view.findViewById(R.id.emptyText));

        ArrayList<String> rows = new ArrayList<>();
        for (LivePolyData polyData : inBoundPolyData) {
            // Each row has two lines, e.g. "Oak Park" and then "Total Properties: 120".
            rows.add(polyData.getPolyname() + "\nTotal Properties: " + polyData.getTotalproperties());
        }
        liveListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));

        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveMapDetailFragment fragment = new LiveMapDetailFragment();
                Bundle bundle = new Bundle();
                // A row's position is also its index in inBoundPolyData, because the rows were
                // built in the same order.
                bundle.putParcelable("polydata", inBoundPolyData.get(position));
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment, "detail")
                        .addToBackStack("list")
                        .commit();
            }
        });

        return view;
    }
}
