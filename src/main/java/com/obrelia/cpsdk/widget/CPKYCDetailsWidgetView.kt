/*
 * Shows a configured form one field group at a time inside the container and steps through the
 * groups until every one validates, then saves. initializeFromConfiguration reads two flags from
 * the widget's extraConfig, floats the configured buttons over the activity's content view and
 * shows group 0. Each displayFields call builds a group, locks inputs that already hold valid
 * values through checkAllFieldsHaveValues, then calls doneBtnAction, which validates all field
 * holders and, on success, either shows the next group or calls saveForm, so groups that already
 * validate are passed without a tap. The floating buttons sit outside this view, so next, cancel
 * and detaching from the window remove them.
 */
package com.obrelia.cpsdk.widget

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import com.obrelia.cpsdk.UseCases
import com.obrelia.cpsdk.postUrlUpdate
import com.obrelia.sdk.R
import com.obrelia.sdk.model.ButtonConfiguration
import com.obrelia.sdk.model.ButtonType
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.WidgetType
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.obrelia.util.widget.AccessibleMaterialEditText

class CPKYCDetailsWidgetView(val activity: SDKActivity) : BaseCPWidgetView(activity) {

    /**
     * Button views added to the activity's content view rather than to this view; kept so they can
     * be removed when the widget leaves.
     */
    private val buttonViews: MutableList<View> = mutableListOf()
    /**
     * Ids of the configured field groups; groups with a null id are left out.
     */
    private val fieldGroupIds: MutableList<String> = mutableListOf()
    /**
     * Index into widgetConfiguration.fieldGroups of the group on screen. It reaches the group
     * count once the last group has passed validation.
     */
    private var position = 0
    private var allowEdit = true
    private var hideValidFields = true
    /**
     * widgetConfiguration is assigned before the buttons are handled because the Done branch
     * passes it to configureSecureWarning. The first group is shown last, and since displayFields
     * may advance on its own, this call can run through several groups or even reach saveForm.
     */
    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        setupView()
        this.widgetConfiguration = widgetConfiguration
        setActionBarTitle(widgetConfiguration)
        setSubTitle(widgetConfiguration)
        fieldGroupIds.addAll(widgetConfiguration.fieldGroups?.mapNotNull { it.id }.orEmpty())
        position = 0
        // Both flags are read as booleans from the widget's extraConfig. A missing value keeps true.
        allowEdit =
            configurationManager.mainScreenConfiguration?.widgets?.get("CPKYCDetailsWidget")?.extraConfig?.get(
                "allowEdit"
            ) as? Boolean ?: true
        hideValidFields =
            configurationManager.mainScreenConfiguration?.widgets?.get("CPKYCDetailsWidget")?.extraConfig?.get(
                "hideValidFields"
            ) as? Boolean ?: true

