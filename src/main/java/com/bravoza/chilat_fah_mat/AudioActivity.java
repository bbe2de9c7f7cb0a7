/*
 * Shows one post whose fields all arrive as string extras on the starting intent: a title, a
 * description shown as plain text or HTML, and an optional note, counter number, asset image and
 * raw audio clip. onCreate reads the extras, hides the views for absent fields and wires every
 * listener. play() installs the play/pause handler, and SeekBarProgressUpdater then keeps the seek
 * bar and elapsed-time label moving by re-posting itself on the handler every 100 ms while audio
 * plays. The favorite flag is written through the DAO, which is opened in onCreate and onResume
 * and closed in onPause and onDestroy. The rest of the screen covers sharing, copying, setting the
 * clip as ringtone, ads and menu navigation.
 */
package com.bravoza.chilat_fah_mat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoza.chilat_fah_mat.database.DAO;
import com.bravoza.chilat_fah_mat.utils.AnalyticsApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class AudioActivity extends Activity  {

	private DAO db;
    /**
     * Every field here is copied from an intent extra. favorite and html act as flags: "1" means
     * set, and favorite "0" means not a favorite.
     */
    private String name, note, description, image, number, category, audio, favorite, html, id;
    private TextView tvMessage, tvDescription, tvNote, starttime, endtime, tvNumber;
    private ImageView ivImage, play;
    private Button buttonShare, buttonCopy, buttonFavorite, buttonRingtones;
    private SeekBar seekbar;
    private LinearLayout playerLayout;
    private MediaPlayer mediaPlayer;
    /**
     * Refreshed from the player on each play/pause click. The seek bar's max is set from the same
     * duration, so its progress is in milliseconds.
     */
    private int mediaFileLengthInMilliseconds;
	/**
	 * Holds the most recently scheduled updater task so stopPlayer can remove it from the handler.
	 */
	private Runnable runNotification;
	/**
	 * Created during field initialisation on the main thread, so posted tasks run there and may
	 * touch views.
	 */
	private final Handler handler = new Handler();
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		// Sends one event hit, with no category or action set, each time the screen is created.
		mTracker.send(new HitBuilders.EventBuilder().build());
	       
		// Mettre la couleur de la barre du status si l'API >= 21
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	Window window = getWindow();
	    	window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    	window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    	window.setStatusBarColor(getResources().getColor(R.color.theme_primary_post));
	    }
		this.playerLayout = (LinearLayout) findViewById(R.id.player);
		this.buttonRingtones = (Button) findViewById(R.id.button_ringtones);
		this.starttime = (TextView) findViewById(R.id.starttimer);
		this.endtime = (TextView) findViewById(R.id.endtimer);
		this.seekbar = (SeekBar) findViewById(R.id.seekBar1);
		this.play = (ImageView) findViewById(R.id.playpause);
		this.tvNote = (TextView) findViewById(R.id.tv_note);
        this.tvMessage = (TextView) findViewById(R.id.tv_message);
        this.tvDescription = (TextView) findViewById(R.id.tv_description);    
        this.ivImage = (ImageView) findViewById(R.id.iv_image);
        this.buttonFavorite = (Button) findViewById(R.id.button_favorite);
        this.buttonShare = (Button) findViewById(R.id.button_share);
        this.buttonCopy = (Button) findViewById(R.id.button_copy);
        this.tvNumber = (TextView) findViewById(R.id.tv_number);
        
        this.db = new DAO(this);
        // The database must be open when the favorite button is clicked. onPause closes it and
        // onResume reopens it.
        this.db.open();
        
        this.description = getIntent().getStringExtra("description");
        this.number = getIntent().getStringExtra("number");
        this.audio = getIntent().getStringExtra("audio");
		this.name = getIntent().getStringExtra("name");
		this.note = getIntent().getStringExtra("note");
        this.image = getIntent().getStringExtra("image");
        this.category = getIntent().getStringExtra("category");
        this.favorite = getIntent().getStringExtra("favorite");
        this.html = getIntent().getStringExtra("html");
        this.id = getIntent().getStringExtra("id");
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setTitle(name);
		}
		
		// Si y'a un son
		if(audio!=null && !audio.isEmpty()) {
			// Looks up the raw resource id by name, so audio "bell" resolves to R.raw.bell.
			// Playback does not start here: play() only installs the click handler.
			mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("raw/"+audio, null, getPackageName()));
			play();
			mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// percent is the buffered share of the clip, reported by the player.
					seekbar.setSecondaryProgress(percent);		 
				}
			});
			
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			    @Override
			    public void onCompletion(MediaPlayer mp) {
			    	// Only the icon is reset here. The progress loop ends by itself because
			    	// isPlaying() is then false.
			    	play.setImageResource(R.drawable.play_btn);
			    }
			});
		}
		else {
			// On masque le lecteur
			playerLayout.setVisibility(View.GONE);
			buttonRingtones.setVisibility(View.GONE);
		}
		
		// S'il y'a un numero
		if(number != null && !number.isEmpty()) {
			tvNumber.setText(getString(R.string.text_number) + " : " + number);
			
			// Un appui long décrémente le numéro
			tvNumber.setOnLongClickListener(new OnLongClickListener() {
	
				@Override
				public boolean onLongClick(View v) {
					// Parses and decrements the in-memory value, so "12" becomes "11". The new
					// value is only shown and is never written to the database.
					number = ( Integer.parseInt(number)-1 ) + "";
					tvNumber.setText(getString(R.string.text_number) + " : " + number);
					return true;
				}
			});
		}
		else
			tvNumber.setVisibility(View.GONE);
		
		// Au toucher de SeekBar prog
		seekbar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Seeks only while audio plays. Returning false lets the SeekBar handle the touch
				// normally and move its thumb.
				if(mediaPlayer.isPlaying()) {
					SeekBar sb = (SeekBar)v;
					int playPositionInMillisecconds = sb.getProgress();
					mediaPlayer.seekTo(playPositionInMillisecconds);
				}
				return false;
			}
		});
		
		
		// Le clic du bouton RINGONES
		buttonRingtones.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDefaultRingtone();
			}
		});
		
		
		// Si y'a une note, afficher
		if(note != null && !note.isEmpty())
			tvNote.setText(note);
		else
			tvNote.setVisibility(View.GONE);
		
		// Si y'a une image, afficher le message
		if(image != null && !image.isEmpty())
			tvMessage.setText(R.string.message);
		else
			tvMessage.setVisibility(View.GONE);
		
		// Any value other than "1" shows the description as raw text, including any tags.
		if(html.equals("1"))
			tvDescription.setText(Html.fromHtml(description));
		else
			tvDescription.setText(description);
		
		// Makes links in the HTML-rendered description clickable.
		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Aucune déscription
		if(description == null || description.isEmpty()) {
			this.buttonCopy.setVisibility(View.GONE);
			this.buttonShare.setVisibility(View.GONE);	
		}
		
		// Si y'a une image
		if(image != null) {
			// Images are read from assets under posts_images/. If opening fails, a placeholder
			// background is set and istr stays null.
			InputStream istr = null;
			try {
				AssetManager assetManager = getResources().getAssets();
				istr = assetManager.open("posts_images/"+image);		
			} catch (IOException e) {
				ivImage.setBackgroundResource(R.drawable.no_image_available);
				e.printStackTrace();
			}
			
			Bitmap bmpPost = BitmapFactory.decodeStream(istr);
			try {
				if (istr != null)
					istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ivImage.setImageBitmap(bmpPost);
		}
		else
			ivImage.setVisibility(View.GONE);
		
		// Le favori
		if(favorite.equals("0"))
			this.buttonFavorite.setText(R.string.favorite_add);
		else
			this.buttonFavorite.setText(R.string.favorite_remove);
		
		// Le clic du boutton SHARE
		this.buttonShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				
				// HTML descriptions are turned into plain text via fromHtml().toString() before
				// sharing, so tags are not sent.
				if(html.equals("1"))
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(AudioActivity.this.description).toString());
				else
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, AudioActivity.this.description);
				
				Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser_title));
				startActivity(chooser);
			}
		});
		
		this.buttonCopy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy();
			}
		});
		
		// Un appui long sur la description
		this.tvDescription.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copy();
				return true;
			}
		});
		
		// Un appui long sur l'image
	    this.ivImage.setOnLongClickListener(new OnLongClickListener() {
				
			@Override
			public boolean onLongClick(View v) {
				// Decodes the asset image again rather than reusing the shown bitmap. It then
				// writes it as a PNG named after the image into an AndroidBegin folder on external
				// storage and shares that file's URI.
				Bitmap bitmap = null;
				InputStream istr = null;
				
				try {
					AssetManager assetManager = getResources().getAssets();
					istr = assetManager.open("posts_images/"+image);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				bitmap = BitmapFactory.decodeStream(istr);
				try {
					if (istr != null)
						istr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				  File filepath = Environment.getExternalStorageDirectory();
				  
				  // Créer le dossier AndroidBegin
				  File dir = new File(filepath.getAbsolutePath() + "/AndroidBegin/");
				  dir.mkdirs();
				  File file = new File(dir, image);
				  try {  
					  Intent share = new Intent(Intent.ACTION_SEND);
					  share.setType("image/png");
					  FileOutputStream fOut = new FileOutputStream(file);
					  // PNG is lossless, so the quality value 100 has no effect on the output.
					  bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					  fOut.flush();
					  fOut.close();
					  Uri uri = Uri.fromFile(file);
					  share.putExtra(Intent.EXTRA_STREAM, uri);
					  startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));  
				  } 
				  catch (Exception e) {
					  e.printStackTrace();
				  } 
				return true;
			}
		});
	    
	    // Le clic du bouton FAVORI
	    this.buttonFavorite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the in-memory flag and the label first, then persists the new flag for
				// this id. The toast appears only when the DAO returns a positive count.
				String m;
				
				// Ajouter aux favoris
				if(AudioActivity.this.favorite.equals("0")) {
					AudioActivity.this.favorite = "1";
					m = getString(R.string.post_favorite);
					AudioActivity.this.buttonFavorite.setText(R.string.favorite_remove);
				}
				// Supprimer des favoris
				else {
					AudioActivity.this.buttonFavorite.setText(R.string.favorite_add);
					AudioActivity.this.favorite = "0";
					m = getString(R.string.post_not_favorite);
				}
				
				int test = AudioActivity.this.db.addOrRemoveFavorites(AudioActivity.this.id, AudioActivity.this.favorite);
				
				if(test>0) {
					Toast.makeText(AudioActivity.this, m, Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    // The show_ads boolean resource controls the banner. The banner is built in code and
	    // appended to the layout_ads container.
	    if(this.getResources().getBoolean(R.bool.show_ads)) {
			// Chargement des pub AdMob
			this.adView = new AdView(this);
			adView.setAdUnitId(PubActivity.app_code_ban);
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout_ads);
			layout.addView(adView);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		// cnx existe et code pub défini, afficher les pub
		if(PubActivity.cnxIsShow && !PubActivity.pub_code.equals("0")) {
			PubActivity p = new PubActivity();
			p.popup(AudioActivity.this);
		}
	}
	
    /**
     * Uses the post title as the ClipData label. HTML descriptions are copied as plain text in
     * both branches, and the toast appears either way.
     */
    private void copy() {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    		ClipData clip;
    		
    		if(html.equals("1"))
    			clip = ClipData.newPlainText(name, Html.fromHtml(description).toString());
    		else
    			clip = ClipData.newPlainText(name, description);
    		
    		clipboard.setPrimaryClip(clip);
    	}
    	else {	
    		// Before Honeycomb, only the older text clipboard service exists, and it takes a plain
    		// CharSequence.
    		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
    		
    		if(html.equals("1"))
    			clipboard.setText(Html.fromHtml(description).toString());
    		else
    			clipboard.setText(description);
    		}
    	
    	Toast.makeText(AudioActivity.this, getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Each scheduled run calls this method again before updating the label, so the loop continues
     * every 100 ms until isPlaying() turns false. Each call replaces runNotification with a new
     * task.
     */
    private void SeekBarProgressUpdater() {
    	if(mediaPlayer.isPlaying()) {
    		runNotification = new Runnable() {
    		    public void run() {
    		    	SeekBarProgressUpdater();
    		    	int position = mediaPlayer.getCurrentPosition();
    		    	// Example: a position of 75300 ms gives 75 % 60 = 15 seconds and 1 minute,
    		    	// shown as "01.15". Hours are dropped, so 61 minutes shows as "01.00".
    		    	int seconds = (position/1000) % 60;
    			    int minutes = (position/(1000*60)) % 60;
    			    
    			    starttime.setText(String.format(Locale.US, "%02d.%02d", minutes, seconds));
    		    }
    		};
    		
    		// Seek bar progress is the raw position in milliseconds, which matches the max set to
    		// the duration in the play handler.
    		seekbar.setProgress(mediaPlayer.getCurrentPosition());
    		handler.postDelayed(runNotification, 100);
    	}
    }
    
    /**
     * Releases the player and nulls it. After that, the play handler's null check turns clicks
     * into no-ops. The elapsed-time label is left blinking to mark the stopped state.
     */
    public void stopPlayer() {
    	if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(1000);
        	alpha.setStartOffset(20);
        	alpha.setRepeatCount(Animation.INFINITE);
        	starttime.startAnimation(alpha);
            play.setImageResource(R.drawable.play_btn);
        }
    	// Runs even when there is no player, so a pending updater task is always cancelled.
    	handler.removeCallbacks(runNotification);
    }
    
    @SuppressWarnings("deprecation")
	public void play() {
    	play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mediaPlayer!=null) {   
					// The duration is read on every click, and the end label and seek bar max are
					// set before toggling. Example: 185000 ms shows "03.05".
					mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
					
					int seconds = (mediaFileLengthInMilliseconds/1000) % 60;
				    int minutes = (mediaFileLengthInMilliseconds/(1000*60)) % 60;
				    
				    endtime.setText(String.format(Locale.US, "%02d.%02d", minutes, seconds));
				    seekbar.setMax(mediaPlayer.getDuration());
					 
					if(!mediaPlayer.isPlaying()){						
						mediaPlayer.start();
						play.setImageResource(R.drawable.pause_btn);
						starttime.clearAnimation();
					}
					else {
						mediaPlayer.pause();
						// Pausing starts an endless one-second fade-in on the elapsed-time label,
						// delayed by 20 ms. Resuming clears it.
						AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
			            alpha.setDuration(1000);
			        	alpha.setStartOffset(20);
			        	alpha.setRepeatCount(Animation.INFINITE);
			        	starttime.startAnimation(alpha);
						play.setImageResource(R.drawable.play_btn);
					}
				
				// Called after the toggle, so it schedules updates after a start and does nothing
				// after a pause.
				SeekBarProgressUpdater();
				}
			}
		});
	}
	
	/**
	 * Copies the raw clip into a file named after the post title, makes sure a media-store row for
	 * it exists, and sets that row as the default phone ringtone. The file lives in the Ringtones
	 * folder on mounted external storage, or in the app cache otherwise.
	 */
	private void setDefaultRingtone()  {
		Uri newUri = null;
		boolean isRingTone = false;
		ContentValues values = new ContentValues();
		File dir;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);
	    else
			dir= getCacheDir();
			
		if (!dir.exists())
			dir.mkdirs();
		
		File file = new File (dir, name) ;
		
		// An existing file with this name is reused as is, and no new copy is made. If creation
		// fails, the toast is shown but the copy is still attempted.
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.ringtones_message_erreur), Toast.LENGTH_SHORT ).show();
			}
				
			try {
			    InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("raw/"+audio, null, getPackageName()));
			    OutputStream outputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1 KB chunks. read() returns -1 at end of stream, which ends the loop.
				while((length = inputStream.read(buffer)) > 0) {
				    outputStream.write(buffer, 0, length);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch(Exception e) {
				Toast.makeText(this, getString(R.string.ringtones_message_erreur), Toast.LENGTH_SHORT ).show();
				// An unfinished copy is neither set nor kept for the next try
				file.delete();
				return;
			}
		}
		
		// Asks the media scanner to index the file before the media store is queried for it.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		String[] columns = new String[]{ MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE } ;
		// Looks for media-store rows whose DATA column equals the file's absolute path.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.DATA + " = ?", new String[]{ file.getAbsolutePath() }, null );
		
		if(cursor != null) {
			int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int fileColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int ring = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
			
			// Only rows flagged IS_RINGTONE "1" are used. If several match, the last one wins, and
			// its content URI is built from its _ID.
			while (cursor.moveToNext()) {
	            String filePath = cursor.getString(fileColumn);
	            if(cursor.getString(ring)!=null && cursor.getString(ring).equals("1")) {
	            	Uri base = MediaStore.Audio.Media.getContentUriForPath(filePath);
	            	newUri =  Uri.withAppendedPath(base, cursor.getString(idColumn));
	            	isRingTone = true;
	            }
			}
		cursor.close();
		}
		
		if(isRingTone) {
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		}
		else {	
			
		    // No flagged row was found, so a new row is inserted for the file with an mp3 MIME
		    // type and the ringtone flag set. The URI it returns becomes the default.
		    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, name);
		    values.put(MediaStore.MediaColumns.SIZE, file.length());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	
		    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		}
		
		Toast.makeText(this, getString(R.string.ringtones_message), Toast.LENGTH_SHORT ).show();
	}
    
    @Override
    protected void onResume(){
    	// Reopens the database closed in onPause, so favorite clicks work again after returning to
    	// this screen.
    	this.db.open();
        super.onResume();
        if (adView != null)
            adView.resume();
    } 
	
    protected void onStop() {
    	super.onStop();
    }
	
	protected void onPause() {
		// Closed while not in the foreground. onResume reopens it.
		this.db.closeDatabase();
		
    	if (adView != null)
    		adView.pause();
    	super.onPause();
	}
	
	public void onDestroy() {
		this.db.closeDatabase();
		// Releases the player and cancels pending progress updates before the activity goes away.
		this.stopPlayer();
		if (adView != null) {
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
        boolean returnVal = true;
        
        switch(item.getItemId()) {

	        case R.id.action_home:
	            // Finishing before starting the target means Back will not return to this post.
	            // The favorites case below does the same.
	            this.finish();
	            Intent intent = new Intent(this, MainActivity.class);
	            startActivity(intent);
	            break;
	            
	        case R.id.action_favori:
	            this.finish();
	            Intent intentFavori = new Intent(this, FavoriteActivity.class);
	            startActivity(intentFavori);
	            break;
	
	        case R.id.action_about:
	    		String appUrl = PubActivity.app_about;
	    		Intent intentAbout = new Intent(Intent.ACTION_VIEW);
	    		intentAbout.setData(Uri.parse(appUrl));
	    		PackageManager pm = getPackageManager();

	    		// The URL is opened only if some activity can handle it. Otherwise an error toast
	    		// is shown.
	    		if(pm.queryIntentActivities(intentAbout, 0).size() > 0)
	    			startActivity(intentAbout);
	    		else
	    			Toast.makeText(this, this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
	    		break;

	        case R.id.action_action_other_apps:
	    		String appsUrl = PubActivity.app_link;
	    		Intent intentApps = new Intent(Intent.ACTION_VIEW);
	    		intentApps.setData(Uri.parse(appsUrl));
	    		PackageManager pmApps = getPackageManager();
	
	    		if(pmApps.queryIntentActivities(intentApps, 0).size() > 0)
	    			startActivity(intentApps);
	    		else
	    			Toast.makeText(this, this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
	    		break;
	            
	        default:
	            // Unhandled items fall through to the platform handler, whose result is returned.
	            returnVal =  super.onOptionsItemSelected(item);
	    }
        
        return returnVal;
    }
}
