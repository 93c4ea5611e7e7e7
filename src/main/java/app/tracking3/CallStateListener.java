/*
 * Mirrors the phone's call state into the owning SpeechController's phoneIdle flag, and stops any
 * speech in progress as soon as a call rings or is active.
 */
package app.tracking3;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class CallStateListener extends PhoneStateListener {

  public final SpeechController owner;

  public CallStateListener(SpeechController owner) {
    this.owner = owner;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    boolean isIdle = state == TelephonyManager.CALL_STATE_IDLE;
    owner.phoneIdle = isIdle;
    if (!isIdle && owner.tts.isSpeaking()) {
      owner.tts.stop();
    }
  }
}
