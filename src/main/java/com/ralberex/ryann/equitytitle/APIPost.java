/*
 * Sends JSON to an HTTPS address, or fetches JSON from one, and parses the reply into the field
 * jResult. Both postAPI methods build a TLS context whose trust manager passes certificate checks
 * on to the platform's default X509 trust manager, install it as the process-wide default socket
 * factory, open the connection, read the whole body and parse it. Errors are printed and swallowed
 * rather than thrown, so callers see only the returned object, which getJSON also returns later.
 */
package com.ralberex.ryann.equitytitle;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class APIPost{

    /**
     * Kept across calls on one instance, so a failing call returns the reply from an earlier
     * successful call, or null if there was none.
     */
    JSONObject jResult = null;

    // Make an API call
    public JSONObject postAPI(JSONObject jPost,String postAddress) {
    	// update the sendTo address to replace any spaces with %20
    	postAddress = postAddress.replace(" ", "%20");
    	Log.d("Post Address: ", postAddress);
    	// Declared outside try so finally can disconnect; it stays null if building the URL or
    	// opening the connection throws, and the NullPointerException from disconnect is then
    	// caught.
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

			// Both checks go to the platform's default manager, so certificate validation matches
			// the platform's; only getAcceptedIssuers differs, returning an empty array.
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

			// Applies to every HttpsURLConnection opened later in the process, not just this one,
			// and is installed again on each call.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

    		URL mURL = new URL(postAddress);

    		// The cast holds only for https addresses; an http URL gives a ClassCastException,
    		// which the catch below handles.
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
			// readLine strips line endings and each line is re-appended with "\n", which
			// JSONObject treats as whitespace.
			while((line = bReader.readLine()) != null){
				bSB.append(line).append("\n");
			}
			bReader.close();

			String result = bSB.toString();
			// Throws if the body is not one JSON object, e.g. an array or an HTML error page, and
			// jResult is then left as it was.
			jResult = new JSONObject(result);

    		urlConnection.getInputStream();
    		Log.d("Connection Open", "Opened");

    		urlConnection.connect();
    		Log.d("Connection Made", "Connect");

    	} catch (Exception e) {
    		// Every failure, including HTTP error statuses that surface as IOException from
    		// getInputStream, ends here, and the method returns whatever jResult holds.
    		e.printStackTrace();
    	} finally {
    		try {
    			urlConnection.disconnect();
    			Log.d("Connection Disconnected", "Disconnect");
    		} catch (NullPointerException e){
    			e.printStackTrace();
    		}
    	}
    	return jResult;
    }
    
    /**
     * GET variant: sets no headers and sends no body; the reply is read in one piece and parsed by
     * loadJSON.
     */
    public JSONObject postAPI(String getAddress) {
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

    		// An empty body becomes "", the parse fails and jResult keeps its previous value.
    		loadJSON(convertStreamToString(in));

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
    	return jResult;
    }

    // load json 
    private void loadJSON(String result) {
		try {
			jResult = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    // get the json 
    public JSONObject getJSON() {
		return jResult;
	}
    
    // copy the input stream to the output stream
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; 
        int bytesRead;
        while ((bytesRead = input.read(buffer)) > -1) {
            output.write(buffer, 0, bytesRead);
        }
        input.close();
    }
    
    // convert stream to string
    static String convertStreamToString(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
