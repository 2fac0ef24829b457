/*
 * Keeps categories, channels and favorites in three SQLite tables of one database file, which
 * SQLiteOpenHelper opens lazily; it runs onCreate on first use and onUpgrade when DATABASE_VERSION
 * rises. Categories and channels are refreshed whole: callers empty a table, then insert rows
 * again, and the readers map each row back into a fresh model object. Favorites are added and
 * removed one at a time, matched on the pair of item id and type. Only insertChannels groups its
 * writes in a transaction; every other write is its own statement.
 */
package com.talnovik.RkPlus2023.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnovik.RkPlus2023.content.model.Category;
import com.talnovik.RkPlus2023.content.model.Channel;
import com.talnovik.RkPlus2023.content.model.FavoriteChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the channel packages (categories), the channels and the favorites. Favorites are
 * keyed by item id and type (1 channel, 2 movie, 3 series).
 */
public class SysDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sys.db";
    /**
     * Raising this makes onUpgrade run on the next open, and that drops every table, favorites
     * included.
     */
    private static final int DATABASE_VERSION = 1;

    public SysDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // categories and channels have no primary key or unique constraint, so inserting the same
        // id twice stores two rows, and their order rests on SQLite's implicit rowid.
        db.execSQL("CREATE TABLE categories (id INTEGER, title TEXT, image_url TEXT, parent_id INTEGER, view_order INTEGER)");
        db.execSQL("CREATE TABLE channels (id INTEGER, title TEXT, image_url TEXT, category_id INTEGER, stream_url TEXT, view_order INTEGER)");
        // row_id is generated here and never taken from the caller; id and type pair a favorite
        // with its item, but nothing stops the same pair being stored twice.
        db.execSQL("CREATE TABLE favorites (row_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, title TEXT, image_url TEXT, stream_url TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS channels");
        db.execSQL("DROP TABLE IF EXISTS favorites");
        // Rebuilds the empty schema after the drops, so an upgrade always ends with no data.
        onCreate(db);
    }

    public void deleteCategories() {
        getWritableDatabase().delete("categories", null, null);
    }

    public void insertCategory(Category category) {
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("title", category.title);
        values.put("image_url", category.imageUrl);
        values.put("parent_id", category.parentId);
        values.put("view_order", category.viewOrder);
        getWritableDatabase().insert("categories", null, values);
    }

    /**
     * In the order they were inserted; callers sort by viewOrder.
     */
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        // Ordering by the implicit rowid gives insertion order, because rowids grow with each
        // insert and this class only ever empties the table whole.
        Cursor cursor = getReadableDatabase().query("categories", null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                Category category = new Category();
                // getColumnIndexOrThrow throws if a column is missing; the finally block still
                // closes the cursor.
                category.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                category.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                category.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                category.parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parent_id"));
                category.viewOrder = cursor.getInt(cursor.getColumnIndexOrThrow("view_order"));
                categories.add(category);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    public void deleteChannels() {
        getWritableDatabase().delete("channels", null, null);
    }

    /**
     * All inserts of one call commit together: if one throws, endTransaction runs without
     * setTransactionSuccessful and every row of the call is rolled back. An empty list commits
     * nothing.
     */
    public void insertChannels(List<Channel> channels) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put("id", channel.id);
                values.put("title", channel.title);
                values.put("image_url", channel.imageUrl);
                values.put("category_id", channel.categoryId);
                values.put("stream_url", channel.streamUrl);
                values.put("view_order", channel.viewOrder);
                db.insert("channels", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every stored channel, by viewOrder (ties in insertion order).
     */
    public List<Channel> getChannels() {
        return queryChannels(null, null);
    }

    /**
     * The channels of one category by viewOrder; -1 means every category, as in getChannels.
     */
    public List<Channel> getChannelsByCategory(int categoryId) {
        // -1 is a sentinel meaning all channels, not a stored category id.
        if (categoryId == -1) {
            return getChannels();
        }
        // The id is bound as text, and the INTEGER affinity of the column makes SQLite compare it
        // as a number.
        return queryChannels("category_id = ?", new String[]{String.valueOf(categoryId)});
    }

    private List<Channel> queryChannels(String selection, String[] selectionArgs) {
        List<Channel> channels = new ArrayList<>();
        // view_order sorts first and rowid breaks ties, so rows inserted as A (order 2), B (order
        // 1) and C (order 2) come back as B, A, C; getChannels and getChannelsByCategory share
        // this mapping.
        Cursor cursor = getReadableDatabase().query("channels", null, selection, selectionArgs, null, null, "view_order, rowid");
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                channel.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                channel.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                channel.categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
                channel.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow("stream_url"));
                channel.viewOrder = cursor.getInt(cursor.getColumnIndexOrThrow("view_order"));
                channels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    /**
     * The favorites of one type, in the order they were added.
     */
    public List<FavoriteChannel> getFavoritesByType(int type) {
        List<FavoriteChannel> favorites = new ArrayList<>();
        // row_id is AUTOINCREMENT, so its order is the order the favorites were added, even after
        // deletions.
        Cursor cursor = getReadableDatabase().query("favorites", null, "type = ?", new String[]{String.valueOf(type)}, null, null, "row_id");
        try {
            while (cursor.moveToNext()) {
                FavoriteChannel favorite = new FavoriteChannel();
                favorite.rowId = cursor.getInt(cursor.getColumnIndexOrThrow("row_id"));
                favorite.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                favorite.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                favorite.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                favorite.streamUrl = cursor.getString(cursor.getColumnIndexOrThrow("stream_url"));
                favorite.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                favorites.add(favorite);
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    public boolean isFavorite(int id, int type) {
        Cursor cursor = getReadableDatabase().query("favorites", new String[]{"row_id"}, "id = ? AND type = ?",
                new String[]{String.valueOf(id), String.valueOf(type)}, null, null, null);
        try {
            // The query fetches only row_id because just the row count matters; any count above
            // zero answers yes, so duplicate rows of one pair still read as a single yes.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public long insertFavorite(FavoriteChannel favorite) {
        // favorite.rowId is not written, because the table assigns row_id. Nothing here checks
        // isFavorite first, so a second call for the same id and type adds a second row.
        ContentValues values = new ContentValues();
        values.put("id", favorite.id);
        values.put("title", favorite.title);
        values.put("image_url", favorite.imageUrl);
        values.put("stream_url", favorite.streamUrl);
        values.put("type", favorite.type);
        return getWritableDatabase().insert("favorites", null, values);
    }

    /**
     * Returns the number of rows removed.
     */
    public int deleteFavorite(int id, int type) {
        // Removes every row with this id and type, so the count can exceed one when a pair was
        // stored twice, and it is 0 when nothing matched.
        return getWritableDatabase().delete("favorites", "id = ? AND type = ?", new String[]{String.valueOf(id), String.valueOf(type)});
    }
}
