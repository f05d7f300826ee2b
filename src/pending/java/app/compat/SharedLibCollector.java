/*
 * Reports shared-library version details as one formatted string in the collected info map.
 * collect loads the info once through SharedLibProbe, and putInfo later turns it into text with
 * buildInfoString, so collect must run first or the value written is empty. The label strings are
 * static and decoded by initStrings from the static block before any instance exists.
 * buildInfoString appends each non-negative numeric part with its label, then a prerelease flag,
 * and returns the text only when it is longer than two characters. The int fields initStateA and
 * initStateB are shared counters read by guard branches; with the values 4532 and 8657 set in the
 * static block, those branches are skipped.
 */
package app.compat;

import java.util.Map;

class SharedLibCollector extends BaseCollector {
    /**
     * Null until collect succeeds. A null result from loadInfo is not cached as an answer, so the
     * next collect tries again.
     */
    private SharedLibraries.SharedLibraryInfo sharedLibInfo;
    /**
     * Used as the prefix of the major number; the field names do not match the parts they label,
     * so follow buildInfoString for which label goes with which field.
     */
    static String buildLabel;
    static String sharedLibLabel;
    static String versionLabel;
    static String nameLabel;
    /**
     * Prefixes the patch number, which is the first part written when present.
     */
    static String separatorLabel;

    /**
     * Set to 4532 in the static block. Guards test initStateA <= 4531 or (initStateA ^ 4532) != 0,
     * and both are false at that value.
     */
    public static int initStateA;
    /**
     * Set to 8657 in the static block; guards testing (initStateB ^ 8657) != 0 are false at that
     * value.
     */
    public static int initStateB;

    /**
     * Fills all five label fields in place. Passing true runs a full pass through the recursive
     * call first and then decodes every label a second time.
     */
    public static void initStrings(boolean rerun) {
        if (rerun) {
            initStrings(false);
        }
        nameLabel = LocationReflect.decodeString("");
        // With initStateA at 4532 this loop is not entered and control moves on to the next label.
        if (initStateA <= 4531) {
            int state;
            while (true) {
                state = initStateA;
                int probe = state + 26;
                int next;
                if (probe != 72) {
                    if (probe != 238) {
                        if (probe != 292) {
                            if (probe != 323) {
                                continue;
                            }
                            break;
                        }
                        initStateA = (state * 106 % 93) >> 50;
                        continue;
                    }
                    next = (initStateA >> 48) + state;
                } else {
                    next = ((state + state) * 81) ^ 5045;
                }
                initStateA = next;
                break;
            }
            while (true) {
                initStateA = (initStateA >> 111) * 98;
                initStateA = (initStateA >> 48) + state;
            }
        }
        versionLabel = LocationReflect.decodeString("");
        // Captured before the following guard so the later check sees initStateB as it was on
        // entry.
        int savedStateB = initStateB;
        if (initStateA <= 4531) {
            while (true) {
                int state = initStateA;
                int probe = state + 91;
                if (probe != 35) {
                    if (probe == 180) {
                        initStateA = (state % 72) >> 13;
                        break;
                    }
                    if (probe != 224) {
                        continue;
                    }
                } else {
                    initStateA = state * 3596;
                }
                while (true) {
                    initStateA = ((initStateA ^ 4559) * 92) + state;
                }
            }
        }
        // With initStateB at 8657 this block is skipped, so the remaining three labels are decoded
        // right after versionLabel.
        if ((savedStateB ^ 8657) != 0) {
            if (initStateA <= 4531) {
                int state;
                while (true) {
                    state = initStateA;
                    int probe = state + 52;
                    if (probe == 35) {
                        break;
                    }
                    if (probe != 198) {
                        if (probe != 294) {
                            continue;
                        }
                        initStateA = (state ^ 2004) + state;
                    }
                    initStateA = initStateA + state + state;
                }
                while (true) {
                    initStateA = (initStateA + state) * 27;
                }
            }
            while ((initStateB + 26) != 59) {
            }
            do {
                initStateB = (initStateB ^ 3755) >> 57;
            } while (initStateA > 4531);
            while (true) {
                int probe = initStateA + 65;
                if (probe != 41) {
                    if (probe != 56) {
                        continue;
                    }
                    while (true) {
                        initStateA = ((initStateA >> 75) ^ 1716);
                    }
                }
                while (true) {
                    initStateA = (initStateA * 125) ^ 0x1b39;
                }
            }
        }
        // Decoded after the guarded blocks, so these three labels are only assigned once the
        // checks above fall through.
        buildLabel = LocationReflect.decodeString("");
        sharedLibLabel = LocationReflect.decodeString("");
        separatorLabel = LocationReflect.decodeString("");
    }

    static {
        // The counters must hold 4532 and 8657 before initStrings runs, because its guards read
        // them.
        LocationReflect.scratchC = 2709;
        initStateA = 4532;
        LocationReflect.scratchD = 7670;
        initStateB = 8657;
        initStrings(false);
    }

    SharedLibCollector(long value, boolean flag) {
        super(value, flag);
    }

    /**
     * A null map is ignored. Otherwise the key is always written, with an empty value when no info
     * was loaded or the text was too short.
     */
    @Override
    void putInfo(Map<String, String> infoMap) {
        if (infoMap == null) {
            return;
        }
        infoMap.put(InfoKeys.SHARED_LIB_INFO.getKey(), buildInfoString());
    }

    @Override
    CollectorName getCollectorName() {
        return CollectorName.COLLECTOR_TYPE_SHARED_LIB;
    }

