/*
 * Shows the user's favorite posts as a list and opens a tapped post in AudioActivity. onCreate
 * queries the DAO for favorites and copies each cursor row into a string map. The list of maps
 * feeds AdapterListPosts and is also read by the click listener to fill the launch extras.
 * onResume reopens the database and runs onCreate again, so the list is rebuilt from current data
 * on every return. The options menu opens external links or returns to MainActivity, and a banner
 * ad is added when the show_ads resource is true.
 */
package com.bravoza.chilat_fah_mat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoza.chilat_fah_mat.adapters.AdapterListPosts;
import com.bravoza.chilat_fah_mat.database.DAO;
import com.bravoza.chilat_fah_mat.utils.AnalyticsApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteActivity extends Activity{
    private ListView list;
    /**
     * Cursor from the favorites query; it is replaced each time onCreate runs, and closed once
     * its rows are copied.
     */
    private Cursor c;
    private DAO db;
    /**
     * Scratch map: the row loop assigns a fresh map per row, and the click listener later
     * reassigns it to the tapped row.
     */
    private HashMap<String, String> map;
    /**
     * Index i holds the row the adapter shows at list position i, so a click position maps
     * straight to its data.
     */
    private ArrayList<HashMap<String, String>> postsList;
    private AdapterListPosts adapter;
    /**
     * Stays null when show_ads is false, which is why every lifecycle method checks it before use.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Sends an event with no fields set; since onResume calls onCreate, one is sent on each
        // resume as well as at creation.
        mTracker.send(new HitBuilders.EventBuilder().build());

        // Window.setStatusBarColor exists only from API 21, and the status bar color only shows
        // once translucency is cleared and the window draws the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.theme_primary_favorite));
        }

        // A new DAO is built and opened on each onCreate, including the calls that come from
        // onResume, so the one it replaces is closed first.
        if(db != null){
            db.closeDatabase();
        }
        db = new DAO(this);
        db.open();
        c = db.getFavoritePosts();

        // getActionBar needs API 11, so older devices keep the default title.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            this.getActionBar().setTitle(this.getString(R.string.action_favori));
        }

        // Zero rows takes the else branch and shows the empty-result text instead of building a
        // list.
        if(c.getCount()!=0){
            postsList = new ArrayList<>();

            // The do-while reads the current row before it advances, so it expects the cursor to
            // already sit on its first row whenever the count is nonzero.
            do {
                map = new HashMap<>();

                // Each column is copied trimmed. A SQL NULL becomes null for id, number, tag and
                // category name, and becomes "" for description, html, audio, note and category
                // id, so later code can tell missing keys from blank text.
                map.put("_poid", c.isNull(c.getColumnIndex("_poid")) ? null : c.getString(c.getColumnIndex("_poid")).trim());
                // With no name, the trimmed description is used as the title. A 45-character
                // description becomes its first 30 characters plus " ... ", and one of 30
                // characters or fewer is used whole. With neither, the title is empty.
                map.put("po_name", c.isNull(c.getColumnIndex("po_name")) ?
                                c.isNull(c.getColumnIndex("po_description")) ? "" :
                                (c.getString(c.getColumnIndex("po_description")).trim().length() > 30 ?
                                        c.getString(c.getColumnIndex("po_description")).trim().substring(0, 30) + " ... " :
                                        c.getString(c.getColumnIndex("po_description")).trim()) :
                                (c.getString(c.getColumnIndex("po_name")).trim()));
                map.put("po_description", c.isNull(c.getColumnIndex("po_description")) ? "" : c.getString(c.getColumnIndex("po_description")).trim());
                map.put("po_html", c.isNull(c.getColumnIndex("po_html")) ? "" : c.getString(c.getColumnIndex("po_html")).trim());
                map.put("po_audio", c.isNull(c.getColumnIndex("po_audio")) ? "" : c.getString(c.getColumnIndex("po_audio")).trim());
                map.put("po_number", c.isNull(c.getColumnIndex("po_number")) ? null : c.getString(c.getColumnIndex("po_number")).trim());
                map.put("po_note", c.isNull(c.getColumnIndex("po_note")) ? "" : c.getString(c.getColumnIndex("po_note")).trim());
                map.put("po_tag", c.isNull(c.getColumnIndex("po_tag")) ? null : c.getString(c.getColumnIndex("po_tag")).trim());
                // A missing favorite flag defaults to "0".
                map.put("po_favorite", c.isNull(c.getColumnIndex("po_favorite")) ? "0" : c.getString(c.getColumnIndex("po_favorite")).trim());
                // The empty check runs before trim, so "" becomes null but "  " becomes "" after
                // trimming. The thumbnail on the next line follows the same rule.
                map.put("po_image", c.isNull(c.getColumnIndex("po_image")) ? null : (c.getString(c.getColumnIndex("po_image")).isEmpty() ? null : c.getString(c.getColumnIndex("po_image")).trim()));
                map.put("po_thumbnail", c.isNull(c.getColumnIndex("po_thumbnail")) ? null : (c.getString(c.getColumnIndex("po_thumbnail")).isEmpty() ? null : c.getString(c.getColumnIndex("po_thumbnail")).trim()));
                map.put("ca_name", c.isNull(c.getColumnIndex("ca_name")) ? null : c.getString(c.getColumnIndex("ca_name")).trim());
                map.put("_caid", c.isNull(c.getColumnIndex("_caid")) ? "" : c.getString(c.getColumnIndex("_caid")).trim());

                postsList.add(map);

            } while(c.moveToNext());

            // The list view, adapter and listener are only set up when rows exist.
            list = (ListView) findViewById(R.id.list_posts);
            adapter = new AdapterListPosts(this, postsList);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows are read from postsList and not from the cursor, whose position is at
                    // its end after the loop.
                    map = postsList.get(position);

                    Intent intent = new Intent(FavoriteActivity.this, AudioActivity.class);

                    // AudioActivity gets only these keys under these extra names. po_tag and _caid
                    // are not forwarded, and null map values are passed as null extras.
                    intent.putExtra("description", map.get("po_description"));
                    intent.putExtra("html", map.get("po_html"));
                    intent.putExtra("audio", map.get("po_audio"));
                    intent.putExtra("number", map.get("po_number"));
                    intent.putExtra("name", map.get("po_name"));
                    intent.putExtra("note", map.get("po_note"));
                    intent.putExtra("image", map.get("po_image"));
                    intent.putExtra("thumbnail", map.get("po_thumbnail"));
                    intent.putExtra("category", map.get("ca_name"));
                    intent.putExtra("favorite", map.get("po_favorite"));
                    intent.putExtra("id", map.get("_poid"));

                    startActivity(intent);
                }
            });
        }

        else{
            ((TextView) findViewById(R.id.tv_null_result)).setVisibility(View.VISIBLE);
        }
        c.close();

        // Ads -------------------------------------------------------------------------------------
        if(getResources().getBoolean(R.bool.show_ads)){
            if(adView != null){
                adView.destroy();
            }
            adView = new AdView(this);
            // The banner unit id is read from a static field on PubActivity.
            adView.setAdUnitId(PubActivity.app_code_ban);
            adView.setAdSize(AdSize.SMART_BANNER);

            // The banner is added in code to the layout_ads container, so it appears only when ads
            // are enabled.
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        // The database is reopened to undo the close in onPause. Then onCreate runs again, which
        // re-queries favorites and rebuilds the adapter, so the list shows the current database
        // each time the screen comes back.
        db.open();
        super.onResume();
        if(adView != null){
            adView.resume();
        }
        this.onCreate(null);
    }

    @Override
    protected void onPause() {
        // Closing here pairs with the open in onResume, so the database is not held open while the
        // screen is in the background.
        db.closeDatabase();
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The database and the banner are released when the activity ends.
        db.closeDatabase();
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorite, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, and anything else falls through to the framework in the
        // default branch.
        boolean retour = true;

        switch (item.getItemId()) {

            case R.id.action_action_other_apps:
                String appsUrl = PubActivity.app_link;

                final Intent intentApps = new Intent(Intent.ACTION_VIEW);
                intentApps.setData(Uri.parse(appsUrl));

                final PackageManager pmApps = this.getPackageManager();
                // Checking that some activity can handle the link first means startActivity is
                // never called without a handler, which would throw ActivityNotFoundException.
                final List<ResolveInfo> activitiesApps = pmApps.queryIntentActivities(intentApps, 0);
                if (activitiesApps.size() > 0) {
                    this.startActivity(intentApps);
                } else {
                    // With no app able to open the link, a long toast shows the generic error
                    // string instead.
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_about:
                // Same resolve-then-start pattern as above, applied to the about link.
                String appUrl = PubActivity.app_about;

                final Intent intentAbout = new Intent(Intent.ACTION_VIEW);
                intentAbout.setData(Uri.parse(appUrl));

                final PackageManager pm = this.getPackageManager();
                final List<ResolveInfo> activitiesAbout = pm.queryIntentActivities(intentAbout, 0);
                if (activitiesAbout.size() > 0) {
                    this.startActivity(intentAbout);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_home:
                // Finishing first removes this screen from the back stack, so Back from
                // MainActivity does not come back here.
                FavoriteActivity.this.finish();

                Intent intentHome = new Intent(this, MainActivity.class);
                this.startActivity(intentHome);
                break;

            default:
                retour = super.onOptionsItemSelected(item);
                break;
        }
        return retour;
    }

}
