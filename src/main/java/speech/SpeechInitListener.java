/*
 * Forwards the text-to-speech engine's init status to the shared SpeechHelper, and drops it when
 * no helper instance is set.
 */
package speech;

import android.speech.tts.TextToSpeech;

/**
 * Hands the engine's init status to SpeechHelper.instance.
 */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    @Override
    public final void onInit(int status) {
        SpeechHelper helper = SpeechHelper.instance;
        if (helper != null) {
            helper.onInit(status);
        }
    }
}
