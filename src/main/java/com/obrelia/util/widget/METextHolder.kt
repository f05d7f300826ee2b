/*
 * Wraps a single AccessibleMaterialEditText child in a clickable LinearLayout that adds
 * validation, a spoken description and an optional masking mode for it. When the child arrives
 * through addView, the holder wires up several things: click-to-focus, focus and text listeners,
 * validators built from XML attributes and character limits, and branding colours from
 * ConfigurationManager. Text given to setText is kept as mOriginalText. In masking mode a focus
 * watcher and a text watcher track the typed value in mUserEnteredText and redraw the field on
 * focus loss, and validate and getData read that tracked value instead of the visible text. The
 * holder's contentDescription is rebuilt after most changes, because the child is hidden from
 * accessibility. Child view state is bundled into SavedState.
 */
package com.obrelia.util.widget

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.obrelia.sdk.R
import com.obrelia.sdk.di.getKoin
import com.obrelia.sdk.setTextSilently
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.util.utils.disableCopyPaste
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.obrelia.util.widget.validator.METLengthValidator
import com.obrelia.util.widget.validator.METMaxLengthValidator
import com.obrelia.util.widget.validator.METMinLengthValidator
import com.obrelia.util.widget.validator.METRegexValidator
import com.obrelia.util.widget.validator.METRequiredValidator
import com.rengwuxian.materialedittext.validation.METValidator

open class METextHolder : LinearLayout {

