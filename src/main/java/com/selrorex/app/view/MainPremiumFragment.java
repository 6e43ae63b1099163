/*
 * The premium main screen: it builds a MainPremiumPresenter in onCreate from Provider-supplied use
 * cases, inflates view_main_premium, and turns the premium-account prompt off through
 * isPremiumAccountVisible.
 */
package com.selrorex.app.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.MainPremiumPresenter;
import com.selrorex.presenter.MainTypePresenter;
import com.selrorex.view.MainPremiumView;

public final class MainPremiumFragment extends MainTypeFragment implements MainPremiumView {

    private MainPremiumPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the free and trial screens, no ads use case is passed, and there is no session
        // timer here.
        this.presenter = new MainPremiumPresenter(this,
                Provider.get(IAnalyticsUseCase.class),
                Provider.get(EventUseCase.class),
                Provider.get(ConfigUseCase.class),
                Provider.get(UserUseCase.class),
                Provider.get(VpnClientUseCase.class)
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_main_premium, container, false);
        return view;
    }

    @NonNull
    @Override
    protected MainTypePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected boolean isPremiumAccountVisible() {
        return false;
    }
}
