/**
 * Stand-in for OkGo 3.0.4 DownloadManager (not served here): saves each download's Progress in a small
 * SQLite database of the app (one serialized blob per tag, in insertion order).
 */
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager extends SQLiteOpenHelper {
    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        // This stub uses its own database file with one blob column. OkGo keeps its records in a
        // shared database, with one column per Progress field.
        super(context, "okgo_download.db", null, 1);
        this.context = context;
    }

    /** One instance per Application (a new one after OkGo.init with another Application). */
    public static synchronized DownloadManager getInstance() {
        Context app = OkGo.getInstance().getContext();
        if (app == null) throw new IllegalStateException("call OkGo.getInstance().init(app) first");
        if (instance == null || instance.context != app) instance = new DownloadManager(app);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, progress BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Progress> getAll() {
        List<Progress> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"progress"}, null, null,
                null, null, "rowid")) {
            while (c.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)))) {
                    list.add((Progress) in.readObject());
                } catch (IOException | ClassNotFoundException | ClassCastException e) {
                    // an unreadable record is skipped
                }
            }
        }
        return list;
    }

    /** Inserts or updates the record of progress.tag (an update keeps its place in the list). */
    public synchronized void replace(Progress progress) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(progress);
        } catch (IOException e) {
            throw new IllegalArgumentException("Progress not serializable: " + progress, e);
        }
        ContentValues values = new ContentValues();
        values.put("progress", bytes.toByteArray());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "tag=?", new String[]{progress.tag}) == 0) {
            values.put("tag", progress.tag);
            db.insert(TABLE, null, values);
        }
    }

    public synchronized void delete(String tag) {
        getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag});
    }
}
