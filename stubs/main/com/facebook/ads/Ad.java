// Stand-in for Audience Network's ad type, as passed to the listener callbacks.
package com.facebook.ads;

public interface Ad {
}
