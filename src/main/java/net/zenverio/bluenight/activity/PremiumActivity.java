package net.zenverio.bluenight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.billing.BillingInitListener;
import net.zenverio.bluenight.util.billing.BillingProcessor;
import net.zenverio.bluenight.util.billing.BillingResult;
import net.zenverio.bluenight.util.billing.Purchase;
import net.zenverio.bluenight.util.billing.PurchaseListener;

/**
 * Premium Activity class.<br>
 * Starts the premium in-app purchase and stores its result.
 */
public class PremiumActivity extends BaseActivity
        implements BillingInitListener, PurchaseListener {
    private BillingProcessor billing;
    private boolean wasRestored;

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!wasRestored) {
            if (result.isSuccess()) {
                billing.launchPurchaseFlow(this, "premium", 0, this);
            } else if (result.getResponse() == 3) { // billing unavailable
                Toast.makeText(this, R.string.error_play_services_missing, Toast.LENGTH_LONG)
                        .show();
                finish();
            } else {
                Toast.makeText(this, R.string.error_play_service, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        boolean itemAlreadyOwned =
                result.getResponse() == 7;
        boolean purchased = result.isSuccess() || itemAlreadyOwned;

        AppPreferences.putBoolean(R.string.key_premium, purchased);

        Toast.makeText(this, itemAlreadyOwned ? R.string.iab_restore_toast_text
                : (purchased ? R.string.iab_success_toast_text : R.string.iab_failure_toast_text),
                Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (!billing.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasRestored = savedInstanceState != null;
        final String s = getString(R.string.license_key);
        billing = new BillingProcessor(this, s.substring(177, s.length() - 162));
        billing.enableDebugLogging(false);
        billing.startSetup((BillingInitListener) this);
        billing.setPurchaseListener((PurchaseListener) this);
    }

    @Override
    protected void onDestroy() {
        billing.dispose();
        super.onDestroy();
    }
}
