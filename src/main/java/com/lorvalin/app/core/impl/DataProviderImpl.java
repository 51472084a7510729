/*
 * Keeps the handed-on objects in one ConcurrentHashMap so that any thread can put and take them.
 * ConcurrentHashMap rejects null values, so putting null removes the key.
 */
package com.lorvalin.app.core.impl;

import com.lorvalin.app.core.DataProvider;

import java.util.concurrent.ConcurrentHashMap;

public class DataProviderImpl implements DataProvider {

	private final ConcurrentHashMap<Object, Object> values = new ConcurrentHashMap<Object, Object>();

	@Override
	public void put(Object key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	@Override
	public void putString(String key, String value) {
		put(key, value);
	}

	@Override
	public Object get(Object key) {
		return values.get(key);
	}

	@Override
	public void remove(Object key) {
		values.remove(key);
	}

	@Override
	public void markShown(String key) {
		values.remove(key);
	}

	@Override
	public void clearShareImages() {
		// A ConcurrentHashMap allows removal while its key set is being iterated; only Long keys
		// go, and String keys stay.
		for (Object key : values.keySet()) {
			if (key instanceof Long) {
				values.remove(key);
			}
		}
	}
}
