package com.synovia.mycartracks.support;

import android.content.Context;
import android.widget.Toast;

import logging.AppLog;

/**
 * Posted to the main thread when the auto-category picked a category for a finished track: shows
 * the category's name as a toast. kind is the toast length (Toast.LENGTH_SHORT 0 or LENGTH_LONG
 * 1); any other value shows it long.
 */
public final class CategoryToastTask implements Runnable {
    public final Context context;
    public final String text;
    public final AutoCategoryResult result;
    public final int kind;

    public CategoryToastTask(Context context, String text, AutoCategoryResult result, int kind) {
        this.context = context;
        this.text = text;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppLog.logger.debug("Auto category: " + text + " " + result);
        Toast.makeText(context.getApplicationContext(), text, kind == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
