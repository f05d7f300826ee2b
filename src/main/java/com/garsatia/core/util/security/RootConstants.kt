/*
 * Holds the package names, directories, property pairs and mount points that the root checks
 * compare against. The object only stores data and makes no checks itself.
 */
package com.garsatia.core.util.security

/**
 * What the root checks look for: root manager and risky apps, su locations, build properties and
 * system mounts.
 */
object RootConstants {
    val KNOWN_ROOT_PACKAGES = listOf(
        "com.noshufou.android.su",
        "com.noshufou.android.su.elite",
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.thirdparty.superuser",
        "com.yellowes.su",
        "com.topjohnwu.magisk",
        "com.kingroot.kinguser",
        "com.kingo.root"
    )

    val KNOWN_DANGEROUS_APPS_PACKAGES = listOf(
        "com.koushikdutta.rommanager",
        "com.dimonvideo.luckypatcher",
        "com.chelpus.lackypatch",
        "com.ramdroid.appquarantine"
    )

    val KNOWN_ROOT_CLOAKING_PACKAGES = listOf(
        "com.devadvance.rootcloak",
        "com.devadvance.rootcloakplus",
        "de.robv.android.xposed.installer",
        "com.saurik.substrate",
        "com.amphoras.hidemyroot",
        "com.formyhm.hideroot"
    )

    /**
     * Every entry is a directory ending in a slash.
     */
    val paths = listOf(
        "/data/local/",
        "/data/local/bin/",
        "/data/local/xbin/",
        "/sbin/",
        "/su/bin/",
        "/system/bin/",
        "/system/bin/.ext/",
        "/system/bin/failsafe/",
        "/system/sd/xbin/",
        "/system/usr/we-need-root/",
        "/system/xbin/",
        "/cache/",
        "/data/",
        "/dev/"
    )

    /**
     * Each pair is a bracketed property name and a bracketed value with a leading space, the two
     * halves of a getprop output line split at its colon, as in "[ro.secure]: [0]".
     */
    val DANGEROUS_PROPERTIES = listOf(
        "[ro.debuggable]" to " [1]",
        "[ro.secure]" to " [0]"
    )

    /**
     * Mount points, written without a trailing slash, unlike the paths list above.
     */
    val PATHS_THAT_SHOULD_NOT_BE_WRITABLE = listOf(
        "/system",
        "/system/bin",
        "/system/sbin",
        "/system/xbin",
        "/vendor/bin",
        "/sbin",
        "/etc"
    )
}
