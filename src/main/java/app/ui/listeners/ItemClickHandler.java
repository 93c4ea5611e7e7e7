/*
 * Routes list item clicks from three screens. Variant 0 makes the account list act as a single
 * choice. Variants 2 and 3 open a detail screen for the tapped job log or job with editable set to
 * false. The detail branches store the tapped row's adapter id on the activity before starting the
 * intent, so the activity keeps the last opened id, and then uncheck the row. A variant without a
 * case does nothing.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.synovia.mycartracks.R;
import com.synovia.mycartracks.activity.AccountSettingsActivity;
import com.synovia.mycartracks.activity.JobDetailActivity;
import com.synovia.mycartracks.activity.JobLogDetailActivity;
import com.synovia.mycartracks.activity.JobLogsActivity;
import com.synovia.mycartracks.activity.JobsActivity;
import com.synovia.mycartracks.activity.MainActivity3;
import com.synovia.mycartracks.support.AppUtils;
import com.synovia.mycartracks.support.IntentRequest;

import logging.AppLog;
import logging.Logger;
import app.lambdas.StringFormatter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One list click handler for several activities. The variant picks which activity the held
 * FragmentActivity is cast to, so variant and activity must match or the cast fails.
 * Variant 1 (CarsActivity's list) and the default (MainActivity's drawer) were dropped: only those
 * old screens, which stay out, create them, and their live copies have neither list nor drawer.
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int variant;
    public final FragmentActivity activity;

    public ItemClickHandler(int variant, FragmentActivity activity) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (variant) {
            case 0: {
                AccountSettingsActivity ctx = (AccountSettingsActivity) activity;
                RadioButton radioButton = view.findViewById(R.id.li_item_accounts_choice);
                // Tapping an already checked row changes nothing. Otherwise every account map is
                // cleared first, so exactly one ends with checked set to true.
                if (!radioButton.isChecked()) {
                    ArrayList arrayList = ctx.accounts;
                    for (HashMap<String, Object> map : (ArrayList<HashMap<String, Object>>) arrayList) {
                        map.put("checked", false);
                    }
                    // The click position is used directly as the index into accounts, so the
                    // adapter rows must line up one to one with that list.
                    ctx.selectedIndex = position;
                    ((HashMap) ctx.accounts.get(position)).put("checked", true);
                    // Notifying the adapter makes the list rebind its rows, so the new radio
                    // states show.
                    ctx.accountAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            case 2: {
                JobLogsActivity ctx = (JobLogsActivity) activity;
                // The position is recomputed from the clicked view, and the id comes from the
                // list's adapter at that position. jobId is not read from the row but taken from
                // the activity, so it must already be set there.
                int index = ctx.listView4.getPositionForView(view);
                ctx.jobLogId = ctx.listView4.getAdapter().getItemId(index);
                Intent intent = new Intent(ctx, JobLogDetailActivity.class);
                intent.putExtra("jobLogId", ctx.jobLogId);
                intent.putExtra("jobId", ctx.jobId);
                intent.putExtra("editable", false);
                ctx.startActivity(intent);
                // Clearing the checked state after starting the detail screen keeps the row from
                // staying selected when the list is shown again.
                ctx.listView4.setItemChecked(index, false);
                return;
            }
            case 3: {
                JobsActivity ctx = (JobsActivity) activity;
                int index = ctx.listView5.getPositionForView(view);
                // As for job logs, the id is read from the adapter at the recomputed position and
                // kept on the activity before the detail screen starts.
                ctx.jobId = ctx.listView5.getAdapter().getItemId(index);
                Intent intent = new Intent(ctx, JobDetailActivity.class);
                intent.putExtra("jobId", ctx.jobId);
                intent.putExtra("editable", false);
                ctx.startActivity(intent);
                ctx.listView5.setItemChecked(index, false);
                return;
            }
        }
    }
}
