package com.selrorex.model;

/**
 * Holds the "started from the launcher" flag; subscribers hear onLaunched while it is set.
 */
public final class LaunchUseCase extends SubscribableUseCase<LaunchUseCase.Subscriber> {

    public interface Subscriber {
        void onLaunched();
    }

    private volatile boolean launch;

    @Override
    public void accept(Subscriber subscriber) {
        if (launch) {
            subscriber.onLaunched();
        }
    }

    public void setLaunch(boolean launch) {
        this.launch = launch;
        notify(this);
    }
}
