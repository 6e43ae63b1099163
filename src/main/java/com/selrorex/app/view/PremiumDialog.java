/*
 * Dialog offering premium subscriptions. PremiumPresenter is created in onCreate, subscribed when
 * the dialog is shown and unsubscribed on dismiss, and it drives the view through onShowLoading
 * and onShowProducts. The AlertDialog inflates its layout only when shown, so views are bound in
 * onShow. With two or more products, the first appears as a styled per-month price and the second
 * as a free trial. A single product is subscribed to at once, a null list closes the dialog, and
 * clicking a product passes it to presenter.subscription and dismisses.
 */
package com.selrorex.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.presenter.PremiumPresenter;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.PremiumView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PremiumDialog extends BaseDialog implements DialogInterface.OnShowListener, PremiumView {

    /**
     * Splits a formatted price into integer digits, an optional fraction starting with a dot, and
     * optional trailing non-digits. For "4.99 USD" the groups are "4", ".99" and " USD".
     */
    private static final String PATTERN_PRICE = "(\\d+)(\\.\\d+)?(\\D+)?";

    private static final int GROUP_VALUE_1 = 1;
    private static final int GROUP_VALUE_2 = 2;
    private static final int GROUP_VALUE_3 = 3;

    @BindView(R.id.layout_content)
    protected ViewGroup layoutContent;
    @BindView(R.id.pb_loading)
    protected ProgressBar pbLoading;
    @BindView(R.id.lv_premium_profit)
    protected ListView lvProfit;
    @BindView(R.id.btn_premium_monthly)
    protected Button btnMonthly;
    @BindView(R.id.btn_premium_yearly)
    protected Button btnYearly;

    private PremiumPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PremiumPresenter(this, Provider.get(BillingUseCase.class), Provider.get(ConfigUseCase.class));

        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Premium);
        builder.setCancelable(true);
        builder.setView(R.layout.view_premium);

        return builder.create();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        dialog.setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        presenter.unsubscribe(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Binding happens here because the dialog's views exist only once it is shown. It precedes
        // subscribing, so presenter callbacks find the fields set.
        ButterKnife.bind(this, (AlertDialog) dialog);

        lvProfit.setAdapter(new ProfitAdapter(getResources().getStringArray(R.array.premium_profit)));

        presenter.subscribe(this);
    }

    @Override
    public void onShowLoading() {
        layoutContent.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onShowProducts(@Nullable Product[] products) {
        // Null closes the dialog, and one product goes to subscription without showing choices. An
        // empty array changes nothing and leaves whatever onShowLoading set.
        if (products != null) {
            if (products.length == 1) {
                presenter.subscription(products[0]);
                dismiss();
            } else if (products.length >= 2) {
                layoutContent.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);

                // Index 0 is labelled as the monthly price and index 1 as the trial button.
                // Products past the second are ignored.
                Product monthly = products[0];
                Product yearly = products[1];

                btnMonthly.setText(getSpannablePrice(getPrice(monthly, 1d), getString(R.string.month).toUpperCase()));
                btnMonthly.setOnClickListener(new OnProductClickListener(monthly));

                btnYearly.setText(getSpannableFree(getString(R.string.trial).toUpperCase()));
                btnYearly.setOnClickListener(new OnProductClickListener(yearly));
            }
        } else {
            dismiss();
        }
    }

    @NonNull
    private String getPrice(@NonNull Product product, double months) {
        // Locale.ENGLISH fixes '.' as the decimal separator, which PATTERN_PRICE relies on. For
        // example, 4_990_000 micros with months 1 gives "4.99" plus the currency code, and with
        // months 12 it gives 0.42.
        return String.format(
                Locale.ENGLISH,
                "%1$.2f %2$s",
                product.getPriceMicros() / (1_000_000d * months),
                product.getCurrencyCode());
    }

    @NonNull
    private SpannableString getSpannablePrice(@NonNull String price, @NonNull String period) {
        // Price and period are joined by a newline. Matcher offsets index into price, which is the
        // prefix of result, so they apply to result unchanged.
        SpannableString result = new SpannableString(price + '\n' + period);

        // price accent
        Matcher matcher = Pattern.compile(PATTERN_PRICE).matcher(price);

        if (matcher.find()) {
            String group;

            group = matcher.group(GROUP_VALUE_1);

            if (!TextUtils.isEmpty(group)) {
                // The integer part is bold and 1.3 times larger.
                result.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(GROUP_VALUE_1), matcher.start(GROUP_VALUE_1) + group.length(), 0);
                result.setSpan(new RelativeSizeSpan(1.3f), matcher.start(GROUP_VALUE_1), matcher.start(GROUP_VALUE_1) + group.length(), 0);
            }

            group = matcher.group(GROUP_VALUE_2);

            if (!TextUtils.isEmpty(group)) {
                result.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(GROUP_VALUE_2), matcher.start(GROUP_VALUE_2) + group.length(), 0);
                // The fraction is bold and raised by 0.75 of the font ascent through
                // SuperscriptSpanAdjuster.
                result.setSpan(new SuperscriptSpanAdjuster(0.75d), matcher.start(GROUP_VALUE_2), matcher.start(GROUP_VALUE_2) + group.length(), 0);
            }

            group = matcher.group(GROUP_VALUE_3);

            if (!TextUtils.isEmpty(group)) {
                // Trailing text such as the currency is shrunk to 0.75 size.
                result.setSpan(new RelativeSizeSpan(0.75f), matcher.start(GROUP_VALUE_3), matcher.start(GROUP_VALUE_3) + group.length(), 0);
            }
        }

        // The colour runs from the newline to price.length() + 1 + period.length(), which is the
        // full string length, covering the period line.
        result.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btn_premium_period_text)), price.length(), price.length() + period.length() + 1, 0);

        return result;
    }

    @NonNull
    private SpannableString getSpannableFree(@NonNull String period) {
        SpannableString span = new SpannableString("FREE " + period);

        // Size 1f leaves FREE unchanged. The colour span runs from the space after FREE to the
        // end, and its end index equals the string length.
        span.setSpan(new RelativeSizeSpan(1f), 0, "FREE".length(), 0);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btn_premium_period_text)), "FREE".length(), "FREE".length() + period.length() + 1, 0);

        return span;
    }

    private final class OnProductClickListener implements View.OnClickListener {

        private final Product product;

        OnProductClickListener(@NonNull Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View v) {
            presenter.subscription(product);

            dismiss();
        }
    }

    /**
     * Raises text by ratio times the paint ascent, which is negative. With an ascent of -40 and a
     * ratio of 0.75, baselineShift falls by 30 and the glyphs move up. Both measure and draw
     * states get the shift, so layout and drawing agree.
     */
    static final class SuperscriptSpanAdjuster extends MetricAffectingSpan {

        private double ratio;

        SuperscriptSpanAdjuster(double ratio) {
            this.ratio = ratio;
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.baselineShift += (int) (p.ascent() * ratio);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() * ratio);
        }
    }

    /**
     * Read-only list: every row reports disabled, so no row can be clicked. getView reuses
     * convertView when one is given.
     */
    static final class ProfitAdapter extends BaseAdapter {

        private final String[] profit;

        ProfitAdapter(@NonNull String[] profit) {
            this.profit = profit;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return profit.length;
        }

        @NonNull
        @Override
        public String getItem(int position) {
            return profit[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;

            if (convertView == null) {
                item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_profit, parent, false);
            } else {
                item = (TextView) convertView;
            }

            item.setText(getItem(position));

            return item;
        }
    }
}
