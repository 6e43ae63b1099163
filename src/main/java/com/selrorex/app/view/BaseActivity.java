/*
 * Common base for the app's activities. It applies the chosen language to the activity context.
 * While resumed, it registers itself as the language subscriber, as the application's active view
 * router and as host for injection dialogs, and onPause undoes each registration. When the
 * language changes to a different value, the activity recreates itself so attachBaseContext runs
 * again with the new language. Requests for the splash view start SplashActivity directly; all
 * other view requests go to the application when it is a ViewRouter.
 */
package com.selrorex.app.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.selrorex.ApplicationDelegate;
import com.selrorex.arch.Provider;
import com.selrorex.arch.ViewRouter;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.settings.LanguageUseCase;
import com.selrorex.utils.Languages;
import com.selrorex.utils.Objects;
import com.selrorex.view.SplashView;

public abstract class BaseActivity extends AppCompatActivity implements ViewRouter, LanguageUseCase.Subscriber {

    private final LanguageUseCase languageUseCase = Provider.get(LanguageUseCase.class);

    /**
     * Read once, when the field is initialised before attachBaseContext, so the very first context
     * already uses it. Null or empty keeps the base context unchanged.
     */
    @Nullable
    private String language = languageUseCase.getLanguage();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TextUtils.isEmpty(language) ? base : Languages.updateContext(base, language));
    }

    @Override
    protected void onResume() {
        // Injection dialogs attach to this activity's fragment manager only while it is in the
        // foreground; onPause clears the default again.
        BlockInjection.Callback.setDefaultView(new InjectionDialog.View(getSupportFragmentManager()));
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Subscribing after resume completes and unsubscribing in onPause means only the
        // foreground activity reacts to language changes.
        languageUseCase.subscribe(this);
        if (getApplication() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) getApplication()).onActiveViewRouter(this);
        }
    }

    @Override
    protected void onPause() {
        BlockInjection.Callback.setDefaultView(null);
        super.onPause();
        languageUseCase.unsubscribe(this);
        if (getApplication() instanceof ApplicationDelegate) {
            ((ApplicationDelegate) getApplication()).onActiveViewRouter(null);
        }
    }

    @Override
    public boolean onShowView(@NonNull Class<?> view, Object... args) {
        boolean result;
        if (SplashView.class == view) {
            SplashActivity.start(this);
            result = true;
        } else {
            // Any other view is shown only when the application routes views itself; otherwise the
            // result is false.
            result = getApplication() instanceof ViewRouter && ((ViewRouter) getApplication()).onShowView(view, args);
        }
        return result;
    }

    @Override
    public void onLanguage(@Nullable String[] languages, @Nullable String language, boolean byUser) {
        if (!Objects.equals(this.language, language)) {
            this.language = language;
            // recreate is posted so that it runs after this callback returns. Example: switching
            // from en to de recreates the activity, while a repeated de does nothing.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    }

    protected void replaceFragment(
            @IdRes int idContainer,
            @NonNull String fragmentTag,
            @NonNull Class<? extends Fragment> fragmentClass
    ) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        // An existing fragment under the tag is reused only when its class matches exactly. A
        // fragment class without an accessible no-arg constructor fails here with a
        // RuntimeException.
        if (fragment == null || fragment.getClass() != fragmentClass) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Skips the transaction when the fragment is already added, so repeated calls do not
        // replace it again.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(idContainer, fragment, fragmentTag)
                    .commit();
        }
    }

    protected void setStatusBarColor(@ColorRes int idColor) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, idColor));
        }
    }
}
