/*
 * Keeps configuration values in two levels of insertion-ordered maps, first by group, then by
 * parameter name.
 */
package com.garsatia.core.util.configparameters

internal class DefaultConfigParameters : ConfigParameters {
    val params: LinkedHashMap<String, LinkedHashMap<String, Any?>> = LinkedHashMap()

    override fun addParam(group: String, paramName: String, paramValue: Any?) {
        // A missing or empty group gets a fresh map, so the first value never goes into a null
        // map.
        if (params[group].isNullOrEmpty()) {
            params[group] = linkedMapOf(paramName to paramValue)
        } else {
            params[group]?.put(paramName, paramValue)
        }
    }

    override fun getParameter(group: String, paramName: String) = params[group]?.get(paramName)

}
