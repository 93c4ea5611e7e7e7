package app.activityresult;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.n_2;
import androidx.lifecycle.s_2;
import androidx.lifecycle.u_2;

import contracts.ResultContract;

/**
 * Observes one registry key: the callback is registered while started, dropped when stopped, and
 * the key is unregistered on destroy.
 */
public final class ActivityResultObserver implements s_2 {
    public final String key;
    public final ResultCallback callback;
    public final ResultContract contract;
    public final ResultRegistry registry;

    public ActivityResultObserver(
            ResultRegistry registry,
            String resultKey,
            ResultCallback callbackProvider,
            ResultContract contract) {
        this.registry = registry;
        this.key = resultKey;
        this.callback = callbackProvider;
        this.contract = contract;
    }

    @Override
    public final void d(u_2 owner, n_2 lifecycleEvent) {
        if (n_2.ON_START.equals(lifecycleEvent)) {
            // Once we move to onStart, capture the callback and process the latest value
            registry.keyToCallbacks.put(key, new CallbackAndContract(contract, callback));

            // Each pending result is removed before dispatch, so it reaches the callback once even
            // if ON_START fires again.
            if (registry.parsedPendingResults.containsKey(key)) {
                Object parsedResult = registry.parsedPendingResults.get(key);
                registry.parsedPendingResults.remove(key);
                // We still have to dispatch that latest result
                callback.onResult(parsedResult);
            }

            // Raw results still go through contract.parseResult. If both maps hold an entry, the
            // callback runs twice, parsed result first.
            ActivityResult pendingResult = (ActivityResult) registry.pendingResults.getParcelable(key);
            if (pendingResult != null) {
                registry.pendingResults.remove(key);
                // And process the latest pending result
                callback.onResult(contract.parseResult(pendingResult.t, pendingResult.s));
            }
        } else if (n_2.ON_STOP.equals(lifecycleEvent)) {
            // Dropped out of the started state so remove the callback
            registry.keyToCallbacks.remove(key);
        } else if (n_2.ON_DESTROY.equals(lifecycleEvent)) {
            // Clear out the launcher and its callback
            registry.unregister(key);
        }
    }
}
