/*
 * Reads a rationale dialog's settings once from its argument Bundle into final fields: button
 * texts, message, theme, request code and the permissions to ask for.
 */
package app.permission.dialog;

import android.os.Bundle;

public final class PermissionDialogArgs {
	
	public final int requestCode;
	public final String[] permissions;
	public final String positiveButtonText;
	public final String negativeButtonText;
	public final String rationaleMessage;
	public final int theme;
	
	public PermissionDialogArgs(Bundle args) {

		positiveButtonText = args.getString("positiveButton");
		negativeButtonText = args.getString("negativeButton");
		rationaleMessage = args.getString("rationaleMsg");
		// A missing int key gives 0, which both dialog fragments treat as no theme; missing
		// strings or array give null.
		theme = args.getInt("theme");
		requestCode = args.getInt("requestCode");
        String[] stringArray = args.getStringArray("permissions");
        permissions = stringArray;
	}
	
}
