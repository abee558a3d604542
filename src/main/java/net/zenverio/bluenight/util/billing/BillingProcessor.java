/*
 * Binds to the store's billing service and drives one purchase at a time. startSetup binds, and
 * onServiceConnected checks support and tells the init listener. launchPurchaseFlow starts the
 * store's buy screen, and the activity must pass its result to handleActivityResult, which
 * verifies the signature and tells the purchase listener. The service field is null until
 * connected and after dispose or a disconnect. requestCode is -1 whenever no flow awaits a result.
 */
package net.zenverio.bluenight.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import net.zenverio.bluenight.debug.Logger;

/**
 * Client of the store's in-app billing service (version 3). A purchase counts only when its
 * signature verifies against the app's public key.
 */
public class BillingProcessor implements ServiceConnection {
    private static final int API_VERSION = 3;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;

    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    private BillingInitListener initListener;
    private PurchaseListener purchaseListener;
    private IInAppBillingService service;
    private boolean bound;
    private int requestCode = -1;

    public BillingProcessor(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    private void log(String message) {
        if (debugLogging) {
            Logger.log(message);
        }
    }

    /**
     * The public key is base64 X.509 DER of an RSA key. The UTF-8 bytes of the purchase JSON are
     * checked with SHA1withRSA, and any failure, such as bad base64, yields false instead of an
     * exception.
     */
    private boolean verify(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("Signature not verified: " + e);
            return false;
        }
    }

    public void enableDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    public void startSetup(BillingInitListener listener) {
        initListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the store package offers no bind target, the listener hears code 3 at once;
        // otherwise it is called later from onServiceConnected.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            log("No billing service");
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE));
        } else {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    /**
     * Needs the service connected by startSetup. A non-zero response such as 7 (item already
     * owned) is reported at once with no purchase. The request code is stored only once the buy
     * screen actually starts.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseListener listener) {
        purchaseListener = listener;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(),
                    sku, "inapp", "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onPurchaseFinished(new BillingResult(response), null);
                return;
            }
            PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            log("Purchase flow failed: " + e);
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR), null);
        }
    }

    /**
     * @return whether the result belongs to the purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Another request code returns false so the caller handles that result itself.
        if (requestCode != this.requestCode) {
            return false;
        }
        // Clearing the code first makes a second delivery of the same result return false.
        this.requestCode = -1;

        // A non-OK result or missing data is reported as user canceled (1).
        if (resultCode != Activity.RESULT_OK || data == null) {
            purchaseListener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED), null);
            return true;
        }
        int response = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != 0) {
            purchaseListener.onPurchaseFinished(new BillingResult(response), null);
        } else if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
            purchaseListener.onPurchaseFinished(new BillingResult(RESULT_ERROR), null);
        } else {
            purchaseListener.onPurchaseFinished(new BillingResult(0),
                    new Purchase(purchaseData, signature));
        }
        return true;
    }

    public void dispose() {
        if (bound) {
            context.unbindService(this);
            bound = false;
        }
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        int response;
        try {
            // Zero means in-app purchases are supported at API version 3; a remote failure is
            // reported as error 6.
            response = service.isBillingSupported(API_VERSION, context.getPackageName(), "inapp");
        } catch (RemoteException e) {
            response = RESULT_ERROR;
        }
        log("Billing setup: " + response);
        initListener.onSetupFinished(new BillingResult(response));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // bound stays true, so dispose still unbinds after a disconnect.
        service = null;
    }
}
