/*
 * Shows or hides a mileage-rate card drawn with Compose, driven by MileageRateCardEvent messages
 * on EventBus and by the stored rate state. Visibility is kept both in the base CardFragment and
 * in the cardVisible2 Compose state, and setCardVisible2 updates both so the composable redraws.
 * The fragment is registered on EventBus only while started. onStart consumes any pending sticky
 * event or else hides the card. onResume, which runs after onStart, hides the card once
 * MileageRateUtils reports a valid rate state, so a valid state overrides a show event.
 */
package com.synovia.mycartracks.ui.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import events.MileageRateCardEvent
import app.callbacks.CardFragment
import com.synovia.mycartracks.support.MileageRateUtils
import ej.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.mileage.ui.RateCardComposable

class MileageRateMessageFragmentCompose : CardFragment() {
    lateinit var prefs: SharedPreferences

    val cardVisible2 = mutableStateOf(false)

    override fun setCardVisible2(cardVisible2: Boolean) {
        super.setCardVisible2(cardVisible2)
        this.cardVisible2.value = cardVisible2
    }

    /**
     * Not a sticky subscription: onStart reads the event posted before registration itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun handleShowEvent(event: MileageRateCardEvent) {
        AppLog.logger.debug("handleShowMileageRateCardEvent: $event")
        // Removing the sticky copy keeps the next onStart from showing the card again for the same
        // event.
        EventBus.getDefault().removeStickyEvent(event)
        setCardVisible2(event.show)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = this.requireContext().getSharedPreferences("com.synovia.mycartracks", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        val composeView = ComposeView(requireContext())

        initCardVisibility2(composeView)

        AppLog.logger.debug("[%s] isCardVisible() -> %s", MileageRateMessageFragmentCompose::class.java.simpleName, cardVisible)

        // Copies the base class visibility, set up by initCardVisibility2, into the Compose state
        // before the content is set.
        this.cardVisible2.value = cardVisible

        composeView.setContent { RateCardComposable(this, 1)() }

        return composeView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.cardVisible2.value = false
    }

    override fun onResume() {
        super.onResume()
        if (MileageRateUtils.isRateStateValid(prefs))
            setCardVisible2(false)
    }

    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)

        val sticky = EventBus.getDefault().getStickyEvent(MileageRateCardEvent::class.java)
        if (null != sticky) this.handleShowEvent(sticky)
        else this.setCardVisible2(false)

    }

    override fun onStop() {
        // Unregisters before super.onStop, matching the register call in onStart, so events arrive
        // only while the fragment is started.
        EventBus.getDefault().unregister(this)

        super.onStop()
    }
}
