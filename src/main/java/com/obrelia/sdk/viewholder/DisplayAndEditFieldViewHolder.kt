/*
 * A form row that shows a single value as text and edits it through a dialog: a spinner date
 * picker for card expiry or date of birth, a single-choice list for other dropdowns, or a
 * text-input dialog with validators for every other input type. The value it holds is
 * displayValue, the label the user sees. setFieldData turns stored ids into labels through
 * idToDisplayValue, and getFieldData turns labels back into ids through displayValueToId before
 * writing them to the form map. Dropdown choices come from itemsList, which for states reads the
 * current value of a linked country row. Every accepted edit goes through setValueAndNotify, which
 * updates the text and then calls notifyOtherFormFieldViewHolders.
 */
package com.obrelia.sdk.viewholder

import android.graphics.Color
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.ValueType
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.utility.convertDate
import com.obrelia.sdk.utility.getValidDisplayDate
import com.obrelia.sdk.utility.getValidDisplayDateStr
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.MaterialDialogDataCallback
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.obrelia.util.utils.showMaterialEditTextHolderDialog
import com.obrelia.util.widget.MaterialEditTextHolder
import com.obrelia.util.widget.datepicker.SpinnerDatePickerDialogBuilder
import org.joda.time.DateTime
import java.util.Locale

/**
 * formData is used only to seed the value; otherFormFieldViewHolders is passed to the superclass
 * and is also searched by itemsList for the country row that a State dropdown depends on.
 */
