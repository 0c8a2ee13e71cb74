// Stand-in for Audience Network's SDK start: initialized once the init listener has been called
// on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult initResult);
    }

    public static class InitResult {
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Always succeeds after one main-looper post; a real InitResult also carries isSuccess and
         * a message.
         */
        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                listener.onInitialized(new InitResult());
            });
        }
    }
}
