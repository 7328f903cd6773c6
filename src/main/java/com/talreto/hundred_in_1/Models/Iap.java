/*
 * Maps the Parse class Iap through column key constants; getDURATION boxes the result of getInt,
 * so a missing duration gives 0 rather than null.
 */
package com.talreto.hundred_in_1.Models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Iap")
public class Iap extends ParseObject {
    public static String SKU = "sku",
            PACKAGE = "package",
            COST = "cost",
            DURATION = "duration",
            ENABLED = "enabled";

    public boolean isEnabled() {
        return getBoolean(ENABLED);
    }

    public String getSKU() {
        return getString(SKU);
    }

    public String getCOST() {
        return getString(COST);
    }

    public Integer getDURATION() {
        return getInt(DURATION);
    }
}
