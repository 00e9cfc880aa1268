/*
 * Stand-in for microlog4android's configurator (not served by any registry). The app writes its
 * logs through android.util.Log and no microlog logger, so configure() has nothing to set up.
 */
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	/**
	 * Does nothing, unlike microlog4android, which loads its logging properties.
	 */
	public void configure() {
	}
}
