/*
 * Shows a non-cancelable platform alert that explains why permissions are needed, built from the
 * fragment's argument Bundle. onAttach picks the PermissionCallbacks listener, onCreateDialog
 * wires both buttons to one kind-0 DialogClickHandler with the hosting activity as requester, and
 * onDetach clears the listener. stateSaved becomes true once instance state has been saved.
 */
package app.permission.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class PermissionDialogFragment extends DialogFragment {
	
	public boolean stateSaved = false;
	public PermissionCallbacks listener;
	
	public PermissionDialogFragment() {
		super();
	}
	
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof PermissionCallbacks) {
                listener = (PermissionCallbacks) getParentFragment();
            }
            getParentFragment();
        }
        // The context is checked after the parent fragment, so an activity implementing
        // PermissionCallbacks replaces a parent fragment that also implements it.
        if (context instanceof PermissionCallbacks) {
            listener = (PermissionCallbacks) context;
        }
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		setCancelable(false);
		
		Bundle args = getArguments();
		
		 final PermissionDialogArgs permissionDialogArgs = new PermissionDialogArgs(args);
		
		 // The handler holds the listener set at attach time and keeps that reference after
		 // onDetach clears the field.
		 final DialogClickHandler clickHandler = new DialogClickHandler(listener, getActivity(), permissionDialogArgs, 0);
		
		 AlertDialog.Builder builder;
		
		 // A theme of 0 or less leaves the builder on its default theme.
		 if (permissionDialogArgs.theme > 0) {
			 builder = new AlertDialog.Builder(getActivity(), permissionDialogArgs.theme);
		 } else {
			 builder =  new AlertDialog.Builder(getActivity());
		 }

        return builder.setCancelable(false)
				.setPositiveButton(permissionDialogArgs.positiveButtonText, clickHandler)
				.setNegativeButton(permissionDialogArgs.negativeButtonText, clickHandler)
				.setMessage(permissionDialogArgs.rationaleMessage).create();
	}
	
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	public final void onSaveInstanceState(Bundle outState) {
		stateSaved = true;
		super.onSaveInstanceState(outState);
	}
}
