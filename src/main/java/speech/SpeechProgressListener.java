/*
 * Logs each utterance start and sends both normal completion and errors to the helper's
 * onUtteranceEnd.
 */
package speech;

import android.speech.tts.UtteranceProgressListener;

import logging.AppLog;

/**
 * Tells the SpeechHelper when an utterance ended, so the callback waiting for it runs.
 */
public final class SpeechProgressListener extends UtteranceProgressListener {
    public final SpeechHelper helper;

    public SpeechProgressListener(SpeechHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onStart(String utteranceId) {
        AppLog.logger.debug("TextToSpeech speaking, utterance: " + utteranceId);
    }

    @Override
    public final void onDone(String utteranceId) {
        helper.onUtteranceEnd(utteranceId);
    }

    @Override
    public final void onError(String utteranceId) {
        AppLog.logger.warn("TextToSpeech error, utterance: " + utteranceId);
        // An error takes the same end path as a finished utterance, so the callback waiting on
        // that utterance id is not left pending.
        helper.onUtteranceEnd(utteranceId);
    }
}
