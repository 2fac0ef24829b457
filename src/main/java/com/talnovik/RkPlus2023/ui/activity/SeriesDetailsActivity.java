/*
 * Shows one series with its seasons and episodes, lets the user mark it as a favorite, and starts
 * playback of an episode. onCreate wires the views and two adapters over the `seasons` and
 * `episodes` fields. onStart reads the favorite state and asks ContentManager for the series
 * details; the success callback fills the text views, swaps in the season list and selects the
 * first season. A season tap replaces `episodes` and `selectedSeason`, episode rows read both
 * along with `seriesInfo`, and an episode tap passes ids, titles and URLs to VlcVideoActivity.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.Entry;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;
import com.talnovik.RkPlus2023.content.model.Section;
import com.talnovik.RkPlus2023.content.model.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

public class SeriesDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    private TextView titleView, dateView, overviewView, castView;
    private ImageView posterView;
    private Button favoriteButton;
    private RatingBar ratingBar;

    private RecyclerView seasonsRecycler;
    private RecyclerView episodesRecycler;

    /**
     * Starts empty and is later replaced by the loaded series' own list, or by a new empty list
     * when that is null, so getItemCount never reads null.
     */
    private List<Section> seasons;
    /**
     * Index into seasons. A season tap changes it, and each details load puts it back to 0 with the
     * first season's episodes. Episode rows and the playback intent both read it.
     */
    private int selectedSeason;

    /**
     * Holds the selected season's own entries list, assigned by reference. It is kept non-null by
     * putting an empty list in place of a null one, and it starts empty, so no episode row binds
     * before a load succeeds.
     */
    private List<Entry> episodes;

    //navbar
    private LinearLayout resetItem;
    private LinearLayout settingsItem;
    private LinearLayout exitItem;

    private SeasonAdapter seasonAdapter;
    private EpisodeAdapter episodeAdapter;

    /**
     * Null until a details load succeeds. The favorite-add path checks it. Episode rows read it
     * without a check, and they only exist once a load has filled `episodes`.
     */
    private SeriesInfo seriesInfo;

    /**
     * Both ids default to -1 when the intent lacks the extra. They go unchanged to ContentManager
     * and on to the player intent.
     */
    private int seriesId;
    private int categoryId;

    /**
     * Mirrors ContentManager.isFavorite(seriesId, 3). onStart refreshes it and the favorite button
     * flips it.
     */
    private boolean favorite;

    /**
     * Only the per-second callback updates the text; onTick does nothing.
     */
    private void setupClock()
    {
        final TextView clockView = findViewById( R.id.txt_clock );
        final TextView todayView = findViewById( R.id.txt_today );

        new TimeTicker( this ).addListener( new TimeTicker.TimeListener()
        {
            @Override
            public void onTick( Time time )
            {

            }

            @Override
            public void onTickSecond( Time time )
            {
                // `hh` is the 12-hour field with no AM/PM marker, so 15:07 shows as 03:07.
                clockView.setText( DateFormat.format( "hh:mm", time.toMillis( true ) ).toString() );
                todayView.setText( DateFormat.format( "dd/MM/yyyy", time.toMillis( true ) ).toString() );
            }
        } );

    }

    /**
     * Registers this activity for the three navbar items. onClick has cases only for exit and
     * settings, so a reset click matches no case.
     */
    private void setupNavbar() {
        final EditText searchView = findViewById( R.id.etxt_navbar_search );

        resetItem = findViewById( R.id.navbar_item_reset );
        settingsItem = findViewById( R.id.navbar_item_settings );
        exitItem = findViewById( R.id.navbar_item_exit );

        resetItem.setOnClickListener( this );
        settingsItem.setOnClickListener( this );
        exitItem.setOnClickListener( this );
    }

    private void showError( String message ) {

    }

    /**
     * From just above Honeycomb up to KitKat it only hides the navigation bar. From KitKat on it
     * adds IMMERSIVE_STICKY, so bars swiped into view hide again by themselves. At Honeycomb or
     * below it changes nothing.
     */
    public void hideSystemUi()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility
                    (
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    );
    }

    @Override
    public void onClick( View view )
    {
        switch ( view.getId() )
        {
            case R.id.navbar_item_exit:
                finish();
                break;
            case R.id.navbar_item_settings:
                startActivity( new Intent( this, SettingsActivity.class ) );
                break;
            case R.id.btn_favorite:

                // Removal needs only `seriesId`. Adding also needs the title and poster from
                // `seriesInfo`, so a tap on a non-favorite before the details load does nothing.
                if ( favorite ) {
                    ContentManager.getInstance().deleteFavorite( seriesId, 3 );
                    favoriteButton.setText( R.string.txt_add_favorite );
                    favorite = false;
                } else if ( seriesInfo != null ) {
                    // Uses the same id and the same code 3 as the isFavorite and deleteFavorite
                    // calls.
                    ContentManager.getInstance().addFavorite( new FavoriteChannel( 0, seriesId, seriesInfo.title, seriesInfo.posterUrl, "", 3 ) );
                    favoriteButton.setText( R.string.txt_remove_from_favorites );
                    favorite = true;
                }

                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        DeviceUtils.applyLanguage( getBaseContext() );
        setContentView( R.layout.activity_series_details );

        hideSystemUi();
        setupNavbar();

        favoriteButton = findViewById( R.id.btn_favorite );

        posterView = findViewById( R.id.img_poster );

        titleView = findViewById( R.id.txt_title );
        dateView = findViewById( R.id.txt_date );

        overviewView = findViewById( R.id.txt_overview );
        castView = findViewById( R.id.txt_cast );

        seasonsRecycler = findViewById( R.id.rv_seasons );
        episodesRecycler = findViewById( R.id.rv_episodes );

        seasons = new ArrayList<>();
        episodes = new ArrayList<>();

        // Read once here. onStart relies on these values for every reload.
        seriesId = getIntent().getIntExtra( "SERIES_ID", -1 );
        categoryId = getIntent().getIntExtra( "SERIES_CATEGORY_ID", -1 );

        seasonAdapter = new SeasonAdapter();
        episodeAdapter = new EpisodeAdapter();

        // Seasons lay out as a three-column grid, and episodes as a vertical list.
        seasonsRecycler.setLayoutManager( new GridLayoutManager( this, 3 ) );
        seasonsRecycler.setAdapter( seasonAdapter );

        episodesRecycler.setLayoutManager( new LinearLayoutManager( this ) );
        episodesRecycler.setAdapter( episodeAdapter );

        favoriteButton.setOnClickListener( this );

        TextView genreView = findViewById( R.id.txt_genre );

        ratingBar = findViewById( R.id.movie_rating_bar );
        // setRating in the details callback is measured against this maximum of 10.
        ratingBar.setMax( 10 );

        setupClock();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back is handled on key-up by calling onBackPressed. Any other key returns false and is
        // left unconsumed.
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
        {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Runs on every return to the screen. After coming back from the player or settings, the
     * favorite label and the details are fetched again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        favorite = ContentManager.getInstance().isFavorite( seriesId, 3 );

        if ( favorite ) {
            favoriteButton.setText( R.string.txt_remove_from_favorites );
        } else {
            favoriteButton.setText( R.string.txt_add_favorite );
        }

        ContentManager.getInstance().getSeriesDetails( categoryId, seriesId, new ContentManager.SeriesDetailsCallback() {
            @Override
            public void onSuccess( SeriesInfo seriesInfo )
            {
                SeriesDetailsActivity.this.seriesInfo = seriesInfo;

                // The series' list object itself is kept. This means the season adapter and the
                // player title both read the same list.
                seasons = seriesInfo.seasons;

                if ( seasons == null )
                    seasons = new ArrayList<>();

                titleView.setText( seriesInfo.title );
                dateView.setText( seriesInfo.releaseDate );
                overviewView.setText( seriesInfo.plot );
                castView.setText( seriesInfo.cast );
                ratingBar.setRating( (float) seriesInfo.rating );

                String poster = seriesInfo.posterUrl;

                // A null or empty URL skips Glide, and posterView keeps whatever image it already
                // had.
                if ( poster != null && poster.length() > 0 ) {
                    Glide.with( SeriesDetailsActivity.this ).load( seriesInfo.posterUrl ).into( posterView );
                }

                getResources().getDisplayMetrics();

                // With no seasons, `episodes` and `selectedSeason` keep their earlier values and
                // the episode list is not refreshed.
                if ( seasons.size() != 0 ) {
                    // The season labels and the playback title name the season shown.
                    selectedSeason = 0;
                    episodes = seasons.get( 0 ).entries;
                    if ( episodes == null )
                        episodes = new ArrayList<>();
                    episodeAdapter.notifyDataSetChanged();
                }

                // Runs even with no seasons, so a reload that returns an empty list clears the
                // season grid.
                seasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError( Exception e )
            {
                // Appending "" turns a null message into the string "null".
                showError( e.getMessage() + "" );
            }
        } );
    }

    /**
     * Counts and binds from the activity's current `seasons` field at call time. Reassigning that
     * field and then notifying is enough to change what it shows.
     */
    class SeasonAdapter extends RecyclerView.Adapter<SeasonViewHolder>
    {
        @Override
        public int getItemCount() {
            return seasons.size();
        }

        @Override
        public void onBindViewHolder( SeasonViewHolder holder, int position ) {
            holder.bind( position );
        }

        @Override
        public SeasonViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new SeasonViewHolder( inflater.inflate( R.layout.list_item_side_series, parent, false ) );
        }

    }

    class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private LinearLayout holder;

        private TextView titleView;

        /**
         * The adapter position saved at bind time. onClick uses it to pick the season.
         */
        private int position;

        public SeasonViewHolder( View itemView ) {
            super( itemView );
            holder = itemView.findViewById( R.id.holder );
            titleView = itemView.findViewById( R.id.txt_title );
            holder.setOnClickListener( this );
        }

        public void bind( int position )
        {
            this.position = position;

            Section season = seasons.get( position );

            // The label is the season string resource, a space, then the season title. A title "2"
            // gives that word followed by " 2".
            titleView.setText( getResources().getString( R.string.txt_season) + " " + season.title );
        }

        @Override
        public void onClick( View v )
        {
            // Set before notifying, because episode rows read it for their season label while they
            // rebind.
            selectedSeason = position;

            episodes = seasons.get( position ).entries;

            if ( episodes == null )
                episodes = new ArrayList<>();

            getResources().getDisplayMetrics();

            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Like SeasonAdapter, it reads the `episodes` field at call time, so swapping that field and
     * notifying changes the rows.
     */
    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder>
    {
        @Override
        public int getItemCount() {
            return episodes.size();
        }

        @Override
        public void onBindViewHolder( EpisodeViewHolder holder, int position ) {
            holder.bind( position );
        }

        @Override
        public EpisodeViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            return new EpisodeViewHolder( inflater.inflate( R.layout.list_item_episodes_series_details_activity, parent, false ) );
        }

    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private LinearLayout holder;

        private ImageView imageView;
        private TextView titleView;
        private TextView seasonView;

        private int position;

        public EpisodeViewHolder( View itemView ) {
            super( itemView );

            holder = itemView.findViewById( R.id.holder );

            imageView = itemView.findViewById( R.id.image );
            titleView = itemView.findViewById( R.id.txt_title );
            seasonView = itemView.findViewById( R.id.txt_season );

            holder.setOnClickListener( this );
        }

        public void bind( int position )
        {
            this.position = position;

            Entry episode = episodes.get( position );
            // Splits on literal dots. "Show.S01.E05" gives Show, S01 and E05, and the title
            // becomes "E05 Episode". A name made only of dots splits to an empty array, so the
            // full name set just below stays.
            String[] nameParts = episode.name.split("\\.");

            titleView.setText( episode.name );
            // Uses `selectedSeason`, which onClick sets before notifying, so every row shows the
            // season currently chosen.
            seasonView.setText( "Season" + " " + seasons.get( selectedSeason ).title );
            if(nameParts.length>0){
               titleView.setText( nameParts[nameParts.length-1] + " Episode" );
            }

            // Each row shows the series poster, not an image of its own.
            if ( seriesInfo.posterUrl != null && seriesInfo.posterUrl.length() > 0 ) {
                Glide.with( SeriesDetailsActivity.this ).load( seriesInfo.posterUrl ).into( imageView );
            }
        }

        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                case R.id.holder:

                    // `position` is the index saved by the last bind, taken from the current
                    // `episodes` list.
                    Entry episode = episodes.get( position );

                    Intent intent = new Intent( SeriesDetailsActivity.this, VlcVideoActivity.class );
                    intent.putExtra( "MOVIE_ID", episode.id );
                    // Joins series, season and episode with " | ". Title "A", season "1" and
                    // episode "E5" give "A | Season 1 | Episode E5". The season is read through
                    // seriesInfo.seasons, the same list as `seasons` whenever the loaded list was
                    // non-null.
                    intent.putExtra( "VIDEO_TITLE", seriesInfo.title + " | Season " + seriesInfo.seasons.get( selectedSeason ).title + " | Episode " + episode.name );
                    intent.putExtra( "POSTER_URL", seriesInfo.posterUrl );
                    intent.putExtra( "MOVIE_URL", episode.streamUrl );
                    intent.putExtra( "MODE", 1 );
                    // The season and episode indexes, as used in this screen, together with both
                    // series ids let the player know which episode of which series it got.
                    intent.putExtra( "CURRENT_SEASON_POS", selectedSeason );
                    intent.putExtra( "EPISODE_INDEX", position );
                    intent.putExtra( "SERIES_ID", seriesId );
                    intent.putExtra( "SERIES_CATEGORY_ID", categoryId );
                    startActivity( intent );

                    break;
            }
        }
    }
}
