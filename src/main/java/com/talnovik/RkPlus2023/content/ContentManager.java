/*
 * Fetches the app's catalog from the server and hands the parsed models to caller-supplied
 * callbacks: live channels, packages, movie, kids, music and Quran video lists, and series with
 * their details. Every request goes through ApiClient as a POST whose "mode" value picks the
 * content. Public get methods answer from memory or from the local SysDatabaseHelper store when
 * those already hold data, and otherwise call a private load method that parses the JSON, stores
 * the result and forwards it. Category lists live per section in the single shared instance, each
 * paired with a SparseIntArray from category id to list position. Favorites go straight to the
 * database helper.
 */
package com.talnovik.RkPlus2023.content;

import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;

import com.androidnetworking.error.ANError;
import com.talnovik.RkPlus2023.ApiClient;
import com.talnovik.RkPlus2023.Application;
import com.talnovik.RkPlus2023.R;
import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;
import com.talnovik.RkPlus2023.content.model.ContentGroup;
import com.talnovik.RkPlus2023.content.model.Entry;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;
import com.talnovik.RkPlus2023.content.model.ItemGroup;
import com.talnovik.RkPlus2023.content.model.Movie;
import com.talnovik.RkPlus2023.content.model.SeriesInfo;
import com.talnovik.RkPlus2023.content.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {

    /**
     * Created on first use by getInstance; all lists, caches and loaded flags below belong to this
     * one object and are shared by every caller.
     */
    private static ContentManager instance;

    /**
     * Groups filled by the category loaders. A group's items field holds the last list fetched for
     * that category, and the get methods treat a non-empty items list as a cache hit.
     */
    private List<ItemGroup> quranCategories = new ArrayList<>();
    private List<ItemGroup> musicCategories = new ArrayList<>();
    private List<ItemGroup> kidsCategories = new ArrayList<>();
    private List<ItemGroup> movieCategories = new ArrayList<>();
    /**
     * Series groups use ContentGroup, whose items hold SeriesInfo rather than Movie.
     */
    private List<ContentGroup> seriesCategories = new ArrayList<>();
    // category id -> position in the matching list, -100 when not found
    private SparseIntArray quranIndexCache = new SparseIntArray();
    private SparseIntArray musicIndexCache = new SparseIntArray();
    private SparseIntArray kidsIndexCache = new SparseIntArray();
    private SparseIntArray movieIndexCache = new SparseIntArray();
    private SparseIntArray seriesIndexCache = new SparseIntArray();

    private ContentManager() {

    }

    /**
     * Builds the instance lazily on the first call; every later call returns that same object, so
     * data loaded through one caller is visible to all.
     */
    public static ContentManager getInstance(){
        if(instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Returns the position of catId in kidsCategories, or -100 when absent. A miss is stored as
     * -100, which reads back equal to the default, so it is never taken as cached and the list is
     * scanned again next time. Example: ids [7, 12] and catId 12 give a scan result of 1, 12→1 is
     * cached, and the next call returns 1 without scanning. Cached positions are correct only
     * while the list keeps the order it had when they were stored.
     */
    private int kidsCategoryIndex(int catId) {
        int tempIndex = -100;
        // The assignment inside the test returns a cached position at once; only a -100 falls
        // through to the scan.
        if ((tempIndex = kidsIndexCache.get(catId, -100)) != -100) {
            return tempIndex;
        }
        for (int idx=0; idx < kidsCategories.size(); idx++) {
            if (kidsCategories.get(idx).id == catId) {
                tempIndex = idx;
                break;
            }
        }
        // Stores hits and misses alike; only hits short-circuit future calls.
        kidsIndexCache.put(catId, tempIndex);
        return tempIndex;
    }

    /**
     * Same cached lookup as kidsCategoryIndex, over movieCategories and movieIndexCache.
     * getMovieCategories clears both together, so positions cached from an earlier list are
     * dropped.
     */
    private int movieCategoryIndex(int catId) {
        int tempIndex = -100;
        if ((tempIndex = movieIndexCache.get(catId, -100)) != -100) {
            return tempIndex;
        }
        for (int idx=0; idx < movieCategories.size(); idx++) {
            if (movieCategories.get(idx).id == catId) {
                tempIndex = idx;
                break;
            }
        }
        movieIndexCache.put(catId, tempIndex);
        return tempIndex;
    }

    /**
     * Same cached lookup as kidsCategoryIndex, over musicCategories and musicIndexCache.
     */
    private int musicCategoryIndex(int catId) {
        int tempIndex = -100;
        if ((tempIndex = musicIndexCache.get(catId, -100)) != -100) {
            return tempIndex;
        }
        for (int idx=0; idx < musicCategories.size(); idx++) {
            if (musicCategories.get(idx).id == catId) {
                tempIndex = idx;
                break;
            }
        }
        musicIndexCache.put(catId, tempIndex);
        return tempIndex;
    }

    /**
     * Same cached lookup as kidsCategoryIndex, over quranCategories and quranIndexCache.
     */
    private int quranCategoryIndex(int catId) {
        int tempIndex = -100;
        if ((tempIndex = quranIndexCache.get(catId, -100)) != -100) {
            return tempIndex;
        }
        for (int idx=0; idx < quranCategories.size(); idx++) {
            if (quranCategories.get(idx).id == catId) {
                tempIndex = idx;
                break;
            }
        }
        quranIndexCache.put(catId, tempIndex);
        return tempIndex;
    }

    /**
     * Same cached lookup as kidsCategoryIndex, over seriesCategories and seriesIndexCache.
     */
    private int seriesCategoryIndex(int catId) {
        int tempIndex = -100;
        if ((tempIndex = seriesIndexCache.get(catId, -100)) != -100) {
            return tempIndex;
        }
        for (int idx=0; idx < seriesCategories.size(); idx++) {
            if (seriesCategories.get(idx).id == catId) {
                tempIndex = idx;
                break;
            }
        }
        seriesIndexCache.put(catId, tempIndex);
        return tempIndex;
    }

    private boolean movieCategoriesLoaded = false;
    /**
     * Requests top-level movie categories (parent 0) and appends each parsed group to
     * movieCategories, after the groups getMovieCategories inserted first.
     */
    private void loadMovieCategories(final CategoryListCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_cat");
            requestData.put("parent", 0);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                try {
                    for (int idx = 0; idx < data.length(); idx++) {
                        try {
                            JSONObject json = data.getJSONObject(idx);
                            ItemGroup newCategory = new ItemGroup();
                            newCategory.id = json.getInt("id");
                            newCategory.title = json.getString("category_name");
                            // The icon and parent values are discarded, but reading them makes a
                            // row without them throw, so that row is logged and left out.
                            json.getString("category_icon");
                            json.getInt("parent_id");
                            movieCategories.add(newCategory);
                        } catch (Exception e) {
                            Log.e("CONTENT_MANAGER", ""+e.getMessage());
                        }
                    }
                    movieCategoriesLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", ""+e.getMessage());
                    callback.onError(e);
                }
                callback.onSuccess(movieCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches the package list, replaces the stored categories table with it, and passes the list
     * sorted by view_order to the callback.
     */
    private void loadPackages(final PackageListCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "packages");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {

            // A new list per request, since a new anonymous callback is built on each loadPackages
            // call.
            List<Category> categories = new ArrayList<>();
            @Override
            public void onSuccess(JSONArray data) {
                Log.i("CAT", data.toString());
                try {
                    SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());

                    // The table is emptied before any row is parsed. If no row parses, the store
                    // ends up empty and the next getPackages call fetches again.
                    databaseHelper.deleteCategories();

                    for (int idx = 0; idx < data.length(); idx++) {
                        try {
                            JSONObject json = data.getJSONObject(idx);
                            Category newCategory = new Category();
                            newCategory.id = json.getInt("id");
                            newCategory.title = json.getString("category_name");
                            newCategory.imageUrl = json.getString("category_icon");
                            newCategory.parentId = json.getInt("parent");
                            newCategory.viewOrder = json.getInt("view_order");
                            categories.add(newCategory);
                            // Each row is written as soon as it parses, so a row missing any of
                            // its five fields is absent from both the table and the list.
                            databaseHelper.insertCategory(newCategory);
                        } catch (Exception e) {
                            Log.e("CONTENT_MANAGER", ""+e.getMessage());
                        }
                    }

                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", ""+e.getMessage());
                    callback.onError(e);
                    // Returning here keeps the sort and onSuccess from running after onError has
                    // been called.
                    return;
                }

                // Ascending by viewOrder: orders 5, 2, 9 become 2, 5, 9. Collections.sort is
                // stable, so equal orders keep their response order.
                Collections.sort(categories, new Comparator<Category>() {
                    @Override
                    public int compare(final Category object1, final Category object2) {
                        return object1.viewOrder>object2.viewOrder ? 1 : object1.viewOrder<object2.viewOrder ? -1 : 0;
                    }
                });
                callback.onSuccess(categories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Downloads every channel, replaces the stored channel table with them, and passes the full
     * list, sorted by view_order, to the callback.
     */
    private void loadChannels(final ChannelListCallback callback) {

        // Created before the request so the anonymous callback can write to it once the response
        // arrives.
        final SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "channels");
        } catch(JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                Log.e("DATA", data.toString());
                try {
                    final List<Channel> allChannels = new ArrayList<>();
                    // A row missing any of the six fields, or holding a non-integer id, category
                    // or order, is logged and skipped; the others are kept.
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject json = data.getJSONObject(i);
                            Channel newChannel = new Channel();
                            newChannel.id = json.getInt("id");
                            newChannel.title = json.getString("stream_display_name");
                            newChannel.imageUrl = json.getString("stream_icon");
                            newChannel.categoryId = json.getInt("category_id");
                            newChannel.streamUrl = json.getString("stream_url");
                            newChannel.viewOrder = json.getInt("view_order");
                            allChannels.add(newChannel);
                        } catch (Exception e) {
                            Log.e("CONTENT_MANAGER", ""+e.getMessage());
                            Log.e("XYZ", "channel json to object error");
                        }
                    }
                    Log.e("XYZ", "channels size: "+allChannels.size());

                    // Old rows are removed only after the whole response has been parsed into
                    // allChannels.
                    databaseHelper.deleteChannels();

                    // run() executes on the calling thread, no new thread is started
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("STEP", "8");
                            // Rows are inserted in response order. The sort below affects only the
                            // list handed to the callback.
                            databaseHelper.insertChannels(allChannels);

                            Collections.sort(allChannels, new Comparator<Channel>() {
                                @Override
                                public int compare(final Channel object1, final Channel object2) {
                                    return object1.viewOrder>object2.viewOrder ? 1 : object1.viewOrder<object2.viewOrder ? -1 : 0;
                                }
                            });

                            // Since this runs before onSuccess returns, getChannels can query the
                            // table by category as soon as its own callback fires.
                            callback.onSuccess(allChannels);
                        }
                    }).run();


                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", ""+e.getMessage());
                    // Only failures outside the per-row handling, such as a database error, reach
                    // the caller as onError.
                    callback.onError(e);
                    Log.e("XYZ", "get channels failed");
                }
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches kids videos for one category, with -1 meaning all, and keeps them as that category's
     * items when the id is present in kidsCategories.
     */
    private void loadKidsMovies(int category, final MovieListCallback callback) {

        // For example, 14 becomes "14" and -1 becomes "all".
        String catID = (category==-1 ? "all" : category+"" );

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_list");
            requestData.put("for", "kids");
            requestData.put("catid", catID);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                List<Movie> allMovies = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        Movie newMovie = new Movie();
                        newMovie.id = json.getInt("id");
                        try {
                            // category_id is only checked. A missing or non-integer value logs the
                            // row, but the movie is still kept if the other fields parse.
                            json.getInt("category_id");
                        } catch (Exception e){
                            Log.e("MOVIE-ERROR", json.toString());
                        }
                        newMovie.title = json.getString("stream_display_name");
                        newMovie.posterUrl = json.getString("stream_icon");
                        newMovie.streamUrl = json.getString("stream_url");
                        allMovies.add(newMovie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Results for an id absent from kidsCategories go to the callback without being
                // kept, so the next getKidsMovies call for that id fetches again.
                if (kidsCategoryIndex(category) != -100) {
                    kidsCategories.get(kidsCategoryIndex(category)).items = allMovies;
                }

                callback.onSuccess(allMovies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    private boolean kidsCategoriesLoaded = false;
    /**
     * Works like loadMovieCategories with mode "kids": parsed groups are appended to
     * kidsCategories, and the flag makes getKidsCategories answer from memory afterwards.
     */
    private void loadKidsCategories(final CategoryListCallback callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "kids");
            requestData.put("parent", 0);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                Log.e("RES", data.toString());
                try {
                    for (int idx = 0; idx < data.length(); idx++) {
                        try {
                            JSONObject json = data.getJSONObject(idx);
                            ItemGroup newCategory = new ItemGroup();
                            newCategory.id = json.getInt("id");
                            newCategory.title = json.getString("category_name");
                            json.getString("category_icon");
                            json.getInt("parent_id");
                            kidsCategories.add(newCategory);
                        } catch (Exception e) {
                            Log.e("CONTENT_MANAGER", ""+e.getMessage());
                        }
                    }
                    kidsCategoriesLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", ""+e.getMessage());
                    callback.onError(e);
                }
                callback.onSuccess(kidsCategories);
            }

            @Override
            public void onError(ANError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Fetches full details for one movie by id. Only the first element of the returned array is
     * read.
     */
    private void loadMovieDetails(int category, int id, final MovieDetailsCallback callback) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_info");
            requestData.put("movie_id", id);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                Movie newMovie = new Movie();
                try {
                    // An empty array or a missing key makes this throw, and the callback then
                    // gets the error.
                    JSONObject json = data.getJSONObject(0);
                    newMovie.id = json.getInt("id");
                    // catid must be present and numeric, though its value is not kept.
                    json.getInt("catid");
                    newMovie.title = json.getString("title");
                    newMovie.plot = json.getString("plot");
                    newMovie.cast = json.getString("cast");
                    newMovie.duration = json.getString("duration");
                    // rating is read as a double; a non-numeric value throws and sends the error
                    // to the callback.
                    newMovie.rating = json.getDouble("rating");
                    newMovie.genre = json.getString("genre");
                    newMovie.trailer = json.getString("trailer");
                    newMovie.posterUrl = json.getString("icon");
                    newMovie.streamUrl = json.getString("stream");
                    newMovie.releaseDate = json.getString("releaseDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(newMovie);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movie Details Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    private void loadMovies(int category, final MovieListCallback callback) {

        // -1 requests all movies, -2 the latest ones
        String catID = "";
        String mode = "movies_list";
        // With -2, only the mode changes and catid stays an empty string. For example, 30 gives
        // mode movies_list with catid "30".
        if (category == -1) {
            catID = "all";
        } else if(category == -2) {
            mode = "movies_latest";
        } else {
            catID = category+"";
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", mode);
            requestData.put("catid", catID);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                List<Movie> allMovies = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        Movie newMovie = new Movie();
                        newMovie.id = json.getInt("id");
                        // A row with this id is left out of both the returned list and the cached
                        // group.
                        if(newMovie.id == 4673) {
                            continue;
                        }
                        try {
                            json.getInt("category_id");
                        } catch (Exception e){
                            Log.e("MOVIE-ERROR", json.toString());
                        }
                        newMovie.title = json.getString("stream_display_name");
                        newMovie.posterUrl = json.getString("stream_icon");
                        newMovie.streamUrl = json.getString("stream_url");
                        allMovies.add(newMovie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // getMovieCategories adds a -1 group, so the "all" result is cached there; -2 is
                // cached only if a group with that id exists.
                if (movieCategoryIndex(category) != -100) {
                    movieCategories.get(movieCategoryIndex(category)).items = allMovies;
                }

                callback.onSuccess(allMovies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    /**
     * Same flow as loadKidsMovies with "for" set to music; results are kept in the matching
     * musicCategories group.
     */
    private void loadMusicMovies(int category, final MovieListCallback callback) {

        String catID = (category==-1 ? "all" : category+"" );

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_list");
            requestData.put("for", "music");
            requestData.put("catid", catID);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                List<Movie> allMovies = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        Movie newMovie = new Movie();
                        newMovie.id = json.getInt("id");
                        try {
                            json.getInt("category_id");
                        } catch (Exception e){
                            Log.e("MOVIE-ERROR", json.toString());
                        }
                        newMovie.title = json.getString("stream_display_name");
                        newMovie.posterUrl = json.getString("stream_icon");
                        newMovie.streamUrl = json.getString("stream_url");
                        allMovies.add(newMovie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (musicCategoryIndex(category) != -100) {
                    musicCategories.get(musicCategoryIndex(category)).items = allMovies;
                }

                callback.onSuccess(allMovies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    /**
     * Same flow as loadKidsMovies with "for" set to quran; results are kept in the matching
     * quranCategories group.
     */
    private void loadQuranMovies(int category, final MovieListCallback callback) {

        Log.e("Category ", ""+category);

        String catID = (category==-1 ? "all" : category+"" );

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "movies_list");
            requestData.put("for", "quran");
            requestData.put("catid", catID);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                Log.e("RES: ", data.toString());
                List<Movie> allMovies = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        Movie newMovie = new Movie();
                        newMovie.id = json.getInt("id");
                        try {
                            json.getInt("category_id");
                        } catch (Exception e){
                            Log.e("MOVIE-ERROR", json.toString());
                        }
                        newMovie.title = json.getString("stream_display_name");
                        newMovie.posterUrl = json.getString("stream_icon");
                        newMovie.streamUrl = json.getString("stream_url");
                        allMovies.add(newMovie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (quranCategoryIndex(category) != -100) {
                    quranCategories.get(quranCategoryIndex(category)).items = allMovies;
                }

                callback.onSuccess(allMovies);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Movies Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    private boolean seriesCategoriesLoaded = false;
    /**
     * Requests series categories, with no parent filter, and appends the parsed groups to
     * seriesCategories. A row lacking category_icon or an integer parent_id is skipped.
     */
    private void loadSeriesCategories(final SeriesCategoriesCallback callback) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "series_cat");
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                try {
                    for (int idx = 0; idx < data.length(); idx++) {
                        try {
                            JSONObject json = data.getJSONObject(idx);
                            ContentGroup newCategory = new ContentGroup();
                            newCategory.id = json.getInt("id");
                            newCategory.title = json.getString("category_name");
                            json.getString("category_icon");
                            json.getInt("parent_id");
                            seriesCategories.add(newCategory);
                        } catch (Exception e) {
                            Log.e("CONTENT_MANAGER", ""+e.getMessage());
                        }
                    }
                    seriesCategoriesLoaded = true;
                } catch (Exception e) {
                    Log.e("CONTENT_MANAGER", ""+e.getMessage());
                    callback.onError(e);
                }
                callback.onSuccess(seriesCategories);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Series Categories Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    /**
     * Each row needs an integer id, a title and an icon; a row missing any of them is printed and
     * skipped, and the rest are still returned.
     */
    private void loadSeries(int category, final SeriesListCallback callback) {

        // -1 requests all series, -2 the latest ones
        String catID = "";
        String mode = "series_list";
        if (category == -1) {
            catID = "all";
        } else if(category == -2) {
            mode = "series_latest";
        } else {
            catID = category+"";
        }

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", mode);
            requestData.put("catid", catID);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postRequest(requestData, new ApiClient.ArrayCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                List<SeriesInfo> allSeries = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    try {
                        JSONObject json = data.getJSONObject(i);
                        SeriesInfo newSeries = new SeriesInfo();
                        newSeries.id = json.getInt("id");
                        newSeries.title = json.getString("title");
                        newSeries.posterUrl = json.getString("icon");
                        allSeries.add(newSeries);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Kept in the series group for this id, so getSeries can answer from memory next
                // time.
                if (seriesCategoryIndex(category) != -100) {
                    seriesCategories.get(seriesCategoryIndex(category)).items = allSeries;
                }

                callback.onSuccess(allSeries);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Series Categories Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    /**
     * Uses the object request: the response is an object holding an info object and a seasons
     * array, and each season holds its own episodes array.
     */
    private void loadSeriesDetails(int category, int id, final SeriesDetailsCallback callback) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("mode", "series_details");
            requestData.put("series_id", id);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().postJsonRequest(requestData, new ApiClient.ObjectCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                SeriesInfo seriesInfo = new SeriesInfo();
                try {
                    JSONObject info = data.getJSONObject("info");
                    seriesInfo.id = info.getInt("id");
                    seriesInfo.title = info.getString("title");
                    seriesInfo.posterUrl = info.getString("icon");
                    seriesInfo.plot = info.getString("plot");
                    seriesInfo.cast = info.getString("cast");
                    seriesInfo.releaseDate = info.getString("releaseDate");
                    seriesInfo.rating = info.getDouble("rating");

                    List<Section> allSeasons = new ArrayList<>();
                    JSONArray seasons = data.getJSONArray("seasons");

                    for (int i = 0; i < seasons.length(); i++) {
                        JSONObject season = seasons.getJSONObject(i);
                        Section newSeason = new Section();
                        // season_num must parse as an int, but the title keeps its string form, so
                        // 3 becomes "3".
                        season.getInt("season_num");
                        newSeason.title = season.getString("season_num");
                        List<Entry> episodes = new ArrayList<>();
                        JSONArray episodesJson = season.getJSONArray("episodes");
                        for (int j = 0; j < episodesJson.length(); j++) {
                            JSONObject episode = episodesJson.getJSONObject(j);
                            Entry newEpisode = new Entry();
                            // The episode number becomes the entry id; the name and stream URL
                            // come from the same episode object.
                            newEpisode.id = episode.getInt("episode_num");
                            newEpisode.name = episode.getString("episode_name");
                            newEpisode.streamUrl = episode.getString("stream_url");
                            episodes.add(newEpisode);
                        }
                        newSeason.entries = episodes;
                        allSeasons.add(newSeason);
                    }
                    seriesInfo.seasons = allSeasons;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(seriesInfo);
            }

            @Override
            public void onError(ANError error) {
                Log.i("Series Details Err: ", ""+error.getErrorDetail());
                callback.onError(error);
            }
        });
    }

    /**
     * Answers from the category's stored items when the id is known and its list is non-empty. A
     * null or empty list, or an unknown id, triggers loadKidsMovies. Example: once
     * loadKidsMovies(14) has stored 20 movies, getKidsMovies(14) calls onSuccess directly with
     * those 20 and sends no request.
     */
    public void getKidsMovies(final int category, final MovieListCallback callback) {
        List<Movie> cachedMovies = null;
        if (kidsCategoryIndex(category) != -100) {
            cachedMovies = kidsCategories.get(kidsCategoryIndex(category)).items;
        }
        if (cachedMovies != null && cachedMovies.size() > 0) {
            callback.onSuccess(cachedMovies);
        } else {
            loadKidsMovies(category, callback);
        }
    }

    /**
     * Same memory-first lookup as getKidsMovies, over musicCategories, falling back to
     * loadMusicMovies.
     */
    public void getMusicMovies(final int category, final MovieListCallback callback) {
        List<Movie> cachedMovies = null;
        if (musicCategoryIndex(category) != -100) {
            cachedMovies = musicCategories.get(musicCategoryIndex(category)).items;
        }
        if (cachedMovies != null && cachedMovies.size() > 0) {
            callback.onSuccess(cachedMovies);
        } else {
            loadMusicMovies(category, callback);
        }
    }

    /**
     * Same memory-first lookup as getKidsMovies, over quranCategories, falling back to
     * loadQuranMovies.
     */
    public void getQuranMovies(final int category, final MovieListCallback callback) {
        List<Movie> cachedMovies = null;
        if (quranCategoryIndex(category) != -100) {
            cachedMovies = quranCategories.get(quranCategoryIndex(category)).items;
        }
        if (cachedMovies != null && cachedMovies.size() > 0) {
            callback.onSuccess(cachedMovies);
        } else {
            loadQuranMovies(category, callback);
        }
    }

    /**
     * Reads the stored channels first, and only an empty store triggers a network load. With
     * stored rows, -1 returns all of them and any other id is filtered through
     * getChannelsByCategory.
     */
    public void getChannels(final int category, final ChannelListCallback callback) {

        final SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());
        List<Channel> channels = databaseHelper.getChannels();
        if (channels.size()==0) {
            loadChannels(new ChannelListCallback() {
                @Override
                public void onSuccess(List<Channel> channels) {
                    // new Handler() binds to the looper of the thread running this callback, which
                    // must have one, and the category query runs on a later turn of that loop.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(databaseHelper.getChannelsByCategory(category));
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    Log.e("XYZ", "failed to get channels");
                    callback.onError(error);
                }
            });
        } else {
            if(category==-1) {
                callback.onSuccess(channels);
            } else {
                callback.onSuccess(databaseHelper.getChannelsByCategory(category));
            }
        }
    }


    /**
     * Same as getChannels, except that refresh set to true forces a network reload and a rewrite
     * of the channel table even when rows already exist.
     */
    public void getChannelsRefreshed(final int category, final ChannelListCallback callback, boolean refresh) {

        final SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());
        List<Channel> channels = databaseHelper.getChannels();
        if (channels.size()==0 || refresh) {
            loadChannels(new ChannelListCallback() {
                @Override
                public void onSuccess(List<Channel> channels) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(databaseHelper.getChannelsByCategory(category));
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    Log.e("XYZ", "failed to get channels");
                    callback.onError(error);
                }
            });
        } else {
            if(category==-1) {
                callback.onSuccess(channels);
            } else {
                callback.onSuccess(databaseHelper.getChannelsByCategory(category));
            }
        }
    }

    /**
     * Memory-first lookup like getKidsMovies. After getMovieCategories, a getMovies(-1) whose
     * fetch returned movies is answered from the -1 group.
     */
    public void getMovies(int category, final MovieListCallback callback) {
        List<Movie> cachedMovies = null;
        if (movieCategoryIndex(category) != -100) {
            cachedMovies = movieCategories.get(movieCategoryIndex(category)).items;
        }
        if (cachedMovies != null && cachedMovies.size() > 0) {
            callback.onSuccess(cachedMovies);
        } else {
            loadMovies(category, callback);
        }
    }

    /**
     * Always fetches from the network; no details are cached.
     */
    public void getMovieDetails(int category, int id, boolean refresh, final MovieDetailsCallback callback) {
        loadMovieDetails(category, id, callback);
    }

    /**
     * Once kidsCategoriesLoaded is set by a parse, the in-memory list is returned with no request.
     */
    public void getKidsCategories(final CategoryListCallback callback) {
        if (kidsCategoriesLoaded) {
            callback.onSuccess(kidsCategories);
        } else {
            loadKidsCategories(callback);
        }
    }

    /**
     * Rebuilds the movie groups on each call: it clears the list and its index cache, inserts two
     * fixed groups, then reloads the server categories behind them.
     */
    public void getMovieCategories(final CategoryListCallback callback) {
        movieCategories.clear();
        // Clearing the index cache together with the list keeps stale positions from pointing at
        // the new entries.
        movieIndexCache.clear();
        getInstance().insertMovieCategory(new ItemGroup(-5, Application.getContext().getResources().getString(R.string.txt_favorites),
                "", 0, 0, null), 0);
        // Both inserts go to position 0, so this one pushes the -5 group down. The resulting order
        // is [-1, -5] followed by the server groups appended in loadMovieCategories.
        getInstance().insertMovieCategory(new ItemGroup(-1, Application.getContext().getResources().getString(R.string.txt_all_movies),
                "", 0, 0, null), 0);
        movieCategoriesLoaded = false;
        if (movieCategoriesLoaded) {
            callback.onSuccess(movieCategories);
        } else {
            loadMovieCategories(callback);
        }
    }

    /**
     * Loads once; after a parse sets seriesCategoriesLoaded, the stored groups are returned
     * directly.
     */
    public void getSeriesCategories(final SeriesCategoriesCallback callback) {
        if (seriesCategoriesLoaded) {
            callback.onSuccess(seriesCategories);
        } else {
            loadSeriesCategories(callback);
        }
    }

    /**
     * Memory-first lookup like getKidsMovies, over series groups, falling back to loadSeries.
     */
    public void getSeries(int category, final SeriesListCallback callback) {
        List<SeriesInfo> cachedSeries = null;
        if (seriesCategoryIndex(category) != -100) {
            cachedSeries = seriesCategories.get(seriesCategoryIndex(category)).items;
        }
        if (cachedSeries != null && cachedSeries.size() > 0) {
            callback.onSuccess(cachedSeries);
        } else {
            loadSeries(category, callback);
        }
    }

    /**
     * Always fetches from the network; no details are cached.
     */
    public void getSeriesDetails(int category, int id, final SeriesDetailsCallback callback) {
        loadSeriesDetails(category, id, callback);
    }

    /**
     * Unless refresh is set, a non-empty stored table is returned sorted by viewOrder with no
     * request. An empty table, or refresh set, calls loadPackages, which rewrites the table.
     */
    public void getPackages(final PackageListCallback callback, boolean refresh) {
        if (!refresh){
            final SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());
            List<Category> categories = databaseHelper.getCategories();
            if (categories.size()!=0){
                Collections.sort(categories, new Comparator<Category>() {
                    @Override
                    public int compare(final Category object1, final Category object2) {
                        return object1.viewOrder>object2.viewOrder ? 1 : object1.viewOrder<object2.viewOrder ? -1 : 0;
                    }
                });
                callback.onSuccess(categories);
                return;
            }
        }
        loadPackages(callback);
    }

    /**
     * Any exception from opening or querying the store goes to onError instead of being thrown to
     * the caller.
     */
    public void getFavorites(int type, final FavoritesCallback callback) {
        try {
            final SysDatabaseHelper databaseHelper = new SysDatabaseHelper(Application.getContext());

            callback.onSuccess(databaseHelper.getFavoritesByType(type));
        }catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Opens a new helper for each call and returns its answer for this id and type pair.
     */
    public boolean isFavorite(int id, int type) {
        return new SysDatabaseHelper(Application.getContext()).isFavorite(id, type);
    }

    /**
     * Returns the value from insertFavorite unchanged.
     */
    public long addFavorite(FavoriteChannel fav) {
        return new SysDatabaseHelper(Application.getContext()).insertFavorite(fav);
    }

    /**
     * idx must lie between 0 and the current size, or List.add throws IndexOutOfBoundsException.
     * getMovieCategories uses 0 to put fixed groups first.
     */
    public void insertMovieCategory(ItemGroup group, int idx) {
        movieCategories.add(idx, group);
    }

    /**
     * Same position rule as insertMovieCategory, for series groups.
     */
    public void insertSeriesCategory(ContentGroup group, int idx) {
        seriesCategories.add(idx, group);
    }

    /**
     * Returns the count that the helper's deleteFavorite reports.
     */
    public int deleteFavorite(int id, int type) {
        return new SysDatabaseHelper(Application.getContext()).deleteFavorite(id, type);
    }


    /**
     * Each get and load method reports through one of these interfaces. onError receives either
     * the network library's ANError or an exception raised while parsing or storing.
     */
    public interface ChannelListCallback {
        void onSuccess(List<Channel> channels);
        void onError(Exception error);
    }

    public interface FavoritesCallback {
        void onSuccess(List<FavoriteChannel> fav);
        void onError(Exception error);
    }

    public interface CategoryListCallback {
        void onSuccess(List<ItemGroup> categories);
        void onError(Exception error);
    }

    public interface PackageListCallback {
        void onSuccess(List<Category> packages);
        void onError(Exception error);
    }

    public interface MovieListCallback {
        void onSuccess(List<Movie> movies);
        void onError(Exception error);
    }

    public interface MovieDetailsCallback {
        void onSuccess(Movie movie);
        void onError(Exception error);
    }

    public interface SeriesCategoriesCallback {
        void onSuccess(List<ContentGroup> series);
        void onError(Exception error);
    }

    public interface SeriesListCallback {
        void onSuccess(List<SeriesInfo> series);
        void onError(Exception error);
    }

    public interface SeriesDetailsCallback {
        void onSuccess(SeriesInfo series);
        void onError(Exception error);
    }

}
