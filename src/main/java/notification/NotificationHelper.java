package notification;

import logging.AppLog;

import speech.SpeechHelper;

/**
 * The driving assistant of the recording service: owner is the service's Context, handle its
 * SharedPreferences, extra the NotificationManager (its notification 3001 is cancelled when the
 * service ends), holder the MotionSensorListener that calls it. It speaks through SpeechHelper.
 */
public final class NotificationHelper {
    public Object owner;
    public Object handle;
    public Object extra;
    public Object holder;
    /**
     * Whether the assistant speaks. The app stores no setting for it: it follows what the owner
     * sets here (off until then).
     */
    public boolean enabled;

    public final boolean isDrivingAssistantEnabled2() {
        return this.enabled;
    }

    /**
     * Speaks the text; does nothing before SpeechHelper is set up.
     */
    public static void speakText(String text) {
        SpeechHelper speechHelper = SpeechHelper.instance;
        if (speechHelper == null) {
            AppLog.logger.warn("Speech not initialized, not saying: " + text);
            return;
        }
        speechHelper.speak(text);
    }
}
