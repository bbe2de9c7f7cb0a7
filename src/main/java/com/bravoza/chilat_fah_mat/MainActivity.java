/*
 * Lists the categories read from the local database and, on a tap, opens the list screen with that
 * category's id, name and image as extras. onCreate first seeds PubActivity's static link and
 * ad-id fields from string resources. When ads are enabled and no check has succeeded yet in this
 * process, it then starts CheckPopup. CheckPopup probes a test URL off the main thread and stores
 * the result in PubActivity.connected. On success it replaces those static fields with values from
 * a fetched XML file and sets cnxIsShow, so later creations skip the check. The database is opened
 * in onCreate and onResume and closed in onPause.
 */
package com.bravoza.chilat_fah_mat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoza.chilat_fah_mat.adapters.AdapterListCategories;
import com.bravoza.chilat_fah_mat.database.DAO;
import com.bravoza.chilat_fah_mat.utils.AnalyticsApplication;
import com.bravoza.chilat_fah_mat.utils.HandleXML;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	AdapterListCategories adapter;
	ListView list;

    /**
     * When this list holds entries, item clicks index into it instead of categoriesList, so its
     * order must match what the adapter shows.
     */
    private ArrayList<HashMap<String, String>> categoriesListSort = new ArrayList<HashMap<String, String>>();
    private DAO db;
    private ArrayList<HashMap<String,String>> categoriesList;
    /**
     * Shared between the row-reading loop and the click handler; each use assigns a new or
     * looked-up map before reading it.
     */
    private HashMap<String, String> map;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // These are defaults that CheckPopup may overwrite with remote values. They are set before
        // the check starts so the menu actions and ads have values even when the check fails or is
        // skipped.
        PubActivity.app_link = getString(R.string.other_app);
        PubActivity.app_about = getString(R.string.package_app);

        PubActivity.app_code_ban = getString(R.string.admob_banniere_id);
        PubActivity.app_code_inter = getString(R.string.admob_interstitiel_id);

        // Sends one analytics event each time the screen is created.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder().build());

        ///// Tint statusbarcolor ////
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only exists from API 21. It also needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent-status flag cleared, or
            // the colour is not drawn.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.theme_primary_main));
        }

        // Set db
        db = new DAO(this);
        db.open();

        // Read once here into plain maps, so the cursor can be closed before the click handler
        // needs the data.
        Cursor c = db.getAllCategories();

        // The do-while reads a row before it advances, so the cursor must already sit on its first
        // row whenever getCount is non-zero.
        if (c.getCount()!=0) {

            categoriesList = new ArrayList<HashMap<String,String>>();

            do {

                map = new HashMap<String, String>();


                // Null text columns stay null instead of being trimmed. Non-null values lose
                // surrounding whitespace, so " Sport " is stored as "Sport".
                map.put("_caid", c.isNull(c.getColumnIndex("_caid")) ? null : c.getString(c.getColumnIndex("_caid")).trim());
                map.put("ca_name", c.isNull(c.getColumnIndex("ca_name")) ? null : c.getString(c.getColumnIndex("ca_name")).trim());
                map.put("ca_description", c.isNull(c.getColumnIndex("ca_description")) ? null : c.getString(c.getColumnIndex("ca_description")).trim());
                map.put("ca_image", c.isNull(c.getColumnIndex("ca_image")) ? null : c.getString(c.getColumnIndex("ca_image")).trim());
                // The post count comes from a column named count and is stored untrimmed; it is
                // not null-checked like the other columns.
                map.put("posts_num", c.getString(c.getColumnIndex("count")));

                categoriesList.add(map);


            } while (c.moveToNext());

            // The list and its click listener are set up only when rows exist, so an empty
            // database leaves the ListView without an adapter.
            list = (ListView) findViewById(R.id.list);

            adapter = new AdapterListCategories(this, categoriesList);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    if (categoriesListSort.size () != 0) {
                        map = categoriesListSort.get(position);
                    } else {
                        // The position maps straight into categoriesList, so the adapter must show
                        // rows in the order they were read.
                        map = categoriesList.get(position);
                    }

                    Intent intent = new Intent(MainActivity.this,ListActivity.class);

                    intent.putExtra("CategoryId", map.get("_caid"));
                    intent.putExtra("CategoryName", map.get("ca_name"));
                    intent.putExtra("CategoryImage", map.get("ca_image"));

                    startActivity(intent);
                }

            });


        } else {

            // Shown only when the query returns no rows.
            TextView tvNullResult = (TextView) findViewById(R.id.tv_null_result);
            tvNullResult.setVisibility(View.VISIBLE);

        }
        // The cursor is closed on both branches; only the copied maps outlive it.
        c.close();

		// Check cnxIsShow
		if (getResources().getBoolean(R.bool.show_pub)) {
			// Pour tester la connexion à internet
			if (!PubActivity.cnxIsShow) {
				// Skipped once cnxIsShow is true, so the network check and XML fetch succeed at
				// most once per process.
				CheckPopup chk = new CheckPopup();
				chk.execute();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
				
	        // finish runs before the favorites screen opens, so this activity leaves the back
	        // stack.
	        case R.id.action_favori:

                finish();
                Intent intentFavori = new Intent(this, FavoriteActivity.class);
                startActivity(intentFavori);

	            return true;

	        case R.id.action_action_other_apps:
	        	// app_link holds either the resource default or the value that CheckPopup read
	        	// from the XML.
	        	String appsUrl = PubActivity.app_link;
	        	Intent intentApps = new Intent(Intent.ACTION_VIEW);
	        	intentApps.setData(Uri.parse(appsUrl));
	        	
	        	// Confirm other apps
	            final PackageManager pmApps = getPackageManager();
	            // Checking for a handler first avoids the exception startActivity throws when no
	            // app can open the URI; the error toast is shown instead.
	            List<ResolveInfo> activitiesApps = pmApps.queryIntentActivities(intentApps, 0);
	            if (activitiesApps.size() > 0) {
	            	
	            	startActivity(intentApps);
	            	
	            } else{
	            	
	            	Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
	               
	            }
	        	
	            return true;

            case R.id.action_about:
                // Uses the same resolve-then-start pattern as the other-apps entry, applied to
                // app_about.
                String appUrl = PubActivity.app_about;
                Intent intentAbout = new Intent(Intent.ACTION_VIEW);
                intentAbout.setData(Uri.parse(appUrl));

                // Confirm an activity can open the about link
                final PackageManager pm = getPackageManager();
                List<ResolveInfo> activitiesAbout = pm.queryIntentActivities(intentAbout, 0);
                if (activitiesAbout.size() > 0) {

                    startActivity(intentAbout);

                } else{

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();

                }

                return true;
	
	        default:
                return super.onOptionsItemSelected(item);
	    }
	}

    /**
     * Runs the network probe in doInBackground and applies remote settings in onPostExecute on the
     * main thread.
     */
    public class CheckPopup extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {

			/**
			 * Check network
			 */
			ConnectivityManager cm = 
		              (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		    // With no active network, connected is not written and keeps its prior value, which
		    // starts as false.
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {

		    	final String link = getString(R.string.link_test_cnx);
		    	URL url;
		    	HttpURLConnection urlc = null;

		    	try {
		    	     url = new URL(link);
		    	     urlc = (HttpURLConnection) url.openConnection();
		    	     // A 300 ms connect timeout, so a slow connection counts as offline.
		    	     urlc.setConnectTimeout(300);
		    	     urlc.connect();

		    	    // Only HTTP 200 counts as connected; redirects and errors set false.
		    	    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {

		    	       PubActivity.connected = true;

		    	    } else {

		    	    	PubActivity.connected = false;

		    	    }
		    	    
		    	} catch (MalformedURLException e1) {

		    	 // A bad test URL and any I/O failure both count as offline rather than crashing
		    	 // the task.
		    	 PubActivity.connected = false;

		    	} catch (IOException e) {
		    	 
		    		PubActivity.connected = false;
		    		
		    	} finally {
		    		
		    	    // urlc stays null when URL parsing or openConnection fails, hence the check
		    	    // before disconnect.
		    	    if (urlc != null) {
		    	        urlc.disconnect();
		    	    }

		    	}

			}			
			
		return null;
		} 
		
		@Override
		protected void onPostExecute(Void result) {
			if (PubActivity.connected) {
				
				final HandleXML xmlHandler = new HandleXML(getString(R.string.link_file_info));
				// fetchXML clears parsingInProgress when it finishes, and the loop spins until
				// then.
				xmlHandler.fetchXML();
               
                while(xmlHandler.parsingInProgress) { /* Wait for parsing xml */};
                // Unread settings change nothing, and the next start tries again
                if (xmlHandler.parsingFailed)
                    return;
                
                PubActivity.pub_code = xmlHandler.getPubCode();
                
                final String appCodeBan = xmlHandler.getAppCodeBan();
                // The XML value "false" means keep the current value, so the resource default set
                // in onCreate survives. For example, an XML app code of "false" leaves
                // app_code_ban unchanged.
                if (!appCodeBan.equals("false")) {
                           
                	PubActivity.app_code_ban = xmlHandler.getAppCodeBan();
                
                }
                
                final String appCodeInter = xmlHandler.getAppCodeInter();
                if (!appCodeInter.equals("false")) {
                          	
                   	PubActivity.app_code_inter= xmlHandler.getAppCodeInter();
                   
                }
                
                final String appAbout = xmlHandler.getAppAbout();
                if (!appAbout.equals("false")) {
                   
                	PubActivity.app_about = xmlHandler.getAppAbout();
                   
                }

                final String appLink = xmlHandler.getAppLink();
                if (!appLink.equals("false")) {
                    
                	PubActivity.app_link = xmlHandler.getAppLink();
                    
                }
                
                // Unlike the four fields above, these are copied without a "false" check.
                PubActivity.pub_link = xmlHandler.getPubLink();             
                PubActivity.pub_package_app = xmlHandler.getPubPackageApp();              
                PubActivity.pub_loop = xmlHandler.getPubLoop();              
                PubActivity.pub_page = xmlHandler.getPubHtml();              
                
                // Set only after a full parse, so a failed fetch or parse lets the next onCreate
                // try again.
                PubActivity.cnxIsShow = true;
                
                Toast.makeText(MainActivity.this, getString(R.string.message_check_popup), Toast.LENGTH_SHORT).show();

				
			}
			
			
			super.onPostExecute(result);
		}
    	
    }

	
	@Override
	protected void onResume() {

        // Reopens the database that onPause closed.
        db.open();
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {

        // Paired with the open in onResume.
        db.closeDatabase();
		super.onPause();
	}

}
