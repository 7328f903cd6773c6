/*
 * Declares a checked exception type that has no members of its own.
 */
package com.talreto.hundred_in_1.IapUtil;

public class IabException extends Exception {
}
