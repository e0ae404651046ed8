/*
 * Lists real estate news stories and opens a tapped story in RssItem. When a network is up, a
 * background task downloads an RSS feed into the private file StackSites.xml and then parses that
 * file into the list. Offline, the list is parsed straight from the file saved by an earlier
 * download. Both paths set mAdapter, which the click listener reads to get the story's url and
 * title.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class RssFeedActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView sitesList;
    private SiteAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_feed);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarName = (TextView) findViewById(R.id.toolbarName);
        toolbarName.setText("Real Estate News");

        sitesList = (ListView) findViewById(R.id.sitesList);
        sitesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = mAdapter.getItem(position).getUrl();
                final String headLine = mAdapter.getItem(position).getTitle();
                Intent intent = new Intent(getApplicationContext(), RssItem.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("urlPath", url);
                intent.putExtra("headLine", headLine);
                startActivity(intent);
            }
        });
        if(isNetworkAvailable()){
            Log.i("StackSites", "starting download Task");
            new SitesDownloadTask().execute();
        } else {
            // The offline path reuses the last saved feed file instead of fetching.
            mAdapter = new SiteAdapter(getApplicationContext(), -1, SitesXmlPullParser.getStackSitesFromFile(this));
            sitesList.setAdapter(mAdapter);
        }
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network and a network that is not yet connected both count as unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void goHome(View view){
        Intent home = new Intent(RssFeedActivity.this,HomeMenu.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
    }

    private class SitesDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            FileOutputStream outs = null;
            try {
                // MODE_PRIVATE replaces any earlier file, so each download overwrites the previous
                // copy.
                outs = openFileOutput("StackSites.xml", Context.MODE_PRIVATE);
                Downloader.DownloadFromUrl("https://news.google.com/news/feeds?aq=f&pz=1&cf=all&ned=us&hl=en&output=rss&q=%22real+estate%22+lending+%22southwestern+united+states", outs);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after the download, so the parsed list can be attached to
            // the ListView here.
            mAdapter = new SiteAdapter(RssFeedActivity.this, -1, SitesXmlPullParser.getStackSitesFromFile(RssFeedActivity.this));
            sitesList.setAdapter(mAdapter);
            Log.i("StackSites", "adapter size = " + mAdapter.getCount());
        }
    }

}
