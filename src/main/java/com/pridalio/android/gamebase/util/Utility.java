package com.pridalio.android.gamebase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.packageinfo.PackageInfoUtil;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Utility {
	/**
	 * The value of {@int} type is
	 * returned when there are no matching data
	 */
	public final static int NONE = 0;
	public final static int INT_MIN_VALUE = Integer.MIN_VALUE;

	/**
	 * Check if the given class has the given String field.
	 *
	 * @param clazz Desired class
	 * @param field desired field
	 * @return true if the given class has the given String field, false otherwise
	 */
	public static boolean hasStringConstant(String clazz, String field) {
		// Matches field against the values of the public String fields, not their names.
		return hasStringConstant(clazz, field, false);
	}

	/**
	 * Returns the value of the given field.
	 *
	 * @param clazz Desired class
	 * @param field desired field
	 * @return the value of the given field
	 */
	public static String getStaticString(String clazz, String field) {
		// The two-argument form always creates an instance.
		return getStaticString(clazz, field, false);
	}

	/**
	 * Returns the value of the given field.
	 *
	 * @param clazz    Desired class
	 * @param field    desired field
	 * @param isStatic Is static
	 * @return the value of the given field
	 */
	public static String getStaticString(String clazz, String field, Boolean isStatic) {
        // Unless isStatic is true, an instance is made with the no-argument constructor, so the
        // class needs an accessible one. Only public fields are found. Any failure, including a
        // non-String value, gives null.
        Class c;
        Object instance = null;
        try {
            c = Class.forName(clazz);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + clazz + " : " + e.getMessage());
            return null;
        }

        if (isStatic == false) {
            try {
                instance = c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return null;
            }
        }

        try {
            Field f = c.getField(field);
            return (String) f.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
            return null;
        }
    }

	/**
	 * Check if the given class has the given String field.
	 *
	 * @param clazz    Desired class
	 * @param field    desired field
	 * @param isStatic Is static
	 * @return true if the given class has the given String field, false otherwise
	 */
	public static boolean hasStringConstant(String clazz, String field, Boolean isStatic) {
        List<String> stringList = getStringConstants(clazz, isStatic);

        return stringList.contains(field);
    }

	/**
	 * Returns a KeyHash value
	 *
	 * @param context Context
	 * @return Returns a KeyHash value
	 */
	public static String getKeyHash(Context context) {
        // With several signatures, the hash of the last one is returned. Returns null if the
        // package lookup fails.
        String keyHash = null;

        try {
            final String packageName = context.getPackageName();
            Logger.d("Utility", "PackageName: " + packageName);
            PackageInfo info = PackageInfoUtil.getPackageInfo(context.getPackageManager(), packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // SHA-1 gives 20 bytes, which is 28 Base64 characters. Base64.DEFAULT also appends
                // a line feed.
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

	/**
	 * Get an identifier for a resource by name.
	 *
	 * @param context Context
	 * @param name    Desired resource name
	 * @param type    Resource type
	 * @return related resource identifier or 0 if not found.
	 */
	public static int getResourceId(Context context, String name, String type) {
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();

        if (resources == null || TextUtils.isEmpty(packageName)) {
            return 0;
        }

        // A null name is looked up as "", which finds nothing and yields 0.
        if (name == null) {
            name = "";
        }

        return resources.getIdentifier(name, type, packageName);
    }

	/**
	 * Get the entry name of a resource by its resource id.
	 *
	 * @param context    Context
	 * @param resourceId Resouce id
	 * @return Entry name of the resource
	 */
	public static String getResourceName(Context context, int resourceId) {
        final Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        String resultName = null;
        try {
            // The name stays null when the id is not found.
            resultName = resources.getResourceEntryName(resourceId);
        } catch (Resources.NotFoundException e) {
            Logger.w("Utility", "Utility.getResourceName() Error : resourceId(" + resourceId + ") is not exist!");
        }
        return resultName;

		}

	/**
	 * Return a list of constants listed as Strings.
	 *
	 * @param className Desired class name
	 * @param isStatic  Is static
	 * @return List of constants listed as Strings.
	 */
	public static List<String> getStringConstants(String className, Boolean isStatic) {
        // Returns an empty list when the class cannot be loaded or instantiated. A field that
        // cannot be read is skipped, and the rest are still collected.
        List<String> stringList = new ArrayList<String>();
        Class c;
        Object instance = null;
        try {
            c = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());
            return stringList;
        }

        if (isStatic == false) {
            try {
                instance = c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return stringList;
            }
        }


        // getFields lists public fields, including inherited ones. Null values are skipped and
        // duplicates are kept.
        Field[] fields = c.getFields();

        for (Field f : fields) {
            if (f.getType() == String.class) {
                try {
                    Field field = c.getField(f.getName());
                    String stringValue = (String) field.get(instance);
                    if (stringValue != null) {
                        stringList.add(stringValue);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return stringList;
    }

	/**
	 * Start ACTION_VIEW with the given URL.
	 *
	 * @param context Context
	 * @param url     Desired URL
	 */
	public static void openUrl(Context context, String url) {
        // No new-task flag is set, so the context is expected to be an Activity. With no app to
        // handle the URL, startActivity throws ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

	/**
	 * Generate and return UUID.
	 *
	 * @return Generated UUID
	 */
	public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

	/**
	 * Returns {@code false} if the given {@code value} is {@link Utility#NONE}
	 *
	 * @param value Target to check
	 * @return {@code false} if the given {@code value} is {@link Utility#NONE}, otherwise true.
	 */
	public static boolean isNonZero(int value) {
		return value != NONE;
	}
}
