/*
 * Drives Android audio effects on one audio session for calls arriving over a Flutter method
 * channel: attach builds an equalizer plus an optional bass boost, loudness enhancer and
 * virtualizer, later calls adjust whichever of them exist, and release frees them. The effect
 * objects and the session ID live in static fields, so every user of this class shares one set of
 * effects. Handled methods reply with success, null except for attach's band info, and unknown
 * methods reply not-implemented.
 */
package app.media;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;

/** EQ + enhancements (EQ + Bass + Loudness + Virtualizer). */
public final class EqualizerPlugin {
  
  /**
   * -1 means no session is attached, and each effect field stays null until attach creates it;
   * releaseEffects restores this state.
   */
  private static int sessionId = -1;
  private static Equalizer equalizer = null;
  private static BassBoost bassBoost = null;
  private static LoudnessEnhancer loudnessEnhancer = null;
  private static Virtualizer virtualizer = null;
  public static final EqualizerPlugin INSTANCE = new EqualizerPlugin();
  

  private EqualizerPlugin() {}

  // -------- Public --------
  public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
    String method = call.method;
    if (method == null) { result.notImplemented(); return; }
    switch (method) {
      case "attach": {
        Integer sid = call.argument("sessionId");
        int effectiveSessionId = sid != null ? sid : -1;
        // A missing or non-positive ID (null becomes -1) is answered with null and leaves any
        // current effects untouched.
        if (effectiveSessionId <= 0) { result.success(null); return; }
        try {
          // Effects from an earlier session are freed before new ones are made, so a repeated
          // attach does not keep two sets alive.
          releaseEffects();
          sessionId = effectiveSessionId;

          // Unlike the other effects, a failure creating the equalizer reaches the outer catch,
          // which frees everything and replies null.
          Equalizer eq = new Equalizer(0, sessionId);
          equalizer = eq;

          // The other three effects are optional; one that cannot be created stays null, and later
          // calls skip it.
          try { bassBoost = new BassBoost(0, sessionId); } catch (Throwable ignored) { bassBoost = null; }
          try { loudnessEnhancer = new LoudnessEnhancer(sessionId); } catch (Throwable ignored) { loudnessEnhancer = null; }
          try { virtualizer = new Virtualizer(0, sessionId); } catch (Throwable ignored) { virtualizer = null; }

          short bands = eq.getNumberOfBands();
          short[] range = eq.getBandLevelRange();
          // Center frequencies come back in milliHertz and are divided by 1000, so 60000 becomes
          // 60 Hz; the list has one entry per band index from 0 to bands-1.
          Iterable<Integer> bandIndices = kotlin.ranges.RangesKt.until(0, bands);
          Collection<Integer> freqs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(bandIndices, 10));
          Iterator<Integer> it = bandIndices.iterator();
          while (it.hasNext()) freqs.add(eq.getCenterFreq((short) ((IntIterator) it).nextInt()) / 1000);

          // The reply gives the band count, the band level range as min and max in millibels, the
          // per-band frequencies, and whether a virtualizer exists.
          Map<String, Object> info = MapsKt.mapOf(
              TuplesKt.to("bands", (int) bands),
              TuplesKt.to("min", (int) range[0]),
              TuplesKt.to("max", (int) range[1]),
              TuplesKt.to("freqs", freqs),
              TuplesKt.to("virt", virtualizer != null)
          );
          result.success(info);
        } catch (Throwable t) {
          releaseEffects();
          result.success(null);
        }
        break;
      }
      case "setEnabled": {
        Boolean enabled = call.argument("enabled");
        // A missing flag counts as on, and each effect is toggled in its own try so one failure
        // does not stop the rest.
        boolean on = enabled != null ? enabled : true;
        try { if (equalizer != null) equalizer.setEnabled(on); } catch (Throwable ignored) {}
        try { if (bassBoost != null) bassBoost.setEnabled(on); } catch (Throwable ignored) {}
        try { if (loudnessEnhancer != null) loudnessEnhancer.setEnabled(on); } catch (Throwable ignored) {}
        try { if (virtualizer != null) virtualizer.setEnabled(on); } catch (Throwable ignored) {}
        result.success(null);
        break;
      }
      case "setBand": {
        Integer bandObj = call.argument("band");
        int band = bandObj != null ? bandObj : 0;
        Integer mbObj = call.argument("level");
        int mb = mbObj != null ? mbObj : 0;
        // The band index and level are narrowed to short, and a missing argument becomes 0.
        try { if (equalizer != null) equalizer.setBandLevel((short) band, (short) mb); } catch (Throwable ignored) {}
        result.success(null);
        break;
      }
      case "setBass": {
        Integer sObj = call.argument("strength");
        int s = sObj != null ? sObj : 0;
        try {
          // A strength of 0 or below disables bass boost, and any positive value enables it before
          // the strength is applied.
          if (bassBoost != null) bassBoost.setEnabled(s > 0);
          if (bassBoost != null) bassBoost.setStrength((short) s);
        } catch (Throwable ignored) {}
        result.success(null);
        break;
      }
      case "setLoud": {
        Integer gObj = call.argument("gain");
        int g = gObj != null ? gObj : 0;
        try {
          // The target gain is in millibels; as with bass, a positive gain enables the enhancer
          // and 0 disables it.
          if (loudnessEnhancer != null) loudnessEnhancer.setEnabled(g > 0);
          if (loudnessEnhancer != null) loudnessEnhancer.setTargetGain(g);
        } catch (Throwable ignored) {}
        result.success(null);
        break;
      }
      case "setVirt": {
        Integer vObj = call.argument("strength");
        int v = vObj != null ? vObj : 0;
        try {
          // Follows the same rule as bass: a positive strength enables the virtualizer.
          if (virtualizer != null) virtualizer.setEnabled(v > 0);
          if (virtualizer != null) virtualizer.setStrength((short) v);
        } catch (Throwable ignored) {}
        result.success(null);
        break;
      }
      case "release": {
        releaseEffects();
        result.success(null);
        break;
      }
      default:
        result.notImplemented();
    }
  }

  // -------- Internals --------
  private void releaseEffects() {
    // Each release has its own try so one failure still lets the others run; the fields are then
    // cleared, so later calls find no effects until the next attach.
    try { if (equalizer != null) equalizer.release(); } catch (Throwable ignored) {}
    try { if (bassBoost != null) bassBoost.release(); } catch (Throwable ignored) {}
    try { if (loudnessEnhancer != null) loudnessEnhancer.release(); } catch (Throwable ignored) {}
    try { if (virtualizer != null) virtualizer.release(); } catch (Throwable ignored) {}
    equalizer = null;
    bassBoost = null;
    loudnessEnhancer = null;
    virtualizer = null;
    sessionId = -1;
  }
}
