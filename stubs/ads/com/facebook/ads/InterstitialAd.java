// Stand-in for the Facebook Audience Network SDK's InterstitialAd: ad services are not rebuilt here.
package com.facebook.ads;

public class InterstitialAd {
}
