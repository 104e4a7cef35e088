// Stand-in for React Native's ReactContext (see README: stubs/). No JS engine runs here, so a call
// to a JS module is handed to the JS side as one log line under the tag ReactNativeJS:
// the method's arguments, e.g. an event's name and its map.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Makes a fresh logging proxy on each call, while React Native returns its registry's
        // proxy bound to the running JS instance.
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    Log.i("ReactNativeJS", TextUtils.join(" ", args));
                    return null;
                });
    }
}
