// Stand-in for Audience Network's cache flags: which creative parts are fetched before onAdLoaded.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
