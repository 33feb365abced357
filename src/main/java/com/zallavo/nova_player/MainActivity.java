/*
 * Bridges the Flutter side to Android for the app's native jobs. configureFlutterEngine registers
 * three channels: one for the jobs, one for the equalizer and one event channel for the
 * visualizer. Most jobs go to a new thread with the call's Result, and that task answers on the
 * main looper. Deleting a protected media entry and showing an ad go through a second activity, so
 * their Result waits in a field until onActivityResult answers it. Widget button presses arrive in
 * the launching intent and are passed to Dart from onCreate and onNewIntent. The static helpers do
 * the media store query, the metadata read and the WAV recording for the tasks.
 */
package com.zallavo.nova_player;

import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.common.base.Charsets;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.io.FilesKt;
import app.media.EqualizerPlugin;
import app.media.RecoverableSecurityHelper;
import app.media.VisualizerStreamHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MainActivity extends FlutterActivity {
    /**
     * Used both for the AudioRecord and for the rate and byte-rate fields of the WAV header.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * These two codes tell onActivityResult whether an answer belongs to the consent request or to
     * the ad activity.
     */
    private static final int DELETE_REQUEST = 2321;
    private static final int AD_REQUEST = 2322;

    /**
     * Set in configureFlutterEngine; sendWidgetAction needs it to exist before it runs.
     */
    private MethodChannel nativeChannel;
    /** Set while a recordSample call runs; RecordingTask clears it. */
    private boolean recording;
    /**
     * These hold a call that is still waiting for another activity, until onActivityResult answers
     * it and clears the Result.
     */
    private Uri pendingDeleteUri;
    private MethodChannel.Result pendingDeleteResult;
    private MethodChannel.Result pendingAdResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The Dart executor is the messenger that every channel below shares.
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        nativeChannel = new MethodChannel(messenger, "dhunn/native");
        nativeChannel.setMethodCallHandler(this::onNativeCall);
        new MethodChannel(messenger, "dhunn/equalizer").setMethodCallHandler(EqualizerPlugin.INSTANCE::onMethodCall);
        new EventChannel(messenger, "dhunn/visualizer").setStreamHandler(new VisualizerStreamHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: FlutterActivity attaches the engine there, which calls
        // configureFlutterEngine and sets nativeChannel.
        super.onCreate(savedInstanceState);
        sendWidgetAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent and not the one the activity was
        // started with.
        setIntent(intent);
        sendWidgetAction(intent);
    }

    /** Hands the widget button that DhunnControlReceiver put in the intent to Dart. */
    private void sendWidgetAction(Intent intent) {
        // Both a null intent and an intent without the extra send nothing.
        String action = intent != null ? intent.getStringExtra("dhunn_widget_action") : null;
        if (action != null) nativeChannel.invokeMethod("widgetAction", action);
    }

    /** Each task posts its answer to the main looper itself. */
    private static void runInBackground(Function0<Unit> task) {
        // Each call gets a fresh thread; there is no pool and no limit on how many run at once.
        new Thread(task::invoke).start();
    }

    /**
     * Every case either answers result at once or passes it to exactly one task or pending field,
     * so each call is answered once.
     */
    private void onNativeCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "scanMedia":
                runInBackground(new MediaScanner(this, result));
                break;
            case "getMetadata":
                runInBackground(new MetadataFetcher(this, Uri.parse(call.argument("uri")), result));
                break;
            case "recordSample":
                // The flag is checked and set here on the main thread before the thread starts, so
                // a second call that comes in while the first task has not yet begun still gets
                // BUSY.
                if (recording) {
                    result.error("BUSY", "a recording is running", null);
                    break;
                }
                // A missing seconds argument is passed on as 0.
                Integer seconds = call.argument("seconds");
                setRecording(this, true);
                runInBackground(new RecordingTask(this, seconds != null ? seconds : 0, result));
                break;
            case "downloadCover":
                runInBackground(new CoverDownloader(this, call.argument("fileName"), call.argument("url"), result));
                break;
            case "deleteMedia":
                deleteMedia(call.argument("uri"), result);
                break;
            case "bluetoothDevices":
                runInBackground(new BluetoothDeviceLister(result));
                break;
            case "updateWidget":
                // The arguments are cast to a Map; a call whose arguments are not a map throws
                // here.
                DhunnWidgetProvider.Companion.saveState(this, (Map<?, ?>) call.arguments);
                result.success(null);
                break;
            case "showAd":
                // The ad activity gets the zone as an extra; the answer comes later in
                // onActivityResult under AD_REQUEST.
                pendingAdResult = result;
                Intent ad = new Intent(this, MonetagAdActivity.class).putExtra("zone", (String) call.argument("zone"));
                startActivityForResult(ad, AD_REQUEST);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * From API 29 the entry is deleted here; when the store asks the user's consent first, the
     * answer comes in onActivityResult.
     */
    private void deleteMedia(String uriArg, MethodChannel.Result result) {
        Uri uri = uriArg != null ? Uri.parse(uriArg) : null;
        // Below API 29, or with no uri, the task is told to delete the entry itself (true) and
        // then report.
        if (Build.VERSION.SDK_INT < 29 || uri == null) {
            runInBackground(new DeleteMediaTask(true, uri, this, result));
            return;
        }
        try {
            // If this delete succeeds, the task is only told to report whether the entry is gone
            // (false).
            getContentResolver().delete(uri, null, null);
            runInBackground(new DeleteMediaTask(false, uri, this, result));
        } catch (RecoverableSecurityException e) {
            // Both are kept so that the answer to the consent screen can finish this call.
            pendingDeleteUri = uri;
            pendingDeleteResult = result;
            IntentSender sender = RecoverableSecurityHelper.userActionOf(e).getActionIntent().getIntentSender();
            try {
                startIntentSenderForResult(sender, DELETE_REQUEST, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException notSent) {
                // If the consent screen can't be started, this is handled as a refusal, so the
                // call is still answered.
                onActivityResult(DELETE_REQUEST, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Result is cleared after it is handed off, so a later result with the same code
        // answers nothing twice.
        if (requestCode == DELETE_REQUEST && pendingDeleteResult != null) {
            // Allowed: delete now; refused: report whether the entry is gone all the same.
            runInBackground(new DeleteMediaTask(resultCode == RESULT_OK, pendingDeleteUri, this, pendingDeleteResult));
            pendingDeleteResult = null;
        } else if (requestCode == AD_REQUEST && pendingAdResult != null) {
            // A cancel with no data intent answers false; only a returned "shown" extra set to
            // true answers true.
            pendingAdResult.success(data != null && data.getBooleanExtra("shown", false));
            pendingAdResult = null;
        }
    }

    /**
     * RecordingTask calls this with false when a recording ends, so that recordSample is accepted
     * again.
     */
    public static void setRecording(MainActivity activity, boolean flag) {
        activity.recording = flag;
    }

    /** The music rows of the media store; a failing query throws. */
    public static List<Map<String, Object>> listSongs(MainActivity activity) {
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION};
        List<Map<String, Object>> songs = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(collection, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] {"0"}, null)) {
            // A null cursor gives an empty list; try-with-resources skips close when the resource
            // is null.
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                Map<String, Object> song = new HashMap<>();
                song.put("id", id);
                song.put("title", c.getString(1));
                song.put("artist", c.getString(2));
                song.put("album", c.getString(3));
                song.put("duration", c.getLong(4));
                song.put("uri", ContentUris.withAppendedId(collection, id).toString());
                songs.add(song);
            }
        }
        return songs;
    }

    /** Title, artist, album and duration (ms) of the uri; an empty map when it can't be read. */
    public static Map<String, Object> getMetadata(MainActivity activity, Uri uri) {
        Map<String, Object> meta = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // If anything from here on throws, the keys already put stay in the map; for example,
            // a duration that doesn't parse leaves title, artist and album in the map.
            retriever.setDataSource(activity, uri);
            meta.put("title", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            meta.put("artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            meta.put("album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever gives the duration as a string of milliseconds; a missing one becomes
            // 0L.
            meta.put("duration", duration != null ? Long.parseLong(duration) : 0L);
        } catch (Exception ignored) {
        } finally {
            try {
                // Errors from release are swallowed so that the map is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return meta;
    }

    /** Records seconds of mono 16-bit audio into a WAV file in cacheDir; null when it can't start. */
    public static String recordSample(MainActivity activity, int seconds) throws IOException {
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // getMinBufferSize can return a negative error code or a small value; the max makes sure
        // the buffer is at least 4096 bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, encoding), 4096);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel, encoding, bufferSize);
        try {
            // These early returns still go through finally, which releases the recorder.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) return null;
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return null;
            // 16-bit mono needs 2 bytes per sample, so 1 second is 88200 bytes; 0 seconds gives an
            // empty array, and the file then holds only the 44-byte header.
            byte[] pcm = new byte[SAMPLE_RATE * 2 * seconds];
            int length = 0;
            while (length < pcm.length) {
                int n = recorder.read(pcm, length, pcm.length - length);
                // A read of 0 or a negative error code stops the loop, and length keeps only the
                // bytes actually read, so the file may be shorter than asked.
                if (n <= 0) break;
                length += n;
            }
            recorder.stop();
            ByteBuffer wav = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
            // Standard 44-byte WAV header: the RIFF size is 36 + length, then a 16-byte fmt chunk
            // with PCM format 1, 1 channel, the sample rate, the byte rate 88200, a block align of
            // 2 and 16 bits, then the data size; 3 seconds give 264600 data bytes and a file of
            // 264644 bytes.
            wav.put("RIFF".getBytes(Charsets.US_ASCII)).putInt(36 + length).put("WAVEfmt ".getBytes(Charsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes(Charsets.US_ASCII)).putInt(length)
                    .put(pcm, 0, length);
            // The timestamp in the name gives each recording a new file in the cache dir.
            File file = new File(activity.getCacheDir(), "sample_" + System.currentTimeMillis() + ".wav");
            FilesKt.writeBytes(file, wav.array());
            return file.getAbsolutePath();
        } finally {
            // The recorder is released on every path, including the null returns and a failing
            // write.
            recorder.release();
        }
    }
}
