/*
 * Shows a purchase screen driven by remote config: it hides the content, shows a spinner, and asks
 * ElbelorSDK for config JSON, which passes through Decoder.encrypt with the wid string and is
 * parsed into AuthData. An inactive AuthData closes the screen; otherwise AuthBilling is started
 * for the single in-app key and reports back through BillingListener. The matching product reveals
 * and styles the content, and a successful purchase sends a stat event and closes the screen.
 * Failures show a snackbar.
 */
package com.elbelor.multiTabApp.billing;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.elbelor.sdk.ElbelorSDK;
import com.elbelor.sdk.server.StatController;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableList;
import com.wBroker_16182066.R;

import java.util.HashMap;
import java.util.List;

public class AuthActivity extends AppCompatActivity {
    /**
     * Map keys for the stat payload built in onPurchaseSuccess.
     */
    private final String KEY_PRICE_VALUE = "value";
    private final String KEY_PRICE_CURRENCY = "currency";
    private Button buyButton;
    private TextView priceText;
    private TextView titleText;
    private TextView appNameText;
    private TextView descriptionText;
    private ImageView screenIcon;
    private ProgressBar progressBar;
    private View mainBg;
    /**
     * Created with the activity and set to null in onDestroy.
     */
    private AuthBilling authBilling = new AuthBilling();
    /**
     * Assigned inside the config callback before billing starts, so every listener callback and
     * the buy click read it only after it is set.
     */
    private AuthData authData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_auth);
        initView();
        // Content stays hidden until the product matching the in-app key arrives; only the spinner
        // shows meanwhile.
        hideUi();
        showProgress();
        ElbelorSDK.isAuthDataEnable(this, (configJson) -> {
            try {
                // The result goes straight to the parser; a NullPointerException anywhere in this
                // block is treated as a config failure and shows the error snackbar.
                String decryptedConfig = Decoder.encrypt(configJson, getString(R.string.wid));
                AuthData authData = AuthData.parseFromJson(decryptedConfig);
                this.authData = authData;
                if (!authData.isActive()) {
                    finish();
                } else {
                    // Requests just the one product id from config, with the product type inapp.
                    authBilling.init(this, ImmutableList.of(authData.getInappKey()), "inapp", new BillingListener());
                }
            } catch (NullPointerException e) {
                Log.e("AuthBilling", "Error to catch auth data from config", e);
                showErrorMessage();
            }
        });
    }

    private void showErrorMessage() {
        // Anchored on buyButton, so initView must have run first; the spinner is stopped so the
        // screen does not look stuck.
        Snackbar.make(buyButton, "Sorry, connection failed.", Snackbar.LENGTH_LONG).show();
        hideProgress();
    }

    private void initView() {
        buyButton = findViewById(R.id.buy_button);
        mainBg = findViewById(R.id.main_background);
        priceText = findViewById(R.id.price_text);
        // This id comes from the SDK's R class rather than the app's, so activity_auth must
        // contain a view with that id.
        progressBar = findViewById(com.elbelor.sdk.R.id.progress_bar);
        appNameText = findViewById(R.id.application_name_text);
        screenIcon = findViewById(R.id.screen_icon);
        descriptionText = findViewById(R.id.description);
        titleText = findViewById(R.id.title);
    }

    private void updateView(BillingProduct billingProduct) {
        // Title, description and price come from the store product, while button text and colours
        // come from AuthData.
        buyButton.setOnClickListener(v -> authBilling.purchase(this, authData.getInappKey()));
        buyButton.setText(authData.getButtonText());
        buyButton.setBackgroundColor(stringToColorInt(authData.getButtonTintColor()));
        mainBg.setBackgroundColor(stringToColorInt(authData.getBackgroundColor()));
        buyButton.setTextColor(stringToColorInt(authData.getButtonTextColor()));
        priceText.setText(getString(R.string.price_sub_text, billingProduct.getPrice()));
        descriptionText.setText(billingProduct.getDescription());
        titleText.setText(billingProduct.getTitle());
    }

    /**
     * Null or empty falls back to blue; otherwise a missing hash is prefixed, so "FF0000" and
     * "#FF0000" both parse to red. Text that Color.parseColor cannot read makes it throw
     * IllegalArgumentException.
     */
    private int stringToColorInt(String value) {
        if (value == null || value.isEmpty()) {
            return Color.BLUE;
        }
        return value.contains("#") ?
                Color.parseColor(value) :
                Color.parseColor('#' + value);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called while the reference still exists, before it is dropped on the next line.
        authBilling.removeResponseListener();
        authBilling = null;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideUi() {
        buyButton.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        screenIcon.setVisibility(View.GONE);
        appNameText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    private void showUi() {
        buyButton.setVisibility(View.VISIBLE);
        priceText.setVisibility(View.VISIBLE);
        screenIcon.setVisibility(View.VISIBLE);
        appNameText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    // Back press is ignored on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * Each view change in these callbacks is posted through runOnUiThread rather than done on the
     * calling thread.
     */
    private class BillingListener implements AuthBilling.BillingEventListener {
        @Override
        public void onProductReceiveSuccess(List<BillingProduct> billingProducts) {
            // Only the product whose id equals the configured in-app key updates the screen; other
            // entries are ignored, and an already purchased one finishes the activity.
            for (BillingProduct product : billingProducts) {
                if (product.getId()
                        .equals(authData.getInappKey())) {
                    runOnUiThread(() -> {
                        if (product.isPurchased()) {
                            finish();
                        }
                        showUi();
                        hideProgress();
                        updateView(product);
                    });
                }
            }
        }

        @Override
        public void onPurchaseSuccess(String val, String currency) {
            HashMap<String, String> data = new HashMap<>();
            data.put(KEY_PRICE_VALUE, val);
            data.put(KEY_PRICE_CURRENCY, currency);
            // Reports the paid value and currency under this stat key, then closes the screen.
            StatController.getInstance().sendRequestAsyncByKey("inapp_access_new_purchase", data, AuthActivity.this, false);
            runOnUiThread(() -> finish());
        }

        @Override
        public void onPurchaseError(int responseCode, String message) {
            // A cancelled purchase produces no error message; any other code shows the
            // connection snackbar.
            if (responseCode != BillingClient.USER_CANCELED) {
                runOnUiThread(() -> showErrorMessage());
            }
        }

        @Override
        public void onProductReceiveError(String error) {
            // Product lookup and connection failures end on the same snackbar, leaving the content
            // hidden.
            runOnUiThread(() -> showErrorMessage());
        }

        @Override
        public void onConnectionError() {
            runOnUiThread(() -> showErrorMessage());
        }
    }
}
