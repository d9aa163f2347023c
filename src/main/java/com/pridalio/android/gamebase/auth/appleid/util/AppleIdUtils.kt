/*
 * Declares an empty internal utility class with no members for the Apple ID module.
 */
package com.pridalio.android.gamebase.auth.appleid.util

internal class AppleIdUtils
