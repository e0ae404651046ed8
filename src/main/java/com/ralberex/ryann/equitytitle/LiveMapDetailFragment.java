/*
 * Reads a LivePolyData from the "polydata" argument and shows its name and a block of labelled
 * details. Create Farm asks the live map fragment, through LiveMapActivity.viewActivity, to turn
 * the polygon into strokes, and passes them to WalkingFarmMap as a closed shape.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the details of one live-map polygon (argument "polydata"). Create Farm opens
 * WalkingFarmMap with the polygon already drawn.
 */
public class LiveMapDetailFragment extends Fragment {

    /**
     * LiveListFragment always builds the arguments bundle with this value before adding the
     * fragment.
     */
    private LivePolyData polyData;

    public LiveMapDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            polyData = getArguments().getParcelable("polydata");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_map_detail, container, false);

        TextView polyName = (TextView) view.findViewById(R.id.polyName);
        TextView polyDetails = (TextView) view.findViewById(R.id.polyDetails);
        Button createFarm = (Button) view.findViewById(R.id.btn_createFarm);

        polyName.setText(polyData.getPolyname());

        // One labelled line per value; the last line has no trailing newline.
        StringBuilder details = new StringBuilder();
        details.append("Subdivision: " + polyData.getSubdivisionname() + "\n");
        details.append("Tract: " + polyData.getTractname() + "\n");
        details.append("Neighborhood: " + polyData.getNeighborhood() + "\n");
        details.append("Zip Code: " + polyData.getZipcode() + "\n");
        details.append("Type: " + polyData.getPolytype() + "\n");
        details.append("Total Properties: " + polyData.getTotalproperties() + "\n");
        details.append("Owner Occupancy: " + polyData.getOwenerOccRate() + "\n");
        details.append("Turnover Rate: " + polyData.getTurnoverRate() + "\n");
        details.append("Last Updated: " + polyData.getLastdateupdate());
        polyDetails.setText(details.toString());

        createFarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFarm();
            }
        });

        return view;
    }

    // Opens WalkingFarmMap with this polygon as a closed shape
    public void createFarm() {
        Intent intent = new Intent(getActivity(), WalkingFarmMap.class);
        // These three extras mark the farm as a shape that comes from the live map; "true" is sent
        // as text, not as a boolean.
        intent.putExtra("shapeType", "shape");
        intent.putExtra("liveMap", "true");
        intent.putExtra("farmtype", "shape");
        Bundle bundle = new Bundle();
        // The strokes come from LiveMapActivity's current map fragment, so that activity must
        // still exist. putSerializable needs the returned list to be Serializable.
        bundle.putSerializable("listOfStrokes", LiveMapActivity.viewActivity.liveMapFragment.createlistOfStrokes(polyData));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
