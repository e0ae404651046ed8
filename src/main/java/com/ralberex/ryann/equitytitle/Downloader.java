/*
 * Streams a URL's response body into an already open file stream in 1 KB chunks, and always closes
 * that stream.
 */
package com.ralberex.ryann.equitytitle;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies the body of a URL into a file stream (the news feed into StackSites.xml).
 */
public class Downloader {

    /**
     * Writes the body at url to fos and closes fos. A failed download is logged and leaves what was
     * written so far.
     */
    public static void DownloadFromUrl(String url, FileOutputStream fos) throws FileNotFoundException {
        InputStream is = null;
        try {
            URLConnection ucon = new URL(url).openConnection();
            is = new BufferedInputStream(ucon.getInputStream());
            byte[] data = new byte[1024];
            int count;
            // read returns -1 at the end of the body, and only count bytes are written, because
            // the last chunk may be partial: 2500 bytes are written as 1024, 1024 and 452.
            while ((count = is.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // fos is closed even after a failure, so the caller cannot write to it afterwards.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
