/*
 * Robolectric tests for a single post screen, reached as a user reaches it: the category list is
 * built from categoryIntent, a row is tapped, and the captured intent is replayed into
 * AudioActivity. They check which parts a post shows or hides, the player's play, pause, seek and
 * end, copying, sharing text and image, the favourite toggle, setting a ringtone through a test
 * media-store provider, and the number decrement. The @Before step gives both raw sounds a playing
 * length, which the player test relies on.
 */
package com.bravoza.chilat_fah_mat;

import static com.bravoza.chilat_fah_mat.AppTest.categoryIntent;
import static com.bravoza.chilat_fah_mat.AppTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Before
    public void giveSoundsTheirLength() {
        Context app = RuntimeEnvironment.getApplication();
        for (int id : new int[] { R.raw.bell, R.raw.chime }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(id == R.raw.bell ? 1000 : 1500, 0));
        }
    }

    /** Opens a post as a user does: the category's list, then a tap on the post's row. */
    static AudioActivity open(String categoryId, int position) {
        // The category name is left empty, as only the id selects which posts are listed.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, categoryIntent(categoryId, "")).setup().get();
        Intent intent = tap(list, (ListView) list.findViewById(R.id.list_posts), position);
        return Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
    }

    static <T extends View> T view(AudioActivity post, int id) {
        return post.findViewById(id);
    }

    static String text(AudioActivity post, int id) {
        return ((TextView) view(post, id)).getText().toString();
    }

    @Test
    public void postShowsItsPartsAndHidesWhatItLacks() {
        // Position 0 of category 1 is the bell post, which has every part: description, note,
        // number, message, image and player.
        AudioActivity bell = open("1", 0);
        assertEquals("Bell", bell.getActionBar().getTitle());
        assertEquals("A clear bell tone of one second.", text(bell, R.id.tv_description));
        assertEquals("Tap play to listen.", text(bell, R.id.tv_note));
        assertEquals("number : 10", text(bell, R.id.tv_number));
        assertEquals(bell.getString(R.string.message), text(bell, R.id.tv_message));
        assertNotNull(((ImageView) view(bell, R.id.iv_image)).getDrawable());
        assertEquals(View.VISIBLE, view(bell, R.id.player).getVisibility());

        // Category 2's first post has an HTML description, shown as Spanned text with a link span,
        // and lacks note, message, image and sound, so those views, the player and the ringtone
        // button are all gone.
        AudioActivity html = open("2", 0);
        TextView description = view(html, R.id.tv_description);
        assertEquals("Bold words and a link.", description.getText().toString());
        URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
        assertEquals("https://www.example.com/", links[0].getURL());
        for (int id : new int[] { R.id.tv_note, R.id.tv_message, R.id.iv_image, R.id.player, R.id.button_ringtones }) {
            assertEquals(View.GONE, view(html, id).getVisibility());
        }

        // The second post of category 2 is expected to get the no_image_available placeholder as
        // its image background and to hide number, copy and share.
        AudioActivity missing = open("2", 1);
        ImageView image = view(missing, R.id.iv_image);
        assertEquals(R.drawable.no_image_available, shadowOf(image.getBackground()).getCreatedFromResId());
        for (int id : new int[] { R.id.tv_number, R.id.button_copy, R.id.button_share }) {
            assertEquals(View.GONE, view(missing, id).getVisibility());
        }
    }

    static int icon(ImageView image) {
        // Reads the drawable resource an image was built from, which tells the play icon from the
        // pause icon.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static MediaPlayer player(AudioActivity post) throws Exception {
        // The player is private to AudioActivity, so reflection reads the field to ask it directly
        // for playing state and position.
        Field field = AudioActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(post);
    }

    @Test
    public void playPausesSeeksAndResetsOnCompletion() throws Exception {
        // Position 1 of category 1 is the 1500 ms sound, as the seek bar's maximum of 1500 shows.
        AudioActivity post = open("1", 1);
        ImageView play = view(post, R.id.playpause);
        SeekBar seekBar = view(post, R.id.seekBar1);
        MediaPlayer player = player(post);

        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause_btn, icon(play));
        // 1500 ms is shown as "00.01": the second field counts whole seconds, so the extra 500 ms
        // is dropped.
        assertEquals("00.01", text(post, R.id.endtimer));
        assertEquals(1500, seekBar.getMax());

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_btn, icon(play));

        play.performClick();
        // Setting the bar alone does not move the player; the touch-down is what makes the screen
        // seek to 1200, and 150 ms of play later both player and bar are within 100 ms of 1300,
        // still shown as "00.01".
        seekBar.setProgress(1200);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1300, player.getCurrentPosition(), 100);
        assertEquals(1300, seekBar.getProgress(), 100);
        assertEquals("00.01", text(post, R.id.starttimer));

        // Another 400 ms takes play from about 1300 to past the 1500 ms end, so completion stops
        // the player and restores the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play_btn, icon(play));
    }

    @Test
    public void copyPutsPlainTextOnClipboard() {
        AudioActivity post = open("2", 0);
        ClipboardManager clipboard = (ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE);

        // The description goes to the clipboard as plain text with its HTML markup dropped.
        view(post, R.id.button_copy).performClick();
        assertEquals("Bold words and a link.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(post.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());

        // The clipboard is emptied first so the long-press copy is seen on its own.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", ""));
        view(post, R.id.tv_description).performLongClick();
        assertEquals("Bold words and a link.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareStartsTextChooser() {
        AudioActivity post = open("2", 0);
        view(post, R.id.button_share).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bold words and a link.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressOnImageSharesPng() {
        AudioActivity post = open("1", 0);
        view(post, R.id.iv_image).performLongClick();
        // The image is expected to be written as a PNG named after the post under AndroidBegin in
        // external storage and shared by its file URI.
        File file = new File(Environment.getExternalStorageDirectory(), "AndroidBegin/bell.png");
        assertTrue(file.length() > 0);
        Intent send = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void favouriteButtonTogglesDatabaseAndLabel() {
        // The bell post starts as not favourite; the bundled data has one favourite, so adding
        // makes two and removing brings it back to one.
        AudioActivity post = open("1", 0);
        Button favorite = view(post, R.id.button_favorite);
        assertEquals(post.getString(R.string.favorite_add), favorite.getText().toString());

        favorite.performClick();
        assertEquals(post.getString(R.string.favorite_remove), favorite.getText().toString());
        assertEquals(post.getString(R.string.post_favorite), ShadowToast.getTextOfLatestToast());
        // A new FavoriteActivity is built each time so the count is read from the database after
        // the toggle.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(2, ((ListView) favorites.findViewById(R.id.list_posts)).getAdapter().getCount());

        favorite.performClick();
        assertEquals(post.getString(R.string.favorite_add), favorite.getText().toString());
        assertEquals(post.getString(R.string.post_not_favorite), ShadowToast.getTextOfLatestToast());
        favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(1, ((ListView) favorites.findViewById(R.id.list_posts)).getAdapter().getCount());
    }

    /** The media store as a legacy app sees it: rows keyed by their file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows keep insert order, and a row's id is its index plus one, the same id insert
         * returns.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers only a lookup by file path in args[0]; MatrixCursor rows must match the
            // projection's width, so the caller's projection is taken to list three columns: path,
            // id, and is-ringtone as 1 or 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                ContentValues row = rows.get(i);
                if (row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0])) {
                    cursor.addRow(new Object[] { args[0], i + 1, row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE) ? 1 : 0 });
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned URI ends with the new row count, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void ringtoneButtonCopiesSoundAndSetsDefault() throws Exception {
        // External storage is marked mounted so the screen can write the sound file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering the provider under the media store authority routes the screen's query and
        // insert to it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        AudioActivity post = open("1", 0);
        view(post, R.id.button_ringtones).performClick();

        // The copy is named after the post title, "Bell", with no extension, and must match the
        // raw resource byte for byte.
        File file = new File(Environment.getExternalStorageDirectory(), "Ringtones/Bell");
        try (InputStream raw = post.getResources().openRawResource(R.raw.bell)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals(1, media.rows.size());
        // The first insert gets id 1, and that URI is expected to become the default ringtone.
        Uri inserted = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        assertEquals(inserted, RingtoneManager.getActualDefaultRingtoneUri(post, RingtoneManager.TYPE_RINGTONE));
        assertEquals(post.getString(R.string.ringtones_message), ShadowToast.getTextOfLatestToast());

        // Pressed again, the registered sound is found and set, not inserted twice
        Settings.System.putString(post.getContentResolver(), Settings.System.RINGTONE, null);
        // The default was cleared just before, so reading id 1 back shows the second press found
        // the existing row and set it again.
        view(post, R.id.button_ringtones).performClick();
        assertEquals(1, media.rows.size());
        assertEquals(1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(post, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void longPressOnNumberDecrementsIt() {
        AudioActivity post = open("1", 0);
        // The bell post's number starts at 10, so one long press makes it 9.
        view(post, R.id.tv_number).performLongClick();
        assertEquals("number : 9", text(post, R.id.tv_number));
    }
}
