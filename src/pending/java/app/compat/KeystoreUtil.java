/*
 * Generates key pairs through a named provider and inspects existing private keys through their
 * KeyInfo. createKeyPair builds a KeyGenParameterSpec for an alias and initializes the generator
 * with it. isKeyGenerated and isHardwareBacked both go through getKeyInfo and answer false
 * whenever it yields null. Every failure is logged and reported to CrashReporter rather than
 * thrown, so callers see only null or false.
 */
package app.compat;

import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class KeystoreUtil {
    private static String logTag = Logger2.tagFor(KeystoreUtil.class);

    /**
     * Holds only static helpers, so no instances are created.
     */
    private KeystoreUtil() {
    }

    /**
     * Returns null when the StrongBox check fails, when KeyChain reports the algorithm
     * unsupported, or when any exception is caught, so callers must null-check the result; the
     * provider string goes straight to getInstance.
     */
    static KeyPair createKeyPair(@Nonnull String algorithm, String provider, @Nonnull String alias) {
        if (!Platform.HardwareStrongID.isStrongBoxBacked()) {
            Logger2.Dev.log(logTag, StringPool.resolve(""));
        } else if (KeyChain.isKeyAlgorithmSupported(algorithm)) {
            try {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, provider);
                // The alias names the keystore entry, and the two purposes are combined with a
                // bitwise OR so one key serves both encryption and signing.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_SIGN)
                        .setDigests(StringPool.resolve(""));
                // Signature paddings are added only for the one pooled algorithm name; any other
                // algorithm gets digests alone.
                if (StringPool.resolve("").equals(algorithm)) {
                    builder.setSignaturePaddings(StringPool.resolve(""));
                }
                KeyGenParameterSpec spec = builder.build();
                // initialize must run before generateKeyPair, and the spec is its only input.
                keyPairGenerator.initialize(spec);
                return keyPairGenerator.generateKeyPair();
            } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
                Logger2.error(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            } catch (NoSuchAlgorithmException e) {
                Logger2.Dev.logError(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            } catch (Throwable e) {
                Logger2.errorTrace(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            }
        }
        return null;
    }

    /**
     * True only when the origin is ORIGIN_GENERATED, meaning the key was created inside the
     * keystore rather than imported.
     */
    static boolean isKeyGenerated(@Nullable PrivateKey privateKey, String keyInfoProvider) {
        KeyInfo keyInfo = getKeyInfo(privateKey, keyInfoProvider);
        if (keyInfo == null) {
            Logger2.Dev.log(logTag, StringPool.resolve(""));
            return false;
        }

        return keyInfo.getOrigin() == KeyProperties.ORIGIN_GENERATED;
    }

    /**
     * Returns null unless the device passes the StrongBox check, runs API 23 or later (where
     * KeyInfo exists), and a key is given; it also returns null if the provider lookup or
     * getKeySpec throws.
     */
    private static KeyInfo getKeyInfo(@Nullable PrivateKey privateKey, String keyInfoProvider) {
        KeyInfo keyInfo = null;
        if (Platform.HardwareStrongID.isStrongBoxBacked() &&
                Platform.Build.VERSION.sdkInt >= 23 &&
                privateKey != null) {

            try {
                // The factory must match the key's own algorithm for getKeySpec to translate it
                // into KeyInfo.
                KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(),
                        keyInfoProvider);
                keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
            } catch (NoSuchAlgorithmException e) {
                Logger2.Dev.logError(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            } catch (NoSuchProviderException | InvalidKeySpecException e) {
                Logger2.error(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            } catch (Throwable e) {
                Logger2.errorTrace(logTag, StringPool.resolve(""), e.toString());
                CrashReporter.getInstance().report(e);
            }

        }
        return keyInfo;
    }

    static boolean isHardwareBacked(@Nullable PrivateKey privateKey, String keyInfoProvider) {
        KeyInfo keyInfo = getKeyInfo(privateKey, keyInfoProvider);
        if (keyInfo == null) {
            Logger2.Dev.log(logTag, StringPool.resolve(""));
            return false;
        }

        boolean isInsideSecureHardware = keyInfo.isInsideSecureHardware();
        // Logs the result appended to a pooled prefix.
        Logger2.Dev.log(logTag, StringPool.resolve("") + isInsideSecureHardware);
        return isInsideSecureHardware;
    }
}
