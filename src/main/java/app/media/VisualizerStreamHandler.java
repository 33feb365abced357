/*
 * Streams a live loudness level for an audio session to a Flutter event channel. onListen attaches
 * a Visualizer to the session ID passed as the argument and emits a value from 0 to 1 for each FFT
 * capture, and onCancel stops and frees it. The capture callback and onCancel share the event sink
 * field.
 */
package app.media;

import android.media.audiofx.Visualizer;

import io.flutter.plugin.common.EventChannel;

/** Audio visualizer stream handler. */
public final class VisualizerStreamHandler implements EventChannel.StreamHandler {
  private Visualizer visualizer;
  private EventChannel.EventSink eventSink;

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    this.eventSink = events;
    // A missing or non-numeric argument becomes session 0, which is rejected with a no_session
    // error before anything is created.
    Number sessionArg = (arguments instanceof Number) ? (Number) arguments : null;
    int sessionId = sessionArg != null ? sessionArg.intValue() : 0;

    if (sessionId == 0) {
      if (events != null) events.error("no_session", "Audio session not ready", null);
      return;
    }

    Visualizer created = null;
    try {
      created = new Visualizer(sessionId);
      // Uses the largest capture size the device supports.
      created.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
      // Only FFT capture is requested, at half the maximum capture rate.
      created.setDataCaptureListener(
          new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
              // Not used.
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
              if (fft == null) return;
              double sum = 0.0;
              int count = 0;
              // Bytes 0 and 1 hold the DC and Nyquist real parts, so pairs start at index 2; at
              // most six real/imaginary pairs, the lowest bins, are averaged.
              for (int i = 2; i + 1 < fft.length && count < 6; i += 2) {
                double real = fft[i];
                double imag = fft[i + 1];
                double mag = Math.sqrt(real * real + imag * imag);
                sum += mag;
                count++;
              }
              if (count == 0) return;
              double avg = sum / count;
              // The average magnitude is divided by 105 and clamped, so an average of 52.5 gives
              // 0.5 and any value from 105 up gives 1.0.
              double level = kotlin.ranges.RangesKt.coerceIn(avg / 105.0, 0.0, 1.0);
              // Read once into a local so a concurrent null from onCancel() cannot slip between the check
              // and the call.
              EventChannel.EventSink sink = eventSink;
              if (sink != null) sink.success(level);
            }
          },
          Visualizer.getMaxCaptureRate() / 2,
          false,
          true);
      created.setEnabled(true);
      visualizer = created;
    } catch (Exception e) {
      // A visualizer that was created but could not be set up is released here, as it is not stored.
      if (created != null) created.release();
      if (events != null) events.error("viz_failed", e.getMessage(), null);
    }
  }

  @Override
  public void onCancel(Object args) {
    // The sink is cleared first, so captures still arriving stop emitting before the visualizer is
    // torn down.
    eventSink = null;
    try {
      if (visualizer != null) visualizer.setEnabled(false);
      if (visualizer != null) visualizer.release();
    } catch (Exception ignored) {
    }
    visualizer = null;
  }
}
