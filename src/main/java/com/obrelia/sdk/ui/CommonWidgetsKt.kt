/*
 * Shared helpers for the App widgets. They give a lazily fetched ConfigurationManager and map the
 * AppStyle widgetType attribute to a WidgetType, with DEFAULT when it is absent or unknown.
 */
@file:JvmName("CommonWidgetsKt")

package com.obrelia.sdk.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import com.obrelia.sdk.R
import com.obrelia.sdk.di.koin
import com.obrelia.sdk.singleton.ConfigurationManager

/**
 * Fetched from Koin on first access, so Koin must be started before any App widget is constructed.
 */
val configurationManager: ConfigurationManager by lazy { koin.get<ConfigurationManager>() }

/**
 * Matches by enum ordinal, so reordering WidgetType changes how XML values map; for example -1 or
 * any index past the end gives DEFAULT.
 */
fun getWidgetTypeFromIndex(aTypeIdx: Int): WidgetType {
    WidgetType.values().forEach {
        if(it.ordinal == aTypeIdx)
            return it
    }
    return WidgetType.DEFAULT
}

fun getWidgetTypeFromStyles(context: Context, attrs: AttributeSet): WidgetType {
    val typedArray: TypedArray = context.obtainStyledAttributes(attrs,
        R.styleable.AppStyle
    )
    val count = typedArray.indexCount
    for (idx in 0 until count) {
        val attr: Int = typedArray.getIndex(idx)
        when (attr) {
            R.styleable.AppStyle_widgetType -> {
                val widgetType = getWidgetTypeFromIndex(typedArray.getInt(attr, 0))
                // Recycled here because the early return skips the recycle below.
                typedArray.recycle()
                return widgetType
            }
        }
    }

    typedArray.recycle()
    return WidgetType.DEFAULT
}
