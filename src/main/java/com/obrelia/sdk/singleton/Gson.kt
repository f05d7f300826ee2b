/*
 * Builds a new Gson that handles FakeSparseArray through FakeSparseArrayAdapter.
 */
package com.obrelia.sdk.singleton

import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun buildGson(): Gson = GsonBuilder()
    .registerTypeAdapter(FakeSparseArray::class.java, FakeSparseArrayAdapter())
    .create()
