package com.lorvalin.app.core;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.util.CartManager;

/** Starts the app-wide services that screens reach statically, once the application instance is set. */
public final class AppInitializer {

	private AppInitializer() {
	}

	public static void init(LiziApplication app) {
		// Calling getInstance here creates the cart manager at start-up.
		CartManager.getInstance();
	}
}
