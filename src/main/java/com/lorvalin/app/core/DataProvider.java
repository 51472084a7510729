package com.lorvalin.app.core;

/**
 * Objects handed from one screen to another inside the process (a picked photo, an order, a share
 * bitmap), by key.
 */
public interface DataProvider {

	/**
	 * Keys are compared by equals; share images go under Long keys, which clearShareImages drops.
	 */
	void put(Object key, Object value);

	void putString(String key, String value);

	Object get(Object key);

	void remove(Object key);

	/** The value under key has been shown and is no longer handed on. */
	void markShown(String key);

	/** Drops the share images, kept under their Long time keys. */
	void clearShareImages();
}
