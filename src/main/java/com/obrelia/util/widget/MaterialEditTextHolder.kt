/*
 * Wraps a MaterialEditText child in a clickable, focusable LinearLayout that speaks for the field
 * to accessibility services and attaches validators from its own XML attributes. The constructors
 * read the regex, required flag and messages; addView then adopts any MaterialEditText child,
 * gives it a fixed id and wires click, text and focus listeners plus validators. Every setter
 * forwards to that child and then rebuilds the container's content description through
 * getDescription, so the spoken text follows label, value, helper and error changes. Instance
 * state for children is saved inside SavedState rather than in the shared container.
 */
package com.obrelia.util.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import com.obrelia.util.library.R
import com.obrelia.util.utils.disableCopyPaste
import com.obrelia.util.widget.validator.METLengthValidator
import com.obrelia.util.widget.validator.METMaxLengthValidator
import com.obrelia.util.widget.validator.METMinLengthValidator
import com.obrelia.util.widget.validator.METRegexValidator
import com.obrelia.util.widget.validator.METRequiredValidator
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.METValidator

@Suppress("ViewConstructor")
open class MaterialEditTextHolder : LinearLayout {
    /**
     * Prefers the floating label and falls back to the hint; an empty label counts as absent, and
     * the result is null when both are empty or no child has been added.
     */
    fun getLabelString(): String? {
        return materialEditText?.floatingLabelText?.toString()
            ?.takeIf { it.isNotEmpty() }
            ?: materialEditText?.hint?.toString()
                ?.takeIf { it.isNotEmpty() }
    }

    /**
     * A transformer result of null falls back to the raw text, so "abc" with a transformer
     * returning null yields "abc".
     */
    fun getEditTextString(): String? {
        return materialEditText?.text?.toString()
            ?.let { textTransformer?.transform(it) ?: it }
    }

    constructor(context: Context) : super(context) {
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * The attributes are read here, before any child is added by inflation, so addView can see
     * fieldRequired, regex and the messages.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initializeCustomAttrs(context, attrs)
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        initializeCustomAttrs(context, attrs)
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }

    /**
     * Layout preview skips attribute loading, which also leaves both lateinit message fields unset
     * there.
     */
    private fun initializeCustomAttrs(context: Context, attrs: AttributeSet?) {
        if (isInEditMode) {
            return
        }

        // Load attributes
        val array = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.MaterialEditTextHolder,
            0, 0
        )

