/*
 * Performs the same HTTPS JSON exchange as the single-result client, but adds a "sender" key
 * holding the caller's tag to each parsed reply, so the caller can read the tag back from the
 * result. Both methods install a TLS context that passes certificate checks to the platform
 * default trust manager, as the process-wide default. They then read and parse the reply into
 * postResult and return it. Exceptions are printed and swallowed.
 */
package com.ralberex.ryann.equitytitle;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class APIPostSub{

    /**
     * Shared by every call on the instance: the last parsed reply with its tag, or null before the
     * first success.
     */
    JSONObject postResult = null;

    // Make an API call
    public JSONObject postAPI(JSONObject jPost, String postAddress, String sender) {
    	// update the sendTo address to replace any spaces with %20
    	postAddress = postAddress.replace(" ", "%20");
    	Log.d("Post Address: ", postAddress);
    	// Stays null until openConnection succeeds; finally catches the NullPointerException that
    	// disconnect raises in that case.
    	HttpsURLConnection urlConnection = null;
    	try {
    		SSLContext sslcontext = SSLContext.getInstance("TLS");

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);

			X509TrustManager defaultTM = null;
			for(TrustManager tm : tmf.getTrustManagers()){
				if(tm instanceof X509TrustManager){
					defaultTM = (X509TrustManager)tm;
					break;
				}
			}
			final X509TrustManager finalTm = defaultTM;

			// Client and server checks go to the platform's default manager; getAcceptedIssuers
			// returns an empty array.
			sslcontext.init(null, new TrustManager[]{new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					finalTm.checkClientTrusted(xcs,string);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					finalTm.checkServerTrusted(xcs,string);

				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

			}},null);

			// Changes the default for every later HttpsURLConnection in the process.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

    		URL mURL = new URL(postAddress);

    		urlConnection = (HttpsURLConnection) mURL.openConnection();
    		urlConnection.setRequestProperty("Content-Type", "application/json");
    		urlConnection.setUseCaches(false);
    		urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("GET");
    		urlConnection.setRequestProperty("Connection","Keep-Alive");
    		urlConnection.setRequestProperty("Cache-Control", "no-cache");

    		DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
    		wr.write(jPost.toString().getBytes("UTF-8"));
    		wr.flush();
    		wr.close();

    		BufferedInputStream buffInput = new BufferedInputStream(urlConnection.getInputStream());
    		BufferedReader bReader = new BufferedReader(new InputStreamReader(buffInput));
			StringBuilder bSB = new StringBuilder();
			String line;
			while((line = bReader.readLine()) != null){
				bSB.append(line).append("\n");
			}
			bReader.close();

			String result = bSB.toString();
			// If this throws, the put below is skipped and postResult keeps its previous value.
			postResult = new JSONObject(result);
			// Replaces any "sender" key the server sent, e.g. a reply {"ok":1} with sender "list"
			// becomes {"ok":1,"sender":"list"}.
			postResult.put("sender",sender);

    		urlConnection.getInputStream();
    		Log.d("Connection Open", "Opened");

    		urlConnection.connect();
    		Log.d("Connection Made", "Connect");

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			urlConnection.disconnect();
    			Log.d("Connection Disconnected", "Disconnect");
    		} catch (NullPointerException e){
    			e.printStackTrace();
    		}
    	}
    	return postResult;
    }
    
    /**
     * GET variant with a sender tag; no request headers or body are set.
     */
    public JSONObject postAPI(String getAddress, String sender) {
    	// update the sendTo address to replace any spaces with %20
    	getAddress = getAddress.replace(" ", "%20");
    	HttpsURLConnection urlConnection = null;
    	try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore)null);

			X509TrustManager defaultTM = null;
			for(TrustManager tm : tmf.getTrustManagers()){
				if(tm instanceof X509TrustManager){
					defaultTM = (X509TrustManager)tm;
					break;
				}
			}
			final X509TrustManager finalTm = defaultTM;

			sslcontext.init(null, new TrustManager[]{new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					finalTm.checkClientTrusted(xcs,string);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					finalTm.checkServerTrusted(xcs,string);

				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

			}},null);

			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

    		URL mURL = new URL(getAddress);

    		urlConnection = (HttpsURLConnection) mURL.openConnection();

    		InputStream in = urlConnection.getInputStream();
    		Log.d("Connection Open", "Opened");

    		urlConnection.connect();
    		Log.d("Connection Made", "Connect");

    		loadJSON(convertStreamToString(in));
    		// If loadJSON failed on an instance's first call, postResult is null, so this throws
    		// NullPointerException into the catch and null is returned.
    		postResult.put("sender",sender);

    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    			urlConnection.disconnect();
    			Log.d("Connection Disconnected", "Disconnect");
    		} catch (NullPointerException e){
    			e.printStackTrace();
    		}
    	}
    	return postResult;
    }

    // load json 
    private void loadJSON(String result) {
		try {
			postResult = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    // convert stream to string
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
