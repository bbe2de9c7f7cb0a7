/*
 * Lists the posts of one category, chosen by the CategoryId and CategoryName extras, and opens a
 * tapped post in AudioActivity. onCreate queries the DAO for that category and copies each cursor
 * row into a string map. The list of maps drives both AdapterListPosts and the extras passed on
 * click. The database is opened in onResume and closed in onPause and onDestroy. When ads are
 * enabled, a banner is added, and an interstitial is requested unless the shared
 * PubActivity.adsIsShow flag is already set.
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
import android.widget.Toast;

import com.bravoza.chilat_fah_mat.adapters.AdapterListPosts;
import com.bravoza.chilat_fah_mat.database.DAO;
import com.bravoza.chilat_fah_mat.utils.AnalyticsApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListActivity extends Activity{
    private ListView list;
    /**
     * Holds the category query result. It is read once in onCreate, then closed, and is not
     * re-queried on resume.
     */
    private Cursor c;
    private DAO db;
    /**
     * Scratch map: it is reset per cursor row and reassigned to the tapped row in the click
     * listener.
     */
    private HashMap<String, String> map;
    /**
     * List positions match indices here, which the click listener relies on.
     */
    private ArrayList<HashMap<String, String>> postsList;
    private AdapterListPosts adapter;
    /**
     * Null unless show_ads is true, so each lifecycle method guards its calls.
     */
    private AdView adView;
    /**
     * Created only inside ads(); it stays null when the interstitial is skipped.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // Sends an empty event once per creation.
        mTracker.send(new HitBuilders.EventBuilder().build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar takes the list theme color, on API 21+ only, where setStatusBarColor
            // exists.
            window.setStatusBarColor(this.getResources().getColor(R.color.theme_primary_list));
        }

        db = new DAO(this);
        db.open();
        // The category id comes from the launching intent. How a missing extra is handled depends
        // on the DAO.
        c = db.getCategoryPosts(this.getIntent().getStringExtra("CategoryId"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // The action bar title is the CategoryName extra as passed, and it needs API 11 for
            // getActionBar.
            this.getActionBar().setTitle(this.getIntent().getStringExtra("CategoryName"));
        }

        // With no rows, nothing is set on the list and no empty-state view is shown, so the screen
        // just stays blank apart from ads.
        if(c.getCount()!=0){
            postsList = new ArrayList<>();

            // Reads the current row before moving, so the cursor must already be on its first row
            // when the count is nonzero.
            do{
                map = new HashMap<>();

                // Null columns map to null for id, number, tag and category name, to "" for text
                // fields and category id, and to "0" for the favorite flag, with every present
                // value trimmed.
                map.put("_poid", c.isNull(c.getColumnIndex("_poid")) ? null : c.getString(c.getColumnIndex("_poid")).trim());
                // An unnamed post is titled from its description. A 50-character description
                // yields its first 30 characters followed by " ... ", while a 12-character one is
                // kept as is. A post with neither gets an empty title.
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
                map.put("po_favorite", c.isNull(c.getColumnIndex("po_favorite")) ? "0" : c.getString(c.getColumnIndex("po_favorite")).trim());
                // An empty image value becomes null. Whitespace-only text passes the empty check
                // and ends up as "" after trim, and the thumbnail follows the same rule.
                map.put("po_image", c.isNull(c.getColumnIndex("po_image")) ? null : (c.getString(c.getColumnIndex("po_image")).isEmpty() ? null : c.getString(c.getColumnIndex("po_image")).trim()));
                map.put("po_thumbnail", c.isNull(c.getColumnIndex("po_thumbnail")) ? null : (c.getString(c.getColumnIndex("po_thumbnail")).isEmpty() ? null : c.getString(c.getColumnIndex("po_thumbnail")).trim()));
                map.put("ca_name", c.isNull(c.getColumnIndex("ca_name")) ? null : c.getString(c.getColumnIndex("ca_name")).trim());
                map.put("_caid", c.isNull(c.getColumnIndex("_caid")) ? "" : c.getString(c.getColumnIndex("_caid")).trim());

                postsList.add(map);
            } while(c.moveToNext());

            list = (ListView) findViewById(R.id.list_posts);
            adapter = new AdapterListPosts(this, postsList);
            list.setAdapter(adapter);

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Data comes from postsList by position, since the cursor has already moved
                    // past its last row.
                    map = postsList.get(position);

                    // The extras below use the same key names as FavoriteActivity, so
                    // AudioActivity gets the same fields from either screen. Tag and category id
                    // are left out.
                    Intent intent = new Intent(ListActivity.this, AudioActivity.class);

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
        c.close();

        // Ads -------------------------------------------------------------------------------------
        if(getResources().getBoolean(R.bool.show_ads)){
            adView = new AdView(this);
            // The banner unit id is shared with FavoriteActivity through PubActivity.
            adView.setAdUnitId(PubActivity.app_code_ban);
            adView.setAdSize(AdSize.SMART_BANNER);

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
            // The ad container is filled in code, so with ads off it stays empty.
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Interstitial Ads
            ads();
        }
        // -----------------------------------------------------------------------------------------
    }

    @Override
    protected void onResume() {
        // The database is reopened after the onPause close. Unlike FavoriteActivity, this does not
        // rebuild the list.
        db.open();
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Closing on pause pairs with the open in onResume, so onResume must run before any
        // further DAO use.
        db.closeDatabase();
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the database and banner when the activity ends.
        db.closeDatabase();
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled, and only the default branch asks the framework.
        boolean retour = true;

        switch (item.getItemId()) {
            case R.id.action_favori:
                // This screen finishes before FavoriteActivity starts, so Back from favorites
                // skips this list.
                ListActivity.this.finish();

                Intent intentFavori = new Intent(this, FavoriteActivity.class);
                this.startActivity(intentFavori);
                break;

            case R.id.action_action_other_apps:
                String appsUrl = PubActivity.app_link;

                final Intent intentApps = new Intent(Intent.ACTION_VIEW);
                intentApps.setData(Uri.parse(appsUrl));

                final PackageManager pmApps = this.getPackageManager();
                // The link is resolved before starting it, so no activity is launched without a
                // handler. Otherwise an error toast is shown.
                final List<ResolveInfo> activitiesApps = pmApps.queryIntentActivities(intentApps, 0);
                if (activitiesApps.size() > 0) {
                    this.startActivity(intentApps);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_about:
                // The about link uses the same check, and shows the same error toast when nothing
                // can open it.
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
                // Finishing before starting MainActivity keeps this screen off the back stack.
                ListActivity.this.finish();

                Intent intentHome = new Intent(this, MainActivity.class);
                this.startActivity(intentHome);
                break;

            default:
                retour = super.onOptionsItemSelected(item);
                break;
        }
        return retour;
    }

    // Interstitial Ads ----------------------------------------------------------------------------
    private void ads(){
        // PubActivity.adsIsShow is static and shared. Once it is true, later creations of this
        // activity skip the interstitial for as long as the flag holds.
        if(!PubActivity.adsIsShow){
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(PubActivity.app_code_inter);

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The listener is attached right after loadAd, and onAdLoaded shows the ad straight
            // away. The isLoaded check guards show, and the flag is set only after a real show.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        PubActivity.adsIsShow = true;
                    }
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {}
            });
        }
    }
}
