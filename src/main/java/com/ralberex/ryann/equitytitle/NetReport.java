package com.ralberex.ryann.equitytitle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Fragment Class
 *
 * PURPOSE:
 *          This class holds the options of "sending" and "viewing" the
 *          final report. When the fragment is visible, it checks to make
 *          sure the required fields are filled in from previous pages,
 *          otherwise it will give you an alert. View report opens a new
 *          activity that shows you the final costs which would be sent
 *          via email or other methods.
 */
public class NetReport extends Fragment {
    private NetAdvantageObject netAdvObj;
    private ViewPager viewPager;
    private Button sendReport;
    private Button viewReport;

    public NetReport() {
    }

    /**
     * The object goes through the arguments Bundle, and every lifecycle method below reads it back
     * from there.
     */
    public static final NetReport newInstance(NetAdvantageObject _netAdvObj){
        NetReport fragment = new NetReport();
        Bundle args = new Bundle(1);
        args.putParcelable("NetAdvObj", _netAdvObj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The object is re-read from the arguments, then the pager's last hint is applied again,
        // because hints that arrive before the view is attached do nothing. A page resumed
        // offscreen keeps its false hint and shows no alert.
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
        Log.d("visible", "");
        // isVisible() is false until the view is attached, so early hints from the pager are
        // ignored. onResume repeats the call.
        if (this.isVisible())
        {
            // we check that the fragment is becoming visible
            if (isFragmentVisible_)
            {
                // The buttons get their click listeners only in this branch. The other branch grays
                // them out and takes the listeners away again.
                if(netAdvObj.bHasAllValues())
                {
                    sendReport.setFocusable(true);
                    viewReport.setFocusable(true);
                    sendReport.setTextColor(ContextCompat.getColor(getContext(), R.color.darkblue));
                    viewReport.setTextColor(ContextCompat.getColor(getContext(), R.color.darkblue));

                    sendReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared link carries the report id and its sec key. The chooser
                            // lets the user pick the sending app.
                            String reportLink = "https://www.escrowportal.example/nd1b/netadvantage_reportlink.asp?naid="+ netAdvObj.getNetAdvID() + "&sk=" + netAdvObj.getSecKey() + "&ocode=oct";
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, reportLink);
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, "Share using?"));
                        }
                    });

                    viewReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), NetViewReport.class);
                            // The whole object is passed as an extra for NetViewReport to display.
                            intent.putExtra("netAdvObj", netAdvObj);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            startActivity(intent);
                        }
                    });
                }
                else{
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Minimum Fields Required");
                    alertDialog.setMessage("In order to calculate your final costs, some required fields must be entered. " +
                            "Required fields are marked with an asterisk (*).");

                    // The dialog cannot be cancelled, so OK is the only way out, and it always
                    // grays out both buttons and stops them.
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendReport.setFocusable(false);
                                    viewReport.setFocusable(false);
                                    sendReport.setOnClickListener(null);
                                    viewReport.setOnClickListener(null);
                                    sendReport.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                    viewReport.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                }
                            });
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read here and again in onCreateView.
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        viewPager = getActivity().findViewById(R.id.viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        netAdvObj = getArguments().getParcelable("NetAdvObj");
        viewPager = getActivity().findViewById(R.id.viewPager);
        View view = inflater.inflate(R.layout.net_report, container, false);
        sendReport = (Button) view.findViewById(R.id.btn_sendReport);
        viewReport = (Button) view.findViewById(R.id.btn_viewReport);

        return view;
    }
}
