// Stand-in for React Native's DeviceEventManagerModule (see README: stubs/).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

    /**
     * Not a JavaScriptModule, unlike React Native's.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
