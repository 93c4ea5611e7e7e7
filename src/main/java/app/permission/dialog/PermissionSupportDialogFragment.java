/*
 * Same rationale dialog as PermissionDialogFragment, built on p0_2 and m_2 rather than the
 * platform classes. The listener is picked the same way at attach time and cleared on detach.
 * Unlike the platform version, the requester passed to the kind-0 handler is the parent fragment
 * when there is one, otherwise the activity, so a nested fragment makes the request itself.
 */
package app.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.m_2;
import androidx.appcompat.app.p0_2;

public class PermissionSupportDialogFragment extends p0_2 {
	
	public PermissionCallbacks listener;
	
	public PermissionSupportDialogFragment() {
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
        // Checked after the parent fragment, so an activity implementing PermissionCallbacks wins
        // when both do.
        if (context instanceof PermissionCallbacks) {
            listener = (PermissionCallbacks) context;
        }
	}
	
	@Override
	public final Dialog C(Bundle savedInstanceState) {
		y = false;
		Dialog dialog = D;
		if (dialog != null) {
            dialog.setCancelable(false);
        }
		
		Bundle args = getArguments();
		
		 final PermissionDialogArgs permissionDialogArgs = new PermissionDialogArgs(args);
		
		 final DialogClickHandler clickHandler = new DialogClickHandler((Object)this.listener,(Object) (getParentFragment() != null ? this.getParentFragment() : this.getActivity()), (Object)permissionDialogArgs, 0);
		
		 m_2 builder;
		
		 // Only a theme above 0 is passed on; otherwise the builder gets just the context.
		 if (permissionDialogArgs.theme > 0) {
			 builder = new m_2(getContext(), permissionDialogArgs.theme);
		 } else {
			 builder = new m_2(getContext());
		 }

		return builder.p().t(permissionDialogArgs.positiveButtonText, clickHandler)
				.s(permissionDialogArgs.negativeButtonText, clickHandler)
				.q(permissionDialogArgs.rationaleMessage).h();
	}
	
	public final void onDetach() {
		super.onDetach();
		listener = null;
	}
}
