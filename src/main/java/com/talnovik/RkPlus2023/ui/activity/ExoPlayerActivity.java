/*
 * Full-screen live TV player. It loads the category list and a category's channels through
 * ContentManager, plays the channel at channelPos with ExoPlayer as a progressive HTTP stream, and
 * fetches that channel's program guide through ApiClient. Input comes from remote keys, horizontal
 * swipes on the video surface, and clicks in two RecyclerViews inside a menu that can be shown or
 * hidden; an info bar shows the current channel and hides itself after five seconds. The lists and
 * the positions categoryPos and channelPos are shared by the adapters, key handlers and network
 * callbacks. onCreate builds the views and the player, onStart restores saved positions and then
 * either loads everything or replays, and onStop saves the positions, stops playback and releases
 * the wake lock.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.talnovik.RkPlus2023.ApiClient;
import com.talnovik.RkPlus2023.Application;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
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

/**
 * Acts as the click listener for the two video surfaces, the colored action buttons and the
 * favorites button; list rows use their own holder listeners instead.
 */
public class ExoPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private AudioManager audioManager;
    private List<com.talnovik.RkPlus2023.content.model.Category> categories;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager categoriesLayoutManager;
    private RecyclerView categoriesRecycler;
    /**
     * Server id of the category whose channels fill channels; -5 marks the favorites entry that
     * loadCategories places at index 0.
     */
    private int categoryId;
    private TextView channelNameText;
    private ImageView channelImage;
    private TextView infoChannelName;
    private TextView infoChannelNumber;
    /**
     * Only restoreState and saveState read or write this; the stream that plays is chosen by
     * channelPos.
     */
    private int channelId;
    private LinearLayout playerMenu;
    private List<com.talnovik.RkPlus2023.content.model.Channel> channels;
    private ChannelAdapter channelAdapter;
    private LinearLayoutManager channelsLayoutManager;
    private RecyclerView channelsRecycler;
    private SimpleExoPlayer player;
    private PowerManager.WakeLock wakeLock;
    private ProgressBar progressBar;
    private SurfaceView miniSurface;
    private SurfaceView playerSurface;
    private TextView expireDateText;
    /**
     * X position of the last ACTION_DOWN on the player surface, compared with touchUpX on
     * ACTION_UP to detect a horizontal swipe.
     */
    private float touchDownX;
    private float touchUpX;
    private LinearLayout epgContainer;
    private RecyclerView epgRecycler;
    private View selectedCategoryView;
    private View selectedChannelView;
    /**
     * Index of the channel row that last gained focus; the yellow action uses this row, which need
     * not be the playing channel.
     */
    private int focusedChannelPos;
    private int focusedCategoryPos;
    private ImageView dayTimeIcon;
    private ImageView infoDayTimeIcon;
    private ImageView connectionIcon;
    private LinearLayout redButton;
    private LinearLayout yellowButton;
    private LinearLayout blueButton;
    private LinearLayout greenButton;
    private List<EpgItem> epgItems;
    private EpgAdapter epgAdapter;
    /**
     * Channel whose guide was requested last; loadEpg compares each reply's channel against it.
     */
    private int epgChannelId;
    /**
     * Index into categories, counting the favorites entry at 0, of the highlighted category; it is
     * kept in preferences across stops.
     */
    private int categoryPos;
    /**
     * Index into channels of the playing channel; swipes and the up and down keys move it by one,
     * staying within 0 to channels.size() - 1.
     */
    private int channelPos;
    /**
     * True while the list shown is the one channelPos indexes; it is cleared when another category
     * or favorites is opened, so rows stop treating channelPos as one of theirs.
     */
    private boolean isChannelMode = true;
    private FrameLayout infoBar;
    /**
     * Replaced on every showInfoBar call, because a cancelled java.util.Timer cannot schedule
     * tasks again.
     */
    private Timer hideInfoTimer = new Timer();
    private TimerTask hideInfoTask;

    /**
     * Stores the position before it checks bounds, so an out-of-range request still moves
     * channelPos. It then stops the current stream, requests the guide, fills the info bar and
     * plays the channel's streamUrl. Example: position 4 shows number 0005.
     */
    private void playChannel(int channelPos) {
        this.channelPos = channelPos;

        // Only a stream that is playing is stopped here; a paused or buffering player gets the new
        // source from prepare below.
        if (player.isPlaying()) player.stop();

        // An empty list or a position past the end returns without playing anything; by then the
        // stop above has already run.
        if (channels.size() == 0 || channelPos >= channels.size()) return;

        com.talnovik.RkPlus2023.content.model.Channel channel = channels.get(channelPos);

        loadEpg(channel.id);
        infoChannelName.setText("" + channel.title);
        infoChannelNumber.setText(String.format("%04d", channelPos + 1));
        String channelImgUrl = channel.imageUrl;
        // A blank URL keeps whatever logo is shown; otherwise the image is cleared first so the
        // old logo is not shown while Glide loads the new one.
        if (channelImgUrl != null && channelImgUrl.trim().length() > 0) {
            channelImage.setImageResource(0);
            Glide.with(Application.getContext()).load(channel.imageUrl).into(channelImage);
        }

        Uri mediaUri = Uri.parse(channel.streamUrl);
        // A new factory chain is built on each call; the user agent exoplayer is sent on every
        // HTTP request for the stream.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(mediaUri));
        // prepare followed by play starts the stream; setPlayWhenReady(true) in setupPlayer would
        // also start it once it is ready.
        player.prepare(mediaSource);
        player.play();
    }

    /**
     * Plays a channel picked in the all-channels dialog, which need not be in channels. channelPos
     * is left as it was, so the info bar shows 0000 and later swipes or up and down keys move from
     * the old position in the current list.
     */
    private void playChannelEntry(com.talnovik.RkPlus2023.content.model.Channel channel) {
        if (player.isPlaying()) player.stop();

        loadEpg(channel.id);
        infoChannelName.setText("" + channel.title);
        infoChannelNumber.setText(String.format("%04d", 0));
        String channelImgUrl = channel.imageUrl;
        if (channelImgUrl != null && channelImgUrl.trim().length() > 0) {
            channelImage.setImageResource(0);
            Glide.with(Application.getContext()).load(channel.imageUrl).into(channelImage);
        }

        Uri mediaUri = Uri.parse(channel.streamUrl);
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(mediaUri));
        player.prepare(mediaSource);
        player.play();
    }

    /**
     * The null check covers a player that was never built.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Writes four ints to the SP preferences file, each with its own editor and an asynchronous
     * apply; restoreState reads the same keys back in onStart.
     */
    private void saveState() {

        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CATEGORY_ID", categoryId).apply();
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CHANNEL_ID", channelId).apply();
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CHANNEL_POS", channelPos).apply();
        getSharedPreferences("SP", MODE_PRIVATE).edit().putInt("SP_PLAYER_CATEGORY_POS", categoryPos).apply();


    }

    /**
     * Receives the mini surface's width and height from ViewPreDrawListener after its first
     * layout; the body is empty, so the values are not kept.
     */
    void onSurfaceSized(int width, int height) {
    }

    /**
     * Registers a one-shot pre-draw listener, because a view reports 0 for width and height until
     * its first layout pass.
     */
    private void awaitLayout(View view) {
        ViewPreDrawListener preDrawListener = new ViewPreDrawListener(this, view);
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * A horizontal drag of at least 100 px moves one channel: right goes to the next, left to the
     * previous. Example: down at x=300 and up at x=450 give 150, so channelPos 2 becomes 3 and
     * plays. Shorter drags return false, so the surface's click listener still toggles the menu.
     */
    private void setupChannelSwipe() {
        playerSurface.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = motionEvent.getX();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    touchUpX = motionEvent.getX();
                    if ((touchUpX - touchDownX) >= 100) {
                        // Swipes are ignored while the menu is open, but true is returned so the
                        // touch is still consumed and no click fires.
                        if (playerMenu.getVisibility() == View.VISIBLE) return true;
                        // A right swipe on the last channel does nothing.
                        if (channelPos >= channels.size() - 1) return true;

                        channelPos++;
                    } else if ((touchUpX - touchDownX) <= -100) {
                        if (playerMenu.getVisibility() == View.VISIBLE) return true;
                        // A left swipe on the first channel does nothing.
                        if (channelPos == 0) return true;

                        channelPos--;
                    } else {
                        return false;
                    }

                    playChannel(channelPos);
                    showInfoBar();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the activation code, two subscription date preferences and the stored MAC address, and
     * shows them together in one dialog; a preference that is missing shows as empty text.
     */
    private void showAccountInfo() {
        String activationCode = DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "");
        String startDate = DeviceUtils.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        String endDate = DeviceUtils.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", "");
        String macAddress = DeviceUtils.getStoredMacAddress(this);

        String msg = String.format("Code                 : %s\nStart Date         : %s\nExpire Date       : %s\nMac Address   : %s", activationCode, startDate, endDate, macAddress);

        DeviceUtils.showDialog(this, getResources().getString(R.string.txt_account_info), msg);
    }

    /**
     * Also hides the progress bar on every call. Opening the menu scrolls both lists toward the
     * current category and channel, while closing it only hides it.
     */
    private void toggleMenu() {
        progressBar.setVisibility(View.GONE);
        if (playerMenu.getVisibility() == View.VISIBLE) {
            playerMenu.setVisibility(View.GONE);
        } else {
            playerMenu.setVisibility(View.VISIBLE);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) categoriesRecycler.getLayoutManager();
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // The scroll target sits one screenful minus one row below the selection. Example:
            // with rows 0 to 6 visible the count is 6, and with categoryPos 3 the target is 3 + 6
            // - 1 = 8, so the list scrolls until row 8 comes into view.
            int visibleItemCount = (lastItemPosition - firstItemPosition);
            int offset = 1;
            categoriesRecycler.smoothScrollToPosition(categoryPos + visibleItemCount - offset);

            LinearLayoutManager linearLayoutChannelsManager = (LinearLayoutManager) channelsRecycler.getLayoutManager();
            firstItemPosition = linearLayoutChannelsManager.findFirstVisibleItemPosition();
            lastItemPosition = linearLayoutChannelsManager.findLastVisibleItemPosition();
            visibleItemCount = (lastItemPosition - firstItemPosition);
            // Math.max keeps the target at 0 or above. With an empty list both visible positions
            // are -1, so the count is 0 and channelPos 0 would give -1.
            channelsRecycler.smoothScrollToPosition(Math.max(0, channelPos + visibleItemCount - offset));

            // look up the selected item views once the scroll has been laid out
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // findViewByPosition returns null for rows that are not laid out; the click
                    // handlers check for null before they use these views.
                    selectedCategoryView = linearLayoutManager.findViewByPosition(categoryPos);
                    selectedChannelView = linearLayoutChannelsManager.findViewByPosition(channelPos);
                }
            }, 100);
        }
    }

    /**
     * Does nothing while the menu is open. Each call cancels the pending hide and schedules a new
     * one, so the bar stays up until five seconds after the last call.
     */
    private void showInfoBar() {
        if (playerMenu.getVisibility() == View.VISIBLE) return;
        infoBar.setVisibility(View.VISIBLE);

        hideInfoTimer.cancel();
        hideInfoTimer = new Timer();
        hideInfoTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the view change is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        hideInfoTimer.schedule(hideInfoTask, 5000);
    }

    /**
     * Requests channels for category id -1 and shows them in a picker; choosing one toggles the
     * menu and plays the channel through playChannelEntry. If the load fails, no picker and no
     * message appear.
     */
    private void showChannelPicker() {
        ItemPickerDialog itemPickerDialog = new ItemPickerDialog();
        itemPickerDialog.setItemListener(new ItemPickerDialog.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                // toggleMenu flips the menu's visibility, so the menu closes only if it was open
                // when the item was chosen.
                toggleMenu();
                playChannelEntry((com.talnovik.RkPlus2023.content.model.Channel) item);
            }
        });

        ContentManager.getInstance().getChannels(-1, new ContentManager.ChannelListCallback() {
            @Override
            public void onSuccess(List<com.talnovik.RkPlus2023.content.model.Channel> channels) {
                itemPickerDialog.setItems(channels);
                itemPickerDialog.show(getSupportFragmentManager(), "channels_list");
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * The call that matters waits for the mini surface's first layout, so that its size reaches
     * onSurfaceSized.
     */
    private void setupSurfaceMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        awaitLayout(miniSurface);
    }

    private void stopPlayback() {
        player.stop();
    }

    /**
     * Adds the channel to the favorites table as type 1 if it is not there, otherwise deletes it,
     * and reports which with a toast. A new SysDatabaseHelper is created on each call.
     */
    private void toggleFavorite(com.talnovik.RkPlus2023.content.model.Channel channel) {
        SysDatabaseHelper dbHelper = new SysDatabaseHelper(this);
        if (!dbHelper.isFavorite(channel.id, 1)) {
            FavoriteChannel favoriteChannel = new FavoriteChannel();
            favoriteChannel.id = channel.id;
            favoriteChannel.title = channel.title;
            favoriteChannel.imageUrl = channel.imageUrl;
            favoriteChannel.type = 1;
            favoriteChannel.streamUrl = channel.streamUrl;

            dbHelper.insertFavorite(favoriteChannel);

            Toast.makeText(this, "Channel has been added to the favorites list", Toast.LENGTH_SHORT).show();
        } else {
            dbHelper.deleteFavorite(channel.id, 1);

            Toast.makeText(this, "Channel has been removed from the favorites list", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an epg request with the channel id and the device's time zone id, then fills epgItems
     * from the all array in the reply. If ApiClient reports an error, the list stays empty because
     * it was cleared before sending.
     */
    private void loadEpg(int channelId) {
        TimeZone timeZone = TimeZone.getDefault();

        // The old entries are dropped before the request goes out and again when its reply
        // arrives; a reply for a channel asked before the latest one is dropped.
        epgChannelId = channelId;
        epgItems.clear();
        epgAdapter.notifyDataSetChanged();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("mode", "epg");
            jsonParams.put("channel_id", channelId);
            jsonParams.put("timezone", "" + timeZone.getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postJsonRequest(jsonParams, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                if (channelId != epgChannelId) return;
                epgItems.clear();
                Log.e("EPG", jsonResponse.toString() + "RES");
                JSONArray jsonArray = null;

                try {
                    // A reply with no all array leaves jsonArray null, so the loop below runs zero
                    // times and the guide stays empty.
                    jsonArray = jsonResponse.getJSONArray("all");
                } catch (JSONException e) {
                    if (epgContainer != null) epgContainer.setVisibility(View.GONE);
                    Log.e("EPG Error", "" + e.getMessage());
                }

                // Each entry is parsed on its own; an entry missing a field is logged and skipped,
                // and the others are kept.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    EpgItem epgItem = new EpgItem();
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        epgItem.title = jsonObject.getString("title");
                        // description is read but not stored, so an entry without it is also
                        // skipped.
                        jsonObject.getString("description");
                        epgItem.start = jsonObject.getString("start");
                        epgItem.end = jsonObject.getString("end");
                        epgItems.add(epgItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("EPG Error", "" + e.getMessage());
                    }
                }
                Log.e("EPG List", epgItems.size() + "RES");
                // A single notify refreshes the whole rebuilt list.
                epgAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError error) {

            }
        });
    }

    /**
     * Writes today's date once as day/month/year and registers a tick that, every second, updates
     * both clocks, the Wi-Fi icon and both day/night icons.
     */
    private void setupClock() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strDate = dateFormat.format(new Date());
        ((TextView) findViewById(R.id.txt_info_bar_date)).setText("" + strDate);

        // clock
        final TextView infoBarClock = findViewById(R.id.txt_info_bar_clock);
        final TextView clock = findViewById(R.id.txt_clock);
        new TimeTicker(this)
                .addListener(new TimeTicker.TimeListener() {
                    @Override
                    public void onTickSecond(Time time) {
                        // h:mm is a 12-hour format with no AM/PM marker, so 13:05 shows as 1:05.
                        clock.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());
                        infoBarClock.setText(DateFormat.format("h:mm", time.toMillis(true)).toString());

                        // set network icon
                        int wifiSignalLevel = DeviceUtils.getWifiSignalLevel(ExoPlayerActivity.this);
                        // Levels 4 and up show full Wi-Fi, 3 shows the second icon, and 1 or 2 the
                        // first. Level 0 or below leaves the current icon, which initViews set
                        // from the network type.
                        if (wifiSignalLevel >= 4) {
                            connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
                        } else if (wifiSignalLevel == 3) {
                            connectionIcon.setImageResource(R.drawable.ic_wifi_level2);
                        } else if (wifiSignalLevel >= 1 && wifiSignalLevel < 3) {
                            connectionIcon.setImageResource(R.drawable.ic_wifi_level1);
                        }

                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(time.toMillis(true));
                        int hour = c.get(Calendar.HOUR_OF_DAY);

                        // Hours 13 to 23 show the night icon; hours 0 to 12, noon included, show
                        // the day icon.
                        if (hour > 12) {
                            dayTimeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                            infoDayTimeIcon.setImageResource(R.drawable.ic_baseline_nights_stay_24);
                        } else {
                            dayTimeIcon.setImageResource(R.drawable.ic_day_24);
                            infoDayTimeIcon.setImageResource(R.drawable.ic_day_24);
                        }
                    }

                    @Override
                    public void onTick(Time time) {
                    }
                });
    }

    /**
     * Builds the one player the activity uses, renders it into the full-screen surface and sets
     * play-when-ready, so a prepared source starts once it has buffered. Every listener callback
     * has an empty body.
     */
    private void setupPlayer() {
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(playerSurface);
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                // no implementation
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // no implementation
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlaybackStateChanged(int state) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // no implementation
            }
        });
    }

    /**
     * Binds the views, installs the touch and click handlers, and creates the categories, channels
     * and epgItems lists. The adapters read these lists directly, so later code changes them in
     * place and must follow each change with a notify call.
     */
    private void initViews() {
        channelNameText = findViewById(R.id.txt_channel_name);
        expireDateText = findViewById(R.id.txt_expire_date);
        playerMenu = findViewById(R.id.player_menu);
        playerSurface = findViewById(R.id.player_surface_view);
        // The player surface has both a touch listener and a click listener; the touch listener
        // passes taps on by returning false.
        setupChannelSwipe();
        playerSurface.setOnClickListener(this);

        miniSurface = findViewById(R.id.player_surface_view_mini);
        progressBar = findViewById(R.id.pbar_player);

        blueButton = findViewById(R.id.oval_blue_action);
        blueButton.setOnClickListener(this);
        redButton = findViewById(R.id.oval_red_action);
        redButton.setOnClickListener(this);
        yellowButton = findViewById(R.id.oval_yellow_action);
        yellowButton.setOnClickListener(this);
        greenButton = findViewById(R.id.oval_green_action);
        greenButton.setOnClickListener(this);
        findViewById(R.id.btn_favorite_channels).setOnClickListener(this);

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

        // Shows the stored expiry once, at creation; if no value is stored, only the label
        // appears.
        expireDateText.setText("Expires on: " + DeviceUtils.getPreferences(this).getString("SP_VAR_SUBSCRIPTION_EXPIRE_DATE", ""));

        infoBar = findViewById(R.id.info_bar);
        channelImage = findViewById(R.id.img_info_bar_channel_image);
        infoDayTimeIcon = findViewById(R.id.img_info_bar_day_time);
        infoChannelNumber = findViewById(R.id.txt_info_bar_channel_num);
        infoChannelName = findViewById(R.id.txt_info_bar_channel_name);
        TextView resTxt = findViewById(R.id.txt_resolution);
        TextView h264Txt = findViewById(R.id.txt_h264);
        TextView h265Txt = findViewById(R.id.txt_h265);

        miniSurface.setOnClickListener(this);

        dayTimeIcon = findViewById(R.id.img_day_time);
        connectionIcon = findViewById(R.id.img_connection);
        // Sets the first connection icon from the network type; on Wi-Fi the clock tick later
        // replaces it according to signal level.
        if (DeviceUtils.getActiveNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            connectionIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
        } else {
            connectionIcon.setImageResource(R.drawable.ic_baseline_settings_ethernet_24);
        }

        epgItems = new ArrayList<>();
        epgAdapter = new EpgAdapter();
        epgRecycler = findViewById(R.id.rv_epg);
        epgRecycler.setLayoutManager(new LinearLayoutManager(this));
        epgRecycler.setAdapter(epgAdapter);
    }

    /**
     * Compares the id as text with the saved set, so id 12 matches "12". With no saved set, no
     * category is locked.
     */
    private boolean isCategoryLocked(int catId) {
        Set<String> lockedIds = DeviceUtils.getPreferences(this).getStringSet("SP_VAR_LOCKED_PACKAGES_SET", new HashSet<String>());
        for (String lockedId : lockedIds) {
            if (lockedId.equals(catId + "")) return true;
        }
        return false;
    }

    /**
     * Fetches packages, drops locked ones, sorts the rest by viewOrder and puts the favorites
     * entry at index 0. It then settles categoryId and categoryPos, fetches that category's
     * channels and starts playing channelPos.
     */
    private void loadCategories() {
        ContentManager.getInstance().getPackages(new ContentManager.PackageListCallback() {
            @Override
            public void onSuccess(List<com.talnovik.RkPlus2023.content.model.Category> categoryList) {
                // onStart loads again while channels is empty, so the list is rebuilt from scratch.
                categories.clear();
                for (com.talnovik.RkPlus2023.content.model.Category category : categoryList) {
                    // Locked packages are left out, so every later package moves up a position.
                    if (isCategoryLocked(category.id)) continue;

                    // Insertion keeps viewOrder ascending and places equal values after the ones
                    // already there. Example: orders [1, 3] plus a new 2 give pos 1 and [1, 2, 3];
                    // another 3 then goes to the end.
                    int pos = categories.size();
                    for (int i = 0; i < categories.size(); i++) {
                        if (category.viewOrder < categories.get(i).viewOrder) {
                            pos = i;
                            break;
                        }
                    }
                    categories.add(pos, category);
                }
                // Favorites gets id -5, which loadChannels recognizes, and index 0, so server
                // categories start at index 1.
                categories.add(0, new com.talnovik.RkPlus2023.content.model.Category(-5, getResources().getString(R.string.txt_favorites), "", 0, 0, 0, null));

                // A saved position past the end (a package locked since) falls back to the last one.
                if (categoryPos >= categories.size()) categoryPos = categories.size() - 1;
                // categories is never empty here because favorites was just added, so the else
                // branch runs only when the intent carries CATEGORY_ID. In that case categoryPos
                // becomes the index of that id, or keeps its current value if the id is not found.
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

                ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelListCallback() {
                    @Override
                    public void onSuccess(List<com.talnovik.RkPlus2023.content.model.Channel> channelList) {
                        // addAll appends without clearing, so correct positions depend on channels
                        // being empty on entry, which onStart checks before calling.
                        channels.addAll(channelList);
                        channelAdapter.notifyDataSetChanged();

                        if (channels.size() > 0) {
                            // A saved position past the end of this list starts from its first channel.
                            if (channelPos >= channels.size()) channelPos = 0;
                            // channelPos comes from restoreState; the menu title shows the same
                            // channel the player starts.
                            playChannel(channelPos);
                            channelNameText.setText(channels.get(channelPos).title);
                            showInfoBar();
                        } else {
                            Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
            }
        }, false);
    }

    /**
     * Replaces the channel list shown for a category without starting playback, so the playing
     * stream and channelPos stay unchanged. An empty result shows the failure toast.
     */
    private void loadChannels(int categoryId) {
        // Jumps to the top first, so the new list is shown from its first row.
        channelsLayoutManager.scrollToPositionWithOffset(0, 0);

        // -5 is the favorites category
        if (categoryId == -5) {
            ContentManager.getInstance().getFavorites(1, new ContentManager.FavoritesCallback() {
                @Override
                public void onSuccess(List<FavoriteChannel> favoriteChannels) {
                    List<com.talnovik.RkPlus2023.content.model.Channel> favChannels = new ArrayList<>();

                    for (FavoriteChannel favoriteChannel : favoriteChannels) {
                        // Each favorite becomes a Channel built from its stored id, title, logo
                        // and stream, so rows and playChannel handle it like any other channel.
                        favChannels.add(new com.talnovik.RkPlus2023.content.model.Channel(favoriteChannel.id, favoriteChannel.title, favoriteChannel.imageUrl, -1, favoriteChannel.streamUrl, 0, true));
                    }

                    channels.clear();
                    channels.addAll(favChannels);
                    channelAdapter.notifyDataSetChanged();

                    if (channels.size() == 0) {
                        Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                // If favorites fail to load, the old list stays on screen with no message.
                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            ContentManager.getInstance().getChannels(categoryId, new ContentManager.ChannelListCallback() {
                @Override
                public void onSuccess(List<com.talnovik.RkPlus2023.content.model.Channel> channelList) {
                    channels.clear();
                    channels.addAll(channelList);
                    channelAdapter.notifyDataSetChanged();

                    if (channels.size() == 0) {
                        Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Toast.makeText(ExoPlayerActivity.this, "Failed to load channels, please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Runs on every onStart. If nothing is saved, the channel position is 0 and the category
     * position is 1, the first server category after favorites. A saved position 0 (favorites)
     * becomes 1 with channel 0, so restored state never points at favorites. When the intent names
     * a category, categoryId keeps the intent value from onCreate, but channelPos still comes from
     * preferences.
     */
    private void restoreState() {
        channelId = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CHANNEL_ID", 0);
        channelPos = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CHANNEL_POS", 0);
        categoryPos = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CATEGORY_POS", 1);

        if (categoryPos == 0) {
            categoryPos = 1;
            channelPos = 0;
        }

        if (getIntent().hasExtra("CATEGORY_ID")) return;

        categoryId = getSharedPreferences("SP", MODE_PRIVATE).getInt("SP_PLAYER_CATEGORY_ID", 0);
    }

    /**
     * Both surfaces toggle the menu, the favorites button lists favorites without playing, blue
     * opens the channel picker, yellow toggles the focused channel's favorite, and green shows
     * account info.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_surface_view:
                toggleMenu();
                break;
            case R.id.player_surface_view_mini:
                toggleMenu();
                break;
            case R.id.btn_favorite_channels:
                // Cleared so bindChannel and row clicks stop treating channelPos as an index into
                // the favorites list.
                isChannelMode = false;
                loadChannels(-5);
                break;
            case R.id.oval_blue_action:
                showChannelPicker();
                break;
            case R.id.oval_yellow_action:
                // focusedChannelPos changes only when a channel row gains focus, so this acts on
                // the last focused row (0 until one is focused), if the list still reaches it.
                if (focusedChannelPos < channels.size()) toggleFavorite(channels.get(focusedChannelPos));
                break;
            case R.id.oval_green_action:
                showAccountInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the views must exist before the clock, player and surface setup use them. The
     * intent's CATEGORY_ID and CHANNEL_ID are read here, but restoreState in onStart then replaces
     * channelPos with the saved value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceUtils.applyLanguage(getBaseContext());
        setContentView(R.layout.activity_player);
        initViews();
        setupClock();
        setupPlayer();
        setupSurfaceMetrics();

        categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        channelPos = getIntent().getIntExtra("CHANNEL_ID", 0);

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Flips the menu from the visibility set in the layout, before any list has loaded.
        toggleMenu();

        // hold a screen-dim wake lock while the activity is started
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "FPRO:Player");
        // Acquired without a timeout; onStop releases it and onRestart acquires it again, so it is
        // held once for as long as the activity is started.
        wakeLock.acquire();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        hideInfoTimer.cancel();
        // onStop has released it already. Wake locks are reference-counted by default, so a
        // release without a matching acquire throws.
        if (wakeLock.isHeld()) wakeLock.release();
    }

    /**
     * Handles remote keys. With the menu hidden, center or enter opens it, up and down change
     * channel, and left, right, rewind and fast-forward change volume. With the menu open, most of
     * these keys go to default handling so the lists can move focus. The color and letter
     * shortcuts work in both states, except 1, which works only with the menu open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Center and enter only open a closed menu; with the menu open they go to default
            // handling.
            if (playerMenu.getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
            toggleMenu();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open menu; only when the menu is closed does it reach default
            // handling and leave the activity.
            if (playerMenu.getVisibility() == View.VISIBLE) {
                toggleMenu();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
            if (playerMenu.getVisibility() == View.VISIBLE) return false;
            // Up stops at the last channel and returns false so the key is not consumed. Example:
            // with 10 channels, channelPos 9 stays at 9.
            if (channelPos >= channels.size() - 1) return false;

            // The pre-increment updates the field, and playChannel then stores the same value
            // again.
            playChannel(++channelPos);
            showInfoBar();

            return true;
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (playerMenu.getVisibility() == View.VISIBLE) return false;
            // Down stops at the first channel without consuming the key.
            if (channelPos == 0) return false;

            playChannel(--channelPos);
            showInfoBar();

            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            try {
                if (playerMenu.getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
                // Lowers the volume and shows the system volume UI. Any exception is swallowed,
                // and the method then falls through to default handling.
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                // ignored
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            try {
                if (playerMenu.getVisibility() == View.VISIBLE) return super.onKeyUp(keyCode, event);
                // Raises the volume in the same way, then falls through to default handling.
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            } catch (Exception e) {
                // ignored
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW ||
                event.getKeyCode() == KeyEvent.KEYCODE_F3 ||
                event.getKeyCode() == KeyEvent.KEYCODE_F) {
            // Does the same as the yellow on-screen button: it acts on the last focused channel
            // row, if the list still reaches that index.
            if (focusedChannelPos < channels.size()) toggleFavorite(channels.get(focusedChannelPos));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT_HDMI_2 ||
                event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN ||
                event.getKeyCode() == 5088 ||
                event.getKeyCode() == KeyEvent.KEYCODE_I) {
            // KEYCODE_TV_INPUT_HDMI_2 and 5088 are extra remote key codes for the green action
            showAccountInfo();
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PROG_BLUE ||
                event.getKeyCode() == KeyEvent.KEYCODE_F4 ||
                event.getKeyCode() == KeyEvent.KEYCODE_S) {
            // Blue, F4 and S open the channel picker whether or not the menu is shown.
            showChannelPicker();
            return true;
        } else if (playerMenu.getVisibility() == View.VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_1) {
            showChannelPicker();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back from onStop, which released the wake lock: it is taken again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        wakeLock.acquire();
    }

    /**
     * On the first start channels is empty, so everything is loaded and playback starts from the
     * callbacks. After a stop the lists are kept and the saved channelPos is played directly.
     */
    @Override
    protected void onStart() {
        super.onStart();

        restoreState();
        if (channels.size() == 0) {
            loadCategories();
        } else {
            playChannel(channelPos);
            showInfoBar();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Positions are saved before playback stops; the wake lock taken in onCreate or onRestart
        // is released here.
        saveState();
        stopPlayback();
        wakeLock.release();
    }

    /**
     * Row for one category. categoryIndex is reset on every bind because RecyclerView reuses
     * holders for other positions.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemHolder;
        private ImageView categoryImage;
        private TextView nameText;
        private TextView numberText;
        private int categoryIndex;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemHolder = itemView.findViewById(R.id.item_holder);
            categoryImage = itemView.findViewById(R.id.img_category_image);
            nameText = itemView.findViewById(R.id.txt_category_name);
            numberText = itemView.findViewById(R.id.txt_category_number);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        // Tracks which category row holds focus.
                        focusedCategoryPos = categoryIndex;
                    }
                }
            });
        }

        /**
         * Numbers rows from 01, so favorites at index 0 shows 01. A null or empty image URL loads
         * the placeholder drawable instead.
         */
        private void bindCategory(int pos) {
            categoryIndex = pos;
            numberText.setText(String.format("%02d", pos + 1));
            com.talnovik.RkPlus2023.content.model.Category category = categories.get(pos);
            nameText.setText("" + category.title);
            String categoryImgUrl = category.imageUrl;

            (categoryImgUrl != null && categoryImgUrl.length() != 0
                    ? Glide.with(ExoPlayerActivity.this).load(category.imageUrl)
                    : Glide.with(ExoPlayerActivity.this).load(R.drawable.placeholder)).into(categoryImage);

            // highlight the selected category
            if (categoryPos == pos) {
                // #AARRGGBB form; 0xB2 alpha leaves the red partly transparent.
                itemView.setBackgroundColor(Color.parseColor("#B2F44336"));
            } else {
                // Reset explicitly, because a reused row may still carry the highlight from
                // another position.
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Loads the category's channels without playing them. categoryPos moves here, and the
         * highlight moves from the previous view to this one without rebinding the list.
         */
        @Override
        public void onClick(View v) {
            // Cleared so the red mark for the playing row is not drawn in the new list until a
            // channel in it is clicked.
            isChannelMode = false;

            Log.i("CATEGORY_ID", "" + categories.get(categoryIndex).id);
            loadChannels(categories.get(categoryIndex).id);

            categoryPos = categoryIndex;

            if (selectedCategoryView != null) {
                selectedCategoryView.setBackgroundColor(Color.TRANSPARENT);
            }
            selectedCategoryView = itemView;
            selectedCategoryView.setBackgroundColor(Color.parseColor("#B2F44336"));
        }
    }

    /**
     * Reads categories directly, so loadCategories notifies it after rebuilding the list.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_categories_player_activity, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bindCategory(position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Row for one channel: a click plays it, a long press opens a one-item popup, and focus
     * changes recolor its texts.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener {
        private LinearLayout itemHolder;
        private TextView numberText;
        private TextView nameText;
        private int channelIndex;
        private PopupMenu popupMenu;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            itemHolder = itemView.findViewById(R.id.item_holder);
            numberText = itemView.findViewById(R.id.txt_channel_number);
            nameText = itemView.findViewById(R.id.txt_channel_name);

            itemHolder.setOnClickListener(this);
            itemHolder.setOnLongClickListener(this);
            itemHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) {
                        // Focus turns both texts black and losing focus turns them white, which
                        // also removes the red playing mark from that row.
                        focusedChannelPos = channelIndex;
                        numberText.setTextColor(Color.BLACK);
                        nameText.setTextColor(Color.BLACK);
                    } else {
                        numberText.setTextColor(Color.WHITE);
                        nameText.setTextColor(Color.WHITE);
                    }
                }
            });

            // One popup per holder, built once; its single item toggles the row's favorite state.
            popupMenu = new PopupMenu(ExoPlayerActivity.this, itemView);
            popupMenu.getMenu().add(R.string.txt_add_favorite);
            popupMenu.setOnMenuItemClickListener(this);
        }

        /**
         * Numbers rows from 0001. The red mark appears only on channelPos, and only while
         * isChannelMode is true, so other lists never show it.
         */
        private void bindChannel(int pos) {
            channelIndex = pos;
            numberText.setText(String.format("%04d", pos + 1));
            com.talnovik.RkPlus2023.content.model.Channel channel = channels.get(pos);
            nameText.setText(channel.title);
            if (isChannelMode && channelPos == pos) {
                nameText.setTextColor(Color.RED);
            } else {
                nameText.setTextColor(Color.WHITE);
            }


        }

        /**
         * Uses the same add-or-remove logic as the activity's toggleFavorite, but on this row's
         * channel instead of the focused one.
         */
        public void toggleChannelFavorite() {
            SysDatabaseHelper dbHelper = new SysDatabaseHelper(ExoPlayerActivity.this);
            com.talnovik.RkPlus2023.content.model.Channel channel = channels.get(channelIndex);
            if (!dbHelper.isFavorite(channel.id, 1)) {
                FavoriteChannel favoriteChannel = new FavoriteChannel();
                favoriteChannel.id = channel.id;
                favoriteChannel.title = channel.title;
                favoriteChannel.imageUrl = channel.imageUrl;
                favoriteChannel.type = 1;
                favoriteChannel.streamUrl = channel.streamUrl;

                dbHelper.insertFavorite(favoriteChannel);

                Toast.makeText(ExoPlayerActivity.this, "Channel has been added to the favorites list", Toast.LENGTH_SHORT).show();
            } else {
                dbHelper.deleteFavorite(channel.id, 1);

                Toast.makeText(ExoPlayerActivity.this, "Channel has been removed from the favorites list", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onClick(View v) {
            // Clicking the channel already at channelPos toggles the menu instead of restarting
            // the stream, unless another category's list is shown.
            if (isChannelMode && channelPos == channelIndex) {
                toggleMenu();
            } else {
                // Playing from this list makes it the list that channelPos indexes again.
                isChannelMode = true;
                playChannel(channelIndex);
                showInfoBar();
                com.talnovik.RkPlus2023.content.model.Channel channel = channels.get(channelIndex);
                channelNameText.setText("" + channel.title);
                // Un-marks the previous row only if a click or toggleMenu recorded one.
                if (selectedChannelView != null) {
                    ((TextView) selectedChannelView.findViewById(R.id.txt_channel_name)).setTextColor(Color.WHITE);
                }
                selectedChannelView = itemView;
                nameText.setTextColor(Color.RED);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click follows it.
            popupMenu.show();
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            toggleChannelFavorite();
            popupMenu.dismiss();
            return true;
        }
    }

    /**
     * Reads channels directly, so every clear or addAll elsewhere must be followed by
     * notifyDataSetChanged.
     */
    class ChannelAdapter extends RecyclerView.Adapter<ChannelViewHolder> {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_channels_player_activity, parent, false);
            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            holder.bindChannel(position);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }

    /**
     * Reads epgItems directly; loadEpg changes that list and then calls notifyDataSetChanged.
     */
    private class EpgAdapter extends RecyclerView.Adapter<EpgViewHolder> {
        @Override
        public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_list_item, parent, false);
            return new EpgViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EpgViewHolder holder, int position) {
            holder.bindEpgItem(position);
        }

        @Override
        public int getItemCount() {
            return epgItems.size();
        }
    }

    private class EpgViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView startText;
        private TextView endText;

        public EpgViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_title);
            startText = itemView.findViewById(R.id.txt_start);
            endText = itemView.findViewById(R.id.txt_end);
        }

        /**
         * Start and end are shown as the raw strings from the reply, with no time formatting.
         */
        private void bindEpgItem(int pos) {
            EpgItem epgItem = epgItems.get(pos);
            titleText.setText(epgItem.title);
            startText.setText(epgItem.start);
            endText.setText(epgItem.end);
        }
    }

    /**
     * Holds one guide entry's title, start text and end text.
     */
    private class EpgItem {
        public String title;
        public String start;
        public String end;
    }
}
