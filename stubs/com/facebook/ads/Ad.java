/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that is not served:
 * only the members that AdsManager calls, with no network.
 */
package com.facebook.ads;

/**
 * This declares no members, unlike the library's Ad, which declares destroy.
 */
public interface Ad {
}
