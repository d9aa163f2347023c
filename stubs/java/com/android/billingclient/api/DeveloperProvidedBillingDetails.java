// Stand-in: Play Billing library.
package com.android.billingclient.api;

public final class DeveloperProvidedBillingDetails {
}
