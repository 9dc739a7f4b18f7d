package app.encoding;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.speech.tts.Voice;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import java.io.Serializable;
import java.util.List;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Static helpers for voice names, Bundle building, status code names, tagged logging and remote
 * config flags.
 */
public class TransportUtils {
    /** Nothing reads or writes it (its type, support.SharedSettings, is in no source). */
    public static Object sharedSettings;

    /**
     * Splits the voice name on "-" and looks at the fourth part. A listed code returns its display
     * name, and anything else, including a name with fewer than four parts, returns the full name
     * unchanged.
     */
    public static final String voiceDisplayName(Voice $this$voiceDisplayName) {
        Intrinsics.checkNotNullParameter($this$voiceDisplayName, "<this>");
        String $this$map$iv = $this$voiceDisplayName.getName();
        Intrinsics.checkNotNullExpressionValue($this$map$iv, "name");
        List parts = Arrays.asList($this$map$iv.split("-"));
        // Names without a fourth part have no voice code and keep their own name.
        switch (parts.size() > 3 ? (String) parts.get(3) : "") {
            case "iol": {
                return "Nicholas";
            }
            case "sfg": {
                return "Ellen";
            }
            case "gba": {
                return "Sophie";
            }
            case "iob": {
                return "Miriam";
            }
            case "gbd": {
                return "Emmett";
            }
            case "rjs": {
                return "Henry";
            }
            case "gbg": {
                return "Emma";
            }
            case "gbb": {
                return "Oliver";
            }
            case "iog": {
                return "Sadie";
            }
            case "fis": {
                return "Rosie";
            }
            case "iom": {
                return "Charlie";
            }
            case "gbc": {
                return "Charlotte";
            }
            case "tpc": {
                return "Jane";
            }
            case "tpd": {
                return "Sam";
            }
            case "tpf": {
                return "Hannah";
            }
            default: {
                break;
            }
        }
        $this$map$iv = $this$voiceDisplayName.getName();
        Intrinsics.checkNotNullExpressionValue($this$map$iv, "name");
        return $this$map$iv;
    }

