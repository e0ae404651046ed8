/*
 * Edits one custom loan cost inside a JSON array of cost entries that arrives as a string extra,
 * and hands the whole array back as the "fullCosts" result. Saving drops the entry that was
 * opened, if there is one, and appends the new one; deleting only drops it. Every exit through
 * back, save or delete goes through onBackPressed, which is where the result is set, so a plain
 * back press returns the array unchanged.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewLoanCost extends AppCompatActivity {

    private EditText loanCostName, loanCostAmount;
    private String buyerSellerSelection, loanSelection;
    private JSONArray fullCosts;
    /**
     * Set when a non-empty cost name was passed in; save then removes the matching old entry
     * before appending the new one.
     */
    private boolean bPreviousCost;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_loan_cost);
        String defaultsArray = getIntent().getExtras().getString("defaultsArray");
        buyerSellerSelection = getIntent().getExtras().getString("buyerSellerSelection");
        loanSelection = getIntent().getExtras().getString("loanSelection");

        TextView loanType = (TextView) findViewById(R.id.txt_loanType);
        loanType.setText(loanSelection);
        TextView reportType = (TextView) findViewById(R.id.txt_reportType);
        // The label shows the selection as received; the refi mapping below changes only the value
        // stored with saved costs and used for matching.
        reportType.setText(buyerSellerSelection);
        // The refi side's costs are the Borrower costs LoanCosts lists for it.
        if (buyerSellerSelection.equalsIgnoreCase("refi")) buyerSellerSelection = "Borrower";
        loanCostName = (EditText) findViewById(R.id.edit_loanCostName);
        loanCostAmount = (EditText) findViewById(R.id.edit_loanCostAmount);

        loanCostName.setText(getIntent().getExtras().getString("costName"));
        loanCostAmount.setText(getIntent().getExtras().getString("costAmount"));

        bPreviousCost = false;
        if(!loanCostName.getText().toString().equals("")){
            bPreviousCost = true;
        }

        try {
            fullCosts = new JSONArray(defaultsArray);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public void goHome(View view)
    {
        Intent intent = new Intent(this, HomeMenu.class);
        // NEW_TASK with CLEAR_TASK starts HomeMenu in a fresh task and finishes this screen; no
        // result is set on this path.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


    public void saveCustomLoanCost(View view){
        JSONObject customCost = new JSONObject();
        DecimalFormat df = new DecimalFormat("$#.00");

        try {
            customCost.put("reportType", buyerSellerSelection);
            customCost.put("loanType", loanSelection);
            customCost.put("costName", loanCostName.getText().toString());
            // The amount is stored as the raw text typed, with no number formatting or checking.
            customCost.put("amount", loanCostAmount.getText().toString());

            // Removing first and then appending moves an edited cost to the end: editing B in [A,
            // B, C] gives [A, C, B'].
            if(bPreviousCost)
                deleteCost();

            fullCosts.put(customCost);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Leaving through onBackPressed is what puts the updated array into the result.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fullCosts", fullCosts.toString());
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    public void deleteCustomCost(View view){
        deleteCost();
        onBackPressed();
    }

    private void deleteCost(){
        try {
            for(int i = 0; i < fullCosts.length(); i++){
                JSONObject singleCost = fullCosts.getJSONObject(i);
                // The cost is found under the name it was opened with, so an edited name still
                // replaces or deletes the old entry.
                if(singleCost.getString("costName").equals(getIntent().getExtras().getString("costName")) && singleCost.getString("loanType").equals(loanSelection) && singleCost.getString("reportType").equals(buyerSellerSelection)){
                    // Only the first entry matching all three fields is removed, and the break
                    // also stops the loop before it reads the indexes that shifted after the
                    // removal.
                    fullCosts.remove(i);
                    break;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
