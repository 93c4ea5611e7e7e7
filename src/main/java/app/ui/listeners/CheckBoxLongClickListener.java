/*
 * Turns a long press on a list row into a tap on that row's selection checkbox, so a long press
 * toggles selection the same way a direct tap does. The list type given at construction picks
 * which checkbox id is looked up in the row.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.synovia.mycartracks.R;

import logging.AppLog;

public final class CheckBoxLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int listType;

    // type
    // 0: cars list
    // otherwise: jobs list

    public CheckBoxLongClickListener(int listType) {
        this.listType = listType;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Type 0 looks up the car row selector; any other value uses the job row selector. The row
        // layout must contain the chosen id.
        switch (listType) {
            case 0:
                CheckBox itemCheckBox1 = v.findViewById(R.id.li_items_cars_selector);
                Object[] arrayOfObject = new Object[0];
                AppLog.logger.debug("itemCheckBox1: " + itemCheckBox1, arrayOfObject);
                itemCheckBox1.performClick();
                break;
            default:
                CheckBox itemCheckBox = v.findViewById(R.id.li_items_jobs_selector);
                Object[] arrayOfObject1 = new Object[0];
                AppLog.logger.debug("itemCheckBox1: " + itemCheckBox, arrayOfObject1);
                itemCheckBox.performClick();
                break;
        }
        // Returning true marks the long press as consumed.
        return true;
    }
}
