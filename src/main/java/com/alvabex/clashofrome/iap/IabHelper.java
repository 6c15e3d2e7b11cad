/*
 * Binds the Play Store billing service, checks in-app support at API 3, and then runs inventory
 * queries, purchases and consumption over that binding. The query, purchase and consume calls each
 * start with checkSetupDone, so startSetup must have succeeded first. At most one async operation
 * is open at a time: flagStartAsync and flagEndAsync guard the asyncOperation field. Queries and
 * consumption run on a worker thread through runAsync and post their listener call back to the
 * main looper. A purchase stays open until the hosting activity passes its result to
 * handleActivityResult, and disposeWhenFinished waits for any open operation before unbinding.
 */
package com.alvabex.clashofrome.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * In-app billing over the Play Store's billing service (API 3): setup, owned purchases, purchase
 * flows and consumption. Purchases count only when their signature verifies against the public key.
 * One async operation runs at a time; listeners are called on the main thread.
 */
public class IabHelper {
	/**
	 * Codes 0 and 3 mirror the billing service's own responses; the negative codes are the ones
	 * this class assigns to local failures such as exceptions, bad bundles and failed
	 * verification.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	/**
	 * Passed as the API version to every service call here: isBillingSupported, getPurchases,
	 * getBuyIntent and consumePurchase.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Bundle and intent key for the service's response code; each read of it defaults to OK when
	 * the key is absent.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Checked exception thrown by flagStartAsync; the query, purchase and consume methods declare
	 * it, so callers must handle a clash with an operation that is already open.
	 */
	public static class IabAsyncInProgressException extends Exception {
		IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	/**
	 * Application context, so the helper holds no activity; it binds and unbinds the service and
	 * supplies the package name for every service call.
	 */
	private final Context context;
	private final String base64PublicKey;
	/**
	 * Handler on the main looper; runAsync posts finished work here, so listeners and the async
	 * flag are touched on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	/**
	 * Null until onServiceConnected runs, and again after disconnection or disposal; async work
	 * copies it before leaving the main thread.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * True only after isBillingSupported answered OK; checkSetupDone tests it and disposal clears
	 * it.
	 */
	private boolean setupDone;
	/**
	 * Set once by disposal and never cleared; it turns late connections and posted async answers
	 * into no-ops.
	 */
	private boolean disposed;
	/**
	 * Set when disposal is requested while an operation is open; flagEndAsync then carries the
	 * disposal out.
	 */
	private boolean disposeAfterAsync;
	/**
	 * Name of the open async operation, or null; it acts as a one-slot lock shared by purchase,
	 * query and consume.
	 */
	private String asyncOperation;
	/**
	 * State of the pending purchase between launch and handleActivityResult; a non-null
	 * purchaseListener marks a purchase as pending.
	 */
	private int purchaseRequestCode;
	private String purchaseItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		this.base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/** Binds the billing service and checks that it supports in-app billing (API 3). */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// A helper is set up at most once and cannot be restarted after disposal, so a new
		// IabHelper is needed then.
		if (setupDone || disposed) {
			throw new IllegalStateException("IAB helper is already set up or disposed.");
		}
		logDebug("Starting in-app billing setup.");
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after disposal is ignored, and the setup listener is
				// not called.
				if (disposed) {
					return;
				}
				// asInterface returns null for a null binder, which is reported as billing
				// unavailable.
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (service == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Only in-app support is checked here; subscription support is not asked
						// for during setup.
						int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "In-app billing v3 is not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				// setupDone becomes true only for an OK response, so after a failed setup every
				// checkSetupDone call throws IllegalStateException.
				setupDone = result.isSuccess();
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Only the service reference is dropped; the binding stays registered, and with
				// BIND_AUTO_CREATE the system can reconnect and call onServiceConnected again.
				service = null;
			}
		};
		// setPackage makes the intent explicit, which bindService requires from Android 5.0 on; an
		// implicit service intent makes the bind throw.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When the bind fails, the listener is called at once on this thread, and the connection
		// is dropped so that disposal does not unbind something that was never bound.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Unbinds the service now, or once the async operation in progress ends. */
	public void disposeWhenFinished() {
		// While an operation is open, disposal is only recorded; flagEndAsync calls this method
		// again when the operation ends.
		if (asyncOperation != null) {
			logDebug("Will dispose after async operation finishes.");
			disposeAfterAsync = true;
			return;
		}
		logDebug("Disposing.");
		// Unbinding comes before disposed is set, and from then on queued async answers and late
		// connections are dropped.
		setupDone = false;
		if (serviceConnection != null) {
			// serviceConnection is null after a failed bind or an earlier disposal, so a second
			// call does not unbind twice.
			context.unbindService(serviceConnection);
		}
		disposed = true;
		service = null;
		serviceConnection = null;
		// Clearing the purchase listener makes handleActivityResult return false for any result
		// that arrives later.
		purchaseListener = null;
	}

