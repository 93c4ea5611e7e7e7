/*
 * Ties a modifier node's lifetime to a rect callback registered under its layout's id. Attaching
 * publishes the node into the shared e_2 state and registers at once if state.b is already set.
 * Detaching removes the node from the state only if the state still points to it, and cancels the
 * stored callback.
 */
package androidx.compose.foundation.lazy.layout;

import collection.IntKeyMap;
import modifier.ModifierNode;
import node.LayoutController;
import node.NodeOwners;
import node.NodeUtils;
import spatial.CallbackRegistry;
import spatial.PositionDispatcher;
import spatial.RectCallback;

public final class d_2 extends ModifierNode {
    public final e_2 H;
    public RectCallback G;

    public d_2(e_2 state) {
        this.H = state;
    }

    @Override
    public final void onAttach() {
        e_2 state = this.H;
        state.a = this;
        if (state.b != null) {
            J0();
        }
    }

    @Override
    public final void onDetach() {
        e_2 state = this.H;
        // The guard keeps a newer node that has taken the slot from being cleared.
        if (state.a == this) {
            state.a = null;
        }
        RectCallback rectCallback = this.G;
        if (rectCallback != null) {
            rectCallback.cancel();
        }
        this.G = null;
    }

    public final void J0() {
        c_2 callback = new c_2(0, this, this.H);
        LayoutController layoutController = NodeUtils.layoutOf(this);
        int id = layoutController.id;
        PositionDispatcher rectManager = NodeOwners.ownerOf(layoutController).getRectManager();
        CallbackRegistry registry = rectManager.callbacks;
        registry.getClass();
        IntKeyMap entries = registry.entries;
        RectCallback rectCallback = new RectCallback(registry, id, this, callback);
        Object existing = entries.get(id);
        // The first callback for an id becomes the map entry. Otherwise the new one is chained
        // behind the existing ones, so several callbacks share one id.
        if (existing == null) {
            entries.put(id, rectCallback);
            existing = rectCallback;
        }
        // Append the new callback to the end of the chain registered for this id.
        RectCallback last = (RectCallback) existing;
        if (last != rectCallback) {
            while (true) {
                RectCallback next = last.next;
                if (next == null) {
                    break;
                } else {
                    last = next;
                }
            }
            last.next = rectCallback;
        }
        // rects.update runs only while the layout is attached; dirty and dispatch run either way.
        if (NodeUtils.layoutOf(node).attached) {
            rectManager.rects.update(id, true);
        }
        rectManager.dirty = true;
        rectManager.dispatch();
        // Kept so onDetach can cancel it.
        this.G = rectCallback;
    }
}
