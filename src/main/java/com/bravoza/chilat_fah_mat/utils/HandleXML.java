/*
 * Downloads an XML settings document on a background thread and keeps the text of a fixed set of
 * elements, which the getters return. fetchXML opens an HTTP GET on the URL given to the
 * constructor and hands the stream to parseXMLAndStoreIt, which copies the text of each known
 * element into its field. The two volatile flags tell other threads when the work has ended and
 * whether it failed. Until parsing reaches an element, its getter returns the field's initial
 * string.
 */
package com.bravoza.chilat_fah_mat.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HandleXML {

    private String app_link = "app_link";
    private String app_about = "app_about";
    private String app_code_ban = "app_code_ban";
    private String app_code_inter = "app_code_inter";
    private String pub_package_app = "pub_package_app";
    private String pub_link = "pub_image";
    private String pub_code = "pub_code";
    private String pub_page = "pub_page";
    private String pub_loop = "pub_loop";
    private String urlString = null;
    /**
     * Starts true and is set false once the background work ends, whether it succeeds or fails.
     */
    public volatile boolean parsingInProgress = true;
    public volatile boolean parsingFailed = false;
    private XmlPullParserFactory xmlFactoryObject;

    public HandleXML(String url) {
        this.urlString = url;
    }

    public String getAppLink() {
        return app_link;
    }

    public String getAppAbout() {
        return app_about;
    }

    public String getAppCodeBan() {
        return app_code_ban;
    }

    public String getAppCodeInter() {
        return app_code_inter;
    }

    public String getPubHtml() {
        return pub_page;
    }

    public String getPubLink() {
        return pub_link;
    }

    public String getPubPackageApp() {
        return pub_package_app;
    }

    public String getPubCode() {
        return pub_code;
    }

    public String getPubLoop() {
        return pub_loop;
    }

    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        // Holds the most recent text event, which becomes the value of the element closed at the
        // next END_TAG.
        String text = null;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName returns a tag name only for tag events, so it is compared only in the
                // END_TAG branch.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Only these element names are stored; any other element is ignored, and a
                        // name seen twice keeps its last value.
                        if (name.equals("app_link")) {
                            app_link = text;
                        } else if (name.equals("app_about")) {
                            app_about = text;
                        } else if (name.equals("app_code_ban")) {
                            app_code_ban = text;
                        } else if (name.equals("app_code_inter")) {
                            app_code_inter = text;
                        } else if (name.equals("pub_link")) {
                            pub_link = text;
                        } else if (name.equals("pub_page")) {
                            pub_page = text;
                        } else if (name.equals("pub_package_app")) {
                            pub_package_app = text;
                        } else if (name.equals("pub_loop")) {
                            pub_loop = text;
                        }else if (name.equals("pub_code")) {
                            pub_code = text;
                        }

                        break;
                }

                event = myParser.next();
            }
            // Reached only when the whole document parsed without an exception, so an exception
            // leaves this flag true for fetchXML to read.
            parsingInProgress = false;
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public void fetchXML() {
        // The network call and the parse run off the calling thread; callers read the results only
        // after parsingInProgress turns false.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // A stalled read fails after 10 s and an unreachable host after 15 s, and
                    // either failure lands in the catch below.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();
                    InputStream stream = conn.getInputStream();
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(stream, null);
                    parseXMLAndStoreIt(myparser);

                    stream.close();

                } catch (Exception e) {

                }
                // A fetch or parse that failed ends the wait too, marked as failed
                parsingFailed = parsingInProgress;
                // Must run after the line above: if the parse finished, the flag is already false
                // and parsingFailed becomes false; if an exception came first, it is still true
                // and parsingFailed becomes true.
                parsingInProgress = false;
            }
        });

        thread.start(); //Start Thread.
    }
}
