/*
 * LinkedList whose add(E) caps its length: after appending, it removes elements from the head
 * until at most maxSize remain, so the newest are kept.
 */
package com.synovia.mycartracks.support;

import java.util.LinkedList;

public final class BoundedLinkedList<E> extends LinkedList<E> {
    public final int maxSize;

    public BoundedLinkedList(int i) {
        this.maxSize = i;
    }

    @Override // java.util.LinkedList
    public final boolean add(E obj) {
        boolean add = super.add(obj);
        while (add && size() > this.maxSize) {
            remove();
        }
        return add;
    }
}
