package com.lorvalin.widgets;

import com.lorvalin.app.views.PhoneTextWatcher;

/** The phone number watcher of the forms ({@link PhoneTextWatcher} under the name the forms use). */
public class InputWatcher extends PhoneTextWatcher {
}
