/*
 * A dialog that lets the user pick a location from a list. onCreate builds a LocationPresenter,
 * and onCreateDialog builds an AlertDialog with a custom title and a content layout. The views are
 * bound, the list adapter is attached and the presenter is subscribed in onShow, and onDismiss
 * unsubscribes the presenter. The presenter then calls back onLocationsLoading, onLocations and
 * onShowAddMoreLocations. An item click or a cancel first goes through injectionModel.onPreAction,
 * and its callback must end with onPostAction for the same action.
 */
package com.selrorex.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrorex.app.Flags;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.LocationPresenter;
import com.selrorex.utils.ResourceUtils;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.LocationView;
import com.selrorex.view.RateView;

public final class LocationDialog extends BaseDialog implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener, LocationView {

	/**
	 * Passed to the presenter, and used to wrap the "select_location" and "locations_cancel"
	 * actions in a pre/post pair.
	 */
	@Provide
	protected InjectionModel injectionModel;

    /**
     * These views stay null until onShow binds them, so presenter callbacks that touch them must
     * not arrive before subscribe in onShow.
     */
    @BindView(R.id.pb_location)
    protected ProgressBar progress;
    @BindView(R.id.lv_locations)
    protected ListView lvLocations;
    @BindView(R.id.btn_add_more_locations)
    protected FrameLayout btnAddMoreLocations;

    /**
     * Created in onCreate; subscribed only from onShow until onDismiss.
     */
    private LocationPresenter presenter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the presenter is built, because the presenter receives injectionModel.
        Provider.provide(this);
        presenter = new LocationPresenter(
                Provider.get(EventUseCase.class),
                Provider.get(IApplicationUseCase.class),
                Provider.get(LocationUseCase.class),
                Provider.get(UserUseCase.class),
                Provider.get(ConfigUseCase.class),
                injectionModel
        );

        // onCreateDialog reads this back through isCancelable(), so it must be set here, before
        // the dialog is built.
        setCancelable(true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Location);
        builder.setCancelable(isCancelable());

