package com.selrorex.model.browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens URLs in the browser after passing them through the consumers, in the order added.
 */
public final class Browser {
    private final Context context;
    private final List<UrlConsumer> consumers = new ArrayList<>();

    public Browser(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    public void addConsumer(@NonNull UrlConsumer consumer) {
        consumers.add(consumer);
    }

    /**
     * @return false if no activity could take the URL
     */
    public boolean openUrl(@NonNull String url) {
        for (UrlConsumer consumer : consumers) {
            url = consumer.accept(url);
        }
        try {
            // Started from the application context, so it needs a task of its own.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
