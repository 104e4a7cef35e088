// Stand-in for React Native's ReactNativeHost (see README: stubs/): holds the app's one ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

public class ReactNativeHost {

    private final ReactInstanceManager mReactInstanceManager;

    public ReactNativeHost(Application application) {
        // Made eagerly here; React Native creates it lazily.
        mReactInstanceManager = new ReactInstanceManager(application);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
