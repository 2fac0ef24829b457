/*
 * Drives one browsing screen whose content depends on an integer mode read from the launching
 * intent. onCreate picks a loader that empties every shared list, points the category and item
 * RecyclerViews at the matching adapter pair and requests categories from ContentManager or
 * ApiClient. Category callbacks refill the category list and may auto-load one category's items.
 * Item callbacks refill the displayed list and its unfiltered backup, which the search field
 * filters on each keystroke. All adapters read the activity's list fields directly, so each data
 * change is followed by notifyDataSetChanged, and card or nav taps start other activities or
 * relaunch this one in another mode.
 */
package com.talnovik.RkPlus2023.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.talnovik.RkPlus2023.ApiClient;
import com.talnovik.RkPlus2023.DeviceUtils;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.TimeTicker;
import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.SysDatabaseHelper;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;
import com.talnovik.RkPlus2023.content.model.ContentGroup;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;
import com.talnovik.RkPlus2023.content.model.ItemGroup;
import com.talnovik.RkPlus2023.content.model.Movie;
import com.talnovik.RkPlus2023.content.model.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the nav-bar items wired in bindViews, telling them apart by
 * view id; the inner adapter and holder classes read the outer list fields, loaders and labels
 * directly rather than holding their own data.
 */
public class LiveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * categoriesRecycler holds the category column and itemsRecycler the card grid; each loader
     * swaps their adapters, so the same two views show movie-style or series content depending on
     * the mode.
     */
    private RecyclerView categoriesRecycler, itemsRecycler;
    /**
     * channels backs ChannelAdapter and is read again by ChannelHolder when a row is tapped;
     * clearAllLists empties both of these lists.
     */
    private List<Channel> channels, channelsCopy;
    private List<Category> categories;
    private List<ContentGroup> seriesCategories;

    /**
     * Category list read by VodCategoryAdapter in the movie-style modes; the series modes use
     * seriesCategories instead.
     */
    private List<ItemGroup> vodCategories;
    /**
     * vodLoader covers the category column until a category request finishes; itemsLoader is shown
     * at the start of every item load and hidden again in each success and error callback.
     */
    private FrameLayout vodLoader, itemsLoader;
    private LinearLayout vodHolder;
    private LinearLayout resetItem, settingsItem, exitItem;
    private LinearLayout latestItem, moviesItem, seriesItem, showsItem, tvItem;
    private TextView channelTitleView, vodTypeView, genreView;
    private EditText searchField;

    //activity mode variables
    private int activityMode = 1;
    /**
     * Category id recorded when a CategoryHolder row is tapped and sent to PlayerActivity as
     * CATEGORY_ID; it stays 0 until such a tap.
     */
    private int selectedCategoryId = 0;

    //data and adapters
    private MovieCardAdapter movieCardAdapter;
    /**
     * Built once in onCreate; each reads its outer list field on every call, so a loader only has
     * to refill that list and notify the adapter.
     */
    private VodCategoryAdapter vodCategoryAdapter;
    private SeriesCategoryAdapter seriesCategoryAdapter;
    private SeriesCardAdapter seriesCardAdapter;

    /**
     * movies is what MovieCardAdapter shows and moviesAll the unfiltered result of the last load;
     * filterItems rebuilds movies from moviesAll, so search only sees what was last copied there.
     * series and seriesAll pair up the same way for SeriesCardAdapter.
     */
    private List<Movie> movies, moviesAll;
    private List<SeriesInfo> series, seriesAll;

    /**
     * Category of the last successful item load, set only in success callbacks and sent along when
     * opening a detail screen; a failed load keeps the previous id.
     */
    private int movieCategoryId = 0, seriesCategoryId = 0;

    //functions---------------------------------------------------------------------------------------------------------------------

    private void openMovieDetails(int position) {
        // Forwards whatever id it is given (MovieCardHolder passes movie.id, not an adapter index)
        // together with the category of the last loaded list.
        Intent intent = new Intent(LiveActivity.this, MovieDetailsActivity.class);
        intent.putExtra("MOVIE_ID", position);
        intent.putExtra("MOVIE_CATEGORY_ID", movieCategoryId);
        startActivity(intent);
    }

    private void openSeriesDetails(int position) {
        // Same pattern as openMovieDetails: SeriesCardHolder passes the series id, and
        // seriesCategoryId tells the detail screen which category the list came from.
        Intent intent = new Intent(LiveActivity.this, SeriesDetailsActivity.class);
        intent.putExtra("SERIES_ID", position);
        intent.putExtra("SERIES_CATEGORY_ID", seriesCategoryId);
        startActivity(intent);
    }

    private void clearAllLists() {
        // Empties both the displayed lists and their unfiltered backups before a loader swaps
        // adapters, so a newly attached adapter starts empty and a cleared search cannot bring
        // back the previous mode's rows.
        categories.clear();
        channels.clear();
        vodCategories.clear();
        movies.clear();
        seriesCategories.clear();
        series.clear();

        channelsCopy.clear();
        moviesAll.clear();
        seriesAll.clear();
    }

    private void filterItems(String key) {
        // Modes 2 and 7 filter movie cards and mode 3 filters series cards; any other mode ignores
        // the text. Matching is a case-insensitive substring test on the trimmed title, for
        // example key "man" keeps "Batman " and drops "Up".
        if (activityMode == 2 || activityMode == 7) {
            movies.clear();
            // A blank key copies every backed-up item back, so emptying the search field restores
            // the full category.
            if (key.trim().length() > 0) {
                for (Movie movie : moviesAll) {
                    if (movie.title.trim().toLowerCase().contains(key.toLowerCase())) {
                        movies.add(movie);
                    }
                }
            } else {
                //add all
                movies.addAll(moviesAll);
            }
            // A full refresh is needed because filtering can shrink or grow the list by any number
            // of rows and no per-item change is tracked.
            movieCardAdapter.notifyDataSetChanged();
        } else if (activityMode == 3) {
            series.clear();
            if (key.trim().length() > 0) {
                for (SeriesInfo info : seriesAll) {
                    if (info.title.trim().toLowerCase().contains(key.toLowerCase())) {
                        series.add(info);
                    }
                }
            } else {
                //add all
                series.addAll(seriesAll);
            }
            // Same full refresh for the series grid after its list is rebuilt from seriesAll.
            seriesCardAdapter.notifyDataSetChanged();
        }
    }

    private void startClock() {
        //runs time events
        TextView clockView = findViewById(R.id.txt_clock);
        TextView dateView = findViewById(R.id.txt_today);
        // TimeTicker calls onTickSecond on each second tick; only that callback does work,
        // updating the two views looked up above.
        new TimeTicker(this).addListener(new TimeTicker.TimeListener() {
            @Override
            public void onTick(Time time) {

            }

            @Override
            public void onTickSecond(Time time) {
                // "hh" is the 12-hour field, so 14:05 shows as 02:05 with no AM/PM marker; the
                // date line uses day/month/year order with a four-digit year.
                clockView.setText(DateFormat.format("hh:mm", time.toMillis(true)).toString());
                dateView.setText(DateFormat.format("dd/MM/yyyy", time.toMillis(true)).toString());
            }
        });
    }

    private void bindViews() {
        // Must run after setContentView because every findViewById here reads the inflated layout.
        searchField = findViewById(R.id.etxt_navbar_search);
        resetItem = findViewById(R.id.navbar_item_reset);
        settingsItem = findViewById(R.id.navbar_item_settings);
        exitItem = findViewById(R.id.navbar_item_exit);
        latestItem = findViewById(R.id.content_item_latest);
        moviesItem = findViewById(R.id.content_item_movies);
        seriesItem = findViewById(R.id.content_item_series);
        showsItem = findViewById(R.id.content_item_shows);
        tvItem = findViewById(R.id.content_item_tv);

        //click listeners
        resetItem.setOnClickListener(this);
        // All nav items share the activity's onClick, which switches on the view id; an item with
        // no matching case there does nothing when clicked.
        settingsItem.setOnClickListener(this);
        exitItem.setOnClickListener(this);
        latestItem.setOnClickListener(this);
        moviesItem.setOnClickListener(this);
        seriesItem.setOnClickListener(this);
        showsItem.setOnClickListener(this);
        tvItem.setOnClickListener(this);

        //filter text
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            // Filtering runs from onTextChanged on every keystroke with surrounding spaces trimmed
            // first, so typing " man " filters the same as "man".
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                //filter items
                filterItems(text.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadItemsForCategory(int categoryId) {
        // Item loader for mode 7; the loader overlay is shown first and every callback path below
        // hides it again.
        itemsLoader.setVisibility(View.VISIBLE);
        // -5 is the id the favorites category uses; it reads stored favorites instead of calling
        // the catalogue for a category.
        if (categoryId == -5) {
            //favorites
            movies.clear();
            ContentManager.getInstance().getFavorites(6, new ContentManager.FavoritesCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {
                    for (FavoriteChannel fc : favorites) {
                        // Favorites carry only id, title, image and stream URL, so each becomes a
                        // Movie with empty strings and zeros elsewhere; the card needs only title
                        // and poster, and VlcVideoActivity gets the stream URL.
                        Movie movie = new Movie(fc.id, fc.title, 0, fc.imageUrl, fc.streamUrl, "", "", "", 0.0, "");
                        movies.add(movie);
                    }
                    movieCardAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // On error the grid keeps whatever it showed before; only the loader is hidden before
            // the dialog appears.
            ContentManager.getInstance().getKidsMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> result) {
                    // As in loadMoviesInCategory: the shared list is refilled and moviesAll keeps
                    // the full result, so the search filters this category and a cleared search
                    // restores it.
                    movies.clear();
                    movies.addAll(result);
                    moviesAll.clear();
                    moviesAll.addAll(result);
                    if (result.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    movieCardAdapter.notifyDataSetChanged();
                    // Recorded only after the list is in place, so a failed request leaves the
                    // previous category id.
                    movieCategoryId = categoryId;
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadMoviesInCategory(int categoryId) {
        // Mode 2 item loader; same structure as loadItemsForCategory but backed by getMovies, and
        // both branches write moviesAll so search covers what is shown.
        itemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            //favorites
            movies.clear();
            ContentManager.getInstance().getFavorites(2, new ContentManager.FavoritesCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {
                    for (FavoriteChannel fc : favorites) {
                        Movie movie = new Movie(fc.id, fc.title, 0, fc.imageUrl, fc.streamUrl, "", "", "", 0.0, "");
                        movies.add(movie);
                    }
                    // Copies the built favorites into moviesAll, so the search field filters
                    // favorites too and a blank search brings them all back.
                    moviesAll.clear();
                    moviesAll.addAll(movies);
                    movieCardAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // A failed request leaves movies and moviesAll as they were, so the grid and search
            // keep working on the previous category.
            ContentManager.getInstance().getMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                    showError("No movies in this category");
                }

                @Override
                public void onSuccess(List<Movie> result) {
                    movies.clear();
                    movies.addAll(result);
                    if (result.size() == 0) {
                        // An empty category still counts as success: the grid is emptied and a
                        // short toast explains why.
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    moviesAll.clear();
                    moviesAll.addAll(result);
                    movieCardAdapter.notifyDataSetChanged();
                    movieCategoryId = categoryId;
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadShowsInCategory(int categoryId) {
        // Item loader for mode 4, reached only from VodCategoryHolder; like the others it shows
        // itemsLoader before the request and hides it in each callback.
        itemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            //favorites
            movies.clear();
            ContentManager.getInstance().getFavorites(4, new ContentManager.FavoritesCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {
                    for (FavoriteChannel fc : favorites) {
                        Movie movie = new Movie(fc.id, fc.title, 0, fc.imageUrl, fc.streamUrl, "", "", "", 0.0, "");
                        movies.add(movie);
                    }
                    movieCardAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // On success the result replaces the movies field itself, and the adapter reads the
            // new list through that field on its next count and bind.
            ContentManager.getInstance().getMusicMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> result) {
                    movies = result;
                    if (movies.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    movieCardAdapter.notifyDataSetChanged();
                    movieCategoryId = categoryId;
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadTvInCategory(int categoryId) {
        // Mode 5 item loader, reached only from VodCategoryHolder; the -5 favorites branch mirrors
        // the other loaders, and every other id goes through ContentManager.getQuranMovies.
        itemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            //favorites
            movies.clear();
            ContentManager.getInstance().getFavorites(5, new ContentManager.FavoritesCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {
                    for (FavoriteChannel fc : favorites) {
                        Movie movie = new Movie(fc.id, fc.title, 0, fc.imageUrl, fc.streamUrl, "", "", "", 0.0, "");
                        movies.add(movie);
                    }
                    movieCardAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // Unlike the movie loader, an empty result shows no toast here; the grid simply ends
            // up empty.
            ContentManager.getInstance().getQuranMovies(categoryId, new ContentManager.MovieListCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                    showError("No content in this category");
                }

                @Override
                public void onSuccess(List<Movie> result) {
                    movies = result;
                    movieCardAdapter.notifyDataSetChanged();
                    movieCategoryId = categoryId;
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadSeriesInCategory(int categoryId) {
        // Series counterpart of loadMoviesInCategory, used from series category taps and from the
        // automatic third-category load in mode 3.
        itemsLoader.setVisibility(View.VISIBLE);
        if (categoryId == -5) {
            //favorites
            series.clear();
            ContentManager.getInstance().getFavorites(3, new ContentManager.FavoritesCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(List<FavoriteChannel> favorites) {
                    for (FavoriteChannel fc : favorites) {
                        // Series favorites get the same placeholder treatment as movies: id, title
                        // and poster are real, and the remaining fields are empty, zero or null.
                        SeriesInfo seriesInfo = new SeriesInfo(fc.id, fc.title, 0, fc.imageUrl, "", "", 0.0, "", null);
                        series.add(seriesInfo);
                    }
                    seriesAll.clear();
                    seriesAll.addAll(series);
                    seriesCardAdapter.notifyDataSetChanged();
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        } else {
            // On success both series and seriesAll take the result so search can filter it; on
            // error both keep their previous contents.
            ContentManager.getInstance().getSeries(categoryId, new ContentManager.SeriesListCallback() {
                @Override
                public void onError(Exception exception) {
                    itemsLoader.setVisibility(View.GONE);
                    showError("No series in this category");
                }

                @Override
                public void onSuccess(List<SeriesInfo> result) {
                    series.clear();
                    series.addAll(result);
                    // An empty result still empties the grid and shows a short toast rather than
                    // the error dialog.
                    if (result.size() == 0) {
                        Toast.makeText(LiveActivity.this, "This category is empty.", Toast.LENGTH_SHORT).show();
                    }
                    seriesAll.clear();
                    seriesAll.addAll(result);
                    seriesCardAdapter.notifyDataSetChanged();
                    seriesCategoryId = categoryId;
                    itemsLoader.setVisibility(View.GONE);
                }
            });
        }
    }

    private void openPlayer(int channelPosition, int channelId) {
        // CATEGORY_ID is the category last tapped (0 if none), CHANNEL_POS the row index in
        // channels and CHANNEL_ID that channel's own id.
        Intent intent = new Intent(LiveActivity.this, PlayerActivity.class);
        intent.putExtra("CATEGORY_ID", selectedCategoryId);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("CHANNEL_POS", channelPosition);
        startActivity(intent);
    }

    private void loadVodCategories() {
        // Mode 7 entry: shows the VOD panel, empties every list, then pairs the category column
        // with VodCategoryAdapter and the grid with MovieCardAdapter before asking for categories.
        vodHolder.setVisibility(View.VISIBLE);
        //reset data
        clearAllLists();
        // Adapters are attached after clearAllLists, so the first layout pass already sees empty
        // lists instead of the previous mode's data.
        categoriesRecycler.setAdapter(vodCategoryAdapter);
        itemsRecycler.setAdapter(movieCardAdapter);

        ContentManager.getInstance().getKidsCategories(new ContentManager.CategoryListCallback() {
            @Override
            public void onError(Exception exception) {
                vodLoader.setVisibility(View.GONE);
                showError(exception.getMessage() + "");
            }

            @Override
            public void onSuccess(List<ItemGroup> result) {
                Log.e("SIZE", result.size() + " Size");
                vodCategories.clear();
                vodCategories.addAll(result);
                vodCategoryAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                //select first
                if (result.size() > 0) {
                    // Auto-selects the first category when any exist, e.g. ids [12, 7, 30] load
                    // category 12; an empty result sends no item request and leaves the grid
                    // empty.
                    loadItemsForCategory(result.get(0).id);
                }
            }
        });
    }

    private void loadMovieVodCategories() {
        // Mode 2 entry: highlights the movies nav item, then follows the same clear, attach and
        // fetch sequence as loadVodCategories.
        moviesItem.setBackgroundResource(R.drawable.navbar_item_focused_bg);
        vodHolder.setVisibility(View.VISIBLE);
        //reset data
        clearAllLists();
        categoriesRecycler.setAdapter(vodCategoryAdapter);
        itemsRecycler.setAdapter(movieCardAdapter);

        ContentManager.getInstance().getMovieCategories(new ContentManager.CategoryListCallback() {
            @Override
            public void onError(Exception exception) {
                vodLoader.setVisibility(View.GONE);
                showError(exception.getMessage() + "");
            }

            @Override
            public void onSuccess(List<ItemGroup> result) {
                vodCategories.clear();
                vodCategories.addAll(result);
                vodCategoryAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                //select the third category
                if (result.size() > 2) {
                    // Needs at least three categories; with five it loads index 2 and shows that
                    // title in genreView, while with two or fewer nothing loads until the user
                    // taps a category.
                    loadMoviesInCategory(result.get(2).id);
                    genreView.setText(result.get(2).title + "");
                }
            }
        });
    }

    private void loadSeriesCategories() {
        // Mode 5 entry: attaches the series adapters, but fills the series card list directly from
        // one POST request instead of loading categories first, so the category column stays
        // empty.
        vodHolder.setVisibility(View.VISIBLE);
        //reset data
        clearAllLists();
        categoriesRecycler.setAdapter(seriesCategoryAdapter);
        itemsRecycler.setAdapter(seriesCardAdapter);


        // The request body names the operation and the list kind; a JSONException from put is only
        // printed, and the request is sent either way.
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("mode", "series_list");
            jsonParams.put("for", "series_quran");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks hide both loaders, since this path has no separate category and item
        // stages.
        ApiClient.getInstance().postRequest(jsonParams, new ApiClient.ArrayCallback() {
            @Override
            public void onError(ANError error) {
                Log.i("Series Categories Err: ", error.getErrorDetail() + "");
                itemsLoader.setVisibility(View.GONE);
                vodLoader.setVisibility(View.GONE);
                showError(error.getErrorDetail() + "");
            }

            @Override
            public void onSuccess(JSONArray response) {
                //series info
                Log.e("Res", response.toString() + "");
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // Each element needs an integer id plus title and icon strings; one that
                        // fails to parse is skipped with a printed stack trace and the loop
                        // carries on, so three elements with the second lacking icon yield two
                        // cards.
                        JSONObject item = response.getJSONObject(i);
                        //create Series info
                        SeriesInfo seriesInfo = new SeriesInfo();
                        seriesInfo.id = item.getInt("id");
                        seriesInfo.title = item.getString("title");
                        seriesInfo.posterUrl = item.getString("icon");
                        series.add(seriesInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                seriesCardAdapter.notifyDataSetChanged();
                // Cards are appended to series one by one above, so a single notify covers all of
                // them.
                itemsLoader.setVisibility(View.GONE);
                vodLoader.setVisibility(View.GONE);
            }
        });

    }

    private void loadSeriesVodCategories() {
        // Mode 3 entry: labels the panel and highlights the series nav item before the usual
        // clear, attach and fetch.
        vodTypeView.setText(R.string.txt_series);
        seriesItem.setBackgroundResource(R.drawable.navbar_item_focused_bg);
        vodHolder.setVisibility(View.VISIBLE);
        //reset data
        clearAllLists();
        categoriesRecycler.setAdapter(seriesCategoryAdapter);
        itemsRecycler.setAdapter(seriesCardAdapter);

        ContentManager.getInstance().getSeriesCategories(new ContentManager.SeriesCategoriesCallback() {
            @Override
            public void onError(Exception exception) {
                // If categories fail, the grid stays empty and only the category loader is hidden
                // before the dialog.
                vodLoader.setVisibility(View.GONE);
                showError(exception.getMessage() + "");
            }

            @Override
            public void onSuccess(List<ContentGroup> result) {
                seriesCategories.clear();
                seriesCategories.addAll(result);
                seriesCategoryAdapter.notifyDataSetChanged();

                vodLoader.setVisibility(View.GONE);

                //select the third category
                if (result.size() > 2) {
                    // Same third-category rule as the movie mode: at least three groups are needed
                    // before anything is auto-loaded.
                    loadSeriesInCategory(result.get(2).id);
                    genreView.setText(result.get(2).title + "");
                }
            }
        });
    }

    private void confirmReset() {
        // Shows a confirm dialog whose positive action wipes stored state and restarts at
        // StartActivity, and whose negative action only dismisses it.
        DeviceUtils.showConfirmDialog(this, getResources().getString(R.string.txt_reset_application), getResources().getString(R.string.txt_reset_application_desc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //reset
                        DeviceUtils.getPreferences(LiveActivity.this).edit().clear().apply();
                        // Preferences are cleared and the category and channel tables deleted
                        // before StartActivity is started, so the start screen begins without the
                        // old data.
                        SysDatabaseHelper databaseHelper = new SysDatabaseHelper(LiveActivity.this);
                        databaseHelper.deleteCategories();
                        databaseHelper.deleteChannels();

                        // finish removes this screen from the back stack, so back from the start
                        // screen does not return here.
                        Intent intent = new Intent(LiveActivity.this, StartActivity.class);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void showError(String message) {
        // Every failure path ends in this dialog with a localized title; callers append "" so a
        // null message still arrives as the text "null".
        DeviceUtils.showDialog(this, getResources().getString(R.string.txt_error), message);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked nav view's id; the movies and series cases relaunch this
        // activity with a new ACTIVITY_MODE and finish the current one, so switching modes
        // replaces the screen instead of stacking copies.
        switch (v.getId()) {
            case R.id.navbar_item_reset:
                confirmReset();
                break;
            case R.id.navbar_item_settings:
                intent = new Intent(LiveActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.navbar_item_exit:
                finish();
                break;
            case R.id.content_item_latest:

                // The latest item only finishes this screen, returning to whatever activity
                // launched it.
                finish();
                break;
            case R.id.content_item_movies:
                intent = new Intent(LiveActivity.this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 2);
                startActivity(intent);
                finish();
                break;
            case R.id.content_item_series:
                intent = new Intent(LiveActivity.this, LiveActivity.class);
                intent.putExtra("ACTIVITY_MODE", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.content_item_tv:
                // Starts the player with no extras, unlike openPlayer, which passes category,
                // channel id and position.
                intent = new Intent(LiveActivity.this, PlayerActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views are bound, lists and adapters created and layout managers set
        // before the mode switch, because each loader immediately clears the lists and attaches
        // adapters.
        super.onCreate(savedInstanceState);

        //apply language
        DeviceUtils.applyLanguage(getBaseContext());

        setContentView(R.layout.activity_live);

        // bindViews needs the inflated layout, so it has to come after setContentView.
        bindViews();
        SearchView searchView = findViewById(R.id.search_view);
        channelTitleView = findViewById(R.id.txt_channel_title);
        vodLoader = findViewById(R.id.vod_loader);
        itemsLoader = findViewById(R.id.vod_items_loader);
        vodHolder = findViewById(R.id.vod_holder);
        categoriesRecycler = findViewById(R.id.rv_categories_vod);
        RecyclerView channelsRecycler = findViewById(R.id.rv_channels);
        itemsRecycler = findViewById(R.id.rv_items_vod);
        vodTypeView = findViewById(R.id.txt_vod_type);
        genreView = findViewById(R.id.txt_genre);
        hideSystemUi();

        // Every list starts empty here; clearAllLists and the adapters dereference them, so they
        // must exist before any loader runs.
        channels = new ArrayList<>();
        categories = new ArrayList<>();
        channelsCopy = new ArrayList<>();

        vodCategories = new ArrayList<>();
        movies = new ArrayList<>();
        moviesAll = new ArrayList<>();

        seriesCategories = new ArrayList<>();
        series = new ArrayList<>();
        seriesAll = new ArrayList<>();

        new CategoryAdapter();
        new ChannelAdapter();

        // The four adapters the loaders attach; since they read the list fields at call time, they
        // can be built before any data arrives.
        movieCardAdapter = new MovieCardAdapter();
        vodCategoryAdapter = new VodCategoryAdapter();

        seriesCategoryAdapter = new SeriesCategoryAdapter();
        seriesCardAdapter = new SeriesCardAdapter();

        // Categories scroll as a vertical list and items sit in a 4-column grid; each card also
        // sets its own size in its holder's constructor.
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        itemsRecycler.setLayoutManager(new GridLayoutManager(this, 4));

        //get the activity mode
        activityMode = getIntent().getIntExtra("ACTIVITY_MODE", 1);
        // ACTIVITY_MODE defaults to 1, which matches no case, so a plain launch loads nothing and
        // only starts the clock. 2 loads movie categories, 3 series categories, 5 the direct
        // series list and 7 the getKidsCategories path; 4 is only checked in click handlers.
        switch (activityMode) {
            case 2:
                loadMovieVodCategories();
                break;
            case 3:
                loadSeriesVodCategories();
                break;
            case 5:
                loadSeriesCategories();
                break;
            case 7:
                loadVodCategories();
                break;
        }
        // The clock starts in every mode, including ones that load no content.
        startClock();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up of back is routed to onBackPressed and consumed; every other key returns
        // false without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    // Channel Adapters & View Holders
    class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_categories_live_activity, parent, false);
            return new CategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Counts read the list field live, so each adapter reflects its list as of the last
            // notify or rebind.
            return categories.size();
        }
    }

    /**
     * Row for the channel category list; keeps its bound index so a tap can look up the category
     * it shows.
     */
    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView;
        private ImageView posterImage;
        private LinearLayout holderLayout;

        public CategoryHolder(View v) {
            super(v);
            holderLayout = v.findViewById(R.id.holder);
            posterImage = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.txt_title);

            //set click listener
            holderLayout.setOnClickListener(this);
        }

        public void bind(int i) {
            // position is the adapter index at bind time, used later by onClick and refreshed on
            // every rebind.
            position = i;

            Category category = categories.get(i);
            if (category.id == -5) {
                posterImage.setImageResource(R.drawable.ic_favorites_list);
            }

            // Null or empty titles become an empty string so a recycled row does not keep the
            // previous category's title.
            if (category.title != null && category.title.length() > 0) {
                titleView.setText(category.title);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // A tap only records the category id for openPlayer; nothing is reloaded.
            selectedCategoryId = categories.get(position).id;
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------

    //channel adapter and view holder
    class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {
        @Override
        public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_channels_live_activity, parent, false);
            return new ChannelHolder(view);
        }

        @Override
        public void onBindViewHolder(ChannelHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Row count follows channels, which ChannelHolder also reads on bind and tap.
            return channels.size();
        }
    }

    /**
     * Channel row; a tap shows the channel's title in the header and opens the player with that
     * row's index and id.
     */
    class ChannelHolder extends BaseViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView;
        private LinearLayout holderLayout;

        public ChannelHolder(View v) {
            super(v);
            holderLayout = v.findViewById(R.id.holder);
            ImageView posterImage = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.txt_title);

            //set click listener
            holderLayout.setOnClickListener(this);
        }

        public void bind(int i) {
            position = i;
            Channel channel = channels.get(i);
            titleView.setText(channel.title + "");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holder:
                    // The header title is set before the player starts, so it names the chosen
                    // channel when the user comes back.
                    channelTitleView.setText(channels.get(position).title);
                    openPlayer(position, channels.get(position).id);
                    break;
            }
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------

    //vod adapter items and holders
    class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryHolder> {
        @Override
        public VodCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_vod_category, parent, false);
            return new VodCategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(VodCategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Row count follows vodCategories, which the movie-style category loaders refill
            // before notifying.
            return vodCategories.size();
        }
    }

    /**
     * Numbered category row; its onClick handles modes 2, 4, 5 and 7 and picks the item loader
     * from the current activityMode.
     */
    class VodCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView, numberView;
        private LinearLayout itemHolder;


        public VodCategoryHolder(View v) {
            super(v);
            itemHolder = v.findViewById(R.id.item_holder);
            titleView = v.findViewById(R.id.txt_title);
            numberView = v.findViewById(R.id.txt_number);

            //set click listener
            itemHolder.setOnClickListener(this);
        }

        public void bind(int i) {
            position = i;

            //set category number
            numberView.setText(String.format("%03d", ++i));

            // i was pre-incremented for the number label, so i - 1 is the original index: position
            // 0 shows "001" and reads vodCategories.get(0), position 11 shows "012".
            ItemGroup category = vodCategories.get(i - 1);
            int categoryId = category.id;
            if (category.title != null && category.title.length() > 0) {
                titleView.setText(category.title);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Mode 2 also updates the genre label before loading; modes 4, 5 and 7 load without
            // touching it, and any other mode ignores the tap.
            switch (activityMode) {
                case 2:
                    genreView.setText(vodCategories.get(position).title + "");
                    loadMoviesInCategory(vodCategories.get(position).id);
                    break;
                case 4:
                    loadShowsInCategory(vodCategories.get(position).id);
                    break;
                case 5:
                    loadTvInCategory(vodCategories.get(position).id);
                    break;
                case 7:
                    loadItemsForCategory(vodCategories.get(position).id);
                    break;
            }
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------

    class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryHolder> {
        @Override
        public SeriesCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.list_item_vod_category, parent, false);
            return new SeriesCategoryHolder(view);
        }

        @Override
        public void onBindViewHolder(SeriesCategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Row count follows seriesCategories, which only loadSeriesVodCategories refills.
            return seriesCategories.size();
        }
    }

    /**
     * Series counterpart of VodCategoryHolder, using the same row layout and three-digit
     * numbering; every tap loads that category's series regardless of mode.
     */
    class SeriesCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView, numberView;
        private LinearLayout itemHolder;


        public SeriesCategoryHolder(View v) {
            super(v);
            itemHolder = v.findViewById(R.id.item_holder);
            titleView = v.findViewById(R.id.txt_title);
            numberView = v.findViewById(R.id.txt_number);

            //set click listener
            itemHolder.setOnClickListener(this);
        }

        public void bind(int i) {
            position = i;

            //set category number
            numberView.setText(String.format("%03d", ++i));

            // As in VodCategoryHolder, i - 1 undoes the pre-increment used for the displayed
            // number.
            ContentGroup category = seriesCategories.get(i - 1);
            int categoryId = category.id;
            if (category.title != null && category.title.length() > 0) {
                titleView.setText(category.title);
            } else {
                titleView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // The load starts before the genre label changes; both read the index from the last
            // bind.
            loadSeriesInCategory(seriesCategories.get(position).id);
            genreView.setText(seriesCategories.get(position).title + "");
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    class MovieCardAdapter extends RecyclerView.Adapter<MovieCardHolder> {
        @Override
        public MovieCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.list_item_movies, parent, false);
            return new MovieCardHolder(v);
        }

        @Override
        public void onBindViewHolder(MovieCardHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Cards follow movies, which filterItems and most movie loaders refill in place.
            return movies.size();
        }
    }

    /**
     * Poster card for movie-style items; sizes itself from the screen width once when created and
     * decides on tap whether to play directly or open details.
     */
    class MovieCardHolder extends BaseViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView;
        private ImageView posterImage;
        private FrameLayout holderLayout;


        public MovieCardHolder(View v) {
            super(v);
            holderLayout = v.findViewById(R.id.holder);
            posterImage = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.txt_title);
            ImageView favIcon = v.findViewById(R.id.img_fav);

            //set click listener
            holderLayout.setOnClickListener(this);

            //resize the view
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            //Width Scale
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            //item width
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.19);
            // layoutParams is the very object v.getLayoutParams() returns, so this reads the width
            // just set: on a 1920-pixel-wide screen width is (int)(1920 × 0.19) = 364 and height
            // (int)(364 × 1.5) = 546. The cast holds because the card was inflated with the
            // RecyclerView as parent.
            layoutParams.height = (int) (v.getLayoutParams().width * 1.5);
            layoutParams.bottomMargin = 20;
            //set params
            v.setLayoutParams(layoutParams);
        }

        public void bind(int i) {
            SysDatabaseHelper dbHelper = new SysDatabaseHelper(LiveActivity.this);
            position = i;

            Movie movie = movies.get(i);
            titleView.setText(movie.title + "");
            // Loads the poster with Glide when a URL exists; otherwise resource 0 clears the image
            // so a recycled card does not keep an earlier poster.
            if (movie.posterUrl != null && movie.posterUrl.length() > 0) {
                Glide.with(LiveActivity.this).load(movie.posterUrl).into(posterImage);
            } else {
                posterImage.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holder:
                    Movie movie = movies.get(position);
                    // Modes 4, 5 and 7 stream the item straight in VlcVideoActivity with its id,
                    // title, poster and stream URL; other modes, such as 2, open the detail
                    // screen.
                    if (activityMode == 5 || activityMode == 4 || activityMode == 7) {
                        Intent intent = new Intent(LiveActivity.this, VlcVideoActivity.class);
                        intent.putExtra("MOVIE_ID", movie.id);
                        intent.putExtra("VIDEO_TITLE", movie.title);
                        intent.putExtra("POSTER_URL", movie.posterUrl);
                        intent.putExtra("MOVIE_URL", movie.streamUrl);
                        Log.i("PATH: ", movie.streamUrl + " url");
                        startActivity(intent);
                    } else {
                        // Passes movie.id, which openMovieDetails forwards as MOVIE_ID.
                        openMovieDetails(movie.id);
                    }
                    break;
            }
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------

    class SeriesCardAdapter extends RecyclerView.Adapter<SeriesCardHolder> {
        @Override
        public SeriesCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.list_item_movies, parent, false);
            return new SeriesCardHolder(v);
        }

        @Override
        public void onBindViewHolder(SeriesCardHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Cards follow series, refilled in place by the series loaders and filterItems.
            return series.size();
        }
    }

    /**
     * Series poster card with the same layout and 19% width sizing as MovieCardHolder; a tap
     * always opens the series detail screen.
     */
    class SeriesCardHolder extends BaseViewHolder implements View.OnClickListener {
        private int position;
        private TextView titleView;
        private ImageView posterImage;
        private FrameLayout holderLayout;

        public SeriesCardHolder(View v) {
            super(v);
            holderLayout = v.findViewById(R.id.holder);
            posterImage = v.findViewById(R.id.image);
            ImageView favIcon = v.findViewById(R.id.img_fav);
            titleView = v.findViewById(R.id.txt_title);

            //set click listener
            holderLayout.setOnClickListener(this);

            //resize the view
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            //Width Scale
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
            //item width
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.19);
            // Height is 1.5 times the width just assigned, since both names refer to one params
            // object; a 1280-pixel-wide screen gives (int)(1280 × 0.19) = 243 by (int)(243 × 1.5)
            // = 364.
            layoutParams.height = (int) (v.getLayoutParams().width * 1.5);
            layoutParams.bottomMargin = 20;
            //set params
            v.setLayoutParams(layoutParams);
        }

        public void bind(int i) {
            position = i;

            SeriesInfo seriesInfo = series.get(i);
            titleView.setText(seriesInfo.title + "");
            // Same poster rule as movie cards: a null or empty URL clears the image instead of
            // loading one.
            if (seriesInfo.posterUrl != null && seriesInfo.posterUrl.length() > 0) {
                Glide.with(LiveActivity.this).load(seriesInfo.posterUrl).into(posterImage);
            } else {
                posterImage.setImageResource(0);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.holder:
                    // Uses the series id from the list as of the last bind, not the adapter index.
                    openSeriesDetails(series.get(position).id);
                    break;
            }
        }
    }

    /**
     * Common base for ChannelHolder, MovieCardHolder and SeriesCardHolder; it only passes the item
     * view on to RecyclerView.ViewHolder.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled: outside mode 1 it sets activityMode to 1 and consumes
        // the event without reloading views, so typing is then ignored by filterItems and movie
        // cards open details; in mode 1 it defers to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
                if (activityMode != 1) {
                    activityMode = 1;
                    return true;
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Helper method to hide system UI.  This creates an immersive experience.
     */
    public void hideSystemUi() {
        // API levels 11 and below get no change. Levels 12 to 18 hide the navigation bar.
        // From 19 on, immersive sticky with hidden navigation lets a swipe show the bars for a
        // moment before they hide again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build
                .VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
