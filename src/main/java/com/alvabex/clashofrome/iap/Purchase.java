/*
 * Parses one purchase's JSON once, at construction, and keeps the raw text and signature beside
 * the fields read from it. A JSONException from malformed text reaches the caller, and the billing
 * helper turns it into a bad-response result.
 */
package com.alvabex.clashofrome.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service signs it: its JSON data and that data's signature.
 */
public class Purchase {
	private final String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String sku;
	private final long purchaseTime;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		// optString gives an empty string, and optLong zero, for an absent key, so a missing field
		// never throws.
		this.orderId = json.optString("orderId");
		this.sku = json.optString("productId");
		this.purchaseTime = json.optLong("purchaseTime");
		this.developerPayload = json.optString("developerPayload");
		// The token comes from the token key or, if that is absent, from purchaseToken. If neither
		// is present it is empty, and consumeAsync then refuses the purchase.
		this.token = json.optString("token", json.optString("purchaseToken"));
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase(" + itemType + "): " + originalJson;
	}
}
