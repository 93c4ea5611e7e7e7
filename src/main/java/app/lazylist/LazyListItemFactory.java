/*
 * Describes lazy-layout item content as a content block, a content-type function and slot ids. a()
 * exposes the content-type function, and getKey() always returns null, so no key function is ever
 * reported.
 */
package app.lazylist;

import androidx.compose.foundation.lazy.layout.t_2;

import itemslots.ItemSlots;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyListItemFactory implements t_2 {
    public final Function2 content;
    public final Function1 contentType;
    public final ItemSlots slotIds;

    public LazyListItemFactory(
            Function2 content,
            Function1 contentType,
            ItemSlots slotIds) {
        this.content = content;
        this.contentType = contentType;
        this.slotIds = slotIds;
    }

    @Override
    public final Function1 a() {
        return this.contentType;
    }

    @Override
    public final Function1 getKey() {
        return null;
    }
}
