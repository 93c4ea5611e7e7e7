package speech;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks the texts that waited for the engine, in the order they were asked for.
 */
public final class SpeechTask implements Runnable {
    public final SpeechHelper helper;

    public SpeechTask(SpeechHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        List<String> waiting;
        synchronized (helper) {
            waiting = new ArrayList<>(helper.messages);
            helper.messages.clear();
        }
        for (String text : waiting) {
            Runnable onDone;
            synchronized (helper) {
                onDone = helper.callbacks.remove("pending:" + text);
            }
            helper.speak(text, onDone);
        }
    }
}