    /**
     * Each pair's first element must be a String key. A null value is stored as a null String, and
     * a later pair with the same key overwrites an earlier one. The order of checks matters. Boxed
     * primitives come before Serializable, and Object[] comes before Serializable because arrays
     * are Serializable. A type that matches no branch throws IllegalArgumentException naming the
     * type and the key.
     */
    public static final Bundle toBundle(Pair... pairs) {
        // Capacity is sized to the number of pairs.
        Bundle $this$apply = new Bundle(pairs.length);
        for (Pair pair : pairs) {
            String key = (String) pair.getFirst();
            Object value = pair.getSecond();

            if (value == null)
                $this$apply.putString(key, (String) null);
            else if (value instanceof Boolean)
                $this$apply.putBoolean(key, ((Boolean) value).booleanValue());
            else if (value instanceof Byte)
                $this$apply.putByte(key, ((Number) value).byteValue());
            else if (value instanceof Character)
                $this$apply.putChar(key, ((Character) value).charValue());
            else if (value instanceof Double)
                $this$apply.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof Float)
                $this$apply.putFloat(key, ((Number) value).floatValue());
            else if (value instanceof Integer)
                $this$apply.putInt(key, ((Number) value).intValue());
            else if (value instanceof Long)
                $this$apply.putLong(key, ((Number) value).longValue());
            else if (value instanceof Short)
                $this$apply.putShort(key, ((Number) value).shortValue());
            else if (value instanceof Bundle)
                $this$apply.putBundle(key, (Bundle) value);
            else if (value instanceof CharSequence)
                $this$apply.putCharSequence(key, (CharSequence) value);
            else if (value instanceof Parcelable)
                $this$apply.putParcelable(key, (Parcelable) value);
            else if (value instanceof boolean[])
                $this$apply.putBooleanArray(key, (boolean[]) value);
            else if (value instanceof byte[])
                $this$apply.putByteArray(key, (byte[]) value);
            else if (value instanceof char[])
                $this$apply.putCharArray(key, (char[]) value);
            else if (value instanceof double[])
                $this$apply.putDoubleArray(key, (double[]) value);
            else if (value instanceof float[])
                $this$apply.putFloatArray(key, (float[]) value);
            else if (value instanceof int[])
                $this$apply.putIntArray(key, (int[]) value);
            else if (value instanceof long[])
                $this$apply.putLongArray(key, (long[]) value);
            else if (value instanceof short[])
                $this$apply.putShortArray(key, (short[]) value);
            else if (value instanceof Object[]) {
                // The element type picks the put method. A String[] matches before the
                // CharSequence[] branch. An Integer[] is neither Parcelable nor CharSequence, so
                // it is stored whole as one Serializable.
                Class componentType = value.getClass().getComponentType();
                Intrinsics.checkNotNull(componentType);
                if (Parcelable.class.isAssignableFrom(componentType))
                    $this$apply.putParcelableArray(key, (Parcelable[]) value);
                else if (String.class.isAssignableFrom(componentType))
                    $this$apply.putStringArray(key, (String[]) value);
                else if (CharSequence.class.isAssignableFrom(componentType))
                    $this$apply.putCharSequenceArray(key, (CharSequence[]) value);
                else if (Serializable.class.isAssignableFrom(componentType))
                    $this$apply.putSerializable(key, (Serializable) value);
                else {
                    String msg = "Illegal value array type " + componentType.getCanonicalName() + " for key \"" + key + "\"";

                    throw new IllegalArgumentException(msg);
                }
            } else if (value instanceof Serializable)
                $this$apply.putSerializable(key, (Serializable) value);
            else if (value instanceof IBinder) {
                $this$apply.putBinder(key, (IBinder) value);
            } else if (value instanceof Size) {
                $this$apply.putSize(key, (Size) value);
            } else if (value instanceof SizeF) {
                $this$apply.putSizeF(key, (SizeF) value);
            } else {
                String castToString = (value.getClass()).getCanonicalName();
                throw new IllegalArgumentException("Illegal value type " + castToString + " for key \"" + key + "\"");
            }
        }
        return $this$apply;
    }

    /**
     * Maps a status code to its constant name. Codes with no case, such as 1, 9, 11, 12 or
     * anything above 22, fall to the default text with the number appended.
     */
    public static String statusCodeName(int statusCode) {
        switch (statusCode) {
            case -1 -> {
                return "SUCCESS_CACHE";
            }
            case 0 -> {
                return "SUCCESS";
            }
            case 2 -> {
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            }
            case 3 -> {
                return "SERVICE_DISABLED";
            }
            case 4 -> {
                return "SIGN_IN_REQUIRED";
            }
            case 5 -> {
                return "INVALID_ACCOUNT";
            }
            case 6 -> {
                return "RESOLUTION_REQUIRED";
            }
            case 7 -> {
                return "NETWORK_ERROR";
            }
            case 8 -> {
                return "INTERNAL_ERROR";
            }
            case 10 -> {
                return "DEVELOPER_ERROR";
            }
            case 13 -> {
                return "ERROR";
            }
            case 14 -> {
                return "INTERRUPTED";
            }
            case 15 -> {
                return "TIMEOUT";
            }
            case 16 -> {
                return "CANCELED";
            }
            case 17 -> {
                return "API_NOT_CONNECTED";
            }
            case 18 -> {
                return "DEAD_CLIENT";
            }
            case 19 -> {
                return "REMOTE_EXCEPTION";
            }
            case 20 -> {
                return "CONNECTION_SUSPENDED_DURING_CALL";
            }
            case 21 -> {
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            }
            case 22 -> {
                return "RECONNECTION_TIMED_OUT";
            }
            default -> {
                return "unknown status code: " + statusCode;
            }
        }
    }

    /** Puts "TransportRuntime." in front of log tags so they are easy to find in logcat. */
    public static String tag(String string) {
        return "TransportRuntime." + string;
    }

    /**
     * Formats with a single argument; use logDebugArgs for several.
     */
    public static void logDebug(String tag, String string, Object string2) {
        Log.d(tag(tag), String.format(string, string2));
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag(tag), message, throwable);
    }

    public static void logDebugArgs(String tag, String string, Object... objectArray) {
        Log.d(tag(tag), String.format(string, objectArray));
    }

    public static void logInfo(String string, String string2) {
        Log.i(TransportUtils.tag(string), string2);
    }

    /**
     * Two nulls are equal, and a null first argument never equals a non-null one. Otherwise the
     * first object's equals decides.
     */
    public static boolean objectsEqual(Object object, Object object2) {
        boolean bl = true;
        if (object != object2) {
            bl = object != null && object.equals(object2);
        }
        return bl;
    }

    public static final boolean isPrimeUserForTrial(FirebaseRemoteConfig $this$isPrimeUserForTrial) {
        // Fails through NullChecks on a null receiver before b is called.
        Intrinsics.checkNotNullParameter($this$isPrimeUserForTrial, "<this>");
        return $this$isPrimeUserForTrial.getBoolean("prime_user_for_trial");
    }

    public static final boolean isNameFirstOnboarding(FirebaseRemoteConfig $this$isNameFirstOnboarding) {
        Intrinsics.checkNotNullParameter($this$isNameFirstOnboarding, "<this>");
        return $this$isNameFirstOnboarding.getBoolean("name_first_onboarding");
    }
}
