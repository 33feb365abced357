/*
 * Serves three fixed audio rows from an in-memory SQLite table to content resolver calls on the
 * "media" authority under Robolectric. Tests steer it through static fields shared by every
 * instance. install resets those fields and registers a fresh provider, so a test must set
 * failing, protectedId or consentGiven after calling install, because a later install undoes them.
 * query honours the failing flag and single-item URIs, and delete applies the consent rule to
 * protectedId.
 */
package com.zallavo.nova_player;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import org.robolectric.Robolectric;

/** The phone's media store for the start and the tests: audio rows in an in-memory database. */
public class MediaStoreProvider extends ContentProvider {
  /**
   * When true, every query throws IllegalStateException to stand for an unavailable media store;
   * delete does not check it.
   */
  static boolean failing;
  /** Deleting this row needs the user's consent until consentGiven. */
  static long protectedId;
  static boolean consentGiven;

  /**
   * Created in onCreate, which setupContentProvider runs; the database is in memory only, so each
   * install starts again from the three seed rows.
   */
  private SQLiteDatabase db;

  static void install() {
    failing = false;
    protectedId = -1;
    consentGiven = false;
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
  }

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
        + " duration INTEGER, is_music INTEGER)");
    // Row 3 has is_music 0 and an empty artist and album, so a selection of is_music = 1 returns
    // only rows 1 and 2.
    db.execSQL("INSERT INTO audio VALUES (1, 'First Song', 'Ana', 'Dawn', 185000, 1),"
        + " (2, 'Second Song', 'Ben', 'Dusk', 201000, 1), (3, 'Ringtone', '', '', 3000, 0)");
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
    if (failing) throw new IllegalStateException("media store unavailable");
    if (uri.getPathSegments().size() > 3) {
      selection = "_id = ?";
      args = new String[] {uri.getLastPathSegment()};
    }
    return db.query("audio", projection, selection, args, null, null, sort);
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    // The id comes from the URI's last segment, and the caller's selection and args are ignored,
    // so at most one row is removed.
    long id = ContentUris.parseId(uri);
    // After install protectedId is -1, which no seeded row has, so no delete asks for consent
    // until a test sets it.
    if (id == protectedId && !consentGiven) {
      PendingIntent ask = PendingIntent.getActivity(getContext(), 0, new Intent("ask"), PendingIntent.FLAG_IMMUTABLE);
      // The row stays until consentGiven is true and delete is called again; the exception carries
      // a user action so that the caller's consent path can run.
      throw new RecoverableSecurityException(new SecurityException("not owned"), "Allow deleting?",
          new RemoteAction(Icon.createWithResource(getContext(), android.R.drawable.ic_delete), "Allow", "Allow", ask));
    }
    return db.delete("audio", "_id = ?", new String[] {String.valueOf(id)});
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