        // Inflated with a null parent because the builder attaches the title view itself.
        final LinearLayout title = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_location_title, null);
        final TextView tvLocationTitle = (TextView) title.findViewById(R.id.tv_location_title);
        tvLocationTitle.setText(R.string.select_location);
        builder.setCustomTitle(title);
        // The content is given as a layout id, so its views exist only once the dialog is set up;
        // that is why the binding waits for onShow.
        builder.setView(R.layout.view_location);

        return builder.create();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);
        // Registering this dialog as the show listener is what triggers the binding and the
        // subscription in onShow.
        dialog.setOnShowListener(this);
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        final AlertDialog alertDialog = (AlertDialog) dialog;

        // Fills progress, lvLocations and btnAddMoreLocations, and wires the add-more click to
        // onAdMoreLocations.
        ButterKnife.bind(this, alertDialog);

        // The close button cancels rather than dismisses, so onCancel reports "locations_cancel"
        // before onDismiss unsubscribes.
        alertDialog.findViewById(R.id.btn_location_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        // The adapter must be set before subscribe, because onLocations casts getAdapter() to
        // LocationAdapter.
        lvLocations.setAdapter(new LocationAdapter());
        lvLocations.setOnItemClickListener(this);

        presenter.subscribe(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The callback calls onPostAction whatever the result is, so each cancel closes its
        // pre/post pair.
        injectionModel.onPreAction("locations_cancel", new BlockInjection.Callback(){
            @Override
            public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                super.onFinish(action, result);

                LocationDialog.this.injectionModel.onPostAction(action);
            }
        });
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        presenter.unsubscribe(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The adapter and position are captured now because they are read later, inside the
        // asynchronous callback.
        final Adapter adapter = parent.getAdapter();

        injectionModel.onPreAction("select_location", new BlockInjection.Callback(){
            @Override
            public void onFinish(@NonNull String action, @NonNull Injection.Result result) {
                super.onFinish(action, result);

                // Only a SUCCESS result applies the choice and closes the dialog; on any other
                // result the dialog stays open, and onPostAction still runs.
                if (Injection.Result.SUCCESS == result) {
                    LocationDialog.this.presenter.setLocation((Location) adapter.getItem(position));
                    LocationDialog.dismiss(LocationDialog.this);
                }

                LocationDialog.this.injectionModel.onPostAction(action);
            }
        });
    }

    @Override
    public void onLocationsLoading() {
        // While loading, the add-more button is hidden as well; it comes back only through
        // onShowAddMoreLocations.
        progress.setVisibility(View.VISIBLE);
        lvLocations.setVisibility(View.GONE);
        btnAddMoreLocations.setVisibility(View.GONE);
    }

    @Override
    public void onLocations(@NonNull final Location[] locations, @Nullable final Location selected) {
        progress.setVisibility(View.GONE);
        lvLocations.setVisibility(View.VISIBLE);

        ((LocationAdapter) lvLocations.getAdapter()).setLocations(locations, selected);
        // Scrolls to the first entry equal to selected. For example, if selected matches index 3,
        // row 3 moves to the top. If nothing matches, the list is not scrolled.
        for (int i = 0; i < locations.length; ++i) {
            if (locations[i].equals(selected)) {
                lvLocations.smoothScrollToPositionFromTop(i, 0);
                break;
            }
        }
    }

    @Override
    public void onShowAddMoreLocations(final boolean show) {
        btnAddMoreLocations.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_add_more_locations)
    public void onAdMoreLocations() {
        // The rate view is shown only when the presenter returns true.
        if (presenter.addMoreLocations()) {
            onShowView(RateView.class);
        }
    }

    /**
     * Holds the array it is given and the selected location, and renders each row as a checked
     * text line with a flag and a dot.
     */
    protected static final class LocationAdapter extends BaseAdapter {

        private Location[] locations;
        private Location selected;

        @Override
        public int getCount() {
            // Reports zero rows until setLocations supplies an array.
            return null != locations ? locations.length : 0;
        }

        @Override
        public Location getItem(final int position) {
            return locations[position];
        }

        @Override
        public long getItemId(final int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A recycled row is reused, and only a fresh one is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_location_item, parent, false);
            }

            final Location location = getItem(position);

            // The cast requires the item layout's root view to be a CheckedTextView.
            final CheckedTextView tv = (CheckedTextView) convertView;
            tv.setText(Texts.getLocationName(parent.getResources(), location.getCode()));
            setDrawablesLocationItem(tv, location);
            // A row is checked only when selected is non-null and equals that row's location.
            tv.setChecked(null != selected && selected.equals(location));

            return convertView;
        }

        private void setDrawablesLocationItem(@NonNull final CheckedTextView view, @NonNull final Location location) {
            // An empty or null code falls back to the planet icon; otherwise the flag is looked up
            // by code.
            Drawable drawableFlag = ContextCompat.getDrawable(view.getContext(), !TextUtils.isEmpty(location.getCode()) ? Flags.getIcon(location.getCode()) : R.drawable.ic_planet);
            Drawable drawablePoint = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_dot_selector);

            // setCompoundDrawables uses each drawable's bounds, so they are set explicitly: 24dp
            // for the flag on the left and 8dp for the dot on the right.
            drawableFlag.setBounds(0, 0, ResourceUtils.convertDpToPx(view.getResources(),24), ResourceUtils.convertDpToPx(view.getResources(),24));
            drawablePoint.setBounds(0, 0, ResourceUtils.convertDpToPx(view.getResources(),8), ResourceUtils.convertDpToPx(view.getResources(),8));

            view.setCompoundDrawables(drawableFlag, null, drawablePoint, null);
        }

        void setLocations(@Nullable final Location[] locations, @Nullable final Location selected) {
            this.locations = locations;
            this.selected = selected;
            // Makes the ListView rebuild its rows from the new array and selection.
            notifyDataSetChanged();
        }
    }
}
