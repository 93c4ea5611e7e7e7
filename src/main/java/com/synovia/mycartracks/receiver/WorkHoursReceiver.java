/*
 * Turns broadcasts into one-time WorkHoursWorker jobs. Boot, package-replaced and quick-boot
 * power-on become an init action, and the start and stop broadcasts map to their matching actions.
 * Each case puts a single "action" entry into the worker's input Data and enqueues the request
 * with WorkManager, so the real work runs in the worker rather than in the receiver. Any other
 * non-null action is ignored without logging.
 */
package com.synovia.mycartracks.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synovia.mycartracks.worker.WorkHoursWorker;

import logging.AppLog;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public class WorkHoursReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.logger.debug("WorkHoursReceiver.onReceive()");

        String action = intent.getAction();
        // A null action is logged and dropped before any work is queued.
        if (action == null) {
            AppLog.logger.info("Action is empty!");
            return;
        }

        // let's see what do we need to do
        WorkRequest workRequest;
        // TextUtils.equals is null-safe; the three system actions all lead to the same init job.
        if (
                TextUtils.equals(
                        action,
                        Intent.ACTION_BOOT_COMPLETED
                )
                        || TextUtils.equals(
                        action,
                        Intent.ACTION_MY_PACKAGE_REPLACED
                )
                        || TextUtils.equals(
                        action,
                        "android.intent.action.QUICKBOOT_POWERON"
                )
        ) {
            // The map holds just the one "action" key, which the worker reads to choose what to
            // do.
            Map<String, Object> inputDataMap = new LinkedHashMap<>();
            inputDataMap.put(
                    "action",
                    "com.synovia.mycartracks.INIT_WORK_HOURS_ACTION"
            );
            Data inputData = new Data.Builder().putAll(inputDataMap).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WorkHoursWorker.class);
            builder.setInputData(inputData);
            workRequest = (WorkRequest) builder.build();
            // Plain enqueue without a unique name, so repeated broadcasts each add a separate job
            // run.
            WorkManager.getInstance(context).enqueue(workRequest);
        }
        else if (action.equals("com.synovia.mycartracks.START_WORK_HOURS_BROADCAST")) {
            Map<String, Object> inputDataMap = new LinkedHashMap<>();
            inputDataMap.put(
                    "action",
                    "com.synovia.mycartracks.START_WORK_HOURS_ACTION"
            );
            Data inputData = new Data.Builder().putAll(inputDataMap).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WorkHoursWorker.class);
            builder.setInputData(inputData);
            workRequest = (WorkRequest) builder.build();
            WorkManager.getInstance(context).enqueue(workRequest);
        }
        else if (action.equals("com.synovia.mycartracks.STOP_WORK_HOURS_BROADCAST")) {
            Map<String, Object> inputDataMap = new LinkedHashMap<>();
            inputDataMap.put(
                    "action",
                    "com.synovia.mycartracks.STOP_WORK_HOURS_ACTION"
            );
            Data inputData = new Data.Builder().putAll(inputDataMap).build();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WorkHoursWorker.class);
            builder.setInputData(inputData);
            workRequest = (WorkRequest) builder.build();
            WorkManager.getInstance(context).enqueue(workRequest);
        }
    }
}
