package com.ralberex.ryann.equitytitle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the hot topics page in a WebView. The back key steps through the page history before it
 * leaves the screen.
 */
public class HotTopics extends AppCompatActivity
{

    /**
     * WebView is used so that the hot topics articles and notices can be viewed on the mobile app
     */
    private WebView hotTopics;

    /**
     * Toolbar Variable
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topics);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbarName = findViewById(R.id.toolbarName);
        toolbarName.setText("Hot Topics");

        hotTopics = findViewById(R.id.web_hotTopics);
        hotTopics.getSettings().setLoadsImagesAutomatically(true);
        hotTopics.getSettings().setSupportMultipleWindows(false);
        // The wide viewport and overview mode lay the page out at its own width and zoom it out to
        // fit the screen. Built-in zoom then allows pinching in.
        hotTopics.getSettings().setUseWideViewPort(true);
        hotTopics.getSettings().setLoadWithOverviewMode(true);
        hotTopics.getSettings().setBuiltInZoomControls(true);

        // keeps followed links inside this WebView
        hotTopics.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url)
            {
                web.loadUrl(url);
                return true;
            }

        });

        hotTopics.loadUrl("http://propertyreports.example/mobilehottopics.asp");
    }

    /**
     * Allows the user to back button on the phone
     *
     * @param keyCode
     *          the code of the pressed key
     * @param event
     *          the key event
     * @return
     *          true if the back key was handled here
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key: it steps back in web history while there is any, otherwise it
        // closes the screen. Returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            if(hotTopics.canGoBack() == true)
            {
                hotTopics.goBack();
            }
            else
            {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Brings the user back to the home activity
     *
     * @param v
     *        the home button on the toolbar
     */
    public void goHome(View v)
    {
        // CLEAR_TASK needs NEW_TASK to take effect. Together they empty the task before HomeMenu
        // starts.
        Intent in = new Intent(this, HomeMenu.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }
}
