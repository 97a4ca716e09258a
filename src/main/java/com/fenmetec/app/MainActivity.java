/*
 * The app's activity is Capacitor's BridgeActivity with no added behavior.
 */
package com.fenmetec.app;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