class DisplayAndEditFieldViewHolder(view: View,
                                    formData: Map<String, String?>,
                                    otherFormFieldViewHolders: List<FormFieldViewHolder>,
                                    constantsConfiguration: ConstantsConfiguration,
                                    fieldConfiguration: FieldConfiguration)
    : FormFieldViewHolder(view, constantsConfiguration, otherFormFieldViewHolders, fieldConfiguration) {

    /**
     * Holds the label shown to the user, not the stored id; null or empty means the field is
     * empty.
     */
    var displayValue : String? = null
    /**
     * Kept as a property because the click listener and the later overrides all look up child
     * views through it.
     */
    private val view: View

    init {
        this.view = view
        // The default value is applied first under the field id, then formData runs. setFieldData
        // ignores missing or empty entries, so the default survives unless formData holds a
        // non-empty value for this id.
        setFieldData(mapOf((fieldConfiguration.id ?: "") to fieldConfiguration.defaultValue) as Map<String, String?>)
        setFieldData(formData)
        view.tag = fieldConfiguration.id ?: ""

        val labelTextView : AppTextView? = view.findViewById(R.id.labelTextView)
        labelTextView?.visibility = View.INVISIBLE
        // Yields null both when the label is null and when it is empty, so the label view stays
        // hidden in either case.
        val labelText = fieldConfiguration.label?.isEmpty()?.let { if (it) null else fieldConfiguration.label}
        if (labelText != null) {
            labelTextView?.setHtmlText(labelText)
            labelTextView?.visibility = View.VISIBLE
            // Date-of-birth fields get their own "choose" description; every other field gets the
            // generic one. Both are formatted with the label text.
            val contentDescription = if (fieldConfiguration.valueType == ValueType.DateOfBirth) view.context.getString(R.string.content_des_dob_choose, labelText) else
                view.context.getString(R.string.content_des_choose, labelText)
            labelTextView?.contentDescription = contentDescription
        }

        fieldConfiguration.inputFormat?.let {
            val valueTextView : AppTextView? = view.findViewById(R.id.valueTextView)
            // The input format is shown in upper case as the hint, so "mm/yy" appears as "MM/YY".
            valueTextView?.hint = it.uppercase(Locale.ROOT)
        }

        val errorTextView : AppTextView? = view.findViewById(R.id.errorTextView)
        errorTextView?.visibility = View.INVISIBLE

        view.setOnClickListener {
            // Each click clears any error left by a previous validate call.
            errorTextView?.visibility = View.INVISIBLE

            if (fieldConfiguration.inputType == InputType.Dropdown) {
                when(fieldConfiguration.valueType) {
                    ValueType.CreditCardExpiry ->   {
                        // Defaults to January of the current year. A parseable displayValue
                        // replaces both. Joda months are 1-based while the picker's are 0-based,
                        // so a parsed March becomes 2 here and the callback adds 1 back.
                        val currentDateTime = DateTime.now()
                        var currentYear = currentDateTime.year
                        var currYearMonth = 0
                        if (!displayValue.isNullOrEmpty()){
                            val validDate = getValidDisplayDate(fieldConfiguration.inputFormat, displayValue!!)
                            if (validDate != null) {
                                currentYear = validDate.year
                                currYearMonth = validDate.monthOfYear - 1
                            }
                        }
                        // The day spinner is hidden and the day is fixed at 1. Because currentYear
                        // may have been replaced by the parsed year, the allowed range follows it:
                        // a stored 2030 gives January 2030 to January 2040.
                        SpinnerDatePickerDialogBuilder()
                                .context(view.context)
                                .showDaySpinner(false)
                                .callback { _, year, monthOfYear, dayOfMonth -> setValueAndNotify(getValidDisplayDateStr(fieldConfiguration.inputFormat, year, monthOfYear + 1, dayOfMonth))}
                                .showTitle(true)
                                .defaultDate(currentYear, currYearMonth, 1)
                                .maxDate(currentYear + 10, 0, 1)
                                .minDate(currentYear, 0, 1)
                                .build()
                                .show()

                    }
                    ValueType.DateOfBirth -> {
                        // Falls back to 1 January 1990 when there is no value or it cannot be
                        // parsed.
                        var year = 1990
                        var month = 0
                        var day = 1
                        if (!displayValue.isNullOrEmpty()){
                            val validDate = getValidDisplayDate(fieldConfiguration.inputFormat, displayValue!!)
                            if (validDate != null) {
                                year = validDate.year
                                month = validDate.monthOfYear - 1
                                day = validDate.dayOfMonth
                            }
                        }
                        // Allowed dates run from 1 January 1900 to 1 January 2010. The callback's
                        // year parameter shadows the local year.
                        SpinnerDatePickerDialogBuilder()
                                .context(view.context)
                                .callback { _, year, monthOfYear, dayOfMonth -> setValueAndNotify(getValidDisplayDateStr(fieldConfiguration.inputFormat, year, monthOfYear + 1, dayOfMonth))}
                                .showTitle(true)
                                .defaultDate(year, month, day)
                                .maxDate(2010, 0, 1)
                                .minDate(1900, 0, 1)
                                .build()
                                .show()
                    }
                    else -> {
                        // The itemsList getter rebuilds the list on every access, so it is read
                        // once here. Only the labels are shown.
                        val itemsList = itemsList
                        val items = itemsList.map { it.second }
                        MaterialDialog.Builder(this.view.context)
                                .title(labelTextView?.text ?: "")
                                .items(items)
                                .itemsCallbackSingleChoice(items.indexOf(stringValue)) { _, itemView, _, text ->
                                    itemView.requestFocusFromTouch()
                                    // An empty selection leaves the value unchanged. Returning
                                    // true accepts the choice.
                                    text?.toString()?.takeIf { it.isNotEmpty() }?.let { value -> setValueAndNotify(value)}
                                    true
                                }
                                .alwaysCallSingleChoiceCallback()
                                .positiveText(R.string.button_ok)
                                .build().apply { titleView?.setPadding(0, 8, 0, 0) }.show()
                    }
                }
            } else {
                // Leaves the listener early if there is no context.
                val context = this.view.context ?: return@setOnClickListener
                context.showMaterialEditTextHolderDialog(labelTextView?.text.toString(), object : MaterialDialogDataCallback {
                    override fun setupMaterialEditTextHolder(materialEditTextHolder: MaterialEditTextHolder) {
                        // The text dialog takes its setup from the field configuration and its
                        // validators from getValidationData.
                        materialEditTextHolder.populateWithFormField(fieldConfiguration)
                        materialEditTextHolder.setupValidators(getValidationData(this@DisplayAndEditFieldViewHolder.view.context))
                    }
                    override fun onDataCaptured(data: String) {
                        // Empty input is ignored, so the previous value stays.
                        if (data.isNotEmpty()) setValueAndNotify(data)
                    }
                })
            }
        }
    }

    /**
     * Returns the label, not the id, which is why itemsList converts another row's stringValue
     * back to an id.
     */
    override fun getStringValue(): String {
        return displayValue ?: ""
    }

    // region Validation and listeners
    /**
     * Is the field empty?
     *
     * @return a boolean, if the field is empty returns true else returns false.
     */
    override fun isFieldEmpty(): Boolean {
        // A null value counts as empty.
        return displayValue?.isEmpty() ?: true
    }

    /**
     * Set up validation and listeners for field.
     */
    override fun setupValidationAndListeners() {
        // Only visibility is refreshed; edits arrive through the click dialogs, not through
        // listeners.
        refreshVisibility()
    }
    // endregion

    // region Data persistence
    /**
     * Pre-populate the field with data held in a map.
     *
     * @param formData - a map with each key being the field id, and value being the field value. This
     * can cover the entire form.
     */
    override fun setFieldData(formData: Map<String, String?>) {
        // Only a non-empty entry under this field's id changes the value. When idToDisplayValue
        // finds no match and returns null, the raw stored value is shown instead.
        fieldConfiguration.id?.let { it ->
            formData[it]?.let {
                if(it.isNotEmpty()) {
                    displayValue = idToDisplayValue(it) ?: it} }
        }
        // The text view is redrawn even when no entry applied.
        view.findViewById<AppTextView>(R.id.valueTextView)?.setHtmlText(displayValue)
    }

    /**
     * Update a map with the current field data.
     *
     * @param formData - a map with each key being the field id, and value being the field value.
     * Implementations should insert values for the keys corresponding to their field id.
     */
    override fun getFieldData(formData: MutableMap<String, String?>) {
        fieldConfiguration.id?.let{ fieldId->
            val correctedId = if(shouldUseValue()) fieldId else null
            correctedId?.let {
                // With useValue set, the label is written as is. Otherwise it is converted to an
                // id, which can be null when the label matches no current item; that null is
                // stored as well.
                val value = if(fieldConfiguration.dropDownValues?.useValue == true) displayValue else displayValueToId(displayValue ?: "")
                // The value may be null, which is stored as is
                val nullableFormData = formData as MutableMap<String, String?>
                nullableFormData[correctedId] = value
                FDLogger.d("TEMP_DEBUG", "$correctedId ${formData[correctedId].toString()}")
            }
        }
    }

    /**
     * Sets the field to read only, disallowing any modification.
     */
    override fun setReadOnly() {
        // A disabled view does not fire its click listener, so no dialog can open. The grey text
        // marks the field as read-only.
        view.isEnabled = false
        view.findViewById<AppTextView>(R.id.valueTextView)?.setTextColor(Color.GRAY)
    }

    /**
     * Sets the field to invisible, removing it from the form.
     *
     */
    override fun setInvisible() {
        // GONE removes the row from the layout, and validate skips gone rows.
        view.visibility = View.GONE
    }
    // endregion

    // region ID to displayValue conversion
    /**
     * Takes an id and converts it to the corresponding displayValue that the user sees.
     *
     * @param value - the id to be converted.
     * @return the corresponding string value displayed to the user.
     */
    private fun idToDisplayValue(value: String) : String? {
        // Empty values and values of non-dropdown fields pass through unchanged.
        if (value.isEmpty())
            return value

        if (fieldConfiguration.inputType != InputType.Dropdown)
            return value

        when (fieldConfiguration.valueType) {
            // Dates are reformatted into the display format.
            ValueType.DateOfBirth, ValueType.CreditCardExpiry -> return getValidDisplayDateStr(fieldConfiguration.inputFormat, value)
            // Searches the states of every supported country rather than only the linked one. A
            // later match replaces an earlier one, so the last country holding that state id
            // supplies the label; the result is null when none does.
            ValueType.State -> return constantsConfiguration.supportedCountries?.fold(null) { state: String?, supportedCountry ->
                (supportedCountry.states?.firstOrNull { it.id.equals(value) }?.label) ?: state
            }
            else -> return itemsList.firstOrNull { value == it.first }?.second
        }
    }
    // endregion

    // region displayValue to ID conversion

    /**
     * Takes an value and converts it to the corresponding id.
     *
     */
    fun displayValueToId(value: String) : String? {
        if (value.isEmpty())
            return value

        if (fieldConfiguration.inputType != InputType.Dropdown)
            return value

        return when (fieldConfiguration.valueType) {
            // Dates are converted from the input format to the API value format. A State value is
            // matched only against the linked country's states, unlike in idToDisplayValue.
            ValueType.DateOfBirth, ValueType.CreditCardExpiry -> convertDate(fieldConfiguration.inputFormat, fieldConfiguration.apiMetadata?.valueFormat, value)
            else -> itemsList.firstOrNull { value == it.second }?.first
        }
    }
    // endregion

    private val itemsList : List<Pair<String, String>>
        get() {
            // A State dropdown finds the row whose id equals dropDownValues.fieldId and reads its
            // value. If that row is of this class, the label is converted to a country id;
            // otherwise its string value is used directly.
            when (fieldConfiguration.valueType){
                ValueType.State -> {
                    val countryFieldViewHolder = otherFormFieldViewHolders.firstOrNull {
                        val fieldId = fieldConfiguration.dropDownValues?.fieldId
                        fieldId?.equals(it.id) ?: false
                    }
                    // Without a linked country row or any supported countries, this case falls
                    // through to the empty list at the end.
                    if (countryFieldViewHolder != null) {
                        val country = (countryFieldViewHolder as? DisplayAndEditFieldViewHolder)
                                ?.displayValueToId(countryFieldViewHolder.stringValue)
                                ?: countryFieldViewHolder.stringValue
                        constantsConfiguration.supportedCountries?.let {
                            return it.firstOrNull { country == it.id }
                                    ?.states
                                    ?.mapNotNull {
                                        val id = it.id
                                        val label = it.label
                                        if (id.isNotNullAndNotEmpty() && label.isNotNullAndNotEmpty()) Pair(id!!, label!!) else null
                                    } ?: emptyList()
                        }
                    }
                }
                ValueType.Country -> {
                    constantsConfiguration.supportedCountries?.let {
                        val idList: List<String?>? = fieldConfiguration.dropDownValues?.values?.map {it.id}
                        // Keeps only the supported countries whose ids are listed in
                        // dropDownValues, in supportedCountries order. If no values are
                        // configured, the list is empty.
                        return it.filter { it.id in idList ?: emptyList() }.mapNotNull {
                            val id = it.id
                            val label = it.label
                            if (id.isNotNullAndNotEmpty() && label.isNotNullAndNotEmpty()) Pair(id!!, label!!) else null
                        }
                    }
                }
                else -> {
                    fieldConfiguration.dropDownValues?.values?.let {
                        return it.mapNotNull {
                            val id = it.id
                            val label = it.label
                            // Pairs with a null or empty id or label are dropped.
                            if (id.isNotNullAndNotEmpty() && label.isNotNullAndNotEmpty()) Pair(id!!, label!!) else null
                        }
                    }
                }
            }
            // Reached for State and Country fields whose data is missing, and for fields with no
            // dropdown values.
            return emptyList()
        }

    fun setValueAndNotify(value: String){
        // Stores the label. getFieldData turns it back into an id later.
        displayValue = value
        view.findViewById<AppTextView>(R.id.valueTextView)?.setHtmlText(value)
        // Runs after the text is updated, so other rows see the new value.
        notifyOtherFormFieldViewHolders()
    }

    // region Validation
    /**
     * Apply validations on the field.
     *
     * @return a boolean, false if the validation finds the field is invalid, otherwise true.
     */
    override fun validate(): Boolean {
        // Gone rows always pass validation.
        if (view.visibility != View.GONE) {
            // A non-null error message is shown under the field and fails validation.
            getErrorsOrNull(view.context)?.let{
                view.findViewById<AppTextView>(R.id.errorTextView)?.apply {
                    setHtmlText(it)
                    visibility = View.VISIBLE
                }
                return false
            }
        }
        return true
    }

    /**
     * Remove any validation that is currently applied to the field.
     */
    override fun resetValidation() {
        // The !! makes an errorTextView in the layout a requirement here. GONE collapses its
        // space, unlike the INVISIBLE used at set-up.
        view.findViewById<AppTextView>(R.id.errorTextView)!!.apply {
            setHtmlText("")
            visibility = View.GONE
        }
        view.clearFocus()
    }
    // endregion
}
