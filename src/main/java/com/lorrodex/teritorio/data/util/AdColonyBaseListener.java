/*
 * Abstract base combining the AdColony interstitial listener and reward listener in one type.
 */
package com.lorrodex.teritorio.data.util;

public abstract class AdColonyBaseListener extends com.adcolony.sdk.AdColonyInterstitialListener implements com.adcolony.sdk.AdColonyRewardListener {
}
