/*
 * Fragment page that shows a property's address, county, APN and owner in editable fields and
 * writes edits back into the property object. newInstance stores the property and a
 * NetAdvantageObject in the arguments, and onCreateView reads them back, fills the fields and
 * wires the Next button. On a valid entry, Next copies the fields into the property, calls
 * saveReport on the other object and switches the host's ViewPager to its second page. The host
 * activity must implement OnFragmentInteractionListener and must contain a ViewPager with id
 * viewPager.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PropertyInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyInfoFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private PropertyInformationValues myObj;
    private NetAdvantageObject netAdvObj;
    /**
     * The host activity's pager, looked up in the activity's views rather than in this fragment's
     * own layout.
     */
    private ViewPager viewPager;

    /**
     * The framework rebuilds fragments through this no-argument constructor, which is why data
     * travels in the arguments bundle instead.
     */
    public PropertyInfoFragment() {
        // Required empty public constructor
    }

    public static final PropertyInfoFragment newInstance(PropertyInformationValues currentProperty, NetAdvantageObject currentObj){
        PropertyInfoFragment fragment = new PropertyInfoFragment();
        // Capacity 2 matches the two entries put below. Their keys must match the ones read in
        // onCreateView.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("PropertyInfo", currentProperty);
        bundle.putParcelable("NetAdvObj",  currentObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myObj = getArguments().getParcelable("PropertyInfo");
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        // Found through getActivity(), so the host layout must already contain R.id.viewPager when
        // this view is created.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_property_info, container, false);
        final EditText propAddress = (EditText) view.findViewById(R.id.edit_propAddress);
        final EditText propCity = (EditText) view.findViewById(R.id.edit_propCity);
        final EditText propState = (EditText) view.findViewById(R.id.edit_propState);
        final EditText propZip = (EditText) view.findViewById(R.id.edit_propZip);
        final EditText propCounty = (EditText) view.findViewById(R.id.edit_propCounty);
        final EditText propAPN = (EditText) view.findViewById(R.id.edit_propAPN);
        final EditText propOwnerName = (EditText) view.findViewById(R.id.edit_propOwnerName);
        final Button nextBtn = (Button) view.findViewById(R.id.button8);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address, zip and APN are required, while city, state, county and owner may be
                // left empty.
                if (propAddress.getText().toString().equals("") || propZip.getText().toString().equals("") || propAPN.getText().toString().equals("")){
                    Toast.makeText(getContext(), "Please enter all required values", Toast.LENGTH_SHORT).show();
                }else {
                    // All seven fields are copied, including empty optional ones, which replace
                    // earlier values with empty text.
                    myObj.setAddress1(propAddress.getText().toString());
                    myObj.setCity(propCity.getText().toString());
                    myObj.setState(propState.getText().toString());
                    myObj.setZip(propZip.getText().toString());
                    myObj.setCounty(propCounty.getText().toString());
                    myObj.setApn(propAPN.getText().toString());
                    myObj.setOwner(propOwnerName.getText().toString());
                    netAdvObj.saveReport();
                    // Index 1 is the pager's second page, reached only after the save call.
                    viewPager.setCurrentItem(1);
                }
            }
        });

        // Fields are filled only when a property was passed; otherwise they keep the layout's
        // defaults.
        if (myObj != null){
            try {
                propAddress.setText(myObj.getAddress1());
                propCity.setText(myObj.getCity());
                propState.setText(myObj.getState());
                propZip.setText(myObj.getZip());
                propCounty.setText(myObj.getCounty());
                propAPN.setText(myObj.getApn());
                propOwnerName.setText(myObj.getOwner());
            }catch (NullPointerException e){
                e.printStackTrace();
            }

        }

        return view;
    }

    /**
     * Forwards the URI to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onPropInfoFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, rather than later on
        // first use.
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
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onPropInfoFragmentInteraction(Uri uri);
    }
}
