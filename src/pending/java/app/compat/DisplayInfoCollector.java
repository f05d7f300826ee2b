/*
 * Measures the default display once, in the constructor, and serves the results through getters.
 * The static block resolves a window-manager class and a method on it by reflection, and the
 * constructor only queries the display when that method was found, filling a DisplayMetrics and
 * caching the real size. Width and height getters prefer the cached real size, fall back to
 * Display.getSize, and return 0 when no display was obtained. Physical inches come from a pixel
 * side divided by the matching dpi from the metrics. Guard branches test dpiState and sizeState
 * against the values set in the static block, so with those values they are skipped.
 */
package app.compat;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class DisplayInfoCollector extends ReflectionHelper {
    @Nullable
    private static final Class<?> windowManagerClass;
    /**
     * Only its nullness is used. When the lookup fails the constructor does nothing, so display
     * and realSize stay null and the metrics getters return the default fields of a fresh
     * DisplayMetrics.
     */
    @Nullable
    private static final Method realSizeMethod;
    private static String logTag;
    /**
     * Created in the constructor before any check, so it is never null, but it holds real values
     * only after display.getMetrics ran.
     */
    @Nonnull
    private DisplayMetrics metrics;
    /**
     * Set to 7664 in the static block; the guards that test dpiState <= 7663 are false at that
     * value.
     */
    public static int dpiState;
    /**
     * Set to 6173 in the static block; the guards that test (sizeState ^ 6173) != 0 are false at
     * that value.
     */
    public static int sizeState;
    static {
        Logger2.scratchA = 7497;
        LocationReflect.scratchC = 2709;
        sizeState = 6173;
        Logger2.scratchB = 5011;
        LocationReflect.scratchD = 7670;
        dpiState = 7664;
        // The tag is computed before the reflection lookups below, so it is ready for the
        // constructor's error logging. findMethod receives windowManagerClass even when findClass
        // returned null.
        logTag = Logger2.tagOf(DisplayInfoCollector.class);
        windowManagerClass = findClass(ValidClass.WINDOW_MANAGER);
        realSizeMethod = findMethod(windowManagerClass, LocationReflect.decodeString(""));
    }
    /**
     * Stays null unless getSystemService returned a WindowManager. Every getter that reads the
     * display checks it first.
     */
    private Display display;
    /**
     * Null when no display was obtained, or when getRealSize reported a zero width or height.
     */
    @Nullable
    private Point realSize;

    DisplayInfoCollector(@Nonnull ContextHolder holder) {
        this.metrics = new DisplayMetrics();
        if (realSizeMethod != null) {
            try {
                // The instanceof check below means a null service, or one of another type, leaves
                // display null without throwing.
                Object systemService = holder.context.getSystemService(LocationReflect.decodeString(""));
                if (systemService instanceof WindowManager) {
                    this.display = ((WindowManager) systemService).getDefaultDisplay();
                    // The real size is read before the metrics. If getMetrics then throws, display
                    // and realSize stay set while metrics keeps its defaults.
                    this.realSize = loadRealSize();
                    this.display.getMetrics(this.metrics);
                }
            } catch (SecurityException e) {
                // A SecurityException is logged and sent to both reporters, and the object keeps
                // whatever fields were set before the throw. With dpiState at 7664 the guarded
                // block below is not entered.
                Logger2.Dev.log(logTag, LocationReflect.decodeString(""), e.toString());
                ErrorReporter.logSecurityException(e);
                CrashReporter.getInstance().report(e);
                if (dpiState <= 7663) {
                    while (true) {
                        int state = dpiState;
                        int probe = state + 39;
                        if (probe == 12) {
                            break;
                        }
                        if (probe != 148) {
                            if (probe != 224) {
                                continue;
                            }
                            dpiState = (state + state) ^ 0xf95;
                        }
                        dpiState = (dpiState >> 3) ^ 3101;
                        if (sizeState <= 6172) {
                            int current;
                            do {
                                current = sizeState;
                            } while (current + 52 != 62);
                            while (true) {
                                sizeState = ((sizeState + current) * 119) ^ 0x3e9;
                            }
                        }
                    }
                    do {
                        dpiState ^= 7069;
                    } while ((sizeState ^ 6173) == 0);
                    while (true) {
                        int state = sizeState;
                        int probe = state + 65;
                        if (probe != 3) {
                            if (probe != 192) {
                                if (probe != 337) {
                                    if (probe != 483) {
                                        continue;
                                    }
                                    sizeState = state + state + state;
                                }
                            } else {
                                sizeState = ((state ^ 0xed5) >> 71);
                            }
                            while (true) {
                                sizeState = (sizeState % 59) + state;
                            }
                        }
                        while (true) {
                            sizeState = ((sizeState ^ 1063) * 27);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure is logged and reported the same way instead of propagating, so
                // construction always completes.
                Logger2.logError(logTag, e.toString());
                CrashReporter.getInstance().report(e);
            }
        }
    }

    /**
     * Returns null when either dimension is 0, so a reading of (1080, 0) is discarded and the
     * getters fall back to getSize or return 0.
     */
    private Point loadRealSize() {
        Point point = new Point();
        this.display.getRealSize(point);
        if (point.x != 0 && point.y != 0) {
            return point;
        }
        return null;
    }

    /**
     * Checks in order: no display gives 0, then the cached real height, then a fresh getSize. For
     * a real size of 1080x2400 the result is 2400.
     */
    int getScreenHeight() {
        if (this.display == null) {
            return 0;
        }
        if (this.realSize != null) {
            return this.realSize.y;
        }
        Point point = new Point();
        this.display.getSize(point);
        return point.y;
    }

    /**
     * Reads the metrics directly, without the display null check, so it yields the fresh-metrics
     * default when getMetrics never ran.
     */
    int getWidthPixels() {
        return this.metrics.widthPixels;
    }

    int getHeightPixels() {
        return this.metrics.heightPixels;
    }


    float getYDpi() {
        return this.metrics.ydpi;
    }

    /**
     * Divides the longer real side by ydpi. For 1080x2400 at ydpi 400 this gives 2400 / 400 = 6.0.
     * A ydpi of 0 gives float Infinity rather than an exception.
     */
    float getLongSideInches() {
        if (this.realSize != null) {
            // Skipped while sizeState is still 6173.
            if ((sizeState ^ 6173) != 0) {
                while (true) {
                    int state = sizeState;
                    int probe = state + 26;
                    if (probe != 86) {
                        if (probe != 170) {
                            if (probe != 271) {
                                continue;
                            }
                            break;
                        }
                    } else {
                        sizeState = ((state ^ 0xfdb) * 39);
                    }
                    sizeState = (sizeState ^ 0x19be) % 68;
                    break;
                }
                sizeState = (((sizeState ^ 0x8ce) % 22) * 63);
            }
            if (this.display != null) {
                return Math.max(this.realSize.y, this.realSize.x) / this.metrics.ydpi;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Divides the shorter real side by xdpi, unlike the long side, which uses ydpi. For 1080x2400
     * at xdpi 400 this gives 1080 / 400 = 2.7. Without a real size or display it returns 0.
     */
    float getShortSideInches() {
        if (this.realSize != null && this.display != null) {
            int height = this.realSize.y;
            Point point = this.realSize;
            if ((sizeState ^ 6173) != 0) {
                while (true) {
                    int state = sizeState;
                    int probe = state + 39;
                    if (probe != 48) {
                        if (probe != 58) {
                            if (probe != 87) {
                                if (probe != 98) {
                                    continue;
                                }
                                sizeState = (state % 39) ^ 5206;
                                break;
                            }
                            sizeState = state + (state * 58);
                            continue;
                        }
                        sizeState = (state % 79) >> 43;
                    }
                    while (true) {
                        sizeState = (((sizeState ^ 3635) >> 44) * 124);
                    }
                }
            }
            // Compares the cached height with the width from the same Point, so the orientation of
            // the display does not matter.
            int min = Math.min(height, point.x);
            // With dpiState at 7664 this block is skipped and control reaches the division
            // directly.
            if (dpiState <= 7663) {
                if ((sizeState ^ 6173) != 0) {
                    while (true) {
                        int state = sizeState;
                        int probe = state + 65;
                        if (probe != 68) {
                            if (probe != 112) {
                                continue;
                            }
                            sizeState = ((state * 110) >> 88);
                        } else {
                            sizeState = ((state ^ 5454) % 48) ^ 3637;
                        }
                    }
                }
                while ((dpiState + 52) != 60) {
                }
                do {
                    dpiState = (dpiState ^ 1894) % 2;
                } while ((sizeState ^ 6173) == 0);
                while (true) {
                    int state = sizeState;
                    int probe = state + 78;
                    if (probe == 69) {
                        break;
                    }
                    if (probe != 102) {
                        if (probe != 261) {
                            if (probe != 407) {
                                continue;
                            }
                            sizeState = (state * 87) >> 58;
                        }
                        while (true) {
                            sizeState = ((sizeState >> 19) % 85);
                        }
                    }
                    sizeState = (state ^ 4400) >> 73;
                }
                while (true) {
                    sizeState = (sizeState * 73) % 39;
                }
            }
            return min / this.metrics.xdpi;
        }
        return 0;
    }

    float getXDpi() {
        return this.metrics.xdpi;
    }

    /**
     * Mirrors getScreenHeight on the x axis. For a real size of 1080x2400 the result is 1080.
     */
    int getScreenWidth() {
        if (this.display == null) {
            return 0;
        }
        if (this.realSize != null) {
            return this.realSize.x;
        }
        Point point = new Point();
        this.display.getSize(point);
        return point.x;
    }
}
