/*
 * Lets the user choose a default location from a single-choice list whose first row means no
 * selection. onShow fills the select-dialog list with a null entry followed by the use case's
 * locations, then positions the list on the current choice. A click goes through the injection
 * model's pre-action step. Only a SUCCESS result stores the location and closes the dialog, and
 * the post-action step runs in either case.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.Location;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.view.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsDefaultLocationDialog extends BaseDialog implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener {

    @Provide
    private DefaultLocationUseCase defaultLocationUseCase;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills defaultLocationUseCase, which onShow and the click callback both read.
        Provider.provide(this);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(isCancelable());
        builder.setTitle(R.string.default_location);
        // Reuses the appcompat select-dialog layout so that the select_dialog_listview id looked
        // up in onShow exists.
        builder.setView(R.layout.abc_select_dialog_material);
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        ListView listView = (ListView) ((AlertDialog) dialog).findViewById(R.id.select_dialog_listview);

        List<Location> locations = new ArrayList<>();
        // A null at index 0 stands for "not selected". The adapter renders it specially, and
        // clicking it passes null to setLocation.
        locations.add(null);
        Location[] fullLocations = defaultLocationUseCase.getLocations();
        // A null or empty array leaves only the "not selected" row.
        if (fullLocations != null && fullLocations.length > 0) {
            locations.addAll(Arrays.asList(fullLocations));
        }
        Location selected = defaultLocationUseCase.getLocation();
        listView.setAdapter(new LocationAdapter(locations, selected));
        if (selected != null) {
            // The search starts at 1 to skip the null row. If the saved location matches the
            // second real location, row 2 is selected. If it is absent from the list, no selection
            // is set.
            for (int i = 1; i < locations.size(); i++) {
                if (selected.equals(locations.get(i))) {
                    // setSelection only positions the list; the check marks come from the
                    // adapter's selected field.
                    listView.setSelection(i);
                    break;
                }
            }
        } else {
            listView.setSelection(0);
        }

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 yields null here, so choosing "not selected" clears the default location.
        final Location location = (Location) parent.getAdapter().getItem(position);

        final InjectionModel injectionModel = Provider.get(InjectionModel.class);

        // The callback may arrive later. A non-success result keeps the dialog open without
        // storing anything, while onPostAction is called for every result.
        injectionModel.onPreAction("select_default_location", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                super.onFinish(action, result);
                if (Injection.Result.SUCCESS == result) {
                    defaultLocationUseCase.setLocation(location, true);
                    dismiss();
                }
                injectionModel.onPostAction(action);
            }
        });
    }

    private static final class LocationAdapter extends BaseAdapter {

        /**
         * Index 0 is expected to hold the null entry; getView draws that row without reading it.
         */
        private List<Location> locations;
        private Location selected;

        LocationAdapter(List<Location> locations, Location selected) {
            this.locations = locations;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            // A null list makes an empty adapter.
            return locations != null ? locations.size() : 0;
        }

        @Override
        public Location getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just row positions, which onItemClick does not use.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and both branches below always set the text and checked state, so
            // a reused row never keeps a stale check mark.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dialog_singlechoice_material, parent, false);
            }

            CheckedTextView tv = (CheckedTextView) convertView;

            if (position == 0) {

                tv.setText(R.string.not_selected);

                tv.setChecked(selected == null);
            } else {
                Location location = getItem(position);

                tv.setText(Texts.getLocationName(parent.getResources(), location.getCode()));

                // Compares with equals, so a location equal to the saved one is checked even if it
                // is a different instance.
                tv.setChecked(selected != null && selected.equals(location));
            }

            return convertView;
        }
    }
}
