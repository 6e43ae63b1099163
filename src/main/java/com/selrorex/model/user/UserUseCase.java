/*
 * Keeps the current User, starting from the locally saved one or the supplied default, and
 * notifies subscribers whenever it changes. Local edits to the type or timer flag change that User
 * object in place, save it and notify only when the value differs. Remote calls go through the
 * remote repository. A successful user fetch replaces the whole User, a 200 purchase report
 * triggers a new fetch, and a timer fetch applies its enabled flag after the caller's callback
 * runs.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;

import com.selrorex.model.ResponseCallback;
import com.selrorex.model.SubscribableUseCase;
import com.selrorex.model.billing.Purchase;
import com.selrorex.utils.LoggerUtils;

import java.net.HttpURLConnection;

public final class UserUseCase extends SubscribableUseCase<UserUseCase.Subscriber> {
    /**
     * This is also the object kept when nothing was saved, so in-place edits then change this same
     * instance.
     */
    private final User defaultUser;
    private final IUserLocalRepository localRepository;
    private final IUserRemoteRepository remoteRepository;
    private User user;

    public UserUseCase(@NonNull User user,
                       @NonNull IUserLocalRepository localRepository,
                       @NonNull IUserRemoteRepository remoteRepository) {
        this.defaultUser = user;
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;

        User savedUser = localRepository.getUser();
        if (null == savedUser) {
            savedUser = user;
        }

        this.user = savedUser;
    }

    /**
     * Must be called before any remote method; otherwise those methods fail through their
     * callbacks.
     */
    public void setDomain(@NonNull String domain) {
        remoteRepository.setDomain(domain);
    }

    @NonNull
    public User getUser() {
        // The fallback guards against a null user; the constructor already supplies one.
        return user != null ? user : defaultUser;
    }

    public void setType(@NonNull UserType type) {
        final User user = getUser();
        // If the type is the same, nothing is written and no notification is sent.
        if (!user.getType().equals(type)) {
            user.setType(type);
            localRepository.setUser(user);
            notify(this);
        }
    }

    public void setTimerEnabled(boolean timerEnabled) {
        final User user = getUser();
        if (user.isTimerEnabled() != timerEnabled) {
            user.setTimerEnabled(timerEnabled);
            localRepository.setUser(user);
            notify(this);
        }
    }

    public void setUser(@NonNull User user) {
        this.user = user;
        // Unlike the setters above, this saves and notifies even when the new user equals the
        // current one.
        localRepository.setUser(user);
        notify(this);
    }

    public void user() {
        final User user = getUser();
        // Sends the current username; the returned User replaces the current one entirely,
        // including its timer flag.
        remoteRepository.user(user.getUsername(), new ResponseCallback<User>() {
            @Override
            public void onSuccess(@NonNull User user) {
                UserUseCase.this.setUser(user);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void referrer(@NonNull String referrer) {
        remoteRepository.referrer(referrer, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(@NonNull Integer code) {
                // The result is only logged, and failures are only printed.
                LoggerUtils.debug("UserUesCase<referrer>: " + code);
            }

            @Override
            public void onError(@NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void installReferrer(@NonNull String referrer, @NonNull ResponseCallback<Integer> callback) {
        remoteRepository.installReferrer(referrer, callback);
    }

    public void timer(@NonNull ResponseCallback<UserTimer> callback) {
        remoteRepository.timer(new TimerResponseCallback(callback));
    }

    public void purchase(@NonNull Purchase[] purchases, @NonNull ResponseCallback<Integer> callback) {
        remoteRepository.purchases(purchases, callback);
    }

    public void subscription(@NonNull Purchase[] purchases) {
        remoteRepository.purchases(purchases, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(@NonNull Integer code) {
                // Only HTTP 200 starts a user() fetch so that the saved user reflects the server;
                // codes such as 201 or 4xx do nothing further.
                if (HttpURLConnection.HTTP_OK == code) {
                    UserUseCase.this.user();
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void accept(Subscriber subscriber) {
        subscriber.onUser(getUser());
    }

    public interface Subscriber {
        void onUser(@NonNull User user);
    }

    private final class TimerResponseCallback implements ResponseCallback<UserTimer> {
        private final ResponseCallback<UserTimer> callback;

        private TimerResponseCallback(@NonNull ResponseCallback<UserTimer> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@NonNull UserTimer timer) {
            // The caller hears first, then the flag is stored. For example, enabled false on a
            // user whose timer is on saves the change and notifies subscribers, while an unchanged
            // flag does nothing.
            callback.onSuccess(timer);
            setTimerEnabled(timer.isEnabled());
        }

        @Override
        public void onError(@NonNull Throwable t) {
            callback.onError(t);
        }
    }
}