        regex = array.getString(R.styleable.MaterialEditTextHolder_met_regex)
        fieldRequired = array.getBoolean(R.styleable.MaterialEditTextHolder_met_isRequired, false)
        // A missing or empty custom message falls back to the default string resource; the regex
        // message below works the same way.
        errorMessageRequired = array.getString(
            R.styleable.MaterialEditTextHolder_met_requiredValidationMessage
        )?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.default_required_validation_message)

        errorMessageRegex = array.getString(
            R.styleable.MaterialEditTextHolder_met_regexValidationMessage
        )?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.default_regex_validation_message)

        // The typed array is recycled only after every attribute has been read from it.
        array.recycle()
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // Each MaterialEditText child replaces materialEditText, so the last such child added
        // becomes the one the holder controls.
        if (child is MaterialEditText) {
            materialEditText = child
            // With a fixed id, holders share one child id, which is why child state is kept inside
            // SavedState instead of the window-wide container.
            child.id = R.id.materialEditTextId
            // Tapping the container focuses the child and asks the input method to show the
            // keyboard for it.
            setOnClickListener {
                materialEditText?.isFocusable = true
                materialEditText?.requestFocus()
                val imm = materialEditText?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(materialEditText, 0)
            }
            // Accessibility reads the field through the container's content description
            materialEditText?.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            updateContentDescription()
            materialEditText?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    updateContentDescription()
                }

                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // This replaces any focus listener on the child; callers register theirs through
            // setMaterialEditTextOnFocusChangeListener, which is forwarded here before the
            // description is refreshed.
            materialEditText?.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
                focusChangeListener?.onFocusChange(v, hasFocus)
                updateContentDescription()
            }

            // The validators use the child's minCharacters and maxCharacters as they stand when it
            // is added.
            if (fieldRequired) {
                materialEditText?.addValidator(METRequiredValidator(errorMessageRequired))
            }

            if (!regex.isNullOrEmpty()) {
                materialEditText?.addValidator(
                    METRegexValidator(
                        regex!!,
                        errorMessageRegex
                    )
                )
            }

            addLengthValidators()
        }
    }

    /**
     * The branch depends on which limits are positive, e.g. min 4 and max 4 gives the exact-length
     * message, min 2 and max 10 the min-max message, min 0 and max 8 only a max-length validator,
     * and zero or negative limits add nothing.
     */
    fun addLengthValidators() {
        val minSize = materialEditText?.minCharacters ?: 0
        val maxSize = materialEditText?.maxCharacters ?: 0

        if (minSize > 0 && maxSize > 0) {
            var msg = context.getString(
                R.string.default_required_length_message_min_max,
                minSize, maxSize
            )
            if (minSize == maxSize) {
                msg = context.getString(R.string.default_required_length_message_exact_length, minSize)
            }
            materialEditText?.addValidator(
                METLengthValidator(
                    minSize, maxSize,
                    msg
                )
            )
        } else if (minSize > 0) {
            materialEditText?.addValidator(
                METMinLengthValidator(
                    minSize,
                    context.getString(R.string.default_required_length_message_min, minSize)
                )
            )
        } else if (maxSize > 0) {
            materialEditText?.addValidator(
                METMaxLengthValidator(
                    maxSize,
                    context.getString(R.string.default_required_length_message_max, maxSize)
                )
            )
        }
    }

    fun setTextTransformer(textTransformer: TextTransformer) {
        this.textTransformer = textTransformer
    }

    fun setHelperText(helperTextRes: Int) {
        setHelperText(resources.getString(helperTextRes))
    }

    fun setHelperText(helperText: String?) {
        materialEditText?.let {
            it.setHelperText(helperText)
            updateContentDescription()
        }
    }

    fun setText(textRes: Int) {
        setText(resources.getString(textRes))
    }

    fun setText(textString: String?) {
        materialEditText?.let {
            it.setText(textString)
            updateContentDescription()
        }
    }

    fun setHint(hintTextRes: Int) {
        setHint(resources.getString(hintTextRes))
    }

    fun setHint(hintText: String?) {
        materialEditText?.let {
            it.hint = hintText
            updateContentDescription()
        }
    }

    fun setFloatingLabelText(labelTextRes: Int) {
        setFloatingLabelText(resources.getString(labelTextRes))
    }

    fun setFloatingLabelText(floatingLabelText: String?) {
        materialEditText?.let {
            it.floatingLabelText = floatingLabelText
            updateContentDescription()
        }
    }

    fun setLabelAndHintText(labelTextRes: Int) {
        setLabelAndHintText(resources.getString(labelTextRes))
    }

    fun setLabelAndHintText(labelText: String?) {
        materialEditText?.let {
            it.floatingLabelText = labelText
            it.hint = labelText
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
     * A null argument leaves that limit unchanged on the child; when addValidators is true the
     * validator choice follows addLengthValidators using the resulting limits.
     */
    @JvmOverloads
    fun setMinAndMaxCharacters(
        minCharacters: Int?,
        maxCharacters: Int?,
        addValidators: Boolean = true
    ) {
        materialEditText?.let {
            if (minCharacters != null) {
                it.setMinCharacters(minCharacters)
            }
            if (maxCharacters != null) {
                it.setMaxCharacters(maxCharacters)
            }
            if (addValidators) {
                addLengthValidators()
            }
        }
    }

    /**
     * The character limit is always set on the child, but the validator is added only for a
     * positive limit.
     */
    @JvmOverloads
    fun setMaxCharacters(
        maxCharacters: Int,
        addValidators: Boolean = true
    ) {
        materialEditText?.let {
            it.setMaxCharacters(maxCharacters)
            if (maxCharacters > 0 && addValidators) {
                it.addValidator(
                    METMaxLengthValidator(
                        maxCharacters,
                        it.context.getString(
                            R.string.default_required_length_message_max,
                            maxCharacters
                        )
                    )
                )
            }
        }
    }

    @JvmOverloads
    fun setMinCharacters(
        minCharacters: Int,
        addValidators: Boolean = true
    ) {
        materialEditText?.let {
            it.setMinCharacters(minCharacters)
            if (minCharacters > 0 && addValidators) {
                it.addValidator(
                    METMinLengthValidator(
                        minCharacters,
                        it.context.getString(
                            R.string.default_required_length_message_min,
                            minCharacters
                        )
                    )
                )
            }
        }
    }

    fun setMaterialEditTextOnFocusChangeListener(onFocusChangeListener: OnFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener
    }

    fun addValidator(metValidator: METValidator) {
        materialEditText?.addValidator(metValidator)
    }

    /**
     * With no child yet, validation reports false rather than passing.
     */
    fun validate(): Boolean {
        materialEditText?.let {
            val valid = it.validate()
            updateContentDescription()
            return valid
        }
        return false
    }

    /**
     * Builds lines joined by "\n", each with a leading newline, e.g. label "Email", text "a@b" and
     * helper "Help" gives "\nEmail\na@b\nHelp".
     */
    fun getDescription(editText: MaterialEditText): String {
        var description = ""

        /* set label description */
        if (((editText.text != null && editText.text!!.isNotEmpty()) || editText.isFloatingLabelAlwaysShown) &&
            (editText.floatingLabelText != null && editText.floatingLabelText!!.isNotEmpty())
        ) {
            description += "\n" + editText.floatingLabelText
        }

        /* set value or hint based on field being empty or not */
        if ((editText.text == null || editText.text!!.isEmpty()) &&
            (editText.hint != null && editText.hint!!.isNotEmpty())
        ) {
            description += "\n" + editText.hint.toString()
        } else {
            // A text, web or number password type (flags ignored) has its value left out. An
            // empty field with no hint appends "\n" plus an empty string.
            val variation = editText.inputType and (InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION)
            if (variation != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                variation != (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) &&
                variation != (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
                description += "\n" + editText.text?.toString()
            }
        }

        if (editText.helperText != null && editText.helperText!!.isNotEmpty()) {
            /* set helper text only if no error is present */
            if (editText.error == null || editText.error!!.isEmpty()) {
                description += "\n" + editText.helperText
            }
        }

        if (editText.error != null && editText.error!!.isNotEmpty()) {
            description += "\n" + editText.error
        }

        return description
    }

    /**
     * With no child, the description becomes an empty string.
     */
    fun updateContentDescription() {
        setContentDescription(materialEditText?.let { getDescription(it) } ?: "")
    }

    fun disableCopyPaste() {
        // The child is passed as it stands, possibly null, to the extension function.
        materialEditText.disableCopyPaste()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        return SavedState(superState).also { ss ->
            ss.childrenStates = SparseArray()
            for (i in 0 until childCount) {
                getChildAt(i).saveHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreInstanceState(state: Parcelable) {
        // Children are restored from the array saved above, after the base view state.
        val ss: SavedState = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        for (i in 0 until childCount) {
            getChildAt(i).restoreHierarchyState(ss.childrenStates as SparseArray<Parcelable>)
        }
    }

    /**
     * Freezing only this view keeps the framework from also saving the children into the shared
     * container.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        // only this view is saved here; the children's states are kept in SavedState
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        // only this view is restored here; the children's states come from SavedState
        dispatchThawSelfOnly(container)
    }

    /**
     * Wraps the base view state together with the children's states so both travel in one
     * Parcelable.
     */
    class SavedState : BaseSavedState {
        var childrenStates: SparseArray<Any>? = null

        constructor(superState: Parcelable) : super(superState)

        /**
         * The class loader is needed to read the child Parcelables from the sparse array.
         */
        private constructor(parcel: Parcel, classLoader: ClassLoader?) : super(parcel) {
            this.childrenStates = parcel.readSparseArray(classLoader)
        }

        /**
         * Writing order must match the parcel constructor, base state first and then the sparse
         * array.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeSparseArray(this.childrenStates)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {
                override fun createFromParcel(source: Parcel, loader: ClassLoader?): SavedState = SavedState(source, loader)

                override fun createFromParcel(source: Parcel): SavedState = SavedState(source, null)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Set only by initializeCustomAttrs and read by addView when a required validator is added.
     */
    lateinit var errorMessageRequired: String
    /**
     * Applied to the raw field text by getEditTextString; returning null means the text is kept
     * unchanged.
     */
    fun interface TextTransformer {
        fun transform(input: String): String?
    }

    lateinit var errorMessageRegex: String
    var fieldRequired: Boolean = false

    /**
     * Assigned in addView when a MaterialEditText child arrives; stays null until then, and every
     * setter is then a no-op.
     */
    var materialEditText: MaterialEditText? = null
        protected set
    private var regex: String? = null
    /**
     * Called from the child's own focus listener installed in addView, before the description is
     * refreshed.
     */
    private var focusChangeListener: OnFocusChangeListener? = null
    private var textTransformer: TextTransformer? = null
}
