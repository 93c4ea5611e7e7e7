package com.synovia.mycartracks.component;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

import logging.AppLog;

public abstract class LayoutDirectionHelper {
    // Looked up reflectively; stays null when the method cannot be resolved
    public static final Method getLayoutDirectionMethod;

    static {
        Method method = null;
        try {
            // Catching Throwable keeps the class from failing to initialize. Callers have to check
            // the field for null before invoking it.
            method = Drawable.class.getDeclaredMethod("getLayoutDirection", new Class[0]);
        } catch (Throwable e) {
            AppLog.logger.error(e);
        }
        getLayoutDirectionMethod = method;
    }
}