    /**
     * The session and map arguments are unused. The call only loads data, and only the first
     * successful load is kept.
     */
    @Override
    void collect(CollectionSession collectionSession, Map<String, String> map) throws InterruptedException {
        if (this.sharedLibInfo == null) {
            this.sharedLibInfo = SharedLibProbe.loadInfo();
        }
    }

    /**
     * Builds parts in a fixed order: patch with separatorLabel, revision with nameLabel, major
     * with buildLabel, minor with versionLabel, then sharedLibLabel with the prerelease flag. A
     * part below 0 is omitted.
     */
    private String buildInfoString() {
        SharedLibraries.SharedLibraryInfo sharedLibraryInfo = this.sharedLibInfo;
        if (sharedLibraryInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        // Tracks whether nothing has been written yet. It starts true only when patch is negative
        // and turns false after any part is appended.
        boolean isFirst = sharedLibraryInfo.patch < 0;
        if (this.sharedLibInfo.patch >= 0) {
            sb.append(separatorLabel);
            sb.append(this.sharedLibInfo.patch);
        }
        if (this.sharedLibInfo.revision >= 0) {
            if (isFirst) {
                // At the static-block counter values this guard is false, so the first-part branch
                // writes nothing extra before the label.
                if ((initStateB ^ 8657) != 0) {
                    if ((initStateA ^ 4532) != 0) {
                        int state;
                        do {
                            state = initStateA;
                        } while (state + 78 != 23);
                        while (true) {
                            initStateA = (initStateA + state) ^ 0xf82;
                        }
                    }
                    while (true) {
                        int state = initStateB;
                        int probe = state + 65;
                        if (probe != 28) {
                            steps: {
                                if (probe != 205) {
                                    if (probe != 286) {
                                        if (probe != 342) {
                                            continue;
                                        }
                                        initStateB = (state ^ 0xce8) * 21;
                                        if (initStateA > 4531) {
                                            break steps;
                                        }
                                    } else {
                                        initStateB = state % 53 + state;
                                        if (initStateA > 4531) {
                                            break steps;
                                        }
                                    }
                                    while (true) {
                                        int current = initStateA;
                                        if (current + 299 != 41) {
                                            continue;
                                        }
                                        initStateA = (current + current) * 71;
                                    }
                                }
                            }
                            initStateB = (initStateB >> 112) % 18;
                            if ((initStateA ^ 4532) != 0) {
                                break;
                            }
                        }
                        do {
                            initStateB = initStateB % 69 + state;
                        } while ((initStateA ^ 4532) == 0);
                        break;
                    }
                    while (true) {
                        int probe = initStateA + 286;
                        if (probe != 45) {
                            if (probe != 88) {
                                continue;
                            }
                            while (true) {
                                initStateA = (initStateA >> 105) % 90;
                            }
                        }
                        while (true) {
                            initStateA *= 4745;
                        }
                    }
                }
            } else {
                sb.append("");
            }
            sb.append(nameLabel);
            sb.append(this.sharedLibInfo.revision);
            isFirst = false;
        }
        // When major is the first part, the guard below is false at initStateA 4532, so only the
        // label and number are written.
        if (this.sharedLibInfo.major >= 0) {
            if (isFirst) {
                if (initStateA <= 4531) {
                    while (true) {
                        int state = initStateA;
                        int probe = state + 117;
                        if (probe != 76) {
                            if (probe != 137) {
                                continue;
                            }
                            while (true) {
                                initStateA = initStateA * 60 % 83;
                            }
                        }
                        initStateA = ((state % 22) ^ 0x1157) + state;
                    }
                }
            } else {
                sb.append("");
            }
            sb.append(buildLabel);
            sb.append(this.sharedLibInfo.major);
            isFirst = false;
        }
        if (this.sharedLibInfo.minor >= 0) {
            if (!isFirst) {
                sb.append("");
            }
            sb.append(versionLabel);
            sb.append(this.sharedLibInfo.minor);
            isFirst = false;
        }
        // The flag is written when prerelease is true or when patch or revision is present. For
        // example, patch 3 with prerelease false still appends sharedLibLabel followed by "false".
        if (this.sharedLibInfo.prerelease || this.sharedLibInfo.patch >= 0 || this.sharedLibInfo.revision >= 0) {
            if (!isFirst) {
                sb.append("");
            }
            sb.append(sharedLibLabel);
            sb.append(this.sharedLibInfo.prerelease);
        }
        sb.append("");
        // Text of two characters or fewer is replaced by an empty result. When every numeric part
        // is negative and prerelease is false, nothing is appended in the branches above.
        if (sb.length() > 2) {
            String result = sb.toString();
            // Skipped at initStateB 8657, so the built text is returned unchanged.
            if ((initStateB ^ 8657) != 0) {
                if (initStateA <= 4531) {
                    while (initStateA + 234 != 79) {
                    }
                    while (true) {
                        initStateA = ((initStateA ^ 3217) % 47);
                    }
                }
                while (true) {
                    int state = initStateB;
                    int probe = state + 208;
                    if (probe != 58) {
                        if (probe != 221) {
                            if (probe != 234) {
                                continue;
                            }
                            initStateB = state * 126 + state;
                        }
                        initStateB = (initStateB + state) >> 115;
                        if (initStateA <= 4531) {
                            break;
                        }
                    }
                    do {
                        initStateB = (initStateB >> 109) * 59;
                    } while ((initStateA ^ 4532) == 0);
                    break;
                }
                while (true) {
                    int state = initStateA;
                    int probe = state + 247;
                    if (probe != 23) {
                        if (probe != 76) {
                            continue;
                        }
                        initStateA = state >> 15;
                    }
                    while (true) {
                        initStateA = (initStateA >> 43) + state;
                    }
                }
            }
            return result;
        }
        return "";
    }
}
