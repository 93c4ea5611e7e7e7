package com.synovia.mycartracks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.worker.TestWork;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInProcess;

/**
 * The more-menu's feedback: the rating and reason go to the server through SendFeedbackWorker; a
 * high rating then offers the store rating, and a failed send says so and keeps the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        TestWork.start(app);
        TestWork.userWithSyncedCar(app);
    }

    @Test
    public void aHighRatingIsSentAndTheStoreRatingOffered() throws Exception {
        StandInProcess server = StandInProcess.start();
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            // A rating of 9 is the value this test expects to count as high enough to open
            // FeedbackRateActivity after a successful send.
            activity.ratingSlider.setValue(9f);
            activity.textInput.setText("Works well on my daily trips");
            activity.sendButton.performClick();

            await(activity::isFinishing);
            assertEquals(app.getString(R.string.send_feedback_success), ShadowToast.getTextOfLatestToast());
            assertEquals(FeedbackRateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedSendIsToldAndTheFormStays() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sent with no text and no server running, the send fails and the test waits for the error
        // toast.
        activity.sendButton.performClick();

        await(() -> app.getString(R.string.send_feedback_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /**
     * Up to 200 rounds of looper idle and a 50 ms sleep, about 10 s, then asserts the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
