/*
 * Checks how the premium purchase screen reacts to the in-app billing service under Robolectric.
 * installStore registers an in-process fake billing service so that binding to the store's billing
 * intent reaches a Store whose buy bundle each test fills in. buy then launches the activity and
 * drains the main looper so the bind and the buy request finish before any check. Each test reads
 * the result from the latest toast, whether the activity is finishing and the stored premium flag.
 */
package net.zenverio.bluenight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.List;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    /**
     * The Robolectric application, used to reach shadows, look up strings and build the pending
     * intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A store that the test provides: its answer to a buy request is set by the test. */
    private static class Store extends IInAppBillingService.Stub {
        /**
         * Handed back as-is by getBuyIntent, so whatever a test puts in it before calling buy()
         * becomes the store's reply; one bundle serves every request.
         */
        final Bundle buy = new Bundle();

        /**
         * The other methods answer only null or 0; getBuyIntent is the only one whose reply a test
         * chooses.
         */
        @Override public int isBillingSupported(int v, String p, String t) { return 0; }
        @Override public Bundle getBuyIntent(int v, String p, String sku, String t, String d) { return buy; }
        @Override public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
        @Override public Bundle getPurchases(int v, String p, String t, String c) { return null; }
        @Override public int consumePurchase(int v, String p, String t) { return 0; }
        @Override public int stub(int v, String p, String t) { return 0; }
        @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> s, String n,
                String t, String d) { return null; }
        @Override public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d,
                Bundle b) { return null; }
        @Override public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle b) { return null; }
        @Override public int isBillingSupportedExtraParams(int v, String p, String t, Bundle b) { return 0; }
    }

    /**
     * Makes the package manager resolve the store's billing bind intent to a service in the store
     * package, and makes bindService for that intent connect to a new Store, which is returned so
     * the caller can set its reply.
     */
    private Store installStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        Store store = new Store();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /**
     * setupActivity creates, starts and resumes the activity; idling the looper then runs the
     * posted service connection and billing work so results are in place before the asserts.
     */
    private PremiumActivity buy() {
        PremiumActivity activity = Robolectric.setupActivity(PremiumActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void withoutStoreSaysBillingIsUnavailable() {
        // No fake store is registered here, so the activity shows the missing-services error and
        // finishes without granting premium.
        PremiumActivity activity = buy();
        assertEquals(app.getString(R.string.error_play_services_missing), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(AppPreferences.getBoolean(R.string.key_premium));
    }

    @Test
    public void alreadyOwnedItemTurnsPremiumOn() {
        // Response code 7 is treated as an item the user already owns: premium is stored as on and
        // the restore toast is shown.
        installStore().buy.putInt("RESPONSE_CODE", 7);
        assertTrue(buy().isFinishing());
        assertTrue(AppPreferences.getBoolean(R.string.key_premium));
        assertEquals(app.getString(R.string.iab_restore_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedOrUnverifiedPurchaseLeavesPremiumOff() {
        Store store = installStore();
        // Code 6 is taken as a failed purchase, so premium stays off and the failure toast
        // appears.
        store.buy.putInt("RESPONSE_CODE", 6);
        buy();
        assertFalse(AppPreferences.getBoolean(R.string.key_premium));
        assertEquals(app.getString(R.string.iab_failure_toast_text), ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the last assertion can only pass on a toast raised by this
        // second launch.
        ShadowToast.reset();
        // The same Store bundle is reused: code 0 with a pending buy intent makes the activity
        // start the purchase flow for a result.
        store.buy.putInt("RESPONSE_CODE", 0);
        store.buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), 0));
        PremiumActivity activity = buy();
        // Takes the intent the activity started for a result so the reply below can be routed to
        // that request.
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A reply whose signature the activity rejects; even with RESULT_OK and a premium product
        // id, premium stays off, the failure toast shows and the activity finishes.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, result);
        assertFalse(AppPreferences.getBoolean(R.string.key_premium));
        assertEquals(app.getString(R.string.iab_failure_toast_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