	/** The owned in-app items and subscriptions. No sku details are queried. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		// The service is read on the calling thread and handed to the worker, so the worker keeps
		// one reference even if onServiceDisconnected clears the field meanwhile.
		final IInAppBillingService billing = service;
		runAsync("refresh inventory", () -> {
			Inventory inventory = new Inventory();
			// Subscriptions are queried only if the in-app query succeeded, and both fill the same
			// Inventory. The answer is therefore the first failure, or else the subscription
			// query's result.
			IabResult result = queryPurchases(billing, inventory, ITEM_TYPE_INAPP);
			IabResult answer = result.isSuccess() ? queryPurchases(billing, inventory, ITEM_TYPE_SUBS) : result;
			// The work returns the listener call instead of making it, so runAsync can run it on
			// the main thread after the operation has ended.
			return () -> listener.onQueryInventoryFinished(answer, inventory);
		});
	}

	/**
	 * Pages through getPurchases with the continuation token and adds each verified purchase to
	 * the shared inventory. The first service error, bad bundle, remote exception or JSON error
	 * ends the query.
	 */
	private IabResult queryPurchases(IInAppBillingService billing, Inventory inventory, String itemType) {
		String continuationToken = null;
		try {
			do {
				Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
				// A bundle without RESPONSE_CODE counts as OK.
				int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned " + itemType + ").");
				}
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Both lists must be present and the same length, so that index i pairs each
				// purchase with its own signature.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "getPurchases() answered without its purchase lists.");
				}
				for (int i = 0; i < dataList.size(); i++) {
					// An unverified entry is logged and skipped, but the query still succeeds. A
					// malformed JSON entry throws out to the JSONException catch, so the query
					// fails with IABHELPER_BAD_RESPONSE while purchases added from earlier entries
					// stay in the inventory.
					if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
						inventory.addPurchase(new Purchase(itemType, dataList.get(i), signatureList.get(i)));
					} else {
						Log.w(TAG, "Owned purchase not verified, left out: " + dataList.get(i));
					}
				}
				// A null or empty token ends the loop; otherwise the next call fetches the
				// following page into the same inventory.
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continuationToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/** Starts the service's buy screen for requestCode; extraData goes along as the developer payload. */
	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// The setup check runs before the flag is raised, so an IllegalStateException leaves no
		// operation open.
		checkSetupDone("launchPurchaseFlow");
		// The flag is raised before the service call, so a second launch during this one throws
		// IabAsyncInProgressException.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			// A bundle without RESPONSE_CODE counts as OK.
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Request code, item type and listener are stored before the buy screen starts,
				// because handleActivityResult reads them when the activity hands back the result.
				purchaseRequestCode = requestCode;
				purchaseItemType = itemType;
				purchaseListener = listener;
				logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
				// On a successful launch the async operation stays open, and handleActivityResult
				// ends it.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item " + sku + ".");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase flow.");
		}
		// The operation is ended before the listener runs, so the listener may start another async
		// operation without getting IabAsyncInProgressException.
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Hands the buy screen's result to the purchase listener. False for any request code but the
	 * pending purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that come when no purchase is pending (also
		// after disposal), are left to the caller by returning false.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		// The listener is cleared and the operation ended before the callback. A second delivery
		// of the same result then returns false, and the callback itself may launch a new
		// purchase.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		// A missing intent or a missing RESPONSE_CODE extra reads as OK, and the checks below
		// decide what that means.
		int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// The result code is checked first. RESULT_CANCELED reports IABHELPER_USER_CANCELLED even
		// when the intent carries a nonzero response code, and RESULT_OK without an intent reports
		// an unknown response.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "The purchase came back without its data or signature.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					// The item type is the one recorded at launch, inapp or subs.
					purchase = new Purchase(purchaseItemType, purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase's token at the service. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		checkSetupDone("consume");
		final IInAppBillingService billing = service;
		runAsync("consume", () -> {
			IabResult result;
			// A purchase with an empty token, for example one parsed from JSON that has neither
			// token field, is reported as IABHELPER_MISSING_TOKEN without any service call.
			if (TextUtils.isEmpty(purchase.getToken())) {
				result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
			} else {
				try {
					int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Consumed " : "Error consuming ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
			}
			// result is assigned in several branches and so is not effectively final; this copy
			// lets the returned lambda capture it.
			IabResult answer = result;
			return () -> listener.onConsumeFinished(purchase, answer);
		});
	}

	/**
	 * Runs the work off the main thread; then, on the main thread, ends the operation and, unless the
	 * helper was disposed meanwhile, runs the answer the work gave.
	 */
	private void runAsync(String operation, final Supplier<Runnable> work) throws IabAsyncInProgressException {
		// The flag is raised on the calling thread before the worker starts, so a clash throws
		// IabAsyncInProgressException to the caller, not on the worker.
		flagStartAsync(operation);
		new Thread(() -> {
			// The work runs on a new thread, one per operation, and its returned Runnable is
			// passed to the main looper below.
			final Runnable answer = work.get();
			mainHandler.post(() -> {
				// The operation ends before the answer runs. If disposeWhenFinished was called
				// while the work ran, it only set disposeAfterAsync; flagEndAsync now performs the
				// disposal, disposed turns true, and the listener below is skipped.
				flagEndAsync();
				if (!disposed) {
					answer.run();
				}
			});
		}).start();
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// A start while asyncOperation is set throws. For example, consumeAsync during an
		// inventory query gets a message naming both consume and refresh inventory.
		if (asyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	/**
	 * Runs on the main thread, either from the posted runAsync step or from the purchase paths.
	 */
	private void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = null;
		// asyncOperation is already null and disposeAfterAsync is cleared before
		// disposeWhenFinished runs, so that call disposes at once instead of deferring again.
		if (disposeAfterAsync) {
			disposeAfterAsync = false;
			disposeWhenFinished();
		}
	}

	/** Whether the signature is the public key's SHA1withRSA signature of the data. */
	private boolean verifyPurchase(String signedData, String signature) {
		// An empty key, data or signature fails at once, so with no public key configured no
		// purchase passes.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// On each call the key is decoded from Base64 and parsed as an X.509 encoded RSA
			// public key.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The exact UTF-8 bytes of the JSON string as received are checked, which is why
			// Purchase keeps originalJson unchanged.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
