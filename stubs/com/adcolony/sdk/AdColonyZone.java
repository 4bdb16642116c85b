package com.adcolony.sdk;

/**
 * Stands in for the AdColony SDK's zone (not served). The stand-in fills every request, so no
 * zone is ever reported unfilled.
 */
public class AdColonyZone {
}
