package com.garsatia.core.util.configparameters

/**
 * Settings kept by group and name.
 */
interface ConfigParameters {
    fun addParam(group: String, paramName: String, paramValue: Any?)

    fun getParameter(group: String, paramName: String): Any?
}
