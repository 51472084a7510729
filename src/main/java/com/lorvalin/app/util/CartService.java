package com.lorvalin.app.util;

/** The shop event tracker under the name some screens use. */
public class CartService extends CartManager {
}
