/*
 * Tests of the user model. The first seeds the "_user" preferences file with legacy keys and reads
 * it through UserLocalRepository; the second works through UserUseCase and the user service. That
 * second test waits for a free user, refreshes it, makes a referral from a second device with its
 * own UserRemoteRepository, reads the timer that results, then submits a purchase and waits for
 * the user to turn PREMIUM. Answer turns ResponseCallback results into values the test can await.
 */
package com.selrorex.model.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrorex.app.VpnApplication;
import com.selrorex.arch.Provider;
import com.selrorex.crypt.AesCrypt;
import com.selrorex.host.DeviceHost;
import com.selrorex.model.QueryParam;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.config.ConfigUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserTest extends DeviceHost {

    @Test
    public void storedUserIsReadBackAndOldKeysRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_user", Context.MODE_PRIVATE);
        // commit writes synchronously, so the repository below reads these values. For a TRIAL
        // user the "free-" keys are read as username and password.
        preferences.edit().putString("type", "TRIAL").putString("free-username", "name").putString("free-password", "secret")
                .putString("premium-username", "old").putBoolean("timer-enabled", false).commit();
        User user = new UserLocalRepository(context).getUser();
        assertEquals(UserType.TRIAL, user.getType());
        assertEquals("name", user.getUsername());
        assertEquals("secret", user.getPassword());
        assertTrue(user.isTimerEnabled());
        assertFalse(preferences.contains("premium-username") || preferences.contains("timer-enabled"));
        preferences.edit().putString("type", "GOLD").commit();
        // An unknown type string such as "GOLD" makes the repository give no user at all.
        assertNull(new UserLocalRepository(context).getUser());
    }

    @Test
    public void userServiceAnswersAsPromised() {
        RuntimeEnvironment.getApplication();
        final UserUseCase users = Provider.get(UserUseCase.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getUser().getUsername() != null;
            }
        });
        final User user = users.getUser();
        assertEquals(UserType.FREE, user.getType());
        assertNotNull(user.getPassword());
        // After the refresh, waitFor ends only on a new user object, whose credentials must equal
        // the old ones.
        users.user();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getUser() != user;
            }
        });
        assertEquals(user.getUsername(), users.getUser().getUsername());
        assertEquals(user.getPassword(), users.getUser().getPassword());

        // A second client with its own device id, pointed at the same user service domain, refers
        // the first user by username and expects HTTP 200.
        UserRemoteRepository other = new UserRemoteRepository(new AesCrypt(VpnApplication.CRYPT_KEY), "app", "other-device",
                "os", "device", "", "1", new Param<String>("tags"), new Param<>(0L));
        other.setDomain(Provider.get(ConfigUseCase.class).getConfig().getUserServiceDomain());
        Answer<Integer> refer = new Answer<>();
        other.referrer(user.getUsername(), refer);
        assertEquals(200, (int) refer.await());
        Answer<UserTimer> timer = new Answer<>();
        users.timer(timer);
        assertTrue(timer.await().isEnabled());
        // After that one referral, the first user's timer reports 3 as total and 1 as current.
        assertEquals(3, timer.await().getReferrer().getTotal());
        assertEquals(1, timer.await().getReferrer().getCurrent());

        users.subscription(new Purchase[]{new Purchase("premium_monthly", "order", "payload", "token", true)});
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.getUser().getType() == UserType.PREMIUM;
            }
        });
    }

    /**
     * A QueryParam that always returns the value it was built with.
     */
    private static final class Param<T> implements QueryParam<T> {
        private final T value;

        Param(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }
    }

    /**
     * Holds the success value. onError throws AssertionError on whatever thread delivers it, and
     * await returns only after waitFor sees a non-null value, so a null success never ends the
     * wait; repeated await calls return the stored value.
     */
    private static final class Answer<T> implements ResponseCallback<T> {
        private T value;

        @Override
        public void onSuccess(T value) {
            this.value = value;
        }

        @Override
        public void onError(Throwable t) {
            throw new AssertionError(t);
        }

        T await() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return value != null;
                }
            });
            return value;
        }
    }
}
