/*
 * Callbacks for the picker: a loading state, the list with a possibly null selection, and a toggle
 * for the add-more option.
 */
package com.selrorex.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.application.Location;

/**
 * Location picker fed by LocationPresenter.
 */
public interface LocationView {
    void onLocationsLoading();

    void onLocations(@NonNull Location[] locations, @Nullable Location selected);

    void onShowAddMoreLocations(boolean show);
}
