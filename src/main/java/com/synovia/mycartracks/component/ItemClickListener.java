/*
 * Click handler for rows and radio buttons of a single-choice ChoiceListAdapter list. Mode 0, used
 * in confirmation mode, only moves the fragment's stored position and redraws the list so the
 * highlight follows the tap. Modes 1 and 2 both commit through selectPosition, which notifies the
 * listener and closes the dialog.
 */
package com.synovia.mycartracks.component;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final ChoiceListAdapter adapter;
    public final int position, mode;

    public ItemClickListener(ChoiceListAdapter adapter, int i, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                ChoiceListAdapter listAdapter = this.adapter;
                ((SingleChoiceDialogFragment) listAdapter.fragment).position = this.position;
                listAdapter.notifyDataSetChanged();
                return;
            case 1:
                ((SingleChoiceDialogFragment) this.adapter.fragment).selectPosition(this.position);
                return;
            default:
                ((SingleChoiceDialogFragment) this.adapter.fragment).selectPosition(this.position);
                return;
        }
    }
}
