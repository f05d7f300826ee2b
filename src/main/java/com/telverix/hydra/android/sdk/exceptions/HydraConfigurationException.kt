/*
 * A plain Exception subclass that carries a message and adds no other state.
 */
package com.telverix.hydra.android.sdk.exceptions

class HydraConfigurationException(message: String) : Exception(message)
