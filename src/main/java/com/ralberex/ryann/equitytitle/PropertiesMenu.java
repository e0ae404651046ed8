/*
 * Menu screen whose buttons each open another screen of the app. Four of the five search and list
 * handlers use REORDER_TO_FRONT, and the My Properties handler uses BROUGHT_TO_FRONT instead.
 * goHome restarts the task at HomeMenu. openOrderForm first asks for the user's role in a dialog,
 * then opens the order form with a JSON description of a blank property.
 */
package com.ralberex.ryann.equitytitle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

public class PropertiesMenu extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_properties_menu);

        //Set Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView t = (TextView) findViewById(R.id.toolbarName);
        t.setText("Properties");
    }

    public void standardSearch(View view) {
        Intent intent;
        intent = new Intent(this, StandardSearch.class);
        // REORDER_TO_FRONT moves a StandardSearch already in this task to the top rather than
        // creating another instance; the same holds for the other handlers using this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void mapSearch(View view) {
        Intent intent;
        intent = new Intent(this, MapSearch.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void searchPhoto(View view) {
        Intent intent;
        intent = new Intent(this, PhotoSearch.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void myProperties(View view) {
        Intent intent;
        intent = new Intent(this, MyProperties.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    public void propertiesMyFarms(View view) {
        Intent intent;
        intent = new Intent(this, MyFarms.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The order of this role list matters, because the tapped index is mapped to an order type
     * code below.
     */
    public void openOrderForm(View v){
        final CharSequence[] options = {"Refinance", "Resale Buyer Agent", "Resale Seller Agent", "Resale Both"};
        // ContextThemeWrapper applies the AlertDialogCustom style to this dialog only.
        AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(PropertiesMenu.this, R.style.AlertDialogCustom));
        b.setTitle("Choose your role:");
        b.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String orderType = "resale_both";
                // Index 0 gives refi, 1 gives resale_buyer_agent, 2 gives resale_seller_agent, and
                // 3 or any other index gives resale_both. Tapping "Resale Seller Agent" therefore
                // sends resale_seller_agent.
                switch (which){
                    case 0:
                        orderType = "refi";
                        break;
                    case 1:
                        orderType = "resale_buyer_agent";
                        break;
                    case 2:
                        orderType = "resale_seller_agent";
                        break;
                    default:
                        orderType = "resale_both";
                }
                // The property fields are sent as empty strings because no property is chosen from
                // this menu; the order form receives them alongside the order type.
                JSONObject propObj = new JSONObject();
                try {
                    propObj.put("orderType", orderType);
                    propObj.put("propAPN", "");
                    propObj.put("propAddress", "");
                    propObj.put("propCity", "");
                    propObj.put("propState", "");
                    propObj.put("propZip", "");
                    propObj.put("propOwner", "");
                    propObj.put("propLegalDesc", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent nextActivity = new Intent(PropertiesMenu.this,OpenOrderActivity.class);
                // The extra named orderType carries the whole JSON object as text, not just the
                // type code, so the receiving activity must parse it.
                nextActivity.putExtra("orderType",propObj.toString());
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(nextActivity);
            }
        });

        AlertDialog dialogWarn = b.create();
        dialogWarn.show();
    }

    public void goHome(View view){
        Intent intent = new Intent(this,HomeMenu.class);
        // Clears the current task so HomeMenu becomes its root and Back does not return to this
        // menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
