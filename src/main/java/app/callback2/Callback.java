/*
 * Single-method callback delivering an AnalyticsBreadcrumbReceiver value to onLocation.
 */
package app.callback2;

import analytics.AnalyticsBreadcrumbReceiver;

public interface Callback {
    void onLocation(AnalyticsBreadcrumbReceiver location);
}
