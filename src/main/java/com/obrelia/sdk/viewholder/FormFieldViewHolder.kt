/*
 * Serves as the base for form field holders: it wraps one view and its field configuration and
 * works out enablement, visibility and validation from that configuration plus the values of
 * sibling holders. Subclasses supply the value, emptiness, error display and form data transfer.
 * This class turns configured rules into validators, caches them on first use and joins their
 * failure messages. Filter rules tie visibility to regexes run against other fields' values, so
 * after a value changes notifyOtherFormFieldViewHolders lets dependents re-check their visibility
 * and lets phone or driver license dependents re-validate.
 */
package com.obrelia.sdk.viewholder

import android.content.Context
import android.view.View
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.ValidationRuleType
import com.obrelia.sdk.model.ValueType
import com.obrelia.sdk.singleton.getCreditCardBrand
import com.obrelia.util.sendAccessibilityFocusEvent
import com.obrelia.util.widget.validator.METEmailAddressValidator
import com.obrelia.util.widget.validator.METLengthValidator
import com.obrelia.util.widget.validator.METLuhnValidator
import com.obrelia.util.widget.validator.METMaxLengthValidator
import com.obrelia.util.widget.validator.METMinLengthValidator
import com.obrelia.util.widget.validator.METPhoneNumberValidator
import com.obrelia.util.widget.validator.METRegexValidator
import com.obrelia.util.widget.validator.METRequiredValidator
import com.rengwuxian.materialedittext.validation.METValidator
import java.util.regex.Pattern

/**
 * otherFormFieldViewHolders is read by filter rules, cross-field validators and notifications, so
 * it should hold every sibling a rule may name by id.
 */
