/*
 * Runs one network request on a background thread through APIPostSub and returns the response
 * string to a callback on the UI thread. The method field picks between a path-only call and one
 * that also sends the JSON parameters. The result is handed to
 * OnAsyncRequestComplete.asyncResponse in onPostExecute. Three of the constructors take the
 * callback by casting the passed Activity, so that Activity must implement the interface.
 */
package com.ralberex.ryann.equitytitle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class AsyncRequest extends AsyncTask<String, Integer, String> {

    JSONObject parameters = null;
    ProgressDialog pDialog = null;
    String method = "GET";
    String sender = "";

    /**
     * Receives the result, which is null when method is neither "POST" nor "GET".
     */
    OnAsyncRequestComplete caller;
    public interface OnAsyncRequestComplete {
        void asyncResponse(String response);
    }

    APIPostSub apiPost = new APIPostSub();
    Context context;

    /**
     * This is the only constructor that accepts a callback separate from the context.
     */
    public AsyncRequest(Context activityContext, JSONObject allDataJSON, OnAsyncRequestComplete delegateCaller
            , String method, String sender)
    {
        caller = delegateCaller;
        context = activityContext;
        parameters = allDataJSON;
        this.method = method;
        this.sender = sender;
    }

    /**
     * A ClassCastException occurs here if the activity does not implement OnAsyncRequestComplete.
     */
    public AsyncRequest(Activity activityContext, String method, JSONObject allDataJSON, String sender)
    {
        caller = (OnAsyncRequestComplete) activityContext;
        context = activityContext;
        this.method = method;
        parameters = allDataJSON;
        this.sender = sender;
    }

    public AsyncRequest(Activity activityContext, String method, String sender)
    {
        caller = (OnAsyncRequestComplete) activityContext;
        context = activityContext;
        this.method = method;
        this.sender = sender;
    }

    /**
     * Keeps the default "GET" method and an empty sender, and leaves parameters null.
     */
    public AsyncRequest(Activity activityContext)
    {
        caller = (OnAsyncRequestComplete) activityContext;
        context = activityContext;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first execute() argument is used, as the request path.
        String path = params[0].toString();

        if(method == "POST") {
            return post(path);
        }
        else if(method == "GET") {
            return get(path);
        }
        else
            return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground, so the callback may touch views directly.
        caller.asyncResponse(result);
    }

    private String get(String path)
    {
        // Sends only the path and sender, with no JSON body.
        return apiPost.postAPI(path, sender).toString();
    }

    private String post(String path){
        // Passes the stored parameters along with the path. These are null when one of the
        // constructors that takes no JSON was used.
        return apiPost.postAPI(parameters, path, sender).toString();
    }

}
