package com.obrelia.sdk.model

/**
 * Every property is nullable, and only compositeID has a default: an empty string, not null.
 * label, subLabel, hint, maskRule and compositeID can change and count in equals and hashCode, so
 * changing one alters an instance's hash.
 */
data class FieldConfiguration(
    val id: String?,  // id of the paymentfield
    val valueType: ValueType?, // valueType of the paymentfield
    val fieldType: FieldType?, //fieldType of the paymentfield
    val inputType: InputType?, //input type of the paymentfield
    var label: String?, //label of the paymentfield
    var subLabel: String?, //sublabel of the paymentfield
    var hint: String?, //hint of the paymentfield
    val inputFormat: String?, //input format of the paymentfield
    val defaultValue: String?, //default value of the paymentfield
    val displayWeight: Float?, //display weight of the paymentfield
    val isVisible: Boolean?,  //visibility of the paymentfield
    val isPassword: Boolean?,  //isPassword of the paymentfield
    val isMasked: Boolean?,  //isMasked of the paymentfield
    var maskRule: String?,  //maskRule of the paymentfield
    val ignoreValue: Boolean?,  //ignoreValue of the paymentfield
    val apiMetadata: ApiMetadata?,  //apiMetadata of the paymentfield
    val dropDownValues: DropDownOptions?,  //dropDownValues of the paymentfield
    val validationRules: List<ValidationRule>?,  //list of validation rules for the paymentfield
    val filterRules: List<FilterRule>?,  //list of filter rules for the paymentfield
    val extraConfig: Map<String, Any>?,  //extra config for the paymentfield
    var compositeID: String? = ""  //composite ID for the paymentfield
)
