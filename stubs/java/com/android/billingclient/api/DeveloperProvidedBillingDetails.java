// Stand-in: Play Billing.
package com.android.billingclient.api;

public final class DeveloperProvidedBillingDetails {
}
