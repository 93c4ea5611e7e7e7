package speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import logging.AppLog;

/**
 * The app's one TextToSpeech (instance), set up by the recording service. Texts asked for before
 * the engine is ready wait in messages and are spoken once it is (speechTask); callbacks holds, by
 * utterance id, what runs when a text was spoken. A text still waiting after timeoutMillis is
 * dropped.
 */
public final class SpeechHelper {
    public static SpeechHelper instance;

    public List<String> messages;
    public HashMap<String, Runnable> callbacks;
    public long timeoutMillis;
    public Runnable speechTask;
    public Context context;
    public TextToSpeech textToSpeech;
    public boolean ready;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void speak(String text) {
        speak(text, null);
    }

    /**
     * Speaks the text after the ones already queued; onDone runs (on the main thread) when it was
     * spoken.
     */
    public final synchronized void speak(String text, Runnable onDone) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (!ready || textToSpeech == null) {
            messages.add(text);
            if (onDone != null) {
                callbacks.put("pending:" + text, onDone);
            }
            // Whatever is not spoken by then is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (SpeechHelper.this) {
                        if (!ready && messages.remove(text)) {
                            callbacks.remove("pending:" + text);
                            AppLog.logger.warn("Speech not ready, dropped: " + text);
                        }
                    }
                }
            }, timeoutMillis);
            return;
        }
        String utteranceId = UUID.randomUUID().toString();
        if (onDone != null) {
            callbacks.put(utteranceId, onDone);
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    /**
     * Called with the engine's init status.
     */
    public final synchronized void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        AppLog.logger.debug("TextToSpeech init status: " + status);
        if (ready) {
            handler.post(speechTask);
        }
    }

    /**
     * Called when an utterance ended, spoken or not.
     */
    public final void onUtteranceEnd(String utteranceId) {
        Runnable callback;
        synchronized (this) {
            callback = callbacks.remove(utteranceId);
        }
        if (callback != null) {
            handler.post(callback);
        }
    }

    public final synchronized void shutdown() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
        messages.clear();
        callbacks.clear();
    }
}
