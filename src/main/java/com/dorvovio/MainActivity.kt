package com.dorvovio

import com.facebook.react.ReactActivity

// The app's screen: React Native's activity, showing the root component the app's JavaScript registers
class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "Dorvovio"
}
