/*
 * A serializable holder that pairs a name with a checked flag. The flag starts false, and both
 * values change only through their setters.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: SelectableItem
 */
public class SelectableItem implements Serializable {
    private String name;
    private boolean checked = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
