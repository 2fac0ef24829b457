/*
 * Stores the application instance for static Context access. At startup it seeds the content lists
 * with built-in favourites and all-items categories for both movies and series.
 */
package com.talnovik.RkPlus2023;

import android.content.Context;

import com.talnovik.RkPlus2023.content.ContentManager;
import com.talnovik.RkPlus2023.content.model.ContentGroup;
import com.talnovik.RkPlus2023.content.model.ItemGroup;

public class Application extends android.app.Application {

    /**
     * Set only in onCreate; getContext depends on it.
     */
    private static Application instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the category setup so that code reached from there can already call
        // getContext.
        instance = this;

        // Movie categories are ItemGroup and series categories are ContentGroup. Each gets a
        // favourites entry with id -5 and an all-items entry with id -1, labelled from string
        // resources, and each insert is passed a final argument of 0.
        ContentManager.getInstance().insertMovieCategory(new ItemGroup(-5,
                getResources().getString(R.string.txt_favorites),
                "",
                0,
                 0, null), 0);

        ContentManager.getInstance().insertMovieCategory(new ItemGroup(-1,
                getResources().getString(R.string.txt_all_movies),
                        "",
                        0,
                        0, null), 0);

        ContentManager.getInstance().insertSeriesCategory(new ContentGroup(-5,
                        getResources().getString(R.string.txt_favorites),
                        "",
                        0,
                        0, null), 0);

        ContentManager.getInstance().insertSeriesCategory(new ContentGroup(-1,
                getResources().getString(R.string.txt_all_series),
                "",
                0,
                0, null), 0);
    }

}
