package com.zallavo.nova_player;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.base.Charsets;

import io.flutter.embedding.android.FlutterActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.io.FilesKt;

public class MainActivity extends FlutterActivity {
    private static final int SAMPLE_RATE = 44100;

    /** Set while a recordSample call runs; RecordingTask clears it. */
    private boolean recording;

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

    /** Title, artist, album and duration (ms) of the uri; what can't be read is left out. */
    public static Map<String, Object> getMetadata(MainActivity activity, Uri uri) {
        Map<String, Object> meta = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(activity, uri);
            meta.put("title", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            meta.put("artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            meta.put("album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            meta.put("duration", duration != null ? Long.parseLong(duration) : 0L);
        } catch (Exception ignored) {
        } finally {
            try {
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
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, channel, encoding), 4096);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, channel, encoding, bufferSize);
        try {
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) return null;
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return null;
            byte[] pcm = new byte[SAMPLE_RATE * 2 * seconds];
            int length = 0;
            while (length < pcm.length) {
                int n = recorder.read(pcm, length, pcm.length - length);
                if (n <= 0) break;
                length += n;
            }
            recorder.stop();
            ByteBuffer wav = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(Charsets.US_ASCII)).putInt(36 + length).put("WAVEfmt ".getBytes(Charsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes(Charsets.US_ASCII)).putInt(length)
                    .put(pcm, 0, length);
            File file = new File(activity.getCacheDir(), "sample_" + System.currentTimeMillis() + ".wav");
            FilesKt.writeBytes(file, wav.array());
            return file.getAbsolutePath();
        } finally {
            recorder.release();
        }
    }
}
