/*
 * Holds the single public static string constant KEY for billing code.
 */
package com.billing;

public class BillingUtils {
    public static final String KEY = "YOUR_BASE64_PUBLIC_KEY";
}
