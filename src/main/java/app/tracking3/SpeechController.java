/*
 * Holds text-to-speech state (enabled flag, phone idle flag, engine, formatter) and a call
 * listener that updates phoneIdle and stops speech during calls.
 */
package app.tracking3;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import compat.TrackFormatter;

public final class SpeechController {
  public boolean ttsEnabled = false;
  /**
   * Stays false until phoneListener reports a call state.
   */
  public boolean phoneIdle;
  public TextToSpeech tts;
  public final Context context;
  public final TrackFormatter speechHelper;

  public final CallStateListener phoneListener = new CallStateListener(this);

  public SpeechController(Context context) {
    this.context = context;
    this.speechHelper = new TrackFormatter(context);
  }
}
