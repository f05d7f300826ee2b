/*
 * Wraps one native helper object so that callers reach native gathering, hashing, encoding and
 * device checks through methods that run the native call only once initNative has set
 * nativeLoaded. Until then, or when a native call throws, most methods return a fixed fallback
 * such as null, 0, -1 or an empty string; they log the error and pass it to the crash reporter
 * instead of rethrowing it. initNative must run first, either directly or through
 * scanAppDirForFile, and finit puts the wrapper back in the unloaded state. Several slow calls
 * check the thread's interrupt flag after the native call and turn it into an
 * InterruptedException.
 */
package app.compat;

import com.lexisnexisrisk.threatmetrix.rl.NativeGathererHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// Singleton around the native gatherer; every native call only runs once the library has been loaded.
class NativeGathererWrapper {
    private static String logTag = Logger2.classTag(NativeGathererWrapper.class);

    private static String spareLabel = ObfuscatedStrings.decodeString("");
    private static String cachedKey = ObfuscatedStrings.decodeString("");
    /**
     * Set to true only by a successful UcVCQC call in initNative, and cleared by finit or by a
     * failed load; every guarded method reads it before touching the helper. It is written under
     * loadLock but read without it.
     */
    boolean nativeLoaded = false;
    /**
     * Makes threads take turns in initNative, so at most one thread runs the native load at a
     * time.
     */
    private final Lock loadLock = new ReentrantLock();
    private final NativeGathererHelper gatherer;
    /**
     * Only scanAppDirForFile sets this, and no method shown clears it, so once it is true it stays
     * true.
     */
    private boolean suspiciousFileFound = false;

    /**
     * Creating the helper does not load the native library, so the Java object exists well before
     * nativeLoaded can be true.
     */
    private NativeGathererWrapper() {
        gatherer = new NativeGathererHelper();
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, which gives lazy
     * creation of the single instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final NativeGathererWrapper instance = new NativeGathererWrapper();
    }

    static NativeGathererWrapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Passes the element class to getAddresses and casts the result to an InterfaceInfo array. It
     * returns null when the library is not loaded or when anything throws, and a failed cast
     * counts as a throw.
     */
    static @Nullable
    NetworkProbe.InterfaceInfo[] getNetworkInterfaces() {
        try {
            if (getInstance().isLoaded()) {
                return (NetworkProbe.InterfaceInfo[]) getInstance().getGatherer().getAddresses(NetworkProbe.InterfaceInfo.class);
            }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }

        return null;
    }

    /**
     * When the library is not loaded the setting is dropped without any error.
     */
    void setInfoLogging(int logSetting) {
        try {
            if (nativeLoaded) {
                gatherer.setInfoLogging(logSetting);
            }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
    }

    boolean isLoaded() {
        return nativeLoaded;
    }

    /**
     * Returns 0 both when the library is not loaded and when the native call fails, so callers
     * cannot tell that fallback from a real zero.
     */
    long getTamperCode(int offsetNum) {
        try {
            return (nativeLoaded) ? gatherer.getTamperCode(offsetNum) : 0;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return 0;
    }

    /**
     * The native call runs only below Android Q; on Q and later this returns null. The interrupt
     * check runs whether or not the call succeeded, and Thread.interrupted clears the flag, so the
     * thrown exception is the only signal left.
     */
    @Nullable
    String [] getNetworkInfo() throws InterruptedException {
        String [] netInfo = null;
        try {
            if (nativeLoaded && BuildCompat.Build.VERSION.sdkInt < BuildCompat.Build.VERSION_CODES.Q) {
                netInfo = NativeGathererWrapper.this.gatherer.getNetworkInfo();
            }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }

        if (Thread.interrupted()) {
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(""));
            throw new InterruptedException();
        }
        return netInfo;
    }

    /**
     * Arrays.asList wraps the native array in a fixed-size list, so callers can change elements
     * but cannot add or remove them. A null path, an unloaded library or a null native result all
     * give null.
     */
    @Nullable
    List<String> getFontList(@Nullable String apkPath) throws InterruptedException {
        List<String> fontList = null;
        String [] fontArray = null;
        try {
            if (nativeLoaded && apkPath != null) {
                if ((fontArray = NativeGathererWrapper.this.gatherer.getFontList(apkPath)) != null) {
                    fontList = Arrays.asList(fontArray);
                }
            }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }

        if (Thread.interrupted()) {
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(""));
            throw new InterruptedException();
        }

        return fontList;
    }

    /**
     * Maps the native result to three states. A native -1, an unloaded library or a throw gives
     * "". A positive value gives "true", and zero or any other negative gives "false": for example
     * 3 gives "true", 0 gives "false" and -1 gives "".
     */
    @Nonnull
    String jniDebugStatus(String packageName) {
        final int ERROR = -1;
        int result = ERROR;

        try {
            result = (nativeLoaded) ? NativeGathererWrapper.this.gatherer.jniDetectedDebugStatus(packageName) : ERROR;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }

        return (ERROR == result) ? "" : String.valueOf(result > 0);
    }

