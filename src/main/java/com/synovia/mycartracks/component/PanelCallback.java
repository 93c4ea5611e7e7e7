/*
 * Callback interface that declares no methods, so implementing it requires nothing.
 */
package com.synovia.mycartracks.component;

public interface PanelCallback {
}