    /**
     * This constructor skips initializeCustomAttrs, so errorMessageRequired and errorMessageRegex
     * stay unassigned. Assign errorMessageRequired before adding a child if fieldRequired is set
     * to true.
     */
    constructor(context: Context) : super(context) {
        // The holder, not the child, is the focusable and accessible element, since addView marks
        // the child as not important for accessibility.
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initializeCustomAttrs(context, attr)

        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    constructor(context: Context, attri: AttributeSet?, style: Int) : super(context, attri, style) {
        initializeCustomAttrs(context, attri)

        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Resolved lazily, so the Koin lookup happens only when addView applies branding colours.
     */
    val configurationManager: ConfigurationManager by lazy {
        getKoin().get<ConfigurationManager>()
    }

    /**
     * Assigned only in addView when an AccessibleMaterialEditText child is added. Until then every
     * setter below does nothing, and if such children are added more than once the last one wins.
     */
    var materialEditText: AccessibleMaterialEditText? = null
        protected set

    var fieldRequired = false
    private var regex: String? = null
    lateinit var errorMessageRequired: String
    lateinit var errorMessageRegex: String
    /**
     * Set on focus gain in masking mode to the result of validateMasked(false). The next text
     * change consumes it and replaces the whole field with the single typed character.
     */
    private var firstFocused = false
    private var focusChangeListener: View.OnFocusChangeListener? = null
    private var maskFocusWatcher: View.OnFocusChangeListener? = null
    private var maskTextWatcher: TextWatcher? = null
    private var textTransformer: TextTransformer? = null
    /**
     * mOriginalText is the last value given to setText. mUserEnteredText is the unmasked value the
     * user typed, which getData returns while masking is on.
     */
    private var mOriginalText: String = ""
    private var mUserEnteredText: String = ""
    private var maskRule: String = ""
    var isMaskingEnabled: Boolean = false

    /**
     * Returns the visible text passed through textTransformer when one is set, or null when there
     * is no child.
     */
    fun getEditTextString(): String? {
        return materialEditText?.text?.toString()?.let { text: String ->
            textTransformer?.transform(text) ?: text
        }
    }

    /**
     * Same as getEditTextString, but gives an empty string instead of null.
     */
    fun getEditTextSafeString(): String {
        return materialEditText?.text?.toString()?.let { text: String ->
            textTransformer?.transform(text) ?: text
        }.orEmpty()
    }

    /**
     * Prefers the floating label and falls back to the hint, treating empty strings as absent.
     * Returns null when both are empty.
     */
    fun getLabelString(): String? {
        return materialEditText?.floatingLabelText?.toString()
            ?.takeIf { t: String -> t.isNotEmpty() }
            ?: materialEditText?.hint?.toString()?.takeIf { t: String -> t.isNotEmpty() }
    }

    private fun initializeCustomAttrs(context: Context, attrs: AttributeSet?) {
        // In the layout editor this returns early, so the lateinit messages stay unassigned there.
        if (isInEditMode) {
            return
        }
        // Uses defStyleAttr 0, so the style passed to the three-argument constructor does not
        // affect these attributes.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MaterialEditTextHolder, 0,
            0)
        regex = ta.getString(R.styleable.MaterialEditTextHolder_met_regex)
        fieldRequired = ta.getBoolean(R.styleable.MaterialEditTextHolder_met_isRequired, false)
        // An empty or missing custom message falls back to the default string resource. The regex
        // message below works the same way.
        errorMessageRequired =
            ta.getString(R.styleable.MaterialEditTextHolder_met_requiredValidationMessage)?.takeIf {
                it.isNotEmpty()
            } ?: context.getString(R.string.default_required_validation_message)

        errorMessageRegex =
            ta.getString(R.styleable.MaterialEditTextHolder_met_regexValidationMessage)?.takeIf {
                it.isNotEmpty()
            } ?: context.getString(R.string.default_regex_validation_message)
        // The TypedArray must be recycled once all values have been read.
        ta.recycle()
    }

    /**
     * Inflated XML children reach this overload, so all wiring happens when the child is attached,
     * after the attributes were read in the constructor.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        if (child is AccessibleMaterialEditText) {
            materialEditText = child

            // A click on the holder makes the child focusable, requests focus and asks the input
            // method to show the keyboard. The keyboard request runs whatever requestFocus
            // returns.
            setOnClickListener {
                materialEditText?.isFocusable = true
                materialEditText?.requestFocus().also {
                    // Show keyboard.
                    (materialEditText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let {
                        imm ->
                        imm.showSoftInput(materialEditText, 0)
                    }
                }
            }

            // Hiding the child means only the holder's description is announced, so each change
            // below calls updateContentDescription.
            materialEditText?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            updateContentDescription()

            materialEditText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after:
                Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    updateContentDescription()
                }
            })

            // This single focus listener calls the external listener first and the mask watcher
            // second. Register external listeners with setMaterialEditTextOnFocusChangeListener,
            // because setting a listener on the child directly would replace this one.
            materialEditText?.setOnFocusChangeListener { v, hasFocus ->
                focusChangeListener?.onFocusChange(v, hasFocus)
                maskFocusWatcher?.onFocusChange(v, hasFocus)
                updateContentDescription()
            }

            // Validators are added in the order required, regex, length. validateMasked stops at
            // the first failure, so this order decides which message is shown.
            if (fieldRequired) {
                materialEditText?.addValidator(METRequiredValidator(errorMessageRequired))
            }

            regex?.takeIf { it.isNotEmpty() }?.let {
                materialEditText?.addValidator(METRegexValidator(it, errorMessageRegex))
            }
            addLengthValidators()

            // Branding colours are stored without '#' and prefixed here. Color.parseColor throws
            // IllegalArgumentException on a malformed value. The primary colour falls back to the
            // navigation bar colour, and the hint colour falls back to the primary text colour and
            // then to R.color.hint_color.
            materialEditText?.let { met ->
                configurationManager
                    .mainScreenConfiguration
                    ?.branding?.clientBranding?.apply {
                        backgroundColor?.let { bgColor ->
                            met.setBackgroundColor(Color.parseColor("#$bgColor"))
                        }
                        (primaryColor ?: navigationBarBgColor)?.let {
                            val mainTheme = Color.parseColor("#$it")
                            met.setPrimaryColor(mainTheme)
                            met.setBaseColor(mainTheme)
                        }
                        primaryTextColor?.let { met.setMetTextColor(Color.parseColor("#$it")) }
                        errorTextColor?.let { met.setErrorColor(Color.parseColor("#$it")) }
                        (hintTextColor ?: primaryTextColor)?.let {
                            val mainTheme = Color.parseColor("#$it")
                            met.setMetHintTextColor(mainTheme)
                            met.setFloatingLabelTextColor(mainTheme)
                        } ?: kotlin.run {
                            met.setMetHintTextColor(ContextCompat.getColor(context,
                                R.color.hint_color))
                            met.setFloatingLabelTextColor(ContextCompat.getColor(context,
                                R.color.hint_color))
                        }
                    }
            }
        }
    }

    /**
     * Zero or negative limits mean no limit. For example, min 4 and max 4 gives
     * METLengthValidator(4, 4) with the exact-length message, min 2 and max 10 gives the min-max
     * message, and min 3 alone gives METMinLengthValidator. Each call adds validators without
     * removing earlier ones.
     */
    fun addLengthValidators() {
        var minChar = materialEditText?.minCharacters ?: 0
        var maxChar = materialEditText?.maxCharacters ?: 0
        var message: String
        when {
            minChar > 0 && maxChar > 0 -> {
                message = context.getString(R.string.default_required_length_message_min_max,
                    minChar,
                    maxChar)
                if (minChar == maxChar) {
                    message = context.getString(R.string.default_required_length_message_exact_length,
                        minChar)
                    materialEditText?.addValidator(METLengthValidator(minChar, maxChar, message))
                } else {
                    materialEditText?.addValidator(METLengthValidator(minChar, maxChar, message))
                }
            }
            minChar > 0 -> {
                message = context.getString(R.string.default_required_length_message_min, minChar)
                materialEditText?.addValidator(METMinLengthValidator(minChar, message))
            }
            maxChar > 0 -> {
                message = context.getString(R.string.default_required_length_message_max, maxChar)
                materialEditText?.addValidator(METMaxLengthValidator(maxChar, message))
            }
        }
    }

    fun setTextTransformer(textTransformer: TextTransformer) {
        this.textTransformer = textTransformer
    }

    fun setHelperText(@StringRes id: Int) {
        setHelperText(resources.getString(id))
    }

    fun setHelperText(helperText: String?) {
        materialEditText?.let {
            it.setHelperText(helperText)
            updateContentDescription()
        }
    }

    fun setText(@StringRes id: Int) = setText(resources.getString(id))
    fun setText(text: String?) {
        // Resetting firstFocused stops a pending first-focus edit from wiping the new value.
        firstFocused = false
        materialEditText?.let {
            it.setText(text)
            updateContentDescription()
        }
        // Runs after the child's setText, so it overwrites whatever the mask text watcher recorded
        // during that call. The new value then counts as the unchanged original. A null text
        // becomes "".
        mOriginalText = text.orEmpty()
        mUserEnteredText = mOriginalText
    }

    fun setHint(@StringRes id: Int) = setHint(resources.getString(id))
    fun setHint(hintText: String?) {
        materialEditText?.let {
            it.hint = hintText
            updateContentDescription()
        }
    }

    fun setFloatingLabelText(@StringRes id: Int) = setFloatingLabelText(resources.getString(id))
    fun setFloatingLabelText(floatingLabel: String?) {
        materialEditText?.let {
            it.floatingLabelText = floatingLabel
            updateContentDescription()
        }
    }

    /**
     * Sets the label and the hint to the same string.
     */
    fun setLabelAndHintText(@StringRes id: Int) = setLabelAndHintText(resources.getString(id))
    fun setLabelAndHintText(labelAndHintText: String?) {
        materialEditText?.let {
            it.setFloatingLabelText(labelAndHintText)
            it.hint = labelAndHintText
            updateContentDescription()
        }
    }

    fun setInputType(type: Int) {
        materialEditText?.let {
            it.inputType = type
            updateContentDescription()
        }
    }

    /**
     * These overloads default addValidatorsFlag to true.
     */
    fun setMinAndMaxCharacters(min: Int?, max: Int?) =
        setMinAndMaxCharacters(min, max, true)

    fun setMaxCharacters(max: Int) = setMaxCharacters(max, true)

    fun setMinCharacters(min: Int) = setMinCharacters(min, true)

    /**
     * A null min or max keeps the current limit. With the flag set, every existing length
     * validator is removed, including ones built from XML, and then rebuilt from the current
     * limits, so no duplicates remain.
     */
    fun setMinAndMaxCharacters(min: Int?, max: Int?, addValidatorsFlag: Boolean) {
        materialEditText?.apply {
            min?.let {
                materialEditText?.minCharacters = it
            }
            max?.let {
                materialEditText?.maxCharacters = it
            }
            if (addValidatorsFlag) {
                validators?.removeAll {
                    it is METLengthValidator || it is METMinLengthValidator ||
                        it is METMaxLengthValidator
                }
                addLengthValidators()
            }
        }
    }

    /**
     * Adds a new max validator without removing earlier length validators. Without the flag only
     * the limit changes, which still affects the counter text in the description.
     */
    fun setMaxCharacters(maxChar: Int, addValidatorsFlag: Boolean) {
        materialEditText?.apply {
            maxCharacters = maxChar
            if (maxChar > 0 && addValidatorsFlag) {
                val message = context.getString(R.string.default_required_length_message_max,
                    maxChar)
                addValidator(METMaxLengthValidator(maxChar, message))
            }
        }
    }

    /**
     * Adds a new min validator without removing earlier length validators. A limit of zero or less
     * sets the value but adds no validator.
     */
    fun setMinCharacters(minChar: Int, addValidatorsFlag: Boolean) {
        materialEditText?.apply {
            minCharacters = minChar
            if (minChar > 0 && addValidatorsFlag) {
                val message = context.getString(R.string.default_required_length_message_min,
                    minChar)
                addValidator(METMinLengthValidator(minChar, message))
            }
        }
    }

    fun setMaterialEditTextOnFocusChangeListener(listener: View.OnFocusChangeListener) {
        focusChangeListener = listener
    }

    fun addValidator(aValidator: METValidator) {
        materialEditText?.addValidator(aValidator)
    }

    /**
     * In masking mode this checks mUserEnteredText through validateMasked. Otherwise it uses the
     * child's own validation of the visible text. It returns false when there is no child.
     */
    fun validate(): Boolean {
        return when {
            isMaskingEnabled -> {
                validateMasked()
            }
            else -> {
                materialEditText?.let {
                    (it.validate()).also {
                        updateContentDescription()
                    }
                } ?: false
            }
        }
    }

    /**
     * Returns true without running validators when there is no child or no validator. It also
     * returns true when the tracked text equals a non-empty original, so a prefilled value like
     * "1234" that the user never changed passes.
     */
    private fun validateMasked(setError: Boolean = true): Boolean {
        if (materialEditText == null) {
            return true
        }
        if (materialEditText?.validators.isNullOrEmpty()) {
            return true
        }

        if (!TextUtils.isEmpty(mOriginalText) && !TextUtils.isEmpty(mUserEnteredText) &&
            mOriginalText.contentEquals(mUserEnteredText)
        ) {
            return true
        }

        val isEmpty = mUserEnteredText.isEmpty()
        var isValid = true
        // Stops at the first failing validator.
        for (validator in materialEditText?.validators.orEmpty()) {
            // Validators receive the unmasked value, so a masked display string is never checked.
            isValid = isValid && validator.isValid(mUserEnteredText, isEmpty)
            if (!isValid) {
                // With setError false a failure leaves the current error untouched, but a success
                // below still clears it.
                if (setError) {
                    materialEditText?.error = validator.errorMessage
                }
                break
            }
        }
        if (isValid) {
            materialEditText?.error = null
        }
        materialEditText?.postInvalidate()
        updateContentDescription()
        return isValid
    }

    /**
     * Constructs the description for the input view.
     *
     * @return description of the view which non visual ability consumers can understand. It includes mainly
     *   the label, current text, character count, error message.
     */
    private fun getDescription(editText: AccessibleMaterialEditText): String {
        // The description is built from: the prefix resource; the label, only when text exists or
        // the label is always shown, appended with no separator; the hint if the field is empty,
        // otherwise the text; helper text only when there is no error; the error; and the counter.
        var description = editText.context.getString(R.string.content_des_input)

        if (!editText.text.isNullOrEmpty() || editText.isFloatingLabelAlwaysShown) {
            if (!editText.floatingLabelText.isNullOrEmpty()) {
                description += "${editText.floatingLabelText}"
            }
        }

        if (editText.text.isNullOrEmpty() && !editText.hint.isNullOrEmpty())
            description += "\n${editText.hint}"
        else if (!isPasswordInputType(editText.inputType)) {
            // Password input types skip the text, so the typed secret is not announced.
            description += "\n${editText.text?.toString()}"
        }

        // Add helper text
        if (!editText.helperText.isNullOrEmpty() && (editText.error.isNullOrEmpty())) {
            description += "\n${editText.helperText}"
        }

        // Error message.
        if (!editText.error.isNullOrEmpty()) {
            description += "\n${editText.error}"
        }

        // Add character limits count.
        materialEditText?.let { met ->
            description += "\n${getCharactersCounterText(met)}"
        }

        return description
    }

    private fun isPasswordInputType(type: Int): Boolean {
        // Masks out flag bits before comparing. For example, TYPE_CLASS_TEXT (1) or
        // TYPE_TEXT_VARIATION_PASSWORD (0x80) gives 0x81, and it still matches when
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS is also set.
        val variation = type and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
        return variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
            variation == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
            variation == (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
    }

    /**
     * Prepare counter text for both min and max
     *
     * @return counter text to be announced
     */
    private fun getCharactersCounterText(view: AccessibleMaterialEditText): String {
        // With no limits this returns "", but getDescription still appends the preceding newline.
        // For example, text "abc" with max 10 gives "Entered 3 characters.Maximum10".
        if (view.minCharacters <= 0 && view.maxCharacters <= 0) {
            return ""
        }
        return when {
            view.minCharacters <= 0 -> {
                "Entered ${view.text?.length} characters." + "Maximum${view.maxCharacters}"
            }
            view.maxCharacters <= 0 -> {
                "Entered ${view.text?.length} characters." + "Minimum${view.minCharacters}"
            }
            else -> {
                "Entered ${view.text?.length} characters." + "Minimum${view.minCharacters}" +
                    " and Maximum ${view.maxCharacters}"
            }
        }
    }

    fun updateContentDescription() {
        contentDescription = materialEditText?.let { met ->
            getDescription(met)
        }.orEmpty()
    }

    /**
     * Calls the disableCopyPaste extension on the possibly null child.
     */
    fun disableCopyPaste() = this.materialEditText.disableCopyPaste()

    @Suppress("UNCHECKED_CAST")
    public override fun onSaveInstanceState(): Parcelable? {
        // Each child saves into this holder's own SparseArray. Children with the same id in
        // different holders therefore do not overwrite each other in the parent's shared
        // container.
        val parcelable = super.onSaveInstanceState()!!
        val ss = SavedState(parcelable)
        ss.childrenStates = SparseArray()
        for (i in 0 until childCount) {
            getChildAt(i).saveHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
        }
        return ss
    }

    @Suppress("UNCHECKED_CAST")
    public override fun onRestoreInstanceState(state: Parcelable) {
        // The cast assumes the state came from onSaveInstanceState above.
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        for (i in 0 until childCount) {
            getChildAt(i).restoreHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
        }
    }

    // Children states are kept in SavedState instead.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // Freezes only this view, so children are not also written into the parent's container.
        // dispatchThawSelfOnly is the matching restore step.
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Returns the flag and clears it, so only the first text change after focus gain gets the
     * special handling.
     */
    private fun consumeFirstFocusedState(): Boolean {
        return if (firstFocused) {
            firstFocused = false
            true
        } else {
            false
        }
    }

    /**
     * Takes effect once. Later calls with a different rule are ignored. Validation on focus loss
     * is turned off because applyMaskTransformation validates the tracked text itself.
     */
    fun enableMasking(aMaskRule: String) {
        if (!isMaskingEnabled) {
            isMaskingEnabled = true
            maskRule = aMaskRule
            materialEditText?.isValidateOnFocusLost = false
            maskFocusWatcher = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // firstFocused becomes true when the tracked value passes, including the
                    // unchanged-original case, without showing an error.
                    firstFocused = validateMasked(false)
                } else {
                    applyMaskTransformation()
                }
            }
            maskTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    st: Int,
                    co: Int,
                    af: Int
                ) {
                    // While firstFocused is set, the field and the tracked text are cleared before
                    // the edit applies. This watcher is passed to setTextSilently.
                    if (firstFocused) {
                        mUserEnteredText = ""
                        materialEditText?.let {
                            it.setTextSilently(this, "")
                        }
                    }
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Keeps only the character at index start+before of s. For a plain insertion
                    // before is 0, so typing 5 at start 8 into a 9-character s gives c = "5".
                    if (consumeFirstFocusedState()) {
                        if (s.length > start + before) {
                            val c = s[(start + before)].toString()
                            materialEditText?.let {
                                it.setTextSilently(this, c)
                            }
                            mUserEnteredText = c
                        }
                        return
                    }
                    // Outside the first-focus edit, the tracked value follows the visible text.
                    mUserEnteredText = s.toString()
                }

                override fun afterTextChanged(editableTxt: Editable?) {}
            }
            materialEditText?.addTextChangedListener(maskTextWatcher)
        }
    }

    /**
     * update text
     */
    private fun applyMaskTransformation() {
        // Does nothing when the visible text still equals the original. validate may run twice
        // here, and each run updates the error and the description.
        if (!getEditTextSafeString().contentEquals(mOriginalText)) {
            when {
                getEditTextSafeString().isNotEmpty() || validate() -> {
                    if (validate()) {
                        val maskRuleText = doMasking(maskRule, getEditTextSafeString())

                        // The doMasking result with maskRule is shown only when it is non-empty
                        // and the child has lost focus. Otherwise the unmasked user text is put
                        // back.
                        if (maskRuleText.isNotNullAndNotEmpty() &&
                            materialEditText?.hasFocus() != true
                        ) {
                            materialEditText?.let {
                                it.setTextSilently(maskTextWatcher, maskRuleText)
                            }
                        } else {
                            materialEditText?.let {
                                it.setTextSilently(maskTextWatcher, mUserEnteredText)
                            }
                        }
                    }
                }
                else -> {
                    // An empty field that fails validation reverts to the original. For example,
                    // clearing a prefilled "1234" under a required validator restores "1234".
                    mUserEnteredText = mOriginalText
                    materialEditText?.let {
                        it.setTextSilently(maskTextWatcher, mUserEnteredText)
                    }
                }
            }
        }
    }

    fun getData(): String {
        // Masking mode returns the tracked unmasked value, because the visible text may hold the
        // masked form.
        return if (isMaskingEnabled) mUserEnteredText else getEditTextSafeString()
    }

    fun invalidateDependent() {
        // Clears the field when masking is on and a non-empty prefilled value is unchanged.
        // setText("") also resets the original to "".
        if (isValueNotChangedInMaskEnabledField() && isMaskingEnabled) {
            setText("")
        }
    }

    private fun isValueNotChangedInMaskEnabledField(): Boolean {
        return getEditTextSafeString().isNotNullAndNotEmpty() &&
            mUserEnteredText.contentEquals(mOriginalText) && isMaskingEnabled
    }

    /**
     * Carries the children's SparseArray alongside the superclass state.
     */
    class SavedState : BaseSavedState {
        var childrenStates: SparseArray<Any>? = null

        constructor(superState: Parcelable) : super(superState)

        @Suppress("CanBeParameter")
        private constructor(
            parcel: Parcel,
            classLoader: ClassLoader?
        ) : super(parcel) {
            // Uses the supplied class loader so that child states of app-defined Parcelable
            // classes can be read back.
            childrenStates = parcel.readSparseArray(classLoader)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeSparseArray(childrenStates)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(
                    source: Parcel,
                    loader: ClassLoader?
                ): SavedState = SavedState(source, loader)

                override fun createFromParcel(source: Parcel): SavedState = createFromParcel(source,
                    null)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    interface TextTransformerABC {
        fun transform(text: String): String
    }

    /**
     * As a fun interface it accepts a lambda, for example setTextTransformer { it.trim() }, which
     * then applies to getEditTextString, getEditTextSafeString and getData outside masking mode.
     */
    fun interface TextTransformer {
        fun transform(text: String): String
    }
}
