// Stand-in for React Native's ReactInstanceManager (see README: stubs/): there is a current
// React context only once the React app has been started.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private ReactContext mCurrentReactContext;

    ReactInstanceManager(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public void createReactContextInBackground() {
        // Set at once on this thread; React Native builds it in the background.
        mCurrentReactContext = new ReactContext(mApplicationContext);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }
}
