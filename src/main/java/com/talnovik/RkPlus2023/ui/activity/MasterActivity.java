/*
 * Home screen that shows a clock, a navigation bar and two horizontal rows of the latest movies
 * and series, and opens the other screens from clicks. onCreate builds the views first and then
 * starts three loads through ContentManager: channel categories followed by channels, the latest
 * movies, and the latest series. The movie and series callbacks refill the lists that the two
 * inner adapters read and then notify them. Each view holder opens the matching details screen
 * using the position it was last bound to. The channel load records its progress in
 * categoriesLoading and in the SP_CATEGORIES_READY preference, and the TV item checks both before
 * it opens a player.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;
import com.talnovik.RkPlus2023.content.model.Movie;
import com.talnovik.RkPlus2023.content.model.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class MasterActivity extends AppCompatActivity implements View.OnClickListener
{
    private RecyclerView          latestMoviesList, latestSeriesList;
    /**
     * Backing list for the movie row. The load callback clears and refills this same list and then
     * notifies movieAdapter, so its size is what the adapter reports.
     */
    private List<Movie>           movies;
    private List<SeriesInfo>      series;
    private MovieAdapter          movieAdapter;
    private SeriesAdapter         seriesAdapter;
    private ImageView             posterImage;
    /**
     * True from the start of loadCategories until either of its callbacks runs. Together with
     * SP_CATEGORIES_READY, it decides whether the TV item starts a load, opens a player or shows a
     * wait message.
     */
    private boolean               categoriesLoading = false;
    private LinearLayout          resetItem, settingsItem, exitItem, latestItem, moviesItem, seriesItem, showsItem, tvItem, messageBox;

    /**
     * Finds the message box, the poster and both rows, and gives each row an empty list and its
     * adapter. This must run before any load, because the load callbacks write into these lists
     * and views.
     */
    private void initRecyclers()
    {
        ImageView dayTimeImage  = findViewById(R.id.img_day_time);
        ImageView connectionImage = findViewById(R.id.img_connection);
        messageBox = findViewById(R.id.message_box);
        RoundRectView posterFrame = findViewById(R.id.poster_frame);
        posterImage  = findViewById(R.id.img_poster);
        latestMoviesList = findViewById(R.id.rv_latest_movies);
        // Horizontal and not reversed, so items appear left to right in list order.
        latestMoviesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        movieAdapter = new MovieAdapter();
        movies = new ArrayList<>();
        latestMoviesList.setAdapter(movieAdapter);
        latestSeriesList = findViewById(R.id.rv_latest_series);
        latestSeriesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        seriesAdapter = new SeriesAdapter();
        series = new ArrayList<>();
        latestSeriesList.setAdapter(seriesAdapter);
    }
    
    /**
     * Creates a TimeTicker for this activity and refreshes the clock and date views from its
     * per-second callback; the plain onTick callback is left empty.
     */
    private void initClock()
    {
        final TextView txtClock = findViewById(R.id.txt_clock);
        final TextView txtToday = findViewById(R.id.txt_today);
        new TimeTicker(this).addListener(new TimeTicker.TimeListener() {
            @Override
            public void onTickSecond(Time time) {
                // hh is a 12-hour hour with no AM/PM marker, so 14:05 is shown as 02:05.
                txtClock.setText(DateFormat.format("hh:mm", time.toMillis(true)).toString());
                txtToday.setText(DateFormat.format("dd/MM/yyyy", time.toMillis(true)).toString());
            }

            @Override
            public void onTick(Time time) {
            }
        });
    }

    /**
     * Finds the navigation and content items and sends all their clicks to this activity's
     * onClick, which tells them apart by view id.
     */
    private void initNavbar()
    {
        EditText searchInput = findViewById(R.id.etxt_navbar_search);
        resetItem = findViewById(R.id.navbar_item_reset);
        settingsItem = findViewById(R.id.navbar_item_settings);
        exitItem = findViewById(R.id.navbar_item_exit);
        latestItem = findViewById(R.id.content_item_latest);
        moviesItem = findViewById(R.id.content_item_movies);
        seriesItem = findViewById(R.id.content_item_series);
        showsItem = findViewById(R.id.content_item_shows);
        tvItem = findViewById(R.id.content_item_tv);
        // Listeners
        resetItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        latestItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        showsItem.setOnClickListener(this);
        tvItem.setOnClickListener(this);
    }

    /**
     * Shows the message box, fetches the channel packages and, only after they succeed, the
     * channel list. SP_CATEGORIES_READY is set only when both requests succeed. Every outcome
     * clears categoriesLoading and hides the message box, so after a failure the TV item can start
     * the load again.
     */
    private void loadCategories()
    {
        messageBox.setVisibility(View.VISIBLE);
        categoriesLoading = true;
        // Load channel categories, then channels
        ContentManager.getInstance().getPackages(new ContentManager.PackageListCallback() {
            @Override
            public void onSuccess(List<Category> categories)
            {
                // Chained inside the package callback, so channels are never requested when the
                // package request fails.
                ContentManager.getInstance().getChannelsRefreshed(0, new ContentManager.ChannelListCallback() {
                    @Override
                    public void onSuccess(List<Channel> channels)
                    {
                        // This persisted readiness flag is what the TV item checks; confirmReset
                        // clears it along with every other preference.
                        DeviceUtils.getPreferences(MasterActivity.this).edit().putBoolean("SP_CATEGORIES_READY", true).apply();
                        categoriesLoading = false;
                        messageBox.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Exception e) {
                        categoriesLoading = false;
                        messageBox.setVisibility(View.GONE);
                    }
                }, true);
            }
            @Override
            public void onError(Exception e) {
                categoriesLoading = false;
                messageBox.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Requests movies for category -2, the same id that openMovie passes as MOVIE_CATEGORY_ID, so
     * the details screen looks the movie up in that category. On success the shared list is
     * refilled and the adapter notified. The first movie's poster also fills the large poster
     * image; an empty result leaves that image as it was. Errors are ignored, so the row keeps its
     * previous content.
     */
    private void loadLatestMovies()
    {
        ContentManager.getInstance().getMovies(-2, new ContentManager.MovieListCallback() {
            @Override
            public void onSuccess(List<Movie> latestMovies) {
                movies.clear();
                movies.addAll(latestMovies);
                movieAdapter.notifyDataSetChanged();
                if(movies.size() > 0){
                    Glide.with(MasterActivity.this).load(movies.get(0).posterUrl).into(posterImage);
                }
            }
            @Override
            public void onError(Exception e) { }
        });
    }

    /**
     * Same pattern as loadLatestMovies, but for series under category -2 and without the large
     * poster; an error leaves the row unchanged.
     */
    private void loadSeriesList()
    {
        ContentManager.getInstance().getSeries(-2, new ContentManager.SeriesListCallback() {
            @Override
            public void onSuccess(List<SeriesInfo> latestSeries) {
                series.clear();
                series.addAll(latestSeries);
                seriesAdapter.notifyDataSetChanged();
            }
            @Override
            public void onError(Exception e) { }
        });
    }

    /**
     * Holder for one movie card. It remembers the adapter position it was last bound to, so a
     * click opens the matching movie.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout holder;
        private ImageView poster;
        private TextView titleText;
        private ImageView favImg;
        private int position;
        public MovieViewHolder(View itemView)
        {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            poster = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.txt_title);
            favImg = itemView.findViewById(R.id.img_fav);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                }
            });
            // Update item size
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Width is 18% of the screen width and height is 1.4 times that width. For example, a
            // 1920-pixel-wide screen gives 345 by 483 pixels, because the casts truncate.
            lp.width = (int) (metrics.widthPixels * 0.18);
            // Reads the width back through the same LayoutParams object that was just changed, so
            // the height uses the computed width.
            lp.height = (int) (((double)itemView.getLayoutParams().width) * 1.4d);
            lp.bottomMargin = 20;
            itemView.setLayoutParams(lp);
        }
        /**
         * Stores pos for onClick and fills the card from movies. The "" + concatenation turns a
         * null title into the text null.
         */
        public void bind(int pos) {
            position = pos;
            Movie movie = movies.get(pos);
            titleText.setText(""+movie.title);
            if(movie.posterUrl != null && movie.posterUrl.length() > 0){
                Glide.with(MasterActivity.this).load(movie.posterUrl).into(poster);
            }else{
                // Clears the image when there is no poster URL, so a recycled card does not keep
                // the previous movie's poster.
                poster.setImageResource(0);
            }
        }
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.holder){
                // Looks the movie up by the position saved in bind, so the list must not change
                // without the adapter being notified.
                Movie movie = movies.get(this.position);
                openMovie(movie.id);
            }
        }
    }

    /**
     * Series counterpart of MovieViewHolder. Unlike it, this holder edits the existing
     * LayoutParams in place and sets no bottom margin.
     */
    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        private FrameLayout holder;
        private ImageView poster;
        private TextView titleText;
        private ImageView favImg;
        private int position;
        public SeriesViewHolder(View itemView)
        {
            super(itemView);
            holder = itemView.findViewById(R.id.holder);
            poster = itemView.findViewById(R.id.image);
            favImg = itemView.findViewById(R.id.img_fav);
            titleText = itemView.findViewById(R.id.txt_title);
            holder.setOnClickListener(this);
            holder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                }
            });
            // Update item size
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Same 18% width and 1.4 height ratio as the movie cards, applied directly to the
            // params the inflated view already has.
            itemView.getLayoutParams().width = (int) (metrics.widthPixels * 0.18);
            itemView.getLayoutParams().height = (int) (((double)itemView.getLayoutParams().width) * 1.4d);
        }
        public void bind(int pos) {
            position = pos;
            // A leading underscore keeps this local apart from the series field of the outer
            // activity.
            SeriesInfo _series = series.get(pos);
            titleText.setText(""+_series.title);
            if(_series.posterUrl != null && _series.posterUrl.length() > 0) {
                Glide.with(MasterActivity.this).load(_series.posterUrl).into(poster);
            }else {
                // Clears any poster left over from the series this recycled card showed before.
                poster.setImageResource(0);
            }
        }
        @Override
        public void onClick(View v)
        {
            if(v.getId() == R.id.holder)
            {
                // Uses the position saved by bind to pick the series whose id is opened.
                SeriesInfo _series = series.get(this.position);
                openSeries(_series.id);
            }
        }
    }

    /**
     * Reuses the movie card layout. Inflating with false lets RecyclerView attach the view itself,
     * and the item count follows the shared series list.
     */
    class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder>{
        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ((LayoutInflater) MasterActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_movies, parent, false);
            return new SeriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return series.size();
        }
    }

    /**
     * Inflates the same card layout as SeriesAdapter, and its item count follows the shared movies
     * list.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieViewHolder> {
        @Override
        public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = ((LayoutInflater) MasterActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_movies, parent, false);
            return new MovieViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MovieViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }
    }

    /**
     * Asks for confirmation and shows the stored activation code in parentheses after the
     * description; the parentheses are empty if no code is stored. Confirming clears every
     * preference, deletes the stored categories and channels, starts StartActivity and finishes
     * this screen. Cancelling only closes the dialog.
     */
    private void confirmReset()
    {
        DeviceUtils.showConfirmDialog(this, getResources().getString(R.string.txt_reset_application), getResources().getString(R.string.txt_reset_application_desc) + " (" + DeviceUtils.getPreferences(this).getString("SP_VAR_ACTIVATION_CODE", "") + ")", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DeviceUtils.getPreferences(MasterActivity.this).edit().clear().apply();
                SysDatabaseHelper db = new SysDatabaseHelper(MasterActivity.this);
                db.deleteCategories();
                db.deleteChannels();
                startActivity(new Intent(MasterActivity.this, StartActivity.class));
                finish();
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Passes -2 as the category, so MovieDetailsActivity looks the movie up in the same category
     * the row was loaded from.
     */
    private void openMovie(int movieId)
    {
        Intent intent = new Intent(this, MovieDetailsActivity.class);
        intent.putExtra("MOVIE_ID", movieId);
        intent.putExtra("MOVIE_CATEGORY_ID", -2);
        startActivity(intent);
    }

    /**
     * Passes -2 as the category, matching the category loadSeriesList used to fill the row.
     */
    private void openSeries(int seriesId)
    {
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("SERIES_ID", seriesId);
        intent.putExtra("SERIES_CATEGORY_ID", -2);
        startActivity(intent);
    }

    /**
     * Above Honeycomb and below KitKat, only the navigation bar is hidden. From KitKat on,
     * immersive-sticky mode is added, so bars shown by a swipe hide again on their own. At
     * Honeycomb or lower, nothing changes.
     */
    public void hideSystemUi(){

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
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
     * Exit and reset act at once. Settings, movies and series only build an intent, which is
     * started after the switch. The TV item returns from inside its own case.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()){
            case R.id.navbar_item_exit:
                this.finish();
                break;
            case R.id.navbar_item_reset:
                confirmReset();
                break;
            case R.id.navbar_item_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.content_item_tv:
                // Validate packages
                if(!DeviceUtils.getPreferences(this).getBoolean("SP_CATEGORIES_READY", false) && !categoriesLoading)
                {
                    // Categories are not ready and no load is running, so one is started; the user
                    // has to click again once it finishes.
                    loadCategories();
                }else if(DeviceUtils.getPreferences(this).getBoolean("SP_CATEGORIES_READY", false) || !categoriesLoading)
                {
                    // Because the first branch was skipped, this condition holds exactly when the
                    // ready flag is set. Player setting 1, the default, opens ExoPlayerActivity,
                    // and setting 2 opens PlayerActivity.
                    int player = DeviceUtils.getPreferences(this).getInt("SP_APPLICATION_PLAYER", 1);
                    Intent playerIntent = null;
                    if(player == 1) {
                        playerIntent = new Intent(this, ExoPlayerActivity.class);
                    }else if(player == 2){
                        playerIntent = new Intent(this, PlayerActivity.class);
                    }
                    startActivity(playerIntent);
                    return;
                }
                // Reached only when categories are not ready and a load is still running.
                Toast.makeText(this, "Downloading the IPTV Packages, please wait...", Toast.LENGTH_SHORT).show();
                return;
            case R.id.content_item_movies:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2); // movies
                break;
            case R.id.content_item_series:
                intent = new Intent(this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3); // series
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the layout is inflated afterwards.
        // Views, adapters and the message box are then set up before the loads start, because the
        // load callbacks write into them.
        DeviceUtils.applyLanguage(this.getBaseContext());
        setContentView(R.layout.activity_master);
        // Fullscreen mode
        hideSystemUi();
        // Init recyclers
        initRecyclers();
        // Init clock
        initClock();
        // Init navbar
        initNavbar();

        // Loading data
        loadCategories();
        loadLatestMovies();
        loadSeriesList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
