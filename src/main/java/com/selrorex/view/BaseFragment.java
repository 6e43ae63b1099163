/*
 * Base support fragment that forwards view navigation requests to the hosting activity, or else to
 * the application, whichever implements ViewRouter first. It returns false when neither does, and
 * it must be attached because getActivity() is dereferenced.
 */
package com.selrorex.view;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.selrorex.arch.ViewRouter;

public abstract class BaseFragment extends Fragment implements ViewRouter {

    @Override
    public boolean onShowView(@NonNull final Class<?> viewTarget, final Object... args) {
        if (getActivity() instanceof ViewRouter) {
            return ((ViewRouter) getActivity()).onShowView(viewTarget, args);
        }
        if (getActivity().getApplication() instanceof ViewRouter) {
            return ((ViewRouter) getActivity().getApplication()).onShowView(viewTarget, args);
        }
        return false;
    }
}
