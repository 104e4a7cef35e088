/*
 * An empty ReactActivity subclass whose behaviour comes entirely from ReactActivity.
 */
package com.cysaria.os;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
}
