package app.settings.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A confirmation dialog: title, message and two buttons. The confirm button posts a fragment
 * result {"confirmed": true} under the request key to the fragment manager that shows the dialog;
 * the cancel button and a cancel by back or outside touch post nothing.
 */
public final class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String title, String message, String confirmText,
            String cancelText, String requestKey) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("confirmText", confirmText);
        args.putString("cancelText", cancelText);
        args.putString("requestKey", requestKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String requestKey = args.getString("requestKey");
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("confirmText"), (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putBoolean("confirmed", true);
                    getParentFragmentManager().setFragmentResult(requestKey, result);
                })
                .setNegativeButton(args.getString("cancelText"), null)
                .create();
    }

    /** Shows the dialog under the tag (the name its callers use for show). */
    public void E(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
