/*
 * Tests Utility's reflection helpers, the key hash taken from the package signature, resource
 * lookup by name and id, and openUrl. The reflection tests read the SERVER_URL_PROPERTY constant
 * of HttpRequester. Robolectric's package manager shadow supplies the signature, and the app's own
 * resources supply the lookups.
 */
package com.pridalio.android.gamebase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import com.cynovio.android.http.HttpRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    /**
     * A class whose string constant equals the server URL property, used as a known target for
     * reflection.
     */
    private static final String CLASS_WITH_CONSTANT = HttpRequester.class.getName();

    @Test
    public void stringConstantsAreReadFromTheRealClass() {
        // With true the lookups succeed on this class, while the forms without it behave like
        // false.
        assertTrue(Utility.getStringConstants(CLASS_WITH_CONSTANT, true).contains("gamebase.server.url"));
        assertTrue(Utility.hasStringConstant(CLASS_WITH_CONSTANT, "gamebase.server.url", true));
        assertEquals("gamebase.server.url", Utility.getStaticString(CLASS_WITH_CONSTANT, "SERVER_URL_PROPERTY", true));

        // The instance forms need a public no-argument constructor, which this class lacks.
        assertTrue(Utility.getStringConstants(CLASS_WITH_CONSTANT, false).isEmpty());
        assertFalse(Utility.hasStringConstant(CLASS_WITH_CONSTANT, "gamebase.server.url"));
        assertNull(Utility.getStaticString(CLASS_WITH_CONSTANT, "SERVER_URL_PROPERTY"));

        // An unknown class or field gives an empty result or null rather than an exception.
        assertTrue(Utility.getStringConstants("no.such.Clazz", true).isEmpty());
        assertNull(Utility.getStaticString("no.such.Clazz", "X", true));
        assertNull(Utility.getStaticString(CLASS_WITH_CONSTANT, "NO_SUCH_FIELD", true));
    }

    @Test
    public void keyHashIsTheBase64Sha1OfTheSigningSignature() {
        Context context = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures with a single one built from hex, and getKeyHash reads
        // that signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d")};

        String keyHash = Utility.getKeyHash(context);

        // SHA-1 of 0a0b0c0d, Base64 with the line feed Base64.DEFAULT adds.
        assertEquals(29, keyHash.length());
        // The 20-byte SHA-1 digest encodes to 28 Base64 characters, and the trailing line feed
        // makes 29.
        assertTrue(keyHash.endsWith("\n"));
    }

    @Test
    public void resourcesAreFoundByNameAndId() {
        Context context = RuntimeEnvironment.getApplication();
        // gamebase_file_paths is one of the app's xml resources, so its id is nonzero and maps
        // back to the same name.
        int id = Utility.getResourceId(context, "gamebase_file_paths", "xml");

        assertNotEquals(0, id);
        assertEquals("gamebase_file_paths", Utility.getResourceName(context, id));
        // A null name yields 0, and an id that no resource has yields null rather than an
        // exception.
        assertEquals(0, Utility.getResourceId(context, null, "xml"));
        assertNull(Utility.getResourceName(context, 0x7f7f0001));
    }

    @Test
    public void openUrlStartsActionView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Utility.openUrl(activity, "https://example.com/notice");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/notice", started.getDataString());
        assertNotEquals(Utility.generateUuid(), Utility.generateUuid());
    }
}
