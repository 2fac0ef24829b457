/*
 * Plays a network stream, or a local file when the intent says so, full screen through LibVLC. It
 * offers an on-screen controller that hides itself, seek, skip and volume controls, subtitle and
 * audio track lists, and a next-episode button for series. onCreate builds the views, the LibVLC
 * instance and the player with its event listener. onResume attaches the output surfaces, sizes
 * the layout and starts playback through the resume prompt; onPause detaches them and onDestroy
 * releases everything. Playback time flows from TimeChanged events into savedPosition, which is
 * stored in shared preferences under an MD5 key of the URL and read back when playback restarts.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.Entry;
import com.talnovik.RkPlus2023.content.model.Flag;
import com.talnovik.RkPlus2023.content.model.SeriesInfo;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcVideoActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, View.OnClickListener {
    /**
     * Selects a branch in updateAspectRatio: 0 best fit, 1 computed fit scale, 2 the window's own
     * ratio, 3 forced 16:9, 4 forced 4:3, 5 original size; any other value leaves ratio and scale
     * unchanged.
     */
    private static int aspectRatioMode = 3;
    private AudioManager audioManager;
    /**
     * Static and shared by every handler in the class; it is created in onCreate, so no listener
     * may run before that.
     */
    private static MediaPlayer mediaPlayer;
    private TextView titleText;
    /**
     * Whether mediaController is shown; the back key, surface clicks and the hide timers all read
     * and flip it together with the view's visibility.
     */
    private boolean controlsVisible = true;
    private LinearLayout mediaController;
    private static ProgressBar loadingProgressBar;
    private static TextView timeText;
    private FrameLayout videoSurfaceFrame = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    private View videoView = null;
    private final Handler uiHandler = new Handler();
    private View.OnLayoutChangeListener layoutChangeListener = null;
    private PowerManager.WakeLock wakeLock;
    private FrameLayout rootLayout;
    private static SeekBar seekBar;
    private ImageView ignoredImageOne;
    private ImageView ignoredImageTwo;
    private ImageView ignoredImageThree;
    private ImageView posterImage;
    private LibVLC libVlc = null;
    private static FrameLayout playPauseLayout;
    private static ImageView playPauseImage;
    private static FrameLayout backwardLayout;
    private static FrameLayout forwardLayout;
    private ImageButton volumeUpButton;
    private ImageButton volumeDownButton;
    private ImageButton volumeOffButton;
    private ImageButton subtitlesButton;
    private ImageButton audioTracksButton;
    private String currentUrl;
    /**
     * Last playback time in milliseconds from a TimeChanged event; it is written to preferences on
     * Stopped and when switching to the next episode.
     */
    private long savedPosition;
    private List<Entry> episodeList;
    /**
     * Position in episodeList of the episode now playing; onCreate overwrites it from
     * EPISODE_INDEX, whose default is -1.
     */
    private int episodeIndex = 0;
    Handler hideHandler = new Handler();
    /**
     * Number of key-triggered hide timers still pending; the controller hides only when the last
     * one counts it down to zero.
     */
    int keyPressCount = 0;
    /**
     * videoWidth and videoHeight come from onNewVideoLayout; surfaceWidth and surfaceHeight are
     * the display size in pixels and drive all layout.
     */
    private int videoWidth, videoHeight, surfaceWidth, surfaceHeight;
    /**
     * Set when the user accepts the resume prompt; the next Playing event seeks to the stored time
     * once and clears it.
     */
    boolean resumePending = false;
    /**
     * One list reused for both subtitle and audio tracks; each load clears it first.
     */
    private List<Flag> trackList;
    private LinearLayout nextEpisodeLayout;

    public VlcVideoActivity() {
        {
            new PlayerEventListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        TextView channelNameText = findViewById(R.id.txt_channel_name);
        rootLayout = findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        // The wake lock is held while playing; onPause releases it and onResume acquires it again
        // if not held.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FPRO:Player");
        wakeLock.acquire();
        trackList = new ArrayList<>();
        loadingProgressBar = findViewById(R.id.videoProgressBar);
        playPauseLayout = findViewById(R.id.play_pause);
        backwardLayout = findViewById(R.id.backward);
        backwardLayout.setOnClickListener(this);
        forwardLayout = findViewById(R.id.forward);
        forwardLayout.setOnClickListener(this);
        playPauseImage = findViewById(R.id.img_play_pause);
        subtitlesButton = findViewById(R.id.btn_subtitles);
        subtitlesButton.setOnClickListener(this);
        audioTracksButton = findViewById(R.id.btn_audio_tracks);
        audioTracksButton.setOnClickListener(this);
        // Only starts or pauses the player; the icon changes later, when the Playing or Paused
        // event arrives.
        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.play();
                }
            }
        });
        TextView subtitlesText = findViewById(R.id.txt_subtitles);
        timeText = findViewById(R.id.txt_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the time text jumps to 8000 ms, eight seconds into the media.
                mediaPlayer.setTime(8000);
            }
        });
        seekBar = findViewById(R.id.seek_bar);
        // The bar works in milliseconds: its maximum is set to the media length on Playing and its
        // progress to the current time on TimeChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Because the bar is in milliseconds, the released progress goes straight to
                // setTime as a time.
                mediaPlayer.setTime(seekBar.getProgress());
                Log.i("Progressss", VlcVideoActivity.seekBar.getProgress() + "");
            }
        });
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        volumeUpButton = findViewById(R.id.btn_volup);
        volumeUpButton.setOnClickListener(this);
        volumeDownButton = findViewById(R.id.btn_voldown);
        volumeDownButton.setOnClickListener(this);
        volumeOffButton = findViewById(R.id.btn_voloff);
        volumeOffButton.setOnClickListener(this);
        mediaController = findViewById(R.id.media_controller);
        // This first auto-hide runs on its own handler, so hideHandler.removeCallbacksAndMessages
        // in onClick does not cancel it.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                mediaController.setVisibility(View.GONE);
                controlsVisible = false;
            }
        }, 8000);
        titleText = findViewById(R.id.txt_title);
        posterImage = findViewById(R.id.image);
        titleText.setText(getIntent().getStringExtra("VIDEO_TITLE"));
        String posterUrl = getIntent().getStringExtra("POSTER_URL");
        if (posterUrl != null && posterUrl.trim().length() > 0) {
            Glide.with(this).load(posterUrl).into(posterImage);
        }
        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        libVlc = new LibVLC(this, options);
        // The user agent comes from the SP_USER_AGENT preference, empty by default, and is passed
        // as both arguments of setUserAgent.
        libVlc.setUserAgent(DeviceUtils.getPreferences(this).getString("SP_USER_AGENT", ""), DeviceUtils.getPreferences(this).getString("SP_USER_AGENT", ""));
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    // Playback has started: the length is known now, so the seek bar range is set
                    // here before any resume seek.
                    case MediaPlayer.Event.Playing:
                        loadingProgressBar.setVisibility(View.GONE);
                        playPauseImage.setBackgroundResource(R.drawable.pause_button);
                        seekBar.setMax((int) mediaPlayer.getLength());
                        if (resumePending) {
                            // The stored value is in milliseconds, so setTime seeks to it
                            // directly.
                            mediaPlayer.setTime(loadSavedPosition(currentUrl));
                            resumePending = false;
                        }
                        return;
                    case MediaPlayer.Event.Paused:
                        playPauseImage.setImageResource(android.R.color.transparent);
                        playPauseImage.setBackgroundResource(R.drawable.play_button);
                        return;
                    // A stop stores the last reported time so the next start of this URL can offer
                    // to resume.
                    case MediaPlayer.Event.Stopped:
                        playPauseImage.setImageResource(android.R.color.transparent);
                        playPauseImage.setBackgroundResource(R.drawable.play_button);
                        savePosition(currentUrl, savedPosition);
                        return;
                    // Error and EndReached leave the switch with break, so they also reach the
                    // progress bar hiding after it; the other cases return.
                    case MediaPlayer.Event.EncounteredError:
                        DeviceUtils.showDialog(VlcVideoActivity.this, "Error", "Failed to play this video.");
                        break;
                    case MediaPlayer.Event.EndReached:
                        // Storing 0 at the end means playWithResumePrompt starts this URL again
                        // without the prompt.
                        savePosition(currentUrl, 0L);
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        savedPosition = mediaPlayer.getTime();
                        // The next-episode button shows in the last 20 seconds: length 3,600,000
                        // and time 3,585,000 leave 15,000 ms, which is at most 20000, so it
                        // becomes visible.
                        if (mediaPlayer.getLength() - mediaPlayer.getTime() <= 20000L) {
                            nextEpisodeLayout.setVisibility(View.VISIBLE);
                        } else {
                            nextEpisodeLayout.setVisibility(View.GONE);
                        }
                        seekBar.setProgress((int) mediaPlayer.getTime());
                        // Stays 0:0:0 up to 1000 ms; fields are not zero-padded.
                        String currentTime = "0:0:0";

                        long timeMs = mediaPlayer.getTime();
                        if (timeMs > 1000) {
                            long secs = (timeMs / 1000);

                            // Example: 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h
                            // and 2 min, so the text is 1:2:5.
                            if (secs > 59) {
                                long mins = (secs / 60);
                                secs = secs - (60 * mins);
                                if (mins > 59) {
                                    long hours = (mins / 60);

                                    currentTime = hours + ":" + (mins - (60 * hours)) + ":" + secs;
                                } else {
                                    currentTime = "0:" + mins + ":" + secs;
                                }
                            } else {
                                currentTime = "0:0:" + secs;
                            }
                        }
                        // Total length uses the same steps without the thresholds: 5,430,000 ms
                        // gives 5430 s, 90 min and 30 s, 1 h, so 1:30:30.
                        long totalSecs = (mediaPlayer.getLength() / 1000);
                        long totalMins = (totalSecs / 60);
                        totalSecs = totalSecs - (60 * totalMins);
                        long totalHours = (totalMins / 60);

                        String totalTime = totalHours + ":" + (totalMins - (60 * totalHours)) + ":" + totalSecs;

                        timeText.setText(currentTime + " / " + totalTime);
                        return;
                    default:
                        return;
                }
                // Reached only by the cases that break, so the spinner also clears on error or end
                // of media.
                VlcVideoActivity.loadingProgressBar.setVisibility(View.GONE);
            }
        });
        videoSurfaceFrame = findViewById(R.id.video_surface_frame);
        // Both stubs become SurfaceViews; the subtitles surface is layered above the video and
        // made translucent so the picture shows through.
        videoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
        subtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();
        subtitlesSurface.setZOrderMediaOverlay(true);
        subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // textureView stays null here, so onResume takes the SurfaceView branch.
        videoView = videoSurface;
        // The surface size is fixed at the display size taken once here; updateVideoLayout refuses
        // to run if either side is zero.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        surfaceHeight = displayMetrics.heightPixels;
        surfaceWidth = displayMetrics.widthPixels;
        videoSurfaceFrame.setOnClickListener(this);
        // TV archive playback hides the subtitle and audio track buttons.
        if (getIntent().getBooleanExtra("IS_TV_ARCHIVE", false)) {
            audioTracksButton.setVisibility(View.GONE);
            subtitlesButton.setVisibility(View.GONE);
        }
        nextEpisodeLayout = findViewById(R.id.next_episode_layout);
        nextEpisodeLayout.setOnClickListener(this);
        // Episodes load asynchronously, so the next-episode click does nothing until episodeList
        // arrives.
        if (getIntent().getIntExtra("SERIES_ID", -1) != -1) {
            loadSeriesEpisodes();
            episodeIndex = getIntent().getIntExtra("EPISODE_INDEX", -1);
        }

    }

    public void hideSystemUi() {
        // From API 12 to 18 only the navigation bar is hidden; from API 19 the sticky immersive
        // flag is added; API 11 and below are left as they are.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * The key is the MD5 hex of the URL in the private SP preferences; a URL never saved gives 0.
     */
    private long loadSavedPosition(String url) {
        String hash = md5Hash(url);
        SharedPreferences preferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
        long pos = preferences.getLong(hash, 0);

        Log.i("HASH", "load: " + hash + ", POS: " + pos);
        return pos;
    }

    /**
     * Each byte goes through toHexString without padding, so a byte of 0x0A adds a single "a";
     * save and load use the same function, so keys still match. The string's bytes use the
     * platform default charset. If MD5 is unavailable it returns an empty string.
     */
    private String md5Hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes());

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                sb.append(Integer.toHexString(digest[i] & 0xFF));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private void playMedia(String url) {
        // A LOCAL_FILE intent hands the string to play as it is; otherwise it is parsed into a Uri
        // and wrapped in a Media before playing.
        if (!getIntent().getBooleanExtra("LOCAL_FILE", false)) {
            Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            media.release();
            mediaPlayer.play(media);
        } else
            mediaPlayer.play(url);
    }

    /**
     * The libVlc null check makes a second call a no-op. Output views are detached and the player
     * released before the LibVLC instance is released.
     */
    private void releasePlayer() {
        if (libVlc == null) {
            return;
        }
        mediaPlayer.stop();
        IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
        VlcVideoActivity.this.videoWidth = 0;
        VlcVideoActivity.this.videoHeight = 0;
    }

    /**
     * apply writes the value asynchronously under the same MD5 key that loadSavedPosition reads.
     */
    private void savePosition(String url, long pos) {
        String hash = md5Hash(url);

        Log.i("HASH", "Save: " + hash + ", POS: " + pos);

        SharedPreferences preferences = getSharedPreferences("SP", Context.MODE_PRIVATE);
        preferences.edit().putLong(hash, pos).apply();
    }

    /**
     * Stops any current playback, then looks up the stored time for the URL. A non-zero value
     * shows the prompt, and playback starts only when the user answers. Both answers play the URL,
     * but only the confirm answer sets resumePending so the Playing event seeks.
     */
    public void playWithResumePrompt(final String url) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        float position = loadSavedPosition(url);
        if (position != 0.0f) {
            mediaPlayer.setPosition(position);
            DeviceUtils.showConfirmDialog(VlcVideoActivity.this, "Continue Playing", "Would you like to continue playing from the place you left?",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resumePending = true;
                            playMedia(url);
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resumePending = false;
                            playMedia(url);
                        }
                    });
        } else {
            playMedia(url);
        }
    }

    /**
     * The width and height passed in are the window size, never the video size; only modes 1 and 2
     * use them.
     */
    private void updateAspectRatio(int width, int height) {
        if (aspectRatioMode == 5) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(1);
            return;
        }
        if (aspectRatioMode == 0) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        } else if (aspectRatioMode == 3) {
            mediaPlayer.setAspectRatio("16:9");
            mediaPlayer.setScale(0);
        } else if (aspectRatioMode == 4) {
            mediaPlayer.setAspectRatio("4:3");
            mediaPlayer.setScale(0);
        } else if (aspectRatioMode == 1 || aspectRatioMode == 2) {
            Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
            Log.i("STEP", "BEFORE");
            if (videoTrack != null) {
                Log.i("STEP", "AFTER");
                int orientation = videoTrack.orientation;
                // Orientation 5 or 6 is treated as rotated, so width and height swap before any
                // ratio is computed.
                boolean swapDimensions = (orientation == 5 || orientation == 6);
                if (aspectRatioMode == 1) {
                    int videoPlayerWidth = videoTrack.width;
                    int videoPlayerHeight = videoTrack.height;
                    Log.i("STEP", videoPlayerWidth + " : " + videoPlayerHeight);
                    if (swapDimensions) {
                        int swapped = videoPlayerWidth;
                        videoPlayerWidth = videoPlayerHeight;
                        videoPlayerHeight = swapped;
                    }
                    // width corrected by the sample aspect ratio (integer math)
                    float displayWidth = videoTrack.sarNum != videoTrack.sarDen
                            ? videoPlayerWidth * videoTrack.sarNum / videoTrack.sarDen
                            : videoPlayerWidth;
                    // Example: a 1440x1080 track with sample ratio 4:3 gives a display width of
                    // 1920 and a ratio near 1.778. A 1920x1200 window has 1.6, which is below
                    // that, so the scale is 1200/1080, about 1.111.
                    float videoRatio = displayWidth / videoPlayerHeight;
                    float resRatio = width / (float) height;
                    float videoScale = resRatio >= videoRatio
                            ? width / displayWidth
                            : height / (float) videoPlayerHeight;
                    mediaPlayer.setScale(videoScale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    // Mode 2 keeps VLC's default scale and forces the window's own ratio, such as
                    // 1920:1080, swapped for rotated tracks.
                    mediaPlayer.setScale(0.0f);
                    mediaPlayer.setAspectRatio(!swapDimensions ? width + ":" + height
                            : height + ":" + width);
                }
            }
        }
    }


    protected void onResume() {
        super.onResume();
        // The intent's address only on the first resume; later ones replay what was playing.
        if (currentUrl == null) currentUrl = getIntent().getStringExtra("MOVIE_URL");
        // onPause released the lock, so it is taken again before playback restarts.
        if (!wakeLock.isHeld()) wakeLock.acquire();
        IVLCVout vOut = mediaPlayer.getVLCVout();
        // Video output goes to the SurfaceView with subtitles on their own surface, or to the
        // TextureView when no SurfaceView exists.
        if (videoSurface != null) {
            vOut.setVideoView(videoSurface);
            if (subtitlesSurface != null) {
                vOut.setSubtitlesView(subtitlesSurface);
            }
        } else {
            vOut.setVideoView(textureView);
        }
        vOut.attachViews(this);

        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateVideoLayout(surfaceWidth, surfaceHeight);
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // removeCallbacks before post merges a burst of layout changes into one
                    // updateVideoLayout call.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        uiHandler.removeCallbacks(mRunnable);
                        uiHandler.post(mRunnable);
                    }
                }
            };
        }
        // The arguments are only logged; the layout is always sized from surfaceWidth and
        // surfaceHeight.
        updateVideoLayout(0, 0);
        // Each resume starts playback again through the prompt, so coming back from the background
        // can ask to continue.
        playWithResumePrompt(currentUrl);
    }

    /**
     * Errors are ignored, which leaves episodeList null; the next-episode click checks for that.
     */
    private void loadSeriesEpisodes() {
        ContentManager.getInstance().getSeriesDetails(getIntent().getIntExtra("SERIES_CATEGORY_ID", 0),
                getIntent().getIntExtra("SERIES_ID", 0), new ContentManager.SeriesDetailsCallback() {
                    @Override
                    public void onError(Exception ex) {
                    }

                    @Override
                    public void onSuccess(SeriesInfo seriesInfo) {
                        Log.e("Series", "Name: " + seriesInfo.title + ", Image: " + seriesInfo.posterUrl);
                        // The season is chosen by CURRENT_SEASON_POS (default 0). A null episode list
                        // becomes empty, so later size checks are safe.
                        episodeList = seriesInfo.seasons.get(getIntent().getIntExtra("CURRENT_SEASON_POS", 0)).entries;
                        if (episodeList == null) {
                            episodeList = new ArrayList<>();
                        }
                    }
                });
    }

    private class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<VlcVideoActivity> activityWeakReference;

        public PlayerEventListener(VlcVideoActivity activity)
        {
            activityWeakReference = new WeakReference<VlcVideoActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            VlcVideoActivity activity = activityWeakReference.get();
        }
    }

    /**
     * The player's position fraction is stored under lsp_ plus MOVIE_ID in the app preferences;
     * any exception is dropped so pausing goes on.
     */
    protected void onPause() {
        super.onPause();
        try {
            DeviceUtils.getPreferences(this).edit().putFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), mediaPlayer.getPosition()).apply();
        } catch (Exception ignore) {
        }
        // onResume attaches the views again.
        mediaPlayer.getVLCVout().detachViews();
        // Released unconditionally here; onDestroy checks isHeld before releasing again.
        wakeLock.release();
    }

    protected void onDestroy() {
        super.onDestroy();
        // releasePlayer goes first, then the wake lock is released only if still held, since
        // onPause may already have released it.
        releasePlayer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Refills trackList from the player's subtitle tracks as unselected flags; a null array means
     * the tracks are not known yet, and the user gets a toast.
     */
    private void loadSubtitleTracks() {
        trackList.clear();
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
        if (tracks == null) {
            Toast.makeText(this, "Subtitles not ready, try again later.", Toast.LENGTH_LONG).show();
        } else {
            for (MediaPlayer.TrackDescription track : tracks) {
                trackList.add(new Flag(track.id, track.name, false));
            }
            Log.e("TRACKS", trackList.size() + "");
        }
    }

    /**
     * Same steps for the audio tracks, with each track's id and name kept in an unselected flag.
     */
    private void loadAudioTracks() {
        trackList.clear();
        MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();
        if (tracks == null) {
            Toast.makeText(this, "Subtitles not ready, try again later.", Toast.LENGTH_LONG).show();
        } else {
            for (MediaPlayer.TrackDescription track : tracks) {
                trackList.add(new Flag(track.id, track.name, false));
            }
            Log.e("TRACKS", trackList.size() + "");
        }
    }


    /**
     * Required by IVLCVout.Callback; no work is done when the surfaces appear or go.
     */
    public void onSurfacesCreated(IVLCVout vOut) {
    }

    public void onSurfacesDestroyed(IVLCVout vOut) {
    }

    /**
     * Keeps the size VLC reports, then reruns the layout; sizing itself still uses the display
     * size.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        videoWidth = width;
        VlcVideoActivity.this.videoHeight = height;
        updateVideoLayout(width, height);
    }

    /**
     * The arguments are only logged. With a display of zero area it stops. Otherwise it gives VLC
     * the window size, sets the video view and its frame to the display size, and then applies the
     * aspect mode. The frame's parameters are cast to LinearLayout.LayoutParams, so its parent
     * must be a LinearLayout.
     */
    private void updateVideoLayout(int width, int height) {
        Log.i("DIMES", width + " : " + height);
        if (surfaceWidth * surfaceHeight == 0) {
            Log.e("VideoActivity", "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        videoView.setLayoutParams(lp);
        LinearLayout.LayoutParams videoSurfaceFrameParams = (LinearLayout.LayoutParams) videoSurfaceFrame.getLayoutParams();
        videoSurfaceFrameParams.width = surfaceWidth;
        videoSurfaceFrameParams.height = surfaceHeight;
        videoSurfaceFrame.setLayoutParams(videoSurfaceFrameParams);

        updateAspectRatio(surfaceWidth, surfaceHeight);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // The first back hides the controller; a back with the controller hidden finishes the
            // activity.
            case KeyEvent.KEYCODE_BACK:
                if (controlsVisible) {
                    mediaController.setVisibility(View.GONE);
                    controlsVisible = false;
                } else {
                    finish();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Each press posts its own 8 s timer and raises the count; only the timer that
                // brings it to zero hides the controller. Presses at 0 s and 5 s give 2; the 8 s
                // timer leaves 1, and the 13 s timer reaches 0 and hides.
                keyPressCount++;
                mediaController.setVisibility(View.VISIBLE);
                playPauseLayout.requestFocus();
                controlsVisible = true;
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((--keyPressCount) == 0) {
                            mediaController.setVisibility(View.GONE);
                            controlsVisible = false;
                        }
                    }
                }, 8000);
                break;
            // Media keys reuse the on-screen controls' click handlers, so behaviour stays
            // identical.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playPauseLayout.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backwardLayout.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forwardLayout.performClick();
                break;
            default:
                break;
        }
        // Every key, back included, also goes to the superclass after the handling above.
        return super.onKeyUp(keyCode, event);
    }

    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    public void onPanelClosed(int id, Menu menu) {
        super.onPanelClosed(id, menu);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view identity; the root layout and the three images do nothing.
        if (v == ignoredImageOne ||
                v == ignoredImageTwo ||
                v == ignoredImageThree ||
                v == rootLayout) {
            // clicks on these views are ignored
        } else if (v == videoSurfaceFrame) {
            if (controlsVisible) {
                mediaController.setVisibility(View.GONE);
                controlsVisible = false;
            } else {
                mediaController.setVisibility(View.VISIBLE);
                controlsVisible = true;
                // Showing by tap drops all pending key timers and resets the count, so exactly one
                // 8 s timer on this handler hides the controller.
                hideHandler.removeCallbacksAndMessages(null);
                keyPressCount = 0;
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaController.setVisibility(View.GONE);
                        controlsVisible = false;
                    }
                }, 8000);
            }
        } else if (v == subtitlesButton) {
            loadSubtitleTracks();
        } else if (v == audioTracksButton) {
            loadAudioTracks();
        } else if (v == backwardLayout) {
            // Skips back or forward by 60,000 ms, one minute, from the current time.
            mediaPlayer.setTime(mediaPlayer.getTime() - 60000);
        } else if (v == forwardLayout) {
            mediaPlayer.setTime(mediaPlayer.getTime() + 60000);
        } else if (v == volumeUpButton) {
            try {
                // adjustVolume changes the most relevant stream and shows the system volume UI
                // with a sound; any exception is dropped.
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception ignore) {
            }
        } else if (v == volumeDownButton) {
            try {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception ignore) {
            }
        } else if (v == volumeOffButton) {
            try {
                audioManager.adjustVolume(AudioManager.ADJUST_TOGGLE_MUTE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception ignore) {
            }
        }
        else if(v == nextEpisodeLayout){
            // Nothing happens before the episodes load or on the last one: with episodeIndex 2 and
            // three episodes, 3 is not below 3, so it returns.
            if (episodeList == null || episodeIndex + 1 >= episodeList.size()) {
                return;
            }
            mediaPlayer.stop();
            // The Stopped event may come after the switch: the episode left is saved here, and the
            // next one holds its own stored position until it reports a time.
            savePosition(currentUrl, savedPosition);
            // The index advances before the lookup, so the next episode's stream becomes
            // currentUrl.
            currentUrl = episodeList.get(++episodeIndex).streamUrl;
            savedPosition = loadSavedPosition(currentUrl);
            playWithResumePrompt(currentUrl);
            nextEpisodeLayout.setVisibility(View.GONE);
            titleText.setText(episodeList.get(episodeIndex).name+"");
            // The spinner shows until the next Playing, error or end event hides it.
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
