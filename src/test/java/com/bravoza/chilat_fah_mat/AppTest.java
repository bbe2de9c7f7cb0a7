/*
 * Robolectric tests that drive the main, list and favourites screens through their real views and
 * menus against the bundled posts database, checking what rows show and which screen each tap or
 * menu choice starts. The static helpers build a row through the adapter, tap it and read back the
 * intent Robolectric recorded, and fill an options menu by hand; PostTest reuses categoryIntent
 * and tap. Tests that change data do so through a direct SQLiteDatabase handle, then build a new
 * activity or resume one so it reads again.
 */
package com.bravoza.chilat_fah_mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Passing no recycled view makes the adapter inflate and fill a new row on each call; the
        // row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row as a user would and returns the intent it starts. */
    static Intent tap(Activity activity, ListView list, int position) {
        // The row goes to the list's click listener with the position used as id as well;
        // getNextStartedActivity then takes the intent that listener started, or null if it
        // started none.
        list.performItemClick(row(list, position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Fills the screen's options menu from its menu resource and picks an item of it. */
    static void choose(Activity activity, int id) {
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into; the
        // id picked must exist in that menu, or findItem gives null.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    static Intent categoryIntent(String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("CategoryId", id).putExtra("CategoryName", name);
    }

    @Test
    public void startListsCategoriesWithPostCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list);

        // The bundled data holds two categories, and the first one has two posts, which is the
        // count "2" its row shows.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Sounds", text(row, R.id.tv_name));
        assertEquals("Short tones to play or set as ringtone", text(row, R.id.tv_description));
        assertEquals("2", text(row, R.id.tv_count));
        assertEquals("Texts", text(row(list, 1), R.id.tv_name));
        assertEquals(View.GONE, main.findViewById(R.id.tv_null_result).getVisibility());
    }

    @Test
    public void startWithoutPostsShowsNullResult() {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch has copied the database; flag 0 opens it read-write so every post can
        // be deleted before a second launch reads it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(first.getDatabasePath("posts.db").getPath(), null, 0);
        db.delete("post", null, null);
        db.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_null_result).getVisibility());
    }

    @Test
    public void tapOnCategoryListsItsPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = tap(main, (ListView) main.findViewById(R.id.list), 0);
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sounds", intent.getStringExtra("CategoryName"));

        // The intent captured from the tap is replayed into a new ListActivity, so the category id
        // and name it carries decide what that screen lists and titles.
        ListActivity posts = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals("Sounds", posts.getActionBar().getTitle());
        ListView list = posts.findViewById(R.id.list_posts);
        assertEquals(2, list.getAdapter().getCount());
        View bell = row(list, 0);
        assertEquals("1. Bell", text(bell, R.id.tv_name));
        assertEquals("tone - Sounds", text(bell, R.id.tv_description));
        assertTrue(((android.widget.ImageView) bell.findViewById(R.id.iv_image)).getDrawable() != null);
        View unnamed = row(list, 1);
        // The second row is expected to show its description cut short and ending in " ... " in
        // place of a name, to lack the "tone - " prefix, and, as the one favourite, to use the
        // favourite text colour.
        assertEquals("2. A softer chime that lasts one  ... ", text(unnamed, R.id.tv_name));
        assertEquals("Sounds", text(unnamed, R.id.tv_description));
        assertEquals(posts.getResources().getColor(R.color.posts_favorite_text_color),
                ((TextView) unnamed.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(posts.getResources().getColor(R.color.posts_text_color),
                ((TextView) bell.findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void favouritesScreenListsFavouritesAndRebuildsOnReturn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.action_favori);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), intent.getComponent().getClassName());

        // The controller is kept so pause().resume() can be driven later, when the list is
        // expected to be rebuilt from the database.
        var controller = Robolectric.buildActivity(FavoriteActivity.class, intent).setup();
        FavoriteActivity favorites = controller.get();
        ListView list = favorites.findViewById(R.id.list_posts);
        assertEquals(1, list.getAdapter().getCount());
        Intent post = tap(favorites, list, 0);
        assertEquals(AudioActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("2", post.getStringExtra("id"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(favorites.getDatabasePath("posts.db").getPath(), null, 0);
        // With the favourite's description cleared, its row is expected to show only the number
        // prefix "1. ".
        db.execSQL("UPDATE post SET po_description = NULL WHERE po_favorite = 1");
        controller.pause().resume();
        assertEquals("1. ", text(row(favorites.findViewById(R.id.list_posts), 0), R.id.tv_name));

        db.execSQL("UPDATE post SET po_favorite = 0");
        db.close();
        controller.pause().resume();
        // With no favourites left, the empty-result text becomes visible.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tv_null_result).getVisibility());

        choose(favorites, R.id.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLinksOpenOrToastError() {
        // The links are set on start, so the list is reached from the launcher
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = tap(main, (ListView) main.findViewById(R.id.list), 0);
        ListActivity posts = Robolectric.buildActivity(ListActivity.class, intent).setup().get();

        // No activity is registered to handle the About link here, so the screen is expected to
        // toast the error and start nothing.
        choose(posts, R.id.action_about);
        assertEquals(posts.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(posts).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(PubActivity.app_link));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        // Registering a handler for the app_link URI lets the other-apps choice resolve, so this
        // time the view intent is started.
        shadowOf(posts.getPackageManager()).addResolveInfoForIntent(view, info);
        choose(posts, R.id.action_action_other_apps);
        Intent started = shadowOf(posts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started URI must equal the other_app string, which is also the app_link value the
        // handler was registered for.
        assertEquals(posts.getString(R.string.other_app), started.getDataString());

        choose(posts, R.id.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
        // Home both starts the main screen and finishes the current one.
        assertTrue(posts.isFinishing());
    }

    @Test
    public void screensShowBannerAndSendOneEvent() {
        // The log is cleared first so only Tracker lines written while this screen starts are
        // counted.
        ShadowLog.clear();
        ListActivity posts = Robolectric.buildActivity(ListActivity.class,
                categoryIntent("1", "Sounds")).setup().get();
        LinearLayout ads = posts.findViewById(R.id.layout_ads);
        // Exactly one banner view is expected inside layout_ads, and exactly one Tracker log line.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
    }
}
