/*
 * Details screen for one movie, identified by the MOVIE_ID and MOVIE_CATEGORY_ID intent extras.
 * onCreate binds the views and reads the extras. onStart checks the favourite state and requests
 * the details again on every start, filling the text, rating, poster and trailer availability when
 * the callback arrives. A single onClick handles all buttons: play and adding a favourite need the
 * loaded movie, the trailer tries the YouTube app and then the web page, and the navigation items
 * exit, reset or open settings.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;
import com.talnovik.RkPlus2023.content.model.Movie;

public class MovieDetailsActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button        playButton, favoriteButton, trailerButton;
    private ImageView     posterImage;
    private TextView      titleText, dateText, overviewText, castText, genresText, ratingText, genreText;
    /**
     * Null until the details callback succeeds; play and adding a favourite return early while it
     * is still null.
     */
    private Movie         movie;
    /**
     * Kept in step with the favourite button text: set in onStart and flipped by each favourite
     * click.
     */
    private boolean       isFavorite;
    /**
     * Read from the intent extras and -1 when missing; MasterActivity passes -2 as the category.
     */
    private int           movieId, categoryId;
    /**
     * Set only when the loaded movie has a non-blank trailer; otherwise the trailer button is
     * hidden and this stays null.
     */
    private String        trailerKey;
    private RatingBar     ratingBar;
    private LinearLayout resetItem, settingsItem, exitItem;

    /**
     * Same clock as the home screen: hh:mm in 12-hour form with no AM/PM, and dd/MM/yyyy,
     * refreshed from the ticker's per-second callback.
     */
    private void initClock()
    {
        final TextView txtClock = findViewById(R.id.txt_clock);
        final TextView txtToday = findViewById(R.id.txt_today);
        new TimeTicker(this).addListener(new TimeTicker.TimeListener() {
            @Override
            public void onTickSecond(Time time) {
                txtClock.setText(DateFormat.format("hh:mm", time.toMillis(true)).toString());
                txtToday.setText(DateFormat.format("dd/MM/yyyy", time.toMillis(true)).toString());
            }
            @Override
            public void onTick(Time time) {
            }
        });
    }

    /**
     * Only reset, settings and exit get listeners here, and their clicks go to onClick.
     */
    private void initNavbar()
    {
        EditText searchInput = findViewById(R.id.etxt_navbar_search);
        resetItem = findViewById(R.id.navbar_item_reset);
        settingsItem = findViewById(R.id.navbar_item_settings);
        exitItem = findViewById(R.id.navbar_item_exit);
        // Listeners
        resetItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
    }

    /**
     * Same reset as the home screen, but without the activation code in the message. Confirming
     * clears all preferences, deletes the stored categories and channels, starts StartActivity and
     * finishes this screen.
     */
    private void confirmReset()
    {
        DeviceUtils.showConfirmDialog(this, getResources().getString(R.string.txt_reset_application), getResources().getString(R.string.txt_reset_application_desc), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DeviceUtils.getPreferences(MovieDetailsActivity.this).edit().clear().apply();
                SysDatabaseHelper db = new SysDatabaseHelper(MovieDetailsActivity.this);
                db.deleteCategories();
                db.deleteChannels();
                startActivity(new Intent(MovieDetailsActivity.this, StartActivity.class));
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
     * Hides only the navigation bar above Honeycomb and below KitKat. From KitKat on, it adds
     * immersive-sticky mode. At Honeycomb or lower, nothing changes.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyLanguage(this.getBaseContext());
        setContentView(R.layout.activity_movie_details);
        // Fullscreen mode
        hideSystemUi();
        // Init navbar
        initNavbar();
        // Init view
        playButton = findViewById(R.id.btn_play);
        trailerButton = findViewById(R.id.btn_trailer);
        favoriteButton = findViewById(R.id.btn_favorite);
        posterImage = findViewById(R.id.img_poster);
        titleText = findViewById(R.id.txt_title);
        dateText = findViewById(R.id.txt_date);
        overviewText = findViewById(R.id.txt_overview);
        castText = findViewById(R.id.txt_cast);
        genresText = findViewById(R.id.txt_genres);
        ratingText = findViewById(R.id.txt_rating);
        // Get intent data
        movieId = getIntent().getIntExtra("MOVIE_ID", -1);
        categoryId = getIntent().getIntExtra("MOVIE_CATEGORY_ID", -1);
        // Listeners
        playButton.setOnClickListener(this);
        trailerButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        genreText = findViewById(R.id.txt_genre);
        // Rating
        ratingBar = findViewById(R.id.movie_rating_bar);
        // The bar's maximum is set before onStart supplies a rating.
        ratingBar.setMax(10);
        // Clock
        initClock();
    }

    private void showError(String msg){}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back from another screen re-reads the favourite state and
        // reloads the details. The 2 here must match the 2 used with deleteFavorite and
        // FavoriteChannel, so the same favourite record is checked.
        isFavorite = ContentManager.getInstance().isFavorite(movieId, 2);
        favoriteButton.setText(isFavorite ? R.string.txt_remove_from_favorites : R.string.txt_add_favorite);
        // Load movie details
        ContentManager.getInstance().getMovieDetails(categoryId, movieId, getIntent().getBooleanExtra("IS_NETFLIX", false), new ContentManager.MovieDetailsCallback() {
            @Override
            public void onSuccess(Movie _movie)
            {
                movie = _movie;
                titleText.setText(_movie.title);
                dateText.setText(_movie.releaseDate);
                overviewText.setText(_movie.plot);
                castText.setText(_movie.cast);
                genresText.setText(_movie.genre);
                genreText.setText(_movie.genre + "");
                ratingText.setText("" + _movie.rating);
                // Any exception from the rating bar is swallowed, so the trailer and poster steps
                // below still run.
                try {
                    ratingBar.setRating((float) _movie.rating);
                }catch (Exception e){}

                // A null or whitespace-only trailer hides the button and leaves trailerKey null.
                if(_movie.trailer != null && _movie.trailer.trim().length() != 0){
                    trailerKey = _movie.trailer;
                }else{
                    trailerButton.setVisibility(View.GONE);
                }
                // Without a poster URL, the image view keeps whatever it showed before.
                if(_movie.posterUrl != null && _movie.posterUrl.length() > 0){
                    Glide.with(MovieDetailsActivity.this).load(_movie.posterUrl).into(posterImage);
                }
            }
            @Override
            public void onError(Exception e) {
                showError("" + e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        // Exit and reset return at once. Settings and play build an intent that is started after
        // the switch. Trailer and favourite act inside their own cases.
        switch (view.getId())
        {
            case R.id.navbar_item_exit:
                this.finish();
                return;
            case R.id.navbar_item_reset:
                confirmReset();
                return;
            case R.id.navbar_item_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.btn_trailer:
                Log.e("TRAILER: ", trailerKey +"");
                // The app intent is tried first. If no activity handles it, the
                // ActivityNotFoundException falls back to the web page, and if that also fails a
                // short message is shown.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + trailerKey));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + trailerKey));
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        startActivity(webIntent);
                    }catch (Exception w){
                        Toast.makeText(this, "Can't open the trailer", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_favorite:
                // Removing needs only movieId, so it works even before the details have loaded;
                // the button text and isFavorite change together.
                if(isFavorite)
                {
                    ContentManager.getInstance().deleteFavorite(movieId, 2);
                    favoriteButton.setText(R.string.txt_add_favorite);
                    isFavorite = false;
                    return;
                }
                // Details not loaded yet
                if(movie == null){
                    return;
                }
                // Stores the loaded movie's id, title, poster and stream URL, with the same 2 that
                // onStart checks.
                ContentManager.getInstance().addFavorite(new FavoriteChannel(0, movie.id, movie.title, movie.posterUrl, movie.streamUrl, 2));
                favoriteButton.setText(R.string.txt_remove_from_favorites);
                isFavorite = true;
                return;
            case R.id.btn_play:
                // Play is ignored until the details load, because the stream URL comes from the
                // loaded movie.
                if(movie == null){
                    return;
                }
                // VlcVideoActivity receives the id, title, poster and stream URL as extras.
                intent = new Intent(this, VlcVideoActivity.class);
                intent.putExtra("MOVIE_ID", movie.id);
                intent.putExtra("VIDEO_TITLE", movie.title);
                intent.putExtra("POSTER_URL", movie.posterUrl);
                intent.putExtra("MOVIE_URL", movie.streamUrl);
                break;
        }
        if(intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button finishes this screen; all other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
