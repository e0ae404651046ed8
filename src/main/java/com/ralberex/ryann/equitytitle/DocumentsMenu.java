package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * This class will allow users to access the Documents Toolbox and REDocuments
 * listings as two main sections of the files.
 */
public class DocumentsMenu extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents_menu);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        TextView tv = (TextView) findViewById(R.id.toolbarName);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The title matches the one on the DocumentToolbox screen.
        tv.setText("Document Toolbox");
    }

    /**
     * Method to bring the user back to the homepage via the home button.
     *
     * @param view Home button to bring user back to HomeMenu page.
     */
    public void goHome(View view) {
        //Creates an intent to bring the user back home.  Ensures no other page information is on the stack.
        Intent intent = new Intent(DocumentsMenu.this, HomeMenu.class);
        // CLEAR_TASK together with NEW_TASK clears this task before HomeMenu starts, so Back from
        // home does not return to this menu.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * This function will redirect the user to the DocumentToolbox class.
     * @param v DocumentToolbox button.
     */
    public void documentsToolbox(View v) {
        // BROUGHT_TO_FRONT is added the same way the other screens open their pages. A new toolbox
        // always starts at the top level listing.
        Intent intent = new Intent(DocumentsMenu.this, DocumentToolbox.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    /**
     * This function will redirect the user to the REDocuments class.
     * @param v REDocuments button.
     */
    public void REDocuments(View v) {
        // This is a public method taking a View, the signature an XML onClick binding requires.
        Intent intent = new Intent(DocumentsMenu.this, REDocuments.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }
}
