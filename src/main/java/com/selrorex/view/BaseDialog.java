/*
 * Base dialog fragment that forwards view navigation requests to its activity, or else to the
 * application, whichever implements ViewRouter first. Static helpers show or dismiss a dialog by
 * fragment tag. They do nothing once the FragmentManager has saved its state, and they reuse a
 * dialog already registered under the tag. Otherwise they create a new dialog through the class's
 * no-argument constructor.
 */
package com.selrorex.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;

import com.selrorex.arch.ViewRouter;

public abstract class BaseDialog extends AppCompatDialogFragment implements ViewRouter {

    @Override
    public boolean onShowView(@NonNull final Class<?> viewTarget, final Object... args) {
        // The activity is asked first, so the application sees only requests from activities that
        // are not routers. False means no router took the request. Call this only while attached,
        // because getActivity() is dereferenced in the second check.
        if (getActivity() instanceof ViewRouter) {
            return ((ViewRouter) getActivity()).onShowView(viewTarget, args);
        }
        if (getActivity().getApplication() instanceof ViewRouter) {
            return ((ViewRouter) getActivity().getApplication()).onShowView(viewTarget, args);
        }
        return false;
    }

    public static void show(@NonNull final FragmentManager manager, @NonNull final String tag, @NonNull final Class<? extends DialogFragment> clz) {
        show(manager, tag, clz, null);
    }

    public static void show(@NonNull final FragmentManager manager, @NonNull final String tag,
                            @NonNull final Class<? extends DialogFragment> clz, @Nullable final Bundle args) {

        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // the request is dropped instead.
        if (manager.isStateSaved()) return;

        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        if (dialog == null) {
            try {
                // Needs an accessible no-argument constructor; any failure silently skips showing
                // the dialog.
                dialog = clz.newInstance();
            } catch (Exception e) {
                return;
            }
        }

        // A dialog already added under this tag is left as it is, so repeated calls show one
        // instance and do not replace its arguments.
        if (!dialog.isAdded()) {
            dialog.setArguments(args);

            dialog.show(manager, tag);
        }
    }

    public static void dismiss(@NonNull final FragmentManager manager, @NonNull final String tag) {

        if (manager.isStateSaved()) return;

        final Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            dismiss((DialogFragment) fragment);
        }
    }

    protected static void dismiss(final DialogFragment dialog) {
        // A visible dialog uses the normal dismiss; otherwise dismissAllowingStateLoss commits
        // without the saved-state check.
        if (dialog.isVisible()) {
            dialog.dismiss();
        } else {
            dialog.dismissAllowingStateLoss();
        }
    }
}