    @Nullable
    String getBinaryArch() {
        try {
            return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.getBinaryArch() : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * The native xor runs only when both strings pass WebStringUtils.isNonEmpty; otherwise null
     * comes back without a native call.
     */
    @Nullable
    String xorStrings(@Nullable String cipherText, @Nullable String key) {
        try {
            return (nativeLoaded && WebStringUtils.isNonEmpty(key) && WebStringUtils.isNonEmpty(cipherText)) ? NativeGathererWrapper.this.gatherer.xor(cipherText, key) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    int getCpuCores() {
        try {
            return (nativeLoaded) ? gatherer.getCpuCores() : 0;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return 0;
    }

    /**
     * Returns -1 when the library is not loaded or the native call throws.
     */
    int cancel() {
        try {
            return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.cancel() : -1;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return -1;
    }

    /**
     * Like cancel, this falls back to -1 when the library is not loaded or on failure.
     */
    int waitUntilCancelled() {
        try {
            return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.waitUntilCancelled() : -1;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return -1;
    }

    /**
     * This call has no try block, so a throwable from the native finit propagates and skips the
     * reset below. After a normal reset, initNative can load the library again.
     */
    void finit() {
        if (nativeLoaded) {
          gatherer.finit();
        }

        nativeLoaded = false;
    }

    @Nullable
    String[] checkUrls(@Nullable String[] urls) throws InterruptedException {
        String[] result = null;
        try {
            // Logs a message chosen by the current load state before deciding whether to call the
            // native code.
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(nativeLoaded ? "" : ""));

            if (nativeLoaded && urls != null) {
                result = NativeGathererWrapper.this.gatherer.checkURLs(urls);
            }
            
        } catch(Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }

        if (Thread.interrupted()) {
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(""));
            throw new InterruptedException();
        }

        return result;
    }

    /**
     * Falls back to an empty string rather than null.
     */
    String getTextSectionHash(String apkPath) {
        try {
            return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.getTextSectionHash(apkPath) : "";
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return "";
    }

    /**
     * Uses the same below-Q gate as getNetworkInfo and hands the Android context held by
     * appContext to the native code.
     */
    @Nullable
    String getConnections(@Nonnull AppContext appContext) {
        try {
            return (nativeLoaded  && BuildCompat.Build.VERSION.sdkInt < BuildCompat.Build.VERSION_CODES.Q) ? NativeGathererWrapper.this.gatherer.getConnections(appContext.context) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * The lookup depends on the order in which the SelinuxMode constants are declared: a native
     * value of 2 maps to the third constant. Any value outside 0..4 gives null.
     */
    @Nullable
    SelinuxMode getSelinuxMode() throws InterruptedException {
      SelinuxMode selinuxMode = null;
      try {
          if (nativeLoaded) {
              final int internalMode = gatherer.getSelinuxMode();
              // Only values 0..4 map to a SelinuxMode constant
              if (internalMode >= 0 && internalMode <= 4) {
                  selinuxMode = SelinuxMode.values()[internalMode];
              }
          }
      } catch (Throwable t) {
          Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
          CrashReporter.getInstance().report(t);
      }

      if (Thread.interrupted()) {
          Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(""));
          throw new InterruptedException();
      }

      return selinuxMode;
    }

    /**
     * A null input or an unloaded library gives null without a native call.
     */
    @Nullable
    String urlEncode(@Nullable String ascii) {
      String encoded = null;

        try {
          if (nativeLoaded && (ascii != null)) {
              encoded = NativeGathererWrapper.this.gatherer.urlEncode(ascii);
          }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return encoded;
    }

    /**
     * A null clearText or an unloaded library gives null; a native result of null is passed
     * through as is.
     */
    @Nullable
    String md5Hex(@Nullable String clearText) {
        String encoded = null;
        try {
            if (nativeLoaded && (clearText!= null)) {
                encoded = NativeGathererWrapper.this.gatherer.md5(clearText);
            }
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return encoded;
    }

    /**
     * Returns the helper even when the library is not loaded, so calls made on it directly skip
     * both the nativeLoaded guard and the error handling here.
     */
    @Nonnull
    NativeGathererHelper getGatherer() {
        return gatherer;
    }

    /**
     * Returns null when the library is not loaded or when the native call throws.
     */
    String validatePackage(String packageName) {
        try {
          return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.validatePackage(packageName) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * byteLength must be positive: 0 or a negative value gives null without a native call.
     */
    @Nullable
    String getRandomString(int byteLength) {
        try {
          return (nativeLoaded && byteLength>0) ? NativeGathererWrapper.this.gatherer.getRandomString(byteLength) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * Falls back to 0 when the library is not loaded or the call fails.
     */
    long getAppTime(String packageName, boolean primeTime) {
        try {
            return (nativeLoaded) ? NativeGathererWrapper.this.gatherer.getAppTime(packageName, primeTime) : 0;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return 0;
    }

    /**
     * type.mask is read only when the condition holds, so a null type makes no difference while
     * unloaded. Once loaded, a null type raises a NullPointerException, which the catch turns into
     * a null result.
     */
    @Nullable
    String hashFile(@Nullable String filepath, HashRequest type) throws InterruptedException {
        String result = null;
        try {
            result = (nativeLoaded && WebStringUtils.isNonEmpty(filepath)) ? gatherer.hashFile(filepath, type.mask) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        if (Thread.interrupted()) {
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString(""));
            throw new InterruptedException();
        }

        return result;
    }

    /**
     * An empty array gives null here, unlike sha1Hex and sha256Hex, which pass empty arrays on to
     * the native code.
     */
    @Nullable
    String sha1Base32(@Nonnull byte[] bytes) {
        try {
          return (nativeLoaded && bytes != null && bytes.length > 0) ? NativeGathererWrapper.this.gatherer.sha1Base32Encode(bytes) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * Only null is rejected, so an empty array still reaches the native encoder.
     */
    @Nullable
    String sha1Hex(@Nullable byte[] arrayFromHex) {
        try {
          return (nativeLoaded && arrayFromHex != null) ? NativeGathererWrapper.this.gatherer.sha1HexEncode(arrayFromHex) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * As in sha1Hex, only a null array is rejected before the native call.
     */
    @Nullable
    String sha256Hex(@Nullable byte[] pearson) {
        try {
          return (nativeLoaded && pearson != null) ? NativeGathererWrapper.this.gatherer.sha256HexEncode(pearson) : null;
        } catch (Throwable t) {
            Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
            CrashReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * The unlocked first check is a fast path for callers after a successful load. The second
     * check under the lock stops a thread that waited from loading a second time. Linkage,
     * security and null-pointer errors are logged with their message only, while any other
     * throwable is logged with its stack trace.
     */
    boolean initNative(String packageName, boolean log, boolean plainText) {
        if (nativeLoaded) {
            return true;
        }

        try {
            loadLock.lock();

            if (nativeLoaded) {
                return true;
            }

            try {
                // A false return without any exception also leaves the wrapper unloaded, and a
                // later call will try again.
                nativeLoaded = gatherer.UcVCQC(packageName, log, plainText);

                Logger2.logDebug(logTag, nativeLoaded ? ObfuscatedStrings.decodeString("") : ObfuscatedStrings.decodeString(""));
            } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
                Logger2.logError(logTag, ObfuscatedStrings.decodeString("") + e.getMessage());
                CrashReporter.getInstance().report(e);
                nativeLoaded = false;
            } catch (Throwable t) {
                Logger2.logError(logTag, ObfuscatedStrings.decodeString(""), t);
                nativeLoaded = false;
                CrashReporter.getInstance().report(t);
            }
        } finally {
            loadLock.unlock();
        }
        return nativeLoaded;
    }

    /**
     * The filter is passed to initNative as its package argument and also serves as the file-name
     * substring. The scan runs only when loading fails, and the method returns nativeLoaded, so
     * finding a file does not change the result; isSuspicious reports it instead. Only a
     * SecurityException is caught here, and the path lookup happens outside the try.
     */
    boolean scanAppDirForFile(@Nonnull AppContext appContext, @Nonnull final String filter, boolean doLog, boolean plainText) {
        String path = new BuildCompat.ApplicationInfo(appContext).getNativeLibraryDir();

        try {
            // When the native library can't be loaded, look for matching files in the library directory
            if (!initNative(filter, doLog, plainText)) {
                File appFiles = new File(path);
                // The match is a case-sensitive substring test: a filter of "abc" matches
                // "libabc.so".
                FilenameFilter filterObject = new FilenameFilter() {
                    String namePart = filter;
                    @Override
                    public boolean accept(File dir, @Nonnull String name) {
                        return (name.contains(namePart));
                    }
                };

                // File.list returns null when the path is not a readable directory, and that case
                // counts as no match.
                String [] result = appFiles.list(filterObject);
                if (result != null && result.length != 0) {
                    suspiciousFileFound = true;
                }
            }
        } catch (SecurityException e) {
            Logger2.logDebug(logTag, ObfuscatedStrings.decodeString("") + e.toString());
            CrashReporter.getInstance().report(e);
        }
        return nativeLoaded;
    }

    /**
     * Becomes true only after a scan that ran because loading failed and found at least one
     * matching file.
     */
    boolean isSuspicious() {
        return suspiciousFileFound;
    }

}
