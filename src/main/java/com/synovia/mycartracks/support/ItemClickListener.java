package com.synovia.mycartracks.support;

/**
 * Receives clicks and long clicks on the rows of a list, by adapter position.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
