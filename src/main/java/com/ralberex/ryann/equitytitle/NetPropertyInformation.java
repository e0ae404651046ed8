package com.ralberex.ryann.equitytitle;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Fragment Class
 * Used: CreateNetAdvantage
 *
 * PURPOSE:
 *          This class holds the property information of the NetAdvantage
 *          object. It provides the user with the ability to check and
 *          edit any information about the property or subject
 *          property transactions.
 */
public class NetPropertyInformation extends Fragment {

    private PropertyInformationValues myObj;
    private NetAdvantageObject netAdvObj;
    private ViewPager mPager;
    CreateNetAdvantage outerClass;

    public NetPropertyInformation() {
    }

    /**
     * All four values arrive through this constructor. The no-argument constructor, which the
     * framework uses to re-create the page, leaves them null until onCreateView reads the
     * arguments set here.
     */
    public NetPropertyInformation(CreateNetAdvantage _outerclass, PropertyInformationValues _myObj, NetAdvantageObject _netAdvObj, ViewPager _mPager) {
        outerClass = _outerclass;
        myObj = _myObj;
        netAdvObj = _netAdvObj;
        mPager = _mPager;
        // Kept in the arguments too, so a page the framework re-creates with the no-argument
        // constructor finds them again in onCreateView.
        Bundle args = new Bundle(2);
        args.putParcelable("NetAdvObj", _netAdvObj);
        args.putParcelable("PropertyInfo", _myObj);
        setArguments(args);
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        if (this.isVisible())
        {
            // we check whether the fragment is being hidden
            if (!isFragmentVisible_)
            {
                // Not visible anymore.
                Log.d("Property Information", "Not visible anymore.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the framework: the report and property come back from the arguments and
        // the pager from the host activity.
        if (netAdvObj == null)
        {
            netAdvObj = getArguments().getParcelable("NetAdvObj");
            myObj = getArguments().getParcelable("PropertyInfo");
            mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        }
        View propertyInformationPage = inflater.inflate(R.layout.property_information, container, false);

        final EditText propAddress = (EditText) propertyInformationPage.findViewById(R.id.edit_propAddress);
        final EditText propCity = (EditText) propertyInformationPage.findViewById(R.id.edit_propCity);
        final EditText propState = (EditText) propertyInformationPage.findViewById(R.id.edit_propState);
        final EditText propZip = (EditText) propertyInformationPage.findViewById(R.id.edit_propZip);
        final EditText propCounty = (EditText) propertyInformationPage.findViewById(R.id.edit_propCounty);
        final EditText propAPN = (EditText) propertyInformationPage.findViewById(R.id.edit_propAPN);
        final EditText propOwnerName = (EditText) propertyInformationPage.findViewById(R.id.edit_propOwnerName);

        // Fields are pre-filled only when an object was given. A null from a getter stops filling,
        // and the fields after it stay as inflated.
        if (myObj != null)
        {
            try {
                propAddress.setText(myObj.getAddress1());
                propCity.setText(myObj.getCity());
                propState.setText(myObj.getState());
                propZip.setText(myObj.getZip());
                propCounty.setText(myObj.getCounty());
                propAPN.setText(myObj.getApn());
                propOwnerName.setText(myObj.getOwner());
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Address, zip and APN must be non-empty. City, state, county and owner may be blank.
        Button buttonContinue = (Button) propertyInformationPage.findViewById(R.id.button8);
        buttonContinue.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // handle positive button click
                if (!(propAddress.getText().toString().equals(""))
                        && !(propZip.getText().toString().equals(""))
                        && !(propAPN.getText().toString().equals(""))
                        ){
                    myObj.setAddress1(propAddress.getText().toString());
                    myObj.setCity(propCity.getText().toString());
                    myObj.setState(propState.getText().toString());
                    myObj.setZip(propZip.getText().toString());
                    myObj.setCounty(propCounty.getText().toString());
                    myObj.setApn(propAPN.getText().toString());
                    myObj.setOwner(propOwnerName.getText().toString());

                    netAdvObj.saveReport();
                    // After saving, it jumps straight to page index 1.
                    mPager.setCurrentItem(1);
                }
                else {
                    Toast.makeText(getContext(), "Please enter all required values", Toast.LENGTH_SHORT).show();
                }

            }
        });


        return propertyInformationPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
