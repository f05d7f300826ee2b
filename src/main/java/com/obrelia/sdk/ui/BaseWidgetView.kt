/*
 * Builds a form screen from a WidgetConfiguration. initializeFromConfiguration inflates the base
 * layout and fills the title and subtitle. For each field group it inflates a group layout,
 * creates one view and view holder per configured field, and then appends the buttons. All holders
 * collect in the shared fieldViewHolders list, which validate, saveForm and
 * setLastEditViewIMEIOptionToDone later walk. Fields marked not visible are seeded into both
 * formData and ApiValues.apiValues; on save each holder gets apiValues through getFieldData, and
 * mapAPIDataWithFormData copies apiValues into formData before next() runs.
 */
package com.obrelia.sdk.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible

import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setHtmlTitle
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ButtonType
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.FieldType
import com.obrelia.sdk.model.InputType
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.viewholder.CompoundButtonFieldViewHolder
import com.obrelia.sdk.viewholder.DisplayAndEditFieldViewHolder
import com.obrelia.sdk.viewholder.DisplayOnlyFieldViewHolder
import com.obrelia.sdk.viewholder.FormFieldViewHolder
import com.obrelia.sdk.viewholder.HeaderFieldViewHolder
import com.obrelia.sdk.viewholder.ValidatedEditTextFieldViewHolder
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.obrelia.util.widget.METextHolder
import com.pridalia.cpservicelog.CPServiceLogger

@Suppress("LeakingThis")
open class BaseWidgetView(private val activity: SDKActivity) : LinearLayout(activity) {
    /**
     * Assigned only in initializeFromConfiguration; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var widgetConfiguration: WidgetConfiguration

    /**
     * Resolved from Koin on first access rather than at construction, and used both when seeding
     * hidden fields and when copying API values back.
     */
    val formData: MutableMap<String, String?> by lazy {
        getKoin().get()
    }

    val configurationManager: ConfigurationManager by lazy {
        getKoin().get()
    }

    /**
     * Used by setupView, by the group and button inflation, and passed to addViewInternal for
     * every field view.
     */
    protected var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Subclasses return their own layout here; it must contain the ids looked up later (title,
     * subTitle, container) or those steps are silently skipped through the null-safe calls.
     */
    open fun getResourceId(): Int {
        return R.layout.widget_default
    }

    /**
     * Inflates with attachToRoot set, so the layout's views become children of this view and
     * findViewById on this can reach them.
     */
    open fun setupView() {
        orientation = VERTICAL
        inflater.inflate(getResourceId(), this, true)
    }

    /**
     * setupView runs first because every following id lookup searches the freshly inflated layout.
     */
    open fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        // Inflate the view
        setupView()
        this.widgetConfiguration = widgetConfiguration

        setActionBarTitle(widgetConfiguration)

