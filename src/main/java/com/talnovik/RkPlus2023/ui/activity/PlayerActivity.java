/*
 * Full-screen live TV player built on LibVLC. The screen has an overlay menu of categories and
 * channels in RecyclerViews, an info bar that hides itself, and an EPG list. onCreate builds the
 * views, the clock and the player. onStart restores the saved positions from the "SP" preferences,
 * then either loads categories, then channels, then plays, or replays the current channel.
 * Playback and the info bar go through playChannelAt and showInfoBar, which are driven by row
 * clicks, D-pad keys and swipes. The categories, channels and epgEntries lists are shared by the
 * adapters and by the loaders, which fill them in place. onStop saves the positions, stops
 * playback and detaches the surface, and onRestart reattaches the surface and the player events.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.talnovik.RkPlus2023.Application;
import com.talnovik.RkPlus2023.ApiClient;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;
import com.talnovik.RkPlus2023.dialogs.ItemPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * One onClick switch serves both player surfaces, the four oval action layouts and the favorites
 * button.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sorted by viewOrder, with the favorites entry (id -5) always at index 0 once loaded; the
     * adapters read these fields, so they are filled and cleared in place, never replaced.
     */
    private List<Category> categories;
    /**
     * Holds whichever list the menu shows. playChannelAt, swipes and D-pad steps all index into
     * it, so after a category change the same channelPos points into the new list.
     */
    private List<Channel> channels;
    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private RecyclerView categoriesRecycler, channelsRecycler;
    private LinearLayoutManager categoriesLayoutManager, channelsLayoutManager;
    /**
     * categoryPos and channelPos index into categories and channels. categoryId selects the list
     * loaded first; it comes from the intent extra or from the saved preferences.
     */
    private int categoryPos, channelPos, categoryId, channelId;
    /**
     * Gates the red "playing" highlight in ChannelViewHolder.bind. Category clicks and the
     * favorites button clear it, and channel clicks set it.
     */
    private boolean channelsFocused = true;
    /**
     * Written by the row focus listeners. The yellow key and the yellow oval act on
     * selectedChannelPos, which stays 0 until a channel row gains focus.
     */
    private int selectedChannelPos, selectedCategoryPos;
    /**
     * Row views whose colours are changed directly on click, without rebinding. toggleChannelMenu
     * refreshes them 100 ms after opening, and the lookup gives null for a row that is not laid
     * out.
     */
    private View selectedChannelView, selectedCategoryView;
    /**
     * A cancelled java.util.Timer cannot schedule again, so showInfoBar replaces this timer on
     * every call instead of reusing it.
     */
    private Timer hideTimer = new Timer();
    private TimerTask hideInfoTask;
    private PowerManager.WakeLock wakeLock;
    private TextView channelTitleText;
    private Button favoriteButton;


    // VLC library
    private LibVLC libVlc = null;
    /**
     * Created in initVlc. playChannelAt, attachVout, applyVideoSize and stopPlayback all
     * dereference it, so initVlc must run before setupPlayerEvents or any playback.
     */
    private MediaPlayer mediaPlayer  = null;
    /**
     * Video renders on playerSurface. In the code here, miniSurface only toggles the menu on
     * click.
     */
    private SurfaceView playerSurface, miniSurface;
    private LinearLayout playerMenu;
    private TextView expireDateText;
    private ProgressBar progressBar;


    // Info bar stuff
    private FrameLayout infoBar;
    private ImageView channelLogo;
    private TextView channelNumberText, channelNameText, resolutionText, h264Text, h265Text;
    private ImageView connectionIcon, dayTimeImage, infoBarDayIcon;

    // Volume controller
    private AudioManager audioManager;


    // EPG
    private RecyclerView epgRecycler;
    private EpgAdapter epgAdapter;
    /**
     * Backing list for epgAdapter. epgChannelId is the channel of the most recent EPG request;
     * loadEpg uses it to drop late replies.
     */
    private List<EpgEntry> epgEntries;
    private int epgChannelId;
    private LinearLayout epgContainer;


    // Red, Yellow, Blue, Green - Oval Items
    private LinearLayout redActionLayout, yellowActionLayout, blueActionLayout, greenActionLayout;


    /**
     * Must run after setContentView. It creates the adapters over empty lists that the loaders
     * fill later, and it assigns the views that setupClock and the player events then use.
     */
    private void initViews() {
        channelTitleText = findViewById(R.id.txt_channel_name);
        expireDateText = findViewById(R.id.txt_expire_date);
        playerMenu = findViewById(R.id.player_menu);
        playerSurface = findViewById(R.id.player_surface_view);
        // Placed after playerSurface is looked up, because setupTouchSwipe attaches its listener
        // to that field.
        setupTouchSwipe();
        playerSurface.setOnClickListener(this);
        miniSurface = findViewById(R.id.player_surface_view_mini);
        progressBar = findViewById(R.id.pbar_player);
        // Red, Yellow, Blue, Green - Oval Items
        blueActionLayout = findViewById(R.id.oval_blue_action);
        blueActionLayout.setOnClickListener(this);
        redActionLayout = findViewById(R.id.oval_red_action);
        redActionLayout.setOnClickListener(this);
        yellowActionLayout = findViewById(R.id.oval_yellow_action);
        yellowActionLayout.setOnClickListener(this);
        greenActionLayout = findViewById(R.id.oval_green_action);
        greenActionLayout.setOnClickListener(this);

        categoriesRecycler = findViewById(R.id.rv_categories);
        channelsRecycler = findViewById(R.id.rv_channels);

        categoriesLayoutManager = new LinearLayoutManager(this);
        categoriesRecycler.setLayoutManager(categoriesLayoutManager);

        channelsLayoutManager = new LinearLayoutManager(this);
        channelsRecycler.setLayoutManager(channelsLayoutManager);

        categories = new ArrayList<>();
        channels = new ArrayList<>();

        categoryAdapter = new CategoryAdapter();
        channelAdapter = new ChannelAdapter();

        categoriesRecycler.setAdapter(categoryAdapter);
        channelsRecycler.setAdapter(channelAdapter);
        // With no stored date the label reads just "Expires on: ".
        String expireDateStr = DeviceUtils.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        expireDateText.setText("Expires on: " + expireDateStr);
        // Info bar
        infoBar = findViewById(R.id.info_bar);
        channelLogo = findViewById(R.id.img_info_bar_channel_image);
        infoBarDayIcon = findViewById(R.id.img_info_bar_day_time);
        channelNumberText = findViewById(R.id.txt_info_bar_channel_num);
        channelNameText = findViewById(R.id.txt_info_bar_channel_name);
        resolutionText = findViewById(R.id.txt_resolution);
        h264Text = findViewById(R.id.txt_h264);
        h265Text = findViewById(R.id.txt_h265);
        miniSurface.setOnClickListener(this);
        dayTimeImage = findViewById(R.id.img_day_time);
        connectionIcon = findViewById(R.id.img_connection);

        // Sets the icon once from the network type. setupClock later replaces it every second by
        // WiFi signal level, but only when that level is 1 or more.
        if (DeviceUtils.getActiveNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        } else {
            connectionIcon.setImageResource(R.drawable.ic_baseline_settings_ethernet_24);
        }

        // EPG


        epgEntries = new ArrayList<>();
        epgAdapter = new EpgAdapter();
        epgRecycler = findViewById(R.id.rv_epg);
        epgRecycler.setLayoutManager(new LinearLayoutManager(this));
        epgRecycler.setAdapter(epgAdapter);

        // Favorite button
        favoriteButton = findViewById(R.id.btn_favorite_channels);
        favoriteButton.setOnClickListener(this);

    }


    /**
     * Compares the decimal string of id with each entry of a preference string set; for example,
     * id 12 matches "12". An absent key falls back to an empty set, so nothing is locked.
     */
    private boolean isChannelLocked(int id) {
        Set<String> lockedPackages = DeviceUtils.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<>());

        for (String packageId : lockedPackages) {
            if (packageId.equals(id + "")) {

                return true;
            }

        }

        return false;
    }

    /**
     * Loads the categories, then the channels of categoryId, then starts playback at channelPos.
     * Locked categories are left out. Either request failing shows a toast.
     */
    private void loadCategories() {

        ContentManager.getInstance().getPackages(new ContentManager.PackageListCallback() {
            @Override
            public void onSuccess(List<Category> categoriesList) {
                // onStart loads again while channels is empty, so the list is rebuilt from scratch.
                categories.clear();
                // Insertion sort by viewOrder: each category goes in front of the first one
                // already placed with a larger viewOrder. Orders 3, 1, 2 end as 1, 2, 3, and ties
                // keep their arrival order.
                for (Category newCategory : categoriesList) {
                    if (!isChannelLocked(newCategory.id)) {
                        // Add by order
                        int insertionIndex = categories.size();

                        for (int x=0; x < categories.size(); x++) {
                            if (newCategory.viewOrder < categories.get(x).viewOrder) {
                                insertionIndex = x;
                                break;
                            }
                        }

                        categories.add(insertionIndex, newCategory);
                    }
                }

                // Inserted after sorting, so the real categories start at position 1. This is why
                // restoreState turns a saved categoryPos of 0 into 1.
                categories.add(0, new Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));
                // A saved position past the end (a package locked since) falls back to the last one.
                if (categoryPos >= categories.size()) categoryPos = categories.size() - 1;
                // Setup the currentCategoryId if it doesn't exists
                if (categories.size() > 0 && !getIntent().hasExtra("CATEGORY_ID")) {
                    categoryId = categories.get(categoryPos).id;
                    Log.i("CURRENT_CATEGORY", "has no extra cid: " + categoryId);
                    Log.i("CURRENT_CATEGORY", "has no extra cpos: " + categoryPos);
                } else {
                    Log.i("CURRENT_CATEGORY", "has extra cid: " + categoryId);
                    Log.i("CURRENT_CATEGORY", "has extra cpos: " + categoryPos);

                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).id == categoryId) {
                            categoryPos = i;
                            break;
                        }
                    }
                }

                categoryAdapter.notifyDataSetChanged();
                // The first channel load depends on categoryId settling above. Later category
                // changes go through loadChannels instead.
                ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelListCallback() {
                    @Override
                    public void onSuccess(List<Channel> loadedChannels) {
                        // Appended without clearing. onStart calls loadCategories only while
                        // channels is empty, so the list holds just this category's channels.
                        channels.addAll(loadedChannels);
                        channelAdapter.notifyDataSetChanged();

                        if (channels.size() > 0) {

                            // channelPos here comes from restoreState, which runs in onStart after
                            // onCreate read the intent. A position past the end of this list starts
                            // from its first channel.
                            if (channelPos >= channels.size()) channelPos = 0;
                            playChannelAt(channelPos);
                            channelTitleText.setText(channels.get(channelPos).title);

                            showInfoBar();
                        } else {
                            Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Exception ex) {
                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onError(Exception ex) {
                Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    /**
     * Only replaces the shown list and scrolls it to the top; no playback starts until a row is
     * clicked. Id -5 reads the type-1 favorites from the content manager, and any other id reads
     * that category's channels.
     */
    private void loadChannels(int categoryId) {

        channelsLayoutManager.scrollToPositionWithOffset(0, 0);

        if (categoryId == -5) {
            ContentManager.getInstance().getFavorites(1, new ContentManager.FavoritesCallback() {
                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {

                    List<Channel> favList = new ArrayList<>();
                    for (FavoriteChannel c : favorites) {
                        // Wraps each favorite as a Channel so the same adapter, rows and
                        // playChannelAt can serve it.
                        favList.add(new Channel(c.id, c.title, c.imageUrl, -1, c.streamUrl, 0, true));
                    }

                    // Cleared and refilled in place because ChannelAdapter reads the channels
                    // field directly.
                    channels.clear();
                    channels.addAll(favList);

                    channelAdapter.notifyDataSetChanged();

                    if (channels.size() == 0) {
                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        } else {
            ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelListCallback() {
                @Override
                public void onSuccess(List<Channel> loadedChannels) {
                    channels.clear();
                    channels.addAll(loadedChannels);

                    channelAdapter.notifyDataSetChanged();

                    if (channels.size() == 0) {
                        Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    Toast.makeText(PlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads four integers from the "SP" preferences, with defaults of 0, 0, 1 and 0. Runs on every
     * onStart, so the values saved by the last onStop take over from what onCreate read from the
     * intent, except categoryId while the intent carries CATEGORY_ID.
     */
    private void restoreState() {
        channelId = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CHANNEL_ID", 0);
        channelPos = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CHANNEL_POS", 0);
        categoryPos = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CATEGORY_POS", 1);

        // A saved position on favorites reopens on the first real category at its first channel.
        if (categoryPos == 0) {
            // Fallback categories
            categoryPos = 1;
            channelPos = 0;
        }

        if (getIntent().hasExtra("CATEGORY_ID")) {
            // We don't need to restore category id, it's passed over intent
        } else {
            categoryId = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CATEGORY_ID", 0);
        }
    }

    /**
     * Records pos as channelPos before checking it. An out-of-range pos, or an empty list, only
     * stops playback and leaves the labels unchanged.
     */
    private void playChannelAt(int pos) {

        channelPos = pos;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (channels.size() != 0 && pos < channels.size()) {
            Channel channel = channels.get(pos);
            // Each zap triggers a new EPG request for this channel; loadEpg drops replies for
            // channels asked earlier.
            loadEpg(channel.id);
            channelNameText.setText(channel.title + "");
            // Four-digit, one-based number: pos 6 shows "0007".
            channelNumberText.setText(String.format("%04d", pos + 1));
            // When imageUrl is null or blank the logo view is left untouched, so the previous
            // channel's logo stays.
            if (channel.imageUrl != null && channel.imageUrl.trim().length() > 0) {
                channelLogo.setImageResource(0);
                Glide.with(Application.getContext()).load(channel.imageUrl).into(channelLogo);
            }

            // Builds a fresh Media from the stream URL on every call. The local reference is
            // released once it is handed to the player.
            Media media = new Media(libVlc, Uri.parse(channel.streamUrl));
            mediaPlayer.setMedia(media);
            media.release();


            mediaPlayer.play();
        }


    }

    /**
     * Plays a channel that does not come from channels, which is how the picker dialog plays.
     * channelPos stays as it was, so later up, down and swipes step from the old list position,
     * and the number shows "0000".
     */
    private void playChannel(Channel channel) {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        loadEpg(channel.id);
        channelNameText.setText(channel.title + "");
        channelNumberText.setText(String.format("%04d", 0));
        if (channel.imageUrl != null && channel.imageUrl.trim().length() > 0) {
            channelLogo.setImageResource(0);
            Glide.with(Application.getContext()).load(channel.imageUrl).into(channelLogo);
        }

        Media media = new Media(libVlc, Uri.parse(channel.streamUrl));
        mediaPlayer.setMedia(media);
        media.release();


        mediaPlayer.play();


    }


    /**
     * Guarded on libVlc alone. The player is released before the library that created it.
     */
    private void releasePlayer() {
        if (libVlc != null) {
            mediaPlayer.release();
            libVlc.release();
        }
    }

    /**
     * Writes the four values that restoreState reads back, each through its own editor and
     * asynchronous apply.
     */
    private void saveState() {
        // Store last played category ID
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CATEGORY_ID", categoryId).apply();

        // Store last played channel ID
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CHANNEL_ID", channelId).apply();
        // Store last played channel position
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CHANNEL_POS", channelPos).apply();
        // Store last played categories position
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CATEGORY_POS", categoryPos).apply();
    }

    /**
     * Detaches any attached views first, so this can run again from onRestart and on a surface
     * that is still attached. After that, each new video layout writes its size to the resolution
     * label.
     */
    private void attachVout(SurfaceView playerSurface) {
        IVLCVout vlcVout = mediaPlayer.getVLCVout();

        if (vlcVout.areViewsAttached()) {
            vlcVout.detachViews();
        }

        vlcVout.setVideoView(playerSurface);
        vlcVout.attachViews(new IVLCVout.OnNewVideoLayoutListener() {
            @Override
            public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
                // A width of 0 shows "-- * --"; otherwise a 1920 by 1080 stream shows "1920 *
                // 1080".
                resolutionText.setText(width == 0 ? "-- * --" : width + " * " + height);
            }
        });
    }

    /**
     * Called from LayoutRunnable with the surface's pixel size. Scale 0 lets LibVLC fit the video
     * to the window, and the aspect ratio is forced to the view's own, so a 1280 by 720 surface
     * gets "1280:720" and the picture fills it.
     */
    final void applyVideoSize(int dw, int dh) {
        mediaPlayer.getVLCVout().setWindowSize(dw, dh);

        mediaPlayer.setScale(0);
        mediaPlayer.setAspectRatio(dw + ":" + dh);

    }

    /**
     * Sizes cannot be read before layout. The listener therefore waits for the first pre-draw and
     * removes itself after one call.
     */
    private void waitForLayout(final View view) {
        final LayoutListener listener = new LayoutListener(this, view);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
    }



    /**
     * A horizontal drag of at least 100 pixels zaps channels; a shorter movement is left to the
     * click listener, which toggles the menu. Swipes do nothing while the menu is shown or at
     * either end of the list.
     */
    private void setupTouchSwipe() {
        playerSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    // Returning false lets the surface's own touch handling, which drives its
                    // click listener, see the press.
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpX = event.getX();
                    // Right is positive: a press at x=300 released at x=450 gives 150, so the next
                    // channel plays. A release at x=180 gives -120, so the previous channel plays.
                    float deltaX = touchUpX - touchDownX;
                    if (deltaX >= 100) {

                        if (playerMenu.getVisibility() == View.VISIBLE) return true;

                        if (channelPos < channels.size() - 1) {
                            channelPos++;

                        } else {
                            return true;
                        }
                    } else if (deltaX <= -100) {
                        if (playerMenu.getVisibility() == View.VISIBLE) return true;

                        if (channelPos == 0) {
                            return true;
                        }

                        channelPos--;

                    } else {
                        // A movement under 100 pixels either way returns false, so the release
                        // counts as a tap.
                        return false;
                    }

                    playChannelAt(channelPos);

                    showInfoBar();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Set on ACTION_DOWN and read on ACTION_UP of the same gesture.
     */
    private float touchDownX, touchUpX;

    /**
     * Reads the activation code, the dates and the stored MAC address and shows them in a single
     * dialog; any missing preference shows as an empty string.
     */
    private void showAccountInfo() {
        String activationCode = DeviceUtils.getPreferences(PlayerActivity.this).getString("SP_VAR_ACTIVATION_CODE", "");
        String startDate = DeviceUtils.getPreferences(PlayerActivity.this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        String expireDate = DeviceUtils.getPreferences(PlayerActivity.this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        String macAddress = DeviceUtils.getStoredMacAddress(this);
        String message = String.format("Code                 : %s\n" +
                "Start Date         : %s\n" +
                "Expire Date       : %s\n" +
                "Mac Address   : %s", activationCode, startDate, expireDate, macAddress) + "";

        DeviceUtils.showDialog(this,
                getResources().getString(R.string.txt_account_info),
                message);
    }

    /**
     * Every call hides the progress bar, whichever way the menu goes. Opening scrolls both lists
     * so the current rows sit near the top. The views are then looked up after a short delay, once
     * scrolling has started.
     */
    private void toggleChannelMenu() {
        progressBar.setVisibility(View.GONE);
        if (playerMenu.getVisibility() == View.VISIBLE) {
            playerMenu.setVisibility(View.GONE);
        } else {
            playerMenu.setVisibility(View.VISIBLE);


            // Access categories recyclerview
            final LinearLayoutManager categoriesManager = (LinearLayoutManager) categoriesRecycler.getLayoutManager();
            // Get first visible item position
            int firstVisiblePos = categoriesManager.findFirstVisibleItemPosition();
            // Get last visible item position
            int lastVisiblePos = categoriesManager.findLastVisibleItemPosition();
            // Start scrolling to current position

            categoriesRecycler.smoothScrollToPosition(categoryPos + (lastVisiblePos - firstVisiblePos) - 1);

            // Access channels recyclerview
            final LinearLayoutManager channelsManager = (LinearLayoutManager) channelsRecycler.getLayoutManager();
            // Get first visible item position
            int firstVisibleChannelPos = channelsManager.findFirstVisibleItemPosition();
            // Get last visible item position
            int lastVisibleChannelPos = channelsManager.findLastVisibleItemPosition();
            // Start scrolling to current position
            channelsRecycler.smoothScrollToPosition(Math.max(0, channelPos + (lastVisibleChannelPos - firstVisibleChannelPos) - 1));

            // Update selected views
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectedCategoryView = categoriesManager.findViewByPosition(categoryPos);
                    selectedChannelView = channelsManager.findViewByPosition(channelPos);
                }
            }, 100);
        }
    }

    /**
     * Each call cancels the pending hide and starts a new 5000 ms countdown. Zapping three times
     * in a row keeps the bar up until 5 seconds after the last zap.
     */
    private void showInfoBar() {
        // Skip while the menu is shown
        if (playerMenu.getVisibility() == View.VISIBLE) return;

        infoBar.setVisibility(View.VISIBLE);

        hideTimer.cancel();
        hideTimer = new Timer();
        hideInfoTask = new InfoBarHideTask();
        hideTimer.schedule(hideInfoTask, 5000);
    }

    /**
     * Runs on the Timer's own thread, so the visibility change is posted to the UI thread.
     */
    class InfoBarHideTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Stores its adapter position in bind so the click and focus listeners act on the row
     * currently shown.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private int position;
        private LinearLayout itemHolder;
        private ImageView logoImage;
        private TextView nameText, numberText;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            itemHolder = itemView.findViewById(R.id.item_holder);
            logoImage = itemView.findViewById(R.id.img_category_image);
            nameText = itemView.findViewById(R.id.txt_category_name);
            numberText = itemView.findViewById(R.id.txt_category_number);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Only records the focused position; nothing in the code here reads
                        // selectedCategoryPos.
                        getActivity().selectedCategoryPos = position;
                    }
                }
            });

        }

        /**
         * Row numbers are two digits and one-based, so favorites at position 0 shows "01".
         * Rebinding recolours only the categoryPos row, which keeps the highlight correct after
         * the list scrolls.
         */
        private void bind(int pos) {
            position = pos;
            numberText.setText(String.format("%02d", pos + 1));

            Category category = categories.get(pos);
            nameText.setText(category.title + "");
            RequestBuilder<Drawable> request;
            // A null or empty imageUrl loads the placeholder drawable instead of leaving a
            // recycled row's old image.
            if (category.imageUrl != null && category.imageUrl.length() != 0) {
                request = Glide.with(PlayerActivity.this).load(category.imageUrl);
            } else {
                request = Glide.with(PlayerActivity.this).load(R.drawable.placeholder);
            }

            request.into(logoImage);


            if (categoryPos == pos) {
                itemView.setBackgroundColor(Color.parseColor("#B2F44336"));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Loads the clicked category's channels without starting playback. Clearing
         * channelsFocused removes the red playing mark from the rows of the new list.
         */
        @Override
        public void onClick(View v) {
            // Set category pos and selected category view
            channelsFocused = false;
            Log.i("CATEGORY_ID", categories.get(position).id + "");
            loadChannels(categories.get(position).id);
            categoryPos = position;

            // The highlight is moved by hand between the row views, without notifying the adapter.
            if (selectedCategoryView != null) {
                selectedCategoryView.setBackgroundColor(Color.TRANSPARENT);
            }

            selectedCategoryView = itemView;
            selectedCategoryView.setBackgroundColor(Color.parseColor("#B2F44336"));


        }

        /**
         * Used by the focus listener to reach the outer activity's fields.
         */
        final PlayerActivity getActivity() {
            return PlayerActivity.this;
        }
    }

    /**
     * Binding reads categories directly, so callers must notify this adapter after filling or
     * clearing that list.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_categories_player_activity, parent, false);

            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Each holder builds its own popup menu with a single add-favorite entry, and any item click
     * in it toggles the favorite for this row.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {

        private LinearLayout itemHolder;
        private TextView numberText, nameText;
        private int position;
        private PopupMenu popupMenu;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);


            itemHolder = itemView.findViewById(R.id.item_holder);
            numberText = itemView.findViewById(R.id.txt_channel_number);
            nameText = itemView.findViewById(R.id.txt_channel_name);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnLongClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A focused row turns black and an unfocused one white. This overrides the red
                    // mark from bind until the row is bound again.
                    int color = hasFocus ? 0xFF000000 : 0xFFFFFFFF;

                    if (hasFocus) {
                        getActivity().selectedChannelPos = position;
                    }

                    numberText.setTextColor(color);
                    nameText.setTextColor(color);
                }
            });

            popupMenu = new PopupMenu(PlayerActivity.this, itemView);
            popupMenu.getMenu().add(R.string.txt_add_favorite);
            popupMenu.setOnMenuItemClickListener(this);
        }

        /**
         * Numbers are four digits and one-based. The row is red only while channelsFocused holds
         * and it is the channelPos row, so rows of a browsed category are never marked.
         */
        private void bind(int pos) {
            position = pos;
            numberText.setText(String.format("%04d", pos + 1));
            Channel channel = channels.get(pos);
            nameText.setText(channel.title);

            int color = channelsFocused && channelPos == pos ? 0xFFFF0000 : 0xFFFFFFFF;
            nameText.setTextColor(color);
        }

        /**
         * Toggles the type-1 favorite entry for this row's channel. The favorites list on screen
         * is not reloaded, so the change appears on the next favorites load.
         */
        public void toggleFavorite() {
            SysDatabaseHelper db = new SysDatabaseHelper(PlayerActivity.this);
            Channel channel = channels.get(position);
            if (!db.isFavorite(channel.id, 1)) {
                FavoriteChannel fav = new FavoriteChannel();
                fav.id = channel.id;
                fav.title = channel.title;
                fav.imageUrl = channel.imageUrl;
                fav.type = 1;
                fav.streamUrl = channel.streamUrl;

                // Insert channel to favorites
                db.insertFavorite(fav);

                Toast.makeText(PlayerActivity.this, "Channel has been added to the favorites list", Toast.LENGTH_SHORT).show();
            } else {
                db.deleteFavorite(channel.id, 1);
                Toast.makeText(PlayerActivity.this, "Channel has been removed from the favorites list", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onClick(View v) {
            // Stream the exact channel at position. The playing row toggles the menu instead, but
            // only while the list shown is the one it plays from.
            if (channelsFocused && channelPos == position) {
                // Just toggle the menu
                toggleChannelMenu();
                return;
            }
            // Set before playing so the row just clicked counts as the playing row and a second
            // click toggles the menu.
            channelsFocused = true;

            playChannelAt(position);
            showInfoBar();
            Channel channel = channels.get(position);


            channelTitleText.setText(channel.title + "");

            // The red highlight moves from the earlier selected view, if any, to this row.
            if (selectedChannelView != null) {
                TextView nameTxt = selectedChannelView.findViewById(R.id.txt_channel_name);
                nameTxt.setTextColor(0xFFFFFFFF);
            }
            selectedChannelView = itemView;

            // Marks only this row directly; the other rows pick up the change on rebind.
            nameText.setTextColor(0xFFFF0000);
        }

        /**
         * Returning true consumes the long press, so the row's click does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {

            popupMenu.show();

            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            toggleFavorite();

            // Dismissed explicitly after toggling.
            popupMenu.dismiss();


            return true;
        }

        final PlayerActivity getActivity() {
            return PlayerActivity.this;
        }
    }

    /**
     * Binding reads channels directly, and each loader notifies this adapter after changing that
     * list.
     */
    class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_channels_player_activity, parent, false);

            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * Fetches every channel with id -1 and shows them in the picker. Choosing one toggles the
     * menu, so an open menu closes, and plays the chosen channel through playChannel. A failed
     * fetch shows nothing.
     */
    private void showChannelsDialog() {
        ItemPickerDialog picker = new ItemPickerDialog();
        picker.setItemListener(new ItemPickerDialog.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                toggleChannelMenu();
                playChannel((Channel) item);
            }
        });

        ContentManager.getInstance().getChannels(-1, new ContentManager.ChannelListCallback() {
            @Override
            public void onSuccess(List<Channel> allChannels) {
                picker.setItems(allChannels);

                // Show dialog
                picker.show(getSupportFragmentManager(), "channels_list");

            }

            @Override
            public void onError(Exception ex) {

            }
        });

    }

    /**
     * Runs from onCreate and again from onRestart, because stopPlayback clears the listener and
     * detaches the views. The surface is sized only once it has been laid out.
     */
    private void setupPlayerEvents() {
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Playing:
                        // The first Playing event hides the spinner.
                        progressBar.setVisibility(View.GONE);
                        break;
                    case MediaPlayer.Event.Buffering:
                        try {
                            // Looks for the first video track on each Buffering event. H264 or
                            // H265 in its codec name lights that label and greys the other, while
                            // any other codec leaves both colours unchanged.
                            int count = mediaPlayer.getMedia().getTrackCount();

                            for (int i = 0; i < count; i++) {
                                Media.Track track = mediaPlayer.getMedia().getTrack(i);
                                if (track.type == Media.Track.Type.Video) {
                                    Media.VideoTrack vidTrack = (Media.VideoTrack) track;

                                    if (vidTrack.originalCodec.contains("H264")) {
                                        h264Text.setTextColor(getResources().getColor(R.color.colorAccent));
                                        h265Text.setTextColor(getResources().getColor(R.color.colorTextGray));
                                    } else if (vidTrack.originalCodec.contains("H265")) {
                                        h264Text.setTextColor(getResources().getColor(R.color.colorTextGray));
                                        h265Text.setTextColor(getResources().getColor(R.color.colorAccent));
                                    } else {
                                        // Both break statements leave only the track loop, so at
                                        // most one video track is inspected.
                                        break;
                                    }

                                    break;
                                }
                            }



                        } catch (Exception ex) {
                            Log.e("META", "" + ex.getMessage());

                        }



                        break;
                }

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);


        attachVout(playerSurface);

        waitForLayout(playerSurface);
    }

    /**
     * Stops the stream, detaches the surface and drops the event listener, but keeps the player
     * and library alive for onRestart. releasePlayer frees them in onDestroy.
     */
    private void stopPlayback() {
        mediaPlayer.stop();

        mediaPlayer.getVLCVout().detachViews();



        mediaPlayer.setEventListener(null);
    }

    /**
     * Same toggle as the row popup, but for a given channel; used by the yellow key and the yellow
     * oval.
     */
    private void toggleFavoriteChannel(Channel channel) {
        SysDatabaseHelper db = new SysDatabaseHelper(this);
        if (!db.isFavorite(channel.id, 1)) {
            // Insert favorite
            FavoriteChannel favChannel = new FavoriteChannel();
            favChannel.id = channel.id;
            favChannel.title = channel.title;
            favChannel.imageUrl = channel.imageUrl;
            favChannel.type = 1;
            favChannel.streamUrl = channel.streamUrl;
            db.insertFavorite(favChannel);

            Toast.makeText(this, "Channel has been added to the favorites list", Toast.LENGTH_SHORT).show();
        } else {
            // delete favorite
            db.deleteFavorite(channel.id, 1);
            Toast.makeText(this, "Channel has been removed from the favorites list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Values are kept as strings exactly as received; nothing parses the start or end times.
     */
    private class EpgEntry {
        public String title, start, end;
    }

    private class EpgViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, startText, endText;
        public EpgViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.txt_title);
            startText = itemView.findViewById(R.id.txt_start);
            endText = itemView.findViewById(R.id.txt_end);
        }

        /**
         * Reads epgEntries directly, so the row count and the data come from the same list.
         */
        private void bindEpg(int pos) {
            EpgEntry epg = epgEntries.get(pos);
            titleText.setText(epg.title);
            startText.setText(epg.start);
            endText.setText(epg.end);
        }
    }

    /**
     * Inflated from the parent's context, unlike the other two adapters, which use the layout
     * inflater service.
     */
    private class EpgAdapter extends RecyclerView.Adapter<EpgViewHolder> {

        @NonNull
        @Override
        public EpgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.epg_list_item, parent, false);

            return new EpgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EpgViewHolder holder, int position) {
            holder.bindEpg(position);
        }

        @Override
        public int getItemCount() {
            return epgEntries.size();
        }
    }

    /**
     * The request body is {"mode":"epg","channel_id":id,"timezone":device zone id}. Entries are
     * cleared at once, so the list empties while the request is pending, and again when the reply
     * arrives. A reply for a channel asked before the latest one is dropped.
     */
    private void loadEpg(int channelId) {
        TimeZone timeZone = TimeZone.getDefault();


        // Set before the request goes out. If channel 5 is asked and then 7, the late reply for 5
        // finds epgChannelId 7 and is dropped.
        epgChannelId = channelId;
        epgEntries.clear();
        epgAdapter.notifyDataSetChanged();
        JSONObject request = new JSONObject();

        try {
            request.put("mode", "epg");
            request.put("channel_id", channelId);
            request.put("timezone", timeZone.getID() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postJsonRequest(request, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // channelId is the parameter captured by this callback, so each reply is compared
                // with the channel it was sent for.
                if (channelId != epgChannelId) return;
                epgEntries.clear();
                Log.e("EPG", res.toString() + "RES");


                // Access list
                JSONArray items = null;
                try {
                    // A reply without an "all" array leaves items null, so the loop is skipped and
                    // the list stays empty.
                    items = res.getJSONArray("all");
                } catch (JSONException e) {

                    if (epgContainer != null) {
                        epgContainer.setVisibility(View.GONE);
                    }
                    Log.e("EPG Error", "" + e.getMessage());
                }

                    // Each item needs title, description, start and end strings. An item missing
                    // any of them is logged and skipped, and the other items are kept.
                    for (int x=0; items != null && x < items.length(); x++) {
                        EpgEntry epgEntry = new EpgEntry();
                    try {
                        JSONObject itemObject = items.getJSONObject(x);
                        // Decode data
                        epgEntry.title = itemObject.getString("title");
                        // The description is read but discarded, so its absence still makes the
                        // item fail.
                        itemObject.getString("description");
                        epgEntry.start = itemObject.getString("start");
                        epgEntry.end = itemObject.getString("end");
                        epgEntries.add(epgEntry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("EPG Error", "" + e.getMessage());
                    }
                }

                Log.e("EPG List", epgEntries.size() + "RES");

                epgAdapter.notifyDataSetChanged();


            }

            // On failure the list stays as cleared when the request was sent.
            @Override
            public void onError(ANError ex) {

            }
        });
    }

    /**
     * The date label is set once here and is not updated on ticks. The clocks, the connection icon
     * and the day or night icons refresh on each second.
     */
    private void setupClock() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String date = dateFormat.format(new Date());
        TextView dateText = findViewById(R.id.txt_info_bar_date);
        dateText.setText(date + "");


        TextView infoBarClock = findViewById(R.id.txt_info_bar_clock);
        TextView clock = findViewById(R.id.txt_clock);
        TimeTicker ticker = new TimeTicker(this);
        ticker.addListener(new TimeTicker.TimeListener() {
            @Override
            public void onTick(Time t) {

            }

            @Override
            public void onTickSecond(Time time) {
                // Twelve-hour format without AM or PM, so 13:05 shows "1:05".
                clock.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());
                infoBarClock.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());

                int wifiLevel = DeviceUtils.getWifiSignalLevel(PlayerActivity.this);
                // Level 4 or more shows the full icon, 3 the second level and 1 or 2 the first.
                // Zero or below leaves the current icon, for example the ethernet one set in
                // initViews.
                if (wifiLevel >= 4) {
                    connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
                } else if (wifiLevel == 3) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level2);
                } else if (wifiLevel >= 1 && wifiLevel < 3) {
                    connectionIcon.setImageResource(R.drawable.ic_wifi_level1);
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time.toMillis(true));


                // The night icon is set from 13:00 on, when HOUR_OF_DAY is above 12, the day icon
                // before.
                if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {
                    dayTimeImage.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                    infoBarDayIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                } else {
                    dayTimeImage.setImageResource(R.drawable.ic_day_24);
                    infoBarDayIcon.setImageResource(R.drawable.ic_day_24);
                }

            }
        });
    }

    /**
     * Builds the library with verbose logging and the android-display video output. The user agent
     * comes from preferences, or an empty string when none is stored. The player created here is
     * what setupPlayerEvents and all playback use, so this must run first.
     */
    private void initVlc() {

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv"); // verbosity
        options.add("--vout=android-display");

        libVlc = new LibVLC(this, options);
        String userAgent = DeviceUtils.getPreferences(PlayerActivity.this).getString("SP_USER_AGENT", "");
        libVlc.setUserAgent(userAgent, userAgent);


        mediaPlayer = new MediaPlayer(libVlc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for the window's whole life; the wake lock below is taken and
        // released with the start and stop cycle.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applied before setContentView so the inflated views use the chosen language.
        DeviceUtils.applyLanguage(getBaseContext());
        setContentView(R.layout.activity_player);
        hideSystemUi();
        initViews();
        setupClock();
        initVlc();
        setupPlayerEvents();

        // Intent values are read after setup. restoreState in onStart then replaces channelPos
        // with the saved position, and replaces categoryId too when the extra is absent.
        categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        channelPos = getIntent().getIntExtra("CHANNEL_ID", 0);

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Set init view focus
        toggleChannelMenu();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Held while started (onStop releases it, onRestart takes it again), alongside
        // FLAG_KEEP_SCREEN_ON.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FPRO:Player");

        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        // Frees the player and library, stops any pending info-bar hide, and releases the wake
        // lock only if it is held, since onStop has usually released it already.
        super.onDestroy();

        releasePlayer();
        hideTimer.cancel();

        if (wakeLock.isHeld()) wakeLock.release();
    }

    /**
     * Center or Enter opens the menu when closed. Back closes the menu first. Up and Down change
     * channel only while the menu is closed, Up moving to the next position. Right/Left or
     * fast-forward/rewind change the volume.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // With the menu open, Center and Enter go to super, so the focused row handles them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (playerMenu.getVisibility() == View.VISIBLE)
                return super.onKeyUp(keyCode, event);
            toggleChannelMenu();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (playerMenu.getVisibility() == View.VISIBLE) {
                toggleChannelMenu();
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            // Returns false without calling super while the menu is shown or at the last channel,
            // leaving the event unhandled.
            if (playerMenu.getVisibility() == View.VISIBLE) return false;

            if (channelPos < channels.size() - 1) {
                channelPos++;

            } else {
                return false;
            }

            playChannelAt(channelPos);
            showInfoBar();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (playerMenu.getVisibility() == View.VISIBLE) return false;

            // At position 0 the key is not consumed and no channel changes.
            if (channelPos != 0) {
                channelPos--;
            } else {
                return false;
            }

            playChannelAt(channelPos);
            showInfoBar();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            try {
                // With the menu open, the key goes to super unchanged. Otherwise the volume
                // changes and the event still reaches super at the end.
                if (playerMenu.getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch(Exception e) {
                // ignored
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            try {
                if (playerMenu.getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch(Exception e) {
                // ignored
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN || event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT_HDMI_2 || event.getKeyCode() == 5088 || event.getKeyCode() == KeyEvent.KEYCODE_I) {
            showAccountInfo();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE || event.getKeyCode() == KeyEvent.KEYCODE_F4 || event.getKeyCode() == KeyEvent.KEYCODE_S) {
            showChannelsDialog();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW || event.getKeyCode() == KeyEvent.KEYCODE_F3 || event.getKeyCode() == KeyEvent.KEYCODE_F) {
            // Acts on the last focused channel row, if the list still reaches it, and falls
            // through to super.onKeyUp.
            if (selectedChannelPos < channels.size()) toggleFavoriteChannel(channels.get(selectedChannelPos));
        } else if (playerMenu.getVisibility() == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            showChannelsDialog();
            return true;
        }


        return super.onKeyUp(keyCode, event);
    }

    /**
     * API 12 to 18 hides only the navigation bar, while 19 and above use sticky immersive mode
     * with the navigation bar hidden. API 11 and below leave the bars shown.
     */
    public void hideSystemUi() {
        // Hides the system bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Back from onStop: the wake lock, the surface and the event listener it dropped are taken
     * again before onStart replays.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        wakeLock.acquire();
        setupPlayerEvents();
    }

    /**
     * Every start reloads the saved positions. An empty channel list goes through the full
     * category and channel load; otherwise the channel at channelPos replays on the list already
     * held.
     */
    @Override
    protected void onStart() {
        super.onStart();

        restoreState();

        if (channels.size() == 0) {
            loadCategories();
        } else {
            playChannelAt(channelPos);
            showInfoBar();
        }
    }

    /**
     * Saves before stopping, so the next onStart resumes at the same category and channel. The
     * wake lock is released without a check because onCreate or onRestart always took it before
     * this.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save state for restore
        saveState();

        stopPlayback();
        wakeLock.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oval_green_action: showAccountInfo(); break;
            case R.id.oval_blue_action: showChannelsDialog(); break;
            case R.id.oval_red_action: break;
            // Acts on the last focused channel row, and only if the current list still reaches
            // that position.
            case R.id.oval_yellow_action: if (selectedChannelPos < channels.size()) toggleFavoriteChannel(channels.get(selectedChannelPos)); break;
            // Shows the favorites list without starting playback, and clears the red playing mark
            // from its rows.
            case R.id.btn_favorite_channels: {
                channelsFocused = false;
                loadChannels(-5);
            } break;
            case R.id.player_surface_view:
            case R.id.player_surface_view_mini:
                toggleChannelMenu();
                break;
        }
    }
}
