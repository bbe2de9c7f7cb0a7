/*
 * Holds in static fields the ad settings that MainActivity's CheckPopup fills in, and shows a web
 * page whose first touch opens the current link. popup is called with a host activity and acts on
 * every pub_loop-th call. Depending on pub_code, it either opens a link in an external viewer or
 * launches this activity; for two codes it does so only when the named package is not installed.
 * The static link field carries the target from popup to this activity's touch handler.
 */
package com.bravoza.chilat_fah_mat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.bravoza.chilat_fah_mat.utils.AnalyticsApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PubActivity extends Activity {
	
    public static String pub_code;
    public static String app_code_ban;
    public static String app_code_inter;
    public static String app_about;
    public static String app_link;
    public static String pub_link;
    public static String pub_package_app;
    public static String pub_loop;
    public static String pub_page;
	/**
	 * Counts popup calls made while pub_code is active; it starts at 0, so the first call shows.
	 */
	public static int pubShowNumber = 0;
	public static boolean cnxIsShow = false;
	public static boolean adsIsShow = false;
	public static Boolean connected = false;
	
	/**
	 * Set by popup before it launches this activity, and read by the touch handler.
	 */
	public static String link = "";
    private WebView webView;
    private ImageButton ib_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder().build());

        ib_close = (ImageButton) findViewById(R.id.pub_close);
        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the page loaded from pub_page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // On recreation the saved WebView state is restored instead of reloading pub_page.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else
            webView.loadUrl(pub_page);

        ib_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The link opens once, on the touch that starts a gesture
                if (event.getAction() != MotionEvent.ACTION_DOWN)
                    return false;

                // Go to Link
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens link, then closes the page. Returning false still passes the touch on to
                // the WebView.
                intent.setData(Uri.parse(link));
                startActivity(intent);

                finish();

                return false;
            }
        });
		
	}
	
	public void popup(Activity context) {
		// A null pub_code or "0" turns popups off entirely; the counter does not advance either.
		if (PubActivity.pub_code != null && !PubActivity.pub_code.equals("0")) {

			// pub_loop must parse as a non-zero integer. With pub_loop "3", calls with counter
			// values 0, 3 and 6 act, and the calls in between only increment.
			if (PubActivity.pubShowNumber % Integer.parseInt(PubActivity.pub_loop) == 0) {

                // Code "21" opens pub_link externally. Code "22" opens the store page for
                // pub_package_app, only when that package is absent.
                if (PubActivity.pub_code.equals("21")) {
                    PubActivity.link = PubActivity.pub_link;
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(PubActivity.link));
                    context.startActivity(intent);
                }else if (PubActivity.pub_code.equals("22")) {
                    if (!appInstalledOrNot(PubActivity.pub_package_app, context)) {
                        PubActivity.link = "https://play.google.com/store/apps/details?id="+PubActivity.pub_package_app;
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(PubActivity.link));
                        context.startActivity(intent);
                    }
                }else if (PubActivity.pub_code.equals("31")) {
                    // Codes "31" and "32" show this activity instead, and its first touch opens
                    // the link. For "32" the link is the store page, used only when the package is
                    // absent.
                    PubActivity.link = PubActivity.pub_link;
                    final Intent intent = new Intent(context, PubActivity.class);
                    context.startActivity(intent);
                }else if (PubActivity.pub_code.equals("32")) {
                    if (!appInstalledOrNot(PubActivity.pub_package_app, context)) {
                        PubActivity.link = "https://play.google.com/store/apps/details?id="+PubActivity.pub_package_app;
                        final Intent intent = new Intent(context, PubActivity.class);
                        context.startActivity(intent);
                    }
                }
			}
		
			// Advances on every call past the pub_code check, whether or not anything was shown.
			PubActivity.pubShowNumber++;
			
		}		
	}
	
	public boolean appInstalledOrNot(String packageName, Activity context) {
		final PackageManager packageManager = context.getPackageManager();
		boolean app_installed ;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed ;
	}	
}
