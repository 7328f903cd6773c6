/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.talreto.hundred_in_1.IapUtil;

public class SkuDetails {
}
