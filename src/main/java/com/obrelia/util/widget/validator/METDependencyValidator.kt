/*
 * Checks a field against another MaterialEditText. Either its text must equal the other's, or it
 * may only be filled if the other field has text.
 */
package com.obrelia.util.widget.validator

import android.text.TextUtils
import com.obrelia.util.utils.isNotNullAndNotEmpty
import com.rengwuxian.materialedittext.MaterialEditText
import com.rengwuxian.materialedittext.validation.METValidator

class METDependencyValidator : METValidator {
    private val mDependencyType: DependencyType
    private val mDependsOn: MaterialEditText

    constructor(mDependsOn: MaterialEditText, mDependencyType: DependencyType, pErrorMessage: String) : super(pErrorMessage) {
        this.mDependsOn = mDependsOn
        this.mDependencyType = mDependencyType
    }

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return if (mDependencyType == DependencyType.equal)
            // TextUtils.equals compares contents, and two nulls also count as equal.
            TextUtils.equals(text, mDependsOn.text)
        else if (mDependencyType == DependencyType.requiredIfExists)
            // The other field being empty blocks only non-empty input here, so clearing this field
            // always passes.
            mDependsOn.text.isNotNullAndNotEmpty() || text.isEmpty()
        else
            false

    }

    enum class DependencyType {
        equal, requiredIfExists
    }
}