        setSubTitle(widgetConfiguration)
        // fieldsVisible ends true if any field has isVisible null or true; for example, fields
        // with isVisible false and null give true, and fields with false and false give false.
        widgetConfiguration.fieldGroups?.forEach { fieldGroup ->
            var fieldsVisible = false
            fieldGroup.fields?.forEach { formFields ->
                formFields.forEachIndexed { _, formField ->
                    fieldsVisible = (fieldsVisible || (formField.isVisible == null) || (formField.isVisible == true))
                    FDLogger.d("Field ","%s-%b",formField.id ?: "", fieldsVisible)
                }
            }
            // Inflated without attaching so the group can afterwards be added, restyled as a bare
            // title, or dropped depending on fieldsVisible.
            val fieldGroupRootLayout = inflater.inflate(R.layout.layout_field_group, this, false).apply {
                val labelTextView: AppTextView? = findViewById(R.id.labelTextView)
                if (fieldGroup.label.isNotNullAndNotEmpty()) {
                    labelTextView?.setHtmlText(fieldGroup.label)
                    labelTextView?.visibility = View.VISIBLE
                } else {
                    labelTextView?.visibility = View.GONE
                }

                // The group layout must contain labelTextView, since the !! throws
                // NullPointerException otherwise.
                applyStyleToFieldGroup(fieldGroup, labelTextView!!)

                // Fields are built only when constantsConfiguration is present; without it the
                // group shows at most its label.
                configurationManager.constantsConfiguration?.let { constantsConfiguration ->
                    val fieldGroupContainer: LinearLayout = findViewById(R.id.fieldGroupContainer)
                    // Holders are created here before visibility is decided, so groups whose
                    // fields are all hidden still add holders to fieldViewHolders.
                    populateFormFields(fieldGroupContainer, constantsConfiguration, fieldGroup.fields, fieldViewHolders, formData)
                }
            }

            if (fieldsVisible) {
                findViewById<LinearLayout>(R.id.container)?.addView(fieldGroupRootLayout)
            } else {
                // A group with only hidden fields but a label is kept as a centered title with its
                // field container hidden; without a label it is never added to the container.
                if (fieldGroup.label.isNotNullAndNotEmpty()) {
                    val label: AppTextView = fieldGroupRootLayout.findViewById(R.id.labelTextView)
                    val layoutParams = label.layoutParams as LayoutParams
                    layoutParams.setMargins(0, 0, 0, 0)
                    label.layoutParams = layoutParams
                    label.setWidgetStyle(WidgetType.TITLE)
                    label.gravity = Gravity.CENTER
                    fieldGroupRootLayout.findViewById<LinearLayout>(R.id.fieldGroupContainer)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.container)?.addView(fieldGroupRootLayout)
                } else {
                    fieldGroupRootLayout.visibility = View.GONE
                }
            }
        }

        // Buttons with a null or empty label are dropped before any layout is inflated.
        widgetConfiguration.buttons?.asSequence()
            ?.filter { it.label.isNotNullAndNotEmpty() }?.toList()?.forEach {
                // Only Done gets the next-button row, which runs saveForm; every other type except
                // Cancel falls to the cancel layout, and Cancel-typed entries produce no view.
                if (it.type === ButtonType.Done) {
                    val buttonRowLayout =
                        inflater.inflate(R.layout.layout_next_container, this, false)
                    val nextButton: AppButton = buttonRowLayout?.findViewById(R.id.nextButton)!!
                    nextButton.tag = "nextButton"
                    nextButton.setOnClickListener {
                        saveForm()
                    }

                    nextButton?.setHtmlText(it.label)
                    // When a tAndC.label resource exists, it is appended to the button label for
                    // the content description, so screen readers announce both, e.g. "Continue"
                    // plus the terms text.
                    if (null != widgetConfiguration.otherResourcesMap) {
                        widgetConfiguration.otherResourcesMap?.let { openInNewTab ->
                            val addTermsText = openInNewTab["tAndC.label"]
                            if (addTermsText != null) {
                                nextButton?.contentDescription = it.label + " " + addTermsText
                            }
                        }
                    }
                    findViewById<LinearLayout>(R.id.container)?.addView(
                        buttonRowLayout,
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                    )
                    // Runs after the row is attached, so its id lookups also search the views of
                    // the new row.
                    configureSecureWarning(widgetConfiguration)
                } else if (it.type != ButtonType.Cancel) {
                    val buttonRowLayout: Button =
                        inflater.inflate(R.layout.layout_cancel_button, this, false) as Button
                    buttonRowLayout.tag = "cancelButton"
                    buttonRowLayout.setOnClickListener {
                        cancel()
                    }

                    buttonRowLayout.setHtmlText(it.label)
                    if (widgetConfiguration.otherResourcesMap != null) {
                        widgetConfiguration.otherResourcesMap?.let { openInNewTab ->
                            val addTermsText = openInNewTab["tAndC.label"]
                            if (addTermsText != null) {
                                buttonRowLayout.contentDescription = it.label + " " + addTermsText
                            }
                        }
                    }

                    findViewById<LinearLayout>(R.id.container)?.addView(
                        buttonRowLayout,
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }

        setLastEditViewIMEIOptionToDone()
    }

    open fun configureSecureWarning(widgetConfiguration: WidgetConfiguration){
       val  secureWarningText: View? = findViewById(R.id.secureWarningText)
        // With no otherResourcesMap the warning keeps whatever visibility the layout gave it.
        widgetConfiguration.otherResourcesMap?.let {
            val secureLogoText = it["secureLogo.label"]
            if (!secureLogoText.isNullOrEmpty()) {
                val secureLogo: AppTextView? = findViewById(R.id.secureLogo)
                secureLogo?.setHtmlText(secureLogoText)
                secureWarningText?.visibility = View.VISIBLE
            } else{
                secureWarningText?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up and displays the subtitle using the provided configuration.
     */
    open fun setSubTitle(widgetConfiguration: WidgetConfiguration) {
        val subTitleTextView: AppTextView? = findViewById(R.id.subTitle)
        // The elvis branch runs when subLabel is null or empty, hiding the view and clearing its
        // heading flag so a hidden subtitle is never announced as a heading.
        widgetConfiguration.subLabel?.takeIf { it.isNotEmpty() }?.let {
            with(subTitleTextView) {
                this?.setHtmlText(it)
                this?.isVisible = true
                this?.let { view -> ViewCompat.setAccessibilityHeading(view, true) }
            }
        } ?: let {
            subTitleTextView?.isVisible = false
            subTitleTextView?.let { view -> ViewCompat.setAccessibilityHeading(view, false) }
        }
    }

    /**
     * Sets up and displays the action bar title using the provided configuration.
     */
    open fun setActionBarTitle(aConfiguration: WidgetConfiguration) {
        val actionBarTitleTextView: AppTextView? = findViewById(R.id.title)
        // A non-empty label goes to the activity title via setHtmlTitle, while the in-layout title
        // view stays hidden in both branches.
        aConfiguration.label?.takeIf { it.isNotEmpty() }?.let {
            with(actionBarTitleTextView) {
                this?.setHtmlText(it)
                activity.setHtmlTitle(it)
                this?.isVisible = false
            }
        } ?: let {
            actionBarTitleTextView?.isVisible = false
        }
    }

    fun populateFormFields(linearLayout: LinearLayout, constantsConfiguration: ConstantsConfiguration,
                                fieldConfigurationList: List<List<FieldConfiguration>>?,
                                fieldHolders: MutableList<FormFieldViewHolder>,
                                dataMap: MutableMap<String, String?>) {
        // Fields with a null or empty id are skipped entirely, with no row and no holder.
        fieldConfigurationList?.forEach { fieldArray ->
            fieldArray.forEachIndexed { _, fc ->
                fc.id?.takeIf { it.isNotEmpty() }?.let {
                    // Only fields explicitly marked as not visible get their stored or default value written here
                    fc.isVisible?.takeIf { visible -> !visible }?.let {_ ->
                        val existingFormData = if (formData[it].isNullOrEmpty()) {
                            // An empty stored value counts as missing, so formData "" with
                            // defaultValue "0" writes "0" to both maps; a null defaultValue writes
                            // null.
                            fc.defaultValue
                        } else {
                            formData[it]
                        }
                        // This writes the class's formData rather than the dataMap parameter; the
                        // two are the same map in initializeFromConfiguration's call.
                        formData[it] = existingFormData
                        ApiValues.apiValues[it] = existingFormData
                    }
                    // Each field gets its own horizontal row, and the row is added even when
                    // addViewInternal creates no view for the field type.
                    val rowLinearLayout = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        gravity = Gravity.TOP
                    }
                    addViewInternal(fc, constantsConfiguration, inflater, rowLinearLayout, dataMap, fieldHolders)

                    linearLayout.addView(rowLinearLayout, LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT
                                ))
                }
            }
        }
        // The list is the shared one, so holders from earlier groups are set up again: with three
        // groups, first-group holders get this call three times.
        fieldHolders.forEach {
            it.setupValidationAndListeners()
        }

    }

    /**
     * Picks the layout and holder class from fieldType and, for input fields, inputType; unlisted
     * combinations add neither view nor holder.
     */
    private fun addViewInternal(fieldConfiguration: FieldConfiguration, constantsConfiguration: ConstantsConfiguration, layoutInflater: LayoutInflater, rowLinearLayout: LinearLayout, dataMap: MutableMap<String, String?>, fieldHolders: MutableList<FormFieldViewHolder>){
        var view:View? = null

        when (fieldConfiguration.fieldType) {
            FieldType.Input, FieldType.InputMultiLine -> {
                when (fieldConfiguration.inputType) {
                    InputType.Number,
                    InputType.String -> {
                        view = layoutInflater.inflate(R.layout.layout_met_field, rowLinearLayout, false) as METextHolder
                        fieldHolders.add(
                            ValidatedEditTextFieldViewHolder(view, dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
                    }
                    InputType.Dropdown -> {
                        view = layoutInflater.inflate(R.layout.layout_display_and_edit_field, rowLinearLayout, false)
                        fieldHolders.add(DisplayAndEditFieldViewHolder(view,dataMap, fieldHolders, constantsConfiguration, fieldConfiguration))
                    }

                    InputType.Switch -> {
                        view = layoutInflater.inflate(R.layout.layout_switch, rowLinearLayout, false) as SwitchCompat
                        fieldHolders.add(CompoundButtonFieldViewHolder(view, dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
                    }

                    InputType.RadioButton -> {
                        // Radio buttons and checkboxes are created in code instead of inflated,
                        // but share CompoundButtonFieldViewHolder with the switch.
                        view = RadioButton(context)
                        fieldHolders.add(CompoundButtonFieldViewHolder(view, dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
                    }

                    InputType.Checkbox -> {
                        view = CheckBox(context)
                        fieldHolders.add(CompoundButtonFieldViewHolder(view, dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
                    }

                    else -> {}
                }
            }
            FieldType.DisplayAndEdit -> {
                view = layoutInflater.inflate(R.layout.layout_display_and_edit_field, rowLinearLayout, false)
                fieldHolders.add(
                        DisplayAndEditFieldViewHolder(view,dataMap, fieldHolders, constantsConfiguration, fieldConfiguration ))
            }
            FieldType.Header -> {
                view = layoutInflater.inflate(R.layout.layout_header_field, rowLinearLayout, false)
                // Header holders receive no data map, unlike every other holder type here.
                fieldHolders.add(HeaderFieldViewHolder(view,  fieldHolders, constantsConfiguration, fieldConfiguration))
            }
            FieldType.DisplayOnly-> {
                view = layoutInflater.inflate(R.layout.layout_display_only_field, rowLinearLayout, false)
                fieldHolders.add(DisplayOnlyFieldViewHolder(view,dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
            }

            FieldType.DisplayOnlyOptIn-> {
                view = layoutInflater.inflate(R.layout.layout_display_only_optin_field, rowLinearLayout, false)
                fieldHolders.add(DisplayOnlyFieldViewHolder(view,dataMap, fieldHolders,  constantsConfiguration, fieldConfiguration))
            }

            else -> {}
        }

        view?.let {
            // Zero width plus weight splits the row by displayWeight, defaulting to 1; weights 1
            // and 2 give one third and two thirds of the width.
            val lp = LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    fieldConfiguration.displayWeight ?: 1.0f
            )
            rowLinearLayout.addView(it, lp)
        }

    }

    open fun validate(): Boolean {
        // The empty check is required because reduce throws on an empty sequence; an empty form
        // counts as valid.
        return if (fieldViewHolders.isNotEmpty()) {
            var focused = false
            // reduce pulls every mapped element, so each holder is validated even after a failure,
            // while focus goes only to the first failing holder.
            fieldViewHolders.asSequence().map { item ->
                val result = item.validate()
                if (!result && !focused) {
                    focused = true
                    item.requestFocus()
                }
                result
            }.reduce { aBoolean, aBoolean2 -> aBoolean && aBoolean2 }

        } else true
    }

    val fieldViewHolders = mutableListOf<FormFieldViewHolder>()

    open fun next() {}

    open fun saveForm() {
        if (validate()) {
            // Starts true only when holders exist and turns false once any visible holder is
            // non-empty; with no holders the save proceeds straight to next().
            var allEmptyValues = fieldViewHolders.isNotEmpty()
            fieldViewHolders.forEach { fieldViewHolder ->
                fieldViewHolder.getFieldData(ApiValues.apiValues)
                if (!fieldViewHolder.isFieldEmpty() && fieldViewHolder.isVisible) {
                    allEmptyValues = false
                }
            }
            // If all visible fields are empty, the form stays put without feedback even though
            // validation passed.
            if (!allEmptyValues) {
                mapAPIDataWithFormData()
                next()
            }
        }
    }

    /**
     * Keys already in formData are overwritten by apiValues, while keys absent from apiValues keep
     * their old values.
     */
    open fun mapAPIDataWithFormData() {
        // Copies all API values into the form data map
        ApiValues.apiValues.toMap(formData)
    }

    open fun cancel() {}

    open fun applyStyleToFieldGroup(fieldGroup: FieldGroup, labelTextView: AppTextView) {}

    /**
     * Searching from the end finds the last String or Number edit field, which gets the Done
     * action so the keyboard offers finishing instead of moving on.
     */
    open fun setLastEditViewIMEIOptionToDone() {
        val lastEditText = fieldViewHolders.asReversed().firstOrNull { fieldViewHolder ->
            fieldViewHolder is ValidatedEditTextFieldViewHolder && ( fieldViewHolder.inputType == InputType.String || fieldViewHolder.inputType == InputType.Number)
        }

        (lastEditText as? ValidatedEditTextFieldViewHolder)?.materialEditTextHolder?.materialEditText?.imeOptions =
            EditorInfo.IME_ACTION_DONE
    }


    // Function to handle uncaught exceptions
    // A widget's own handler is unwrapped to the one it replaced, so handlers do not chain up.
    private val defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()
        .let { (it as? WidgetUncaughtHandler)?.previous ?: it }
    /**
     * Replaces the process-wide default handler for all threads; each call replaces the previous
     * one. The new handler logs the stack trace under eventName, then hands the exception on to
     * the handler that was in place before.
     */
    open fun uncaughtExceptionHandler(eventName: String) {
        // The handler passed on is the one captured when this view was constructed, not the
        // default at the time of this call.
        Thread.setDefaultUncaughtExceptionHandler(WidgetUncaughtHandler(eventName, defaultUncaughtHandler))
    }
}

// Holds no widget or activity, only the event name and the handler it hands exceptions on to.
private class WidgetUncaughtHandler(private val eventName: String, val previous: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    /**
     * If previous is null, the exception ends here after logging and reaches no other handler.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        val errorReport = exception.stackTraceToString()
        CPServiceLogger.e(errorReport, "Unhandled Exception", eventName)
        // Dumps the whole accumulated CPServiceLogger log to the debug log, not just this report.
        FDLogger.d("LOGGER", CPServiceLogger.getLog())
        previous?.uncaughtException(thread, exception)
    }
}