        // Buttons with a null or empty label are skipped, so they get no view at all.
        widgetConfiguration.buttons?.filter { it.label.isNotNullAndNotEmpty() }
            ?.forEach { buttonConfiguration ->
                handleButtonConfiguration(buttonConfiguration)
            }
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // The floating buttons belong to the activity's content view, so without this they
            // would stay on screen after the widget is detached.
            override fun onViewDetachedFromWindow(v: View) {
                buttonViews.forEach { activity.findViewById<ViewGroup>(android.R.id.content).removeView(it) }
            }

        })
        widgetConfiguration.fieldGroups?.get(position)?.let { displayFields(it) }
        // Runs after the first group's fields, and any groups passed through automatically, have
        // been built.
        setLastEditViewIMEIOptionToDone()
    }

    private fun handleButtonConfiguration(buttonConfiguration: ButtonConfiguration) {
        // A button without a type (null from the page JSON) takes the else branch.
        when (buttonConfiguration.type as ButtonType?) {
            // Done becomes the "nextButton" that steps through the groups, placed in the bottom
            // button container.
            ButtonType.Done -> {
                val button = buttonConfiguration.label?.let {
                    createButton("nextButton", it) { doneBtnAction() }
                }
                button?.let { addButtonToContainer(it, R.layout.layout_bottom_btn_container) }
                configureSecureWarning(widgetConfiguration)
            }

            ButtonType.Cancel -> {
                // Do nothing for Cancel in this case
            }
            else -> {
                // Any other type, including a missing one, becomes a "cancelButton" that calls
                // cancel.
                val button = buttonConfiguration.label?.let {
                    createButton("cancelButton", it) { cancel() }
                }
                button?.let { addButtonToContainer(it, R.layout.layout_cancel_button) }
            }
        }
    }

    private fun createButton(
        tag: String,
        label: String,
        onClickAction: () -> Unit
    ): Button {
        // This button is never shown. addButtonToContainer copies its tag and label and forwards
        // clicks to it.
        val button = Button(context)
        button.tag = tag
        button.setOnClickListener { onClickAction() }
        button.setHtmlText(label)
        return button
    }

    private fun addButtonToContainer(button: Button, layoutId: Int) {
        val buttonView = inflater.inflate(layoutId, this, false).also { buttonViews.add(it) }
        configurationManager.mainScreenConfiguration?.let {
            it.branding?.let { branding ->
                branding.clientBranding?.let {
                    // The "#" is added here, so backgroundColor must hold only the hex digits that
                    // Color.parseColor accepts after it, such as "1A73E8".
                    buttonView.findViewById<LinearLayout>(R.id.nextActionWidget)
                        ?.setBackgroundColor(Color.parseColor("#${it.backgroundColor}"))
                }
            }
        }
        val parentDialogLayout = activity.findViewById<ViewGroup>(android.R.id.content)
        // The created button is not added itself: the layout's button takes its tag, label and action.
        (buttonView as? Button ?: buttonView.findViewById<Button>(com.obrelia.cpsdk.R.id.nextButton))
            ?.also {
                it.tag = button.tag
                it.setOnClickListener { button.performClick() }
                it.setHtmlText(button.text.toString())
            }
        // Only a wrapping container gets this tag. A layout whose root is the button keeps the
        // copied tag.
        if (buttonView !is Button) buttonView.tag = "BtnContainer"
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM
            // 30dp is converted to pixels for the current display, about 90px at density 3.0.
            bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 30f,
                activity.resources.displayMetrics
            ).toInt()
        }
        // Attached to the activity's content frame, so the button floats at the bottom above the
        // whole screen, not just this widget.
        parentDialogLayout.addView(buttonView, layoutParams)
    }

    private fun doneBtnAction() {
        if (validate()) {
            hideKeyboard()
            // position is incremented before the comparison. With 3 groups, passing group 2 makes
            // position 3, and 3 >= 3 leads to saveForm. fieldGroups must be non-null at this
            // point.
            if (++position >= widgetConfiguration.fieldGroups?.size!!) {
                saveForm()
            } else {
                widgetConfiguration.fieldGroups?.get(
                    position
                )?.let { displayFields(it) }
            }
        }
    }

    /**
     * Checks every holder in fieldViewHolders, the list displayFields passes to
     * populateFormFields. Each element is validated as reduce pulls it, so no holder is skipped
     * once one fails. An empty list returns true, and takeIf keeps reduce from running on an empty
     * sequence, which would throw.
     */
    override fun validate(): Boolean {
        var scrolled = false
        return fieldViewHolders.takeIf { it.isNotEmpty() }?.asSequence()?.map { fieldViewHolder ->
            fieldViewHolder.validate().apply {
                // A valid optional field left empty stays editable. Valid fields that are required
                // or filled are locked, and hidden if hideValidFields is set.
                if (this && (fieldViewHolder.isRequired() || !fieldViewHolder.isFieldEmpty())) {
                    fieldViewHolder.setReadOnly()
                    if(hideValidFields) {
                        fieldViewHolder.setInvisible()
                    }
                }
                // Only the first invalid holder gets focus, so the form goes to the earliest
                // error.
                if (!this && !scrolled) {
                    fieldViewHolder.requestFocus()
                    scrolled = true
                }
            }
        }?.reduce { acc, b -> acc && b } ?: true
    }

    private fun hideKeyboard() {
        val view = activity.findViewById<View>(android.R.id.content)
        if (view != null) {
            val inputMethodManager =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun displayFields(fieldGroup: FieldGroup) {
        var hasVisibleFields = false
        // A field counts as visible unless isVisible is explicitly false.
        fieldGroup.fields?.forEach { row ->
            row.forEach { field ->
                if (!hasVisibleFields && (field.isVisible == null || field.isVisible == true)) hasVisibleFields =
                    true
            }
        }
        val fieldGroupView = inflater.inflate(R.layout.layout_field_group, this, false)
        fieldGroup.label?.takeIf { it.isNotEmpty() }?.let { text ->
            fieldGroupView.findViewById<TextView>(R.id.labelTextView).setHtmlText(text)
            fieldGroupView.findViewById<AppTextView>(R.id.labelTextView).visibility = View.VISIBLE
        } ?: run {
            fieldGroupView.findViewById<AppTextView>(R.id.labelTextView).visibility = View.GONE
        }
        applyStyleToFieldGroup(fieldGroup, fieldGroupView.findViewById(R.id.labelTextView))
        // Fields are built only when constantsConfiguration is available. Otherwise the group
        // shows without inputs.
        configurationManager.constantsConfiguration?.let {
            populateFormFields(
                fieldGroupView.findViewById<LinearLayout>(R.id.fieldGroupContainer),
                it, fieldGroup.fields, fieldViewHolders, formData
            )
        }
        if (hasVisibleFields) {
            if (position > 0) {
                val container =
                    findViewById<LinearLayout>(com.obrelia.cpsdk.R.id.container)
                // The previous group's view is hidden so only the current group stays on screen.
                // The previous shown group is the last child of the container.
                container.getChildAt(container.childCount - 1)?.visibility = View.GONE
                container.addView(fieldGroupView)
            } else findViewById<LinearLayout>(com.obrelia.cpsdk.R.id.container)
                .addView(fieldGroupView)
        } else {
            // A group with no visible fields but with a label is shown as a centred title with its
            // field area hidden. Without a label it is hidden and never added to the container.
            if (fieldGroup.label.isNotNullAndNotEmpty()) {
                val params =
                    fieldGroupView.findViewById<AppTextView>(R.id.labelTextView).layoutParams as LinearLayout.LayoutParams
                params.setMargins(0, 0, 0, 0)
                fieldGroupView.findViewById<AppTextView>(R.id.labelTextView).layoutParams = params
                fieldGroupView.findViewById<AppTextView>(R.id.labelTextView)
                    .setWidgetStyle(WidgetType.TITLE)
                fieldGroupView.findViewById<AppTextView>(R.id.labelTextView).gravity =
                    Gravity.CENTER
                fieldGroupView.findViewById<LinearLayout>(R.id.fieldGroupContainer).visibility =
                    View.GONE
                findViewById<LinearLayout>(com.obrelia.cpsdk.R.id.container)
                    .addView(fieldGroupView)
            } else {
                fieldGroupView.visibility = View.GONE
            }
        }
        // Runs for its effects on each field: valid inputs are disabled, greyed and possibly
        // hidden.
        checkAllFieldsHaveValues(fieldGroupView.findViewById<LinearLayout>(R.id.fieldGroupContainer))
        // Validates the new group at once, so a group whose fields already pass advances with no
        // user action. Recursion depth is limited by the number of groups.
        doneBtnAction()
    }

    /**
     * Walks nested LinearLayouts depth-first and stops at the first input without a valid value,
     * so inputs after it are neither checked nor updated.
     */
    private fun checkAllFieldsHaveValues(parentLayout: ViewGroup): Boolean {
        for (i in 0 until parentLayout.childCount) {
            val child = parentLayout.getChildAt(i)
            val hasValue = when (child) {
                is LinearLayout -> checkAllFieldsHaveValues(child) // Recursive call for nested layouts
                is AccessibleMaterialEditText -> {
                    val isValid = child.validate() && (child.text != null && !child.text!!.isBlank()) && child.error == null
                    // When editing is not allowed, a field in error cannot be corrected on screen,
                    // so the error is sent as a status update, for example with code 422 and text
                    // "Email - Invalid format".
                    if (!allowEdit) {
                        if (child.error != null) {
                            val fieldLabel = child.hint
                            val fieldError = child.error
                            val data = mapOf("transactionStatus" to "ERROR", "transactionStatusCode" to 422, "responseVerbiage" to "$fieldLabel - $fieldError", "transactionStatusDescription" to "$fieldLabel - $fieldError")
                            val jsonData = gson.toJson(data)
                            postUrlUpdate(activity, cpRepository, jsonData, "CPKYCDetailsWidget")
                        }
                    }
                    updateField(child, isValid)
                    isValid
                }
                is EditText -> {
                    val isValid = child.text != null && !child.text.isBlank()
                    updateField(child, isValid)
                    isValid
                }
                else -> true // Ignore non-EditText and non-LinearLayout views
            }
            if (!hasValue) return false // Return false as soon as one field is found to be empty or invalid
        }
        return true // Return true only if all fields across the layout have values
    }

    /**
     * Only valid fields are changed. An invalid field is left as it is and is not re-enabled here.
     */
    private fun updateField(view: TextView, isValid: Boolean) {
        if (isValid) {
            view.isEnabled = false
            view.setTextColor(Color.GRAY)
            if(hideValidFields) view.visibility = View.GONE
        }
    }

    override fun next() {
        // Removes the floating buttons first, since they live outside this view and would remain
        // after leaving.
        buttonViews.forEach { activity.findViewById<ViewGroup>(android.R.id.content).removeView(it) }
        // The StreamLinedEnrollment use case hides this form and hands on to the base next. Every
        // other case opens the payment terms widget in singleWidgetFragment.
        if (UseCases.currentUseCase == "StreamLinedEnrollment") {
            findViewById<LinearLayout>(com.obrelia.cpsdk.R.id.container)?.visibility = View.GONE
            findViewById<AppTextView>(R.id.subTitle)?.visibility = View.GONE
            super.next()
            return
        }
        activity.showProgress()
        findNavController().navigate(
            R.id.singleWidgetFragment,
            Bundle().apply { putString("WIDGET_ID", "CPPaymentTAndCWidget") }
        )
    }

    override fun cancel() {
        // Buttons are removed before going back so they do not stay over the previous screen.
        buttonViews.forEach { activity.findViewById<ViewGroup>(android.R.id.content).removeView(it) }
        activity.onBackPressed()
    }
}
