// Stand-in for Audience Network's load error, as passed to InterstitialAdListener.onError.
package com.facebook.ads;

public class AdError {
}
