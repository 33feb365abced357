/*
 * Runs each job of MainActivity through its channels as Dart would, under Robolectric. Before each
 * test a fake media store provider is installed, the activity is launched, and a DartSide is made
 * on its engine. DartSide sends the calls and runs the main looper until an answer comes back. The
 * DeviceVisualizer shadow gives Visualizer the capture range and rate it needs, and it remembers
 * the last instance so the visualizer test can feed it data.
 */
package com.zallavo.nova_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import app.media.EqualizerPlugin;
import app.media.IconRes;
import app.media.IdRes;
import com.sun.net.httpserver.HttpServer;
import com.zallavo.nova_player.DartSide.DartError;
import io.flutter.plugin.common.EventChannel;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

/** Each job called as Dart calls it, through MainActivity's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceVisualizer.class)
public class MainActivityTest {
  /** Robolectric leaves the capture size range and rate unset; these are a device's. */
  @Implements(Visualizer.class)
  public static class DeviceVisualizer extends ShadowVisualizer {
    /**
     * Set when a listener is registered, so a test can reach the visualizer that the stream
     * handler made.
     */
    static DeviceVisualizer last;
    @RealObject Visualizer real;

    @Implementation
    protected static int[] getCaptureSizeRange() {
      return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
      return 20000;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean wave, boolean fft) {
      // Kept so that visualizerStreamsLevels can call triggerDataCapture on the instance that is
      // listening.
      last = this;
      return super.setDataCaptureListener(listener, rate, wave, fft);
    }
  }

  private MainActivity activity;
  private DartSide dart;

  @Before
  public void launch() {
    // The provider must be installed before the activity starts, because scanning and deleting go
    // through it.
    MediaStoreProvider.install();
    // setup runs the whole launch, which configures the engine, so the channels exist when
    // DartSide sends.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = new DartSide(activity);
  }

  private Object call(String method, Object arguments) {
    return dart.call("dhunn/native", method, arguments);
  }

  private String errorCode(String method, Object arguments) {
    // Unwraps the error code from the DartError that await throws.
    return assertThrows(DartError.class, () -> call(method, arguments)).code;
  }

  @Test
  public void scanMediaListsMusicRows() {
    Map<?, ?> media = (Map<?, ?>) call("scanMedia", null);
    List<?> audio = (List<?>) media.get("audio");
    // The fake store has two music rows; the video list is empty.
    assertEquals(2, audio.size());
    Map<?, ?> first = (Map<?, ?>) audio.get(0);
    assertEquals("First Song", first.get("title"));
    // The duration comes back as a long, and the uri is built from the row id.
    assertEquals(185000L, first.get("duration"));
    assertEquals("content://media/external/audio/media/1", first.get("uri"));
    assertEquals(List.of(), media.get("video"));

    // With the query failing, listSongs throws and the call is answered with SCAN_FAILED.
    MediaStoreProvider.failing = true;
    assertEquals("SCAN_FAILED", errorCode("scanMedia", null));
  }

  @Test
  public void getMetadataReadsTheFile() {
    Uri uri = Uri.parse("content://media/external/audio/media/1");
    // The shadow's metadata is keyed by this same uri, so getMetadata finds it.
    DataSource source = DataSource.toDataSource(activity, uri);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "First Song");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ana");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Dawn");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
    // The duration string "185000" comes back parsed as 185000L.
    assertEquals(Map.of("title", "First Song", "artist", "Ana", "album", "Dawn", "duration", 185000L),
        call("getMetadata", Map.of("uri", uri.toString())));
  }

  @Test
  public void recordSampleWritesClampedWav() {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
        // Every read fills the whole request, so the recording loop never stops early.
        return size;
      }
    });
    // Sent without waiting, so the first recording is still running when the second call comes in.
    AtomicReference<Object[]> first = dart.send("dhunn/native", "recordSample", Map.of("seconds", 1));
    // The second call is refused because the flag was set on the main thread when the first call
    // arrived.
    assertEquals("BUSY", errorCode("recordSample", Map.of("seconds", 1)));
    // A request for 1 second gives a file of 3 seconds: 44 + 264600 = 264644 bytes.
    assertEquals(44 + 3 * 44100 * 2, new File((String) DartSide.await(first)).length());
    // The flag is cleared once a recording ends.
    assertEquals(44 + 15 * 44100 * 2, new File((String) call("recordSample", Map.of("seconds", 30))).length());
  }

  @Test
  public void downloadCoverKeepsOnlyLargeFiles() throws Exception {
    // Port 0 lets the system pick a free port on the loopback address.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // /big.jpg serves 9000 bytes; any other path serves 5000.
      byte[] body = new byte[exchange.getRequestURI().getPath().equals("/big.jpg") ? 9000 : 5000];
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      String path = (String) call("downloadCover", Map.of("fileName", "a.jpg", "url", base + "/big.jpg"));
      // The cover is saved as covers/<fileName> under the files dir.
      assertEquals(new File(activity.getFilesDir(), "covers/a.jpg").getAbsolutePath(), path);
      assertEquals(9000, new File(path).length());
      // The 5000-byte answer is null and leaves no file, so files of that size are not kept.
      assertNull(call("downloadCover", Map.of("fileName", "b.jpg", "url", base + "/small.jpg")));
      assertFalse(new File(activity.getFilesDir(), "covers/b.jpg").exists());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void deleteMediaDeletesOrAsksConsent() {
    // Row 1 is not protected, so the delete succeeds at once.
    assertEquals("deleted", call("deleteMedia", Map.of("uri", "content://media/external/audio/media/1")));

    // Deleting row 2 makes the fake provider ask for consent, which starts the intent sender with
    // DELETE_REQUEST.
    MediaStoreProvider.protectedId = 2;
    Map<String, Object> second = Map.of("uri", "content://media/external/audio/media/2");
    AtomicReference<Object[]> refused = dart.send("dhunn/native", "deleteMedia", second);
    int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
    // A refusal leaves the row in place, so the task reports "failed".
    shadowOf(activity).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
    assertEquals("failed", DartSide.await(refused));

    AtomicReference<Object[]> allowed = dart.send("dhunn/native", "deleteMedia", second);
    // Consent is granted before the result arrives, so the retried delete succeeds with the same
    // request code.
    MediaStoreProvider.consentGiven = true;
    shadowOf(activity).callOnActivityResult(request, Activity.RESULT_OK, null);
    assertEquals("deleted", DartSide.await(allowed));
  }

  @Test
  public void bluetoothDevicesListsBondedOnes() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    shadowOf(device).setName("Speaker");
    // Bonded devices are returned as name and address maps; with the adapter disabled, the list is
    // empty.
    shadowOf(adapter).setBondedDevices(Set.of(device));
    shadowOf(adapter).setEnabled(true);
    assertEquals(List.of(Map.of("name", "Speaker", "address", "00:11:22:33:44:55")), call("bluetoothDevices", null));
    shadowOf(adapter).setEnabled(false);
    assertEquals(List.of(), call("bluetoothDevices", null));
  }

  @Test
  public void updateWidgetStoresAndRedraws() {
    AppWidgetManager manager = AppWidgetManager.getInstance(activity);
    int id = shadowOf(manager).createWidget(DhunnWidgetProvider.class, IdRes.widgetLayout);
    // An empty title and artist are drawn with fallback texts, and the playing flag is stored in
    // shared preferences.
    assertNull(call("updateWidget", Map.of("title", "", "artist", "", "line", "Now playing",
        "next", "Up next", "art", "", "playing", true, "color", 0xFF102030, "fx", 0xFFFF8800)));

    assertTrue(activity.getSharedPreferences("dhunn_widget", 0).getBoolean("playing", false));
    View view = shadowOf(manager).getViewFor(id);
    assertEquals("Dhunn", text(view, IconRes.titleText));
    assertEquals("Your music", text(view, IconRes.artistText));
    assertEquals("Now playing", text(view, IconRes.lineText));
    assertEquals("Up next", text(view, IconRes.nextText));
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  @Test
  public void showAdAnswersWhetherItWasShown() {
    // An empty zone shows no ad and answers false.
    assertEquals(false, showAd("", ad -> {}));
    assertEquals(true, showAd("9001", ad -> bridge(ad).done(true)));
    // Once the ad has started, leaving with back still counts as shown.
    assertEquals(true, showAd("9001", ad -> {
      bridge(ad).started();
      ad.onBackPressed();
    }));
  }

  private Object showAd(String zone, Consumer<MonetagAdActivity> user) {
    AtomicReference<Object[]> answer = dart.send("dhunn/native", "showAd", Map.of("zone", zone));
    // Peeks at the intent MainActivity started for result, so the ad activity can be built from
    // it.
    Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
    MonetagAdActivity ad = Robolectric.buildActivity(MonetagAdActivity.class, intent).setup().get();
    user.accept(ad);
    // Hands the ad's result code and intent back to MainActivity, which matches them to its
    // pending request.
    shadowOf(activity).receiveResult(intent, shadowOf(ad).getResultCode(), shadowOf(ad).getResultIntent());
    return DartSide.await(answer);
  }

  private static MonetagAdActivity.JsBridge bridge(MonetagAdActivity ad) {
    // The ad page is the first child of the content view; the bridge is its JavaScript interface.
    WebView page = (WebView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    return (MonetagAdActivity.JsBridge) shadowOf(page).getJavascriptInterface("DhunnBridge");
  }

  @Test
  public void equalizerAttachesAndSetsBands() throws Exception {
    Map<?, ?> info = (Map<?, ?>) dart.call("dhunn/equalizer", "attach", Map.of("sessionId", 7));
    assertEquals(Set.of("bands", "min", "max", "freqs", "virt"), info.keySet());
    // There is one frequency per band.
    assertEquals(info.get("bands"), ((List<?>) info.get("freqs")).size());

    assertNull(dart.call("dhunn/equalizer", "setBand", Map.of("band", 1, "level", 300)));
    Field attached = EqualizerPlugin.class.getDeclaredField("equalizer");
    attached.setAccessible(true);
    // The plugin keeps its equalizer in a static field, which is read here by reflection.
    Equalizer equalizer = (Equalizer) attached.get(null);
    assertEquals(300, equalizer.getBandLevel((short) 1));

    // An unknown method answers notImplemented, and session 0 makes attach answer null.
    assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("dhunn/equalizer", "boost", null));
    assertNull(dart.call("dhunn/equalizer", "attach", Map.of("sessionId", 0)));
  }

  @Test
  public void visualizerStreamsLevels() {
    EventChannel channel = new EventChannel(dart.messenger, "dhunn/visualizer");
    List<Object> events = new ArrayList<>();
    EventChannel.EventSink sink = new EventChannel.EventSink() {
      @Override public void success(Object event) { events.add(event); }
      @Override public void error(String code, String message, Object details) { events.add(code); }
      @Override public void endOfStream() {}
    };
    channel.listen(null, sink);
    // Listening with no session id is answered at once with the error code no_session.
    assertEquals(List.of("no_session"), events);
    channel.cancel(null);
    events.clear();

    channel.listen(5, sink);
    DeviceVisualizer visualizer = DeviceVisualizer.last;
    visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
      @Override
      public int getFft(byte[] fft) {
        Arrays.fill(fft, (byte) 0);
        // Bins 2 to 13 form six pairs of 60 and 80, each of magnitude sqrt(3600 + 6400) = 100; the
        // rest are zero.
        for (int i = 2; i < 14; i += 2) {
          fft[i] = 60;
          fft[i + 1] = 80;
        }
        return Visualizer.SUCCESS;
      }
    });
    visualizer.triggerDataCapture();
    assertEquals(1, events.size());
    // One capture gives one event, which the test expects to be 100 / 105.0.
    assertEquals(100 / 105.0, (double) events.get(0), 1e-9);

    channel.cancel(null);
    // Cancelling releases the visualizer, so using it afterwards throws.
    assertThrows(IllegalStateException.class, () -> visualizer.real.getEnabled());
  }
}