abstract class FormFieldViewHolder(
    private val view: View,
    protected val constantsConfiguration: ConstantsConfiguration,
    protected val otherFormFieldViewHolders: List<FormFieldViewHolder>,
    protected val fieldConfiguration: FieldConfiguration
) {

    val label get() = fieldConfiguration.label
    val id get() = fieldConfiguration.id
    val inputType get() = fieldConfiguration.inputType
    abstract fun getStringValue(): String

    /**
     * The field's value in property form; holders implement getStringValue.
     */
    @get:JvmName("stringValueOf")
    val stringValue: String get() = getStringValue()

    /**
     * Holds min length, max length and validators; null until getValidationData first runs and
     * only assigned there, so the Context and configuration of that first call decide every later
     * result.
     */
    private var validationTriple: Triple<Int?, Int?, List<METValidator>>? = null

    open fun invalidateDependent() {}

    /**
     * Runs each cached validator on the value and joins the messages of those that fail with
     * newlines, e.g. failing required and email rules give "reqLabel\nemailLabel"; returns null
     * when all pass. errorMessage is read after isValid, so a message swapped in during isValid by
     * the card and CVV validators is the one returned.
     */
    fun getErrorsOrNull(
        context: Context,
        fieldValue: String = stringValue
    ) = getValidationData(context).third.map {
        if (!it.isValid(fieldValue, fieldValue.isEmpty())) it.errorMessage else null
    }.filterNotNull().takeIf { it.isNotEmpty() }?.reduce { total, cur -> "$total\n$cur" }

    /**
     * Siblings whose filter rules name this field's id, built on the first notify and reused
     * afterwards.
     */
    private var otherFormFieldViewHoldersToNotify: List<FormFieldViewHolder?>? = null

    // Refreshes the visibility of fields filtered by this one and invalidates phone / driver license fields validated against it.
    fun notifyOtherFormFieldViewHolders() {
        if (otherFormFieldViewHoldersToNotify == null) {
            otherFormFieldViewHoldersToNotify = otherFormFieldViewHolders.map {
                if (it.fieldConfiguration.filterRules?.any {
                        it.fieldIds?.contains(fieldConfiguration.id) == true
                    } == true
                ) it else null
            }.filterNotNull()
        }

        otherFormFieldViewHoldersToNotify?.forEach {
            it?.refreshVisibility()
        }

        // Unlike the visibility list this one is recomputed on every call: phone and driver
        // license siblings whose validation rules name this field's id.
        otherFormFieldViewHolders.mapNotNull {
            if (
                (
                        it.fieldConfiguration.valueType == ValueType.Phone
                                || it.fieldConfiguration.valueType == ValueType.DriverLicense
                        ) &&
                it.fieldConfiguration.validationRules?.any {
                    it.fieldIds?.contains(fieldConfiguration.id) == true
                } == true
            ) it else
                null
        }.forEach { it.invalidateDependent() }
    }

    // Enabled when every filter rule's regex matches the values of the fields it refers to.
    fun isFieldEnabled(): Boolean {
        // A field without filter rules is always enabled.
        val filterRules = fieldConfiguration.filterRules ?: return true
        // Each rule tests its referenced siblings' values with find(), which matches anywhere in
        // the value unless the regex is anchored; a rule naming no existing sibling yields null
        // and is dropped, and the remaining rules must all be true. Example: regex "^US$" on a
        // country field holding "US" gives true; if no rule remains the result is true.
        return filterRules.mapNotNull { filterRule ->
            otherFormFieldViewHolders.filter {
                filterRule.fieldIds?.contains(it.id) == true
            }.map {
                Pattern
                    .compile(filterRule.regex)
                    .matcher(it.stringValue)
                    .find()
            }.takeIf { it.isNotEmpty() }
                ?.reduce { total, cur -> total && cur }
        }.takeIf { it.isNotEmpty() }
            ?.reduce {
                    total, cur -> total && cur
            } ?: true
    }

    /**
     * A field hidden by isVisible == false still contributes its value; only ignoreValue or failed
     * filter rules exclude it.
     */
    fun shouldUseValue(): Boolean {
        return fieldConfiguration.ignoreValue != true && isFieldEnabled()
    }

    /**
     * Reflects the configuration only, defaulting to true when unset, and ignores filter rules,
     * unlike refreshVisibility.
     */
    val isVisible: Boolean get() = fieldConfiguration.isVisible ?: true

    /**
     * GONE when the configuration hides the field or its filter rules disable it.
     */
    fun refreshVisibility() {
        view.visibility =
            if (fieldConfiguration.isVisible == false || !isFieldEnabled()) View.GONE else View.VISIBLE
    }

    open fun requestFocus() {
        view.requestFocusFromTouch()
        sendAccessibilityFocusEvent()
    }

    abstract fun isFieldEmpty(): Boolean
    abstract fun setupValidationAndListeners()
    abstract fun validate(): Boolean
    abstract fun resetValidation()
    abstract fun getFieldData(formData: MutableMap<String, String?>)
    abstract fun setFieldData(formData: Map<String, String?>)

    /**
     * Qualified by package so the call reaches the utility function and does not resolve to this
     * same-named member.
     */
    open fun sendAccessibilityFocusEvent() {
        com.obrelia.util.sendAccessibilityFocusEvent(view)
    }

    abstract fun setReadOnly()
    abstract fun setInvisible()

    /**
     * Only an IsRequired rule counts; the conditional IsRequiredIfField rules do not make this
     * true.
     */
    fun isRequired(): Boolean {
        return (fieldConfiguration.validationRules ?: emptyList()).any { it.type == ValidationRuleType.IsRequired }
    }

    // Builds the validators once and caches them together with the min and max lengths.
    fun getValidationData(context: Context): Triple<Int?, Int?, List<METValidator>> {
        validationTriple?.let { return it }
        val validators = mutableListOf<METValidator>()
        // Looks up the card brand from the typed text; when a brand is found its errorLabel
        // replaces the message and the text length must be in validCardLengths, e.g. lengths [16]
        // reject a 15-digit entry. No brand, or a brand without lengths, passes.
        if (fieldConfiguration.valueType == ValueType.CreditCard) {
            val defaultGenericStringsMap = constantsConfiguration.defaultGenericStringsMap
            validators.add(object : METValidator(defaultGenericStringsMap?.get("CreditCardLengthError") ?: "") {
                override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                    return constantsConfiguration.creditCardBrands.getCreditCardBrand(
                        text.toString()
                    )?.run {
                        errorLabel?.let { errorMessage = it }
                        validCardLengths?.contains(text.length)
                    } ?: true
                }
            })
        }

        // Compares this field's length with the cvvLength of the brand found from the first
        // CreditCard sibling's value; with no card sibling or no recognised brand the check
        // passes.
        if (fieldConfiguration.valueType == ValueType.CVV) {
            val defaultGenericStringsMap = constantsConfiguration.defaultGenericStringsMap
            validators.add(object : METValidator(defaultGenericStringsMap?.get("CVVLengthError") ?: "") {
                override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                    return otherFormFieldViewHolders.firstOrNull {
                        it.fieldConfiguration.valueType == ValueType.CreditCard
                    }?.stringValue?.let {
                        constantsConfiguration.creditCardBrands.getCreditCardBrand(it)
                    }?.run {
                        errorLabel?.let { errorMessage = it }
                        this.cvvLength == text.length
                    } ?: true
                }
            })
        }

        // Length bounds are gathered across all rules and turned into validators afterwards; a
        // later MaxLength or MinLength rule overwrites an earlier one.
        var min: Int? = null
        var max: Int? = null
        var maxErrorMessage: String? = null
        var minErrorMessage: String? = null

        fieldConfiguration.validationRules.orEmpty().forEach {
            // A rule without errorLabel is skipped entirely, length rules included.
            val errorLabel = it.errorLabel ?: return@forEach
            // Siblings named by this rule; the cross-field validators below only look at the first
            // of them.
            val otherFieldHolders =
                otherFormFieldViewHolders.filter { formFieldViewHolder ->
                    it.fieldIds?.contains(formFieldViewHolder.id) == true
                }
            when (it.type) {
                ValidationRuleType.MaxLength -> {
                    // value is parsed with toInt, so a non-numeric value throws
                    // NumberFormatException while the validators are built.
                    max = it.value?.toInt()
                    maxErrorMessage = errorLabel
                }
                ValidationRuleType.MinLength -> {
                    min = it.value?.toInt()
                    minErrorMessage = errorLabel
                }
                ValidationRuleType.Luhn -> validators.add(
                    METLuhnValidator(errorLabel)
                )
                ValidationRuleType.Regex -> it.regex?.let { regex ->
                    validators.add(
                        METRegexValidator(regex, errorLabel)
                    )
                }
                ValidationRuleType.Email -> validators.add(
                    METEmailAddressValidator(errorLabel)
                )
                ValidationRuleType.IsRequired -> validators.add(
                    METRequiredValidator(errorLabel)
                )
                // Fails only when this field is empty and the first referenced sibling is not;
                // with no referenced sibling it passes.
                ValidationRuleType.IsRequiredIfFieldNotEmpty -> validators.add(object : METValidator(errorLabel) {
                    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                        !isEmpty || otherFieldHolders.firstOrNull()
                            ?.isFieldEmpty()?.not() != true
                })
                // Fails whenever this field is empty and any referenced sibling exists, whatever
                // that sibling holds.
                ValidationRuleType.IsRequiredIfFieldPresent -> validators.add(object : METValidator(errorLabel) {
                    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                        !isEmpty || otherFieldHolders.firstOrNull() == null
                })
                // An empty field passes; with no referenced sibling, null never equals the text,
                // so any non-empty value fails.
                ValidationRuleType.MatchField -> validators.add(object : METValidator(errorLabel) {
                    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                        isEmpty || otherFieldHolders.firstOrNull()?.stringValue == text.toString()
                })
                // With no referenced sibling, null always differs from the text, so every value
                // passes.
                ValidationRuleType.NotMatchField -> validators.add(object : METValidator(errorLabel) {
                    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean =
                        isEmpty || otherFieldHolders.firstOrNull()?.stringValue != text.toString()
                })
                ValidationRuleType.Phone -> validators.add(
                    METPhoneNumberValidator(errorLabel)
                )
                else -> {
                }
            }
        }

        // When both bounds are set they form one combined validator that uses the MinLength rule's
        // label as its message.
        if (min != null && max != null) {
            validators.add(
                METLengthValidator(
                    min!!,
                    max!!,
                    minErrorMessage ?: context.getString(
                        R.string.default_required_length_message_min_max,
                        min,
                        max
                    )
                )
            )
        } else {
            // With only one bound, each gets its own validator and falls back to a formatted
            // default string when its label is empty.
            max?.let {
                validators.add(
                    METMaxLengthValidator(
                        it,
                        if ((maxErrorMessage.isNullOrEmpty())
                        ) context.getString(R.string.default_required_length_message_max, it)
                        else maxErrorMessage!!
                    )
                )
            }

            min?.let {
                validators.add(
                    METMinLengthValidator(
                        it,
                        if ((minErrorMessage.isNullOrEmpty())
                        ) context.getString(R.string.default_required_length_message_min, it)
                        else minErrorMessage!!
                    )
                )
            }
        }
        return Triple(min, max, validators).also {
            validationTriple = it
        }
    }

    /**
     * Only StateMatch rules count, and the last one wins. It pairs the first fieldIds entry (or
     * "genericFlag2") with changeValue (default "Y") when matchValue equals the selected state,
     * otherwise with defaultValue (default "N"). Example: matchValue "CA", fieldIds ["x"], state
     * "CA" gives ("x", "Y"); without a StateMatch rule the result is null.
     */
    fun checkState(selectedState: String): Pair<String, String>? {
        var pair: Pair<String?, String?>? = null
        fieldConfiguration.validationRules?.forEach {
            if (it.type == ValidationRuleType.StateMatch)
                pair =
                    if (it.matchValue == selectedState)
                        (it.fieldIds?.get(0) ?: "genericFlag2") to (it.changeValue ?: "Y")
                    else (it.fieldIds?.get(0) ?: "genericFlag2") to (it.defaultValue ?: "N")
        }
        // Both parts of the pair are filled from non-null defaults, so the cast to non-null
        // strings holds when a pair exists.
        return pair as Pair<String, String>?
    }

    fun changeTestField(fieldId: String, fieldValue: String) {

    }
}
