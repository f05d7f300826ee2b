/*
 * Drives the manual deposit step. During setup, each deposit amount field gets a minimum length
 * validator and a listener that rewrites the typed amount into decimal form, and labels are filled
 * from the configuration's resource map. On next(), the same minimum length rule is checked again.
 * The last four digits of the account number are then multiplied by the two deposits in cents, and
 * the product is stored as the authentication answer in formData and the shared ApiValues map. The
 * raw deposit and account values are blanked in that map before the base class takes over.
 */
package com.obrelia.cpsdk.widget

import android.text.TextWatcher
import android.text.Editable
import android.view.Gravity
import android.widget.TextView
import android.view.View
import com.obrelia.cpsdk.R
import com.obrelia.cpsdk.utils.getDecimalValue
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.sdk.setHtmlText
import com.obrelia.sdk.setupPrivacyPolicy
import com.obrelia.sdk.ui.ApiValues
import com.obrelia.sdk.ui.AppButton
import com.obrelia.sdk.ui.AppTextView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.WidgetType
import com.obrelia.sdk.viewholder.ValidatedEditTextFieldViewHolder
import com.rengwuxian.materialedittext.validation.METValidator

class CPManualDepositWidgetView(val activity: SDKActivity) : BaseCPWidgetView(activity) {

    companion object {
        /**
         * These ids are matched against the field holders' ids and also serve as keys into
         * ApiValues.
         */
        const val FIRST_DEPOSIT_AMOUNT_ID = "firstDepositedAmount"
        const val SECOND_DEPOSIT_AMOUNT_ID = "secondDepositedAmount"
        const val ACCOUNT_NUMBER_ID = "accountNumber"

        /**
         * Key under which the derived answer is stored in both formData and ApiValues.
         */
        const val AUTHENTICATION_ANSWER = "authenticationAnswer"
    }


    override fun initializeFromConfiguration(widgetConfiguration: WidgetConfiguration) {
        super.initializeFromConfiguration(widgetConfiguration)

        // Deposit amount fields get a minimum length validator and decimal formatting
        fieldViewHolders.forEachIndexed { i, fieldViewHolder ->
            fieldViewHolder.getFieldData(ApiValues.getApiValues())
            // Read after getFieldData has been handed the shared ApiValues map; it seeds the
            // field's text below.
            var value = fieldViewHolders[i].stringValue

            // Only the two deposit fields get this handling, and the cast on the next line expects
            // them to be ValidatedEditTextFieldViewHolder instances.
            if (fieldViewHolders[i].id == FIRST_DEPOSIT_AMOUNT_ID || fieldViewHolders[i].id == SECOND_DEPOSIT_AMOUNT_ID) {
                val materialEditTextHolder = (fieldViewHolder as ValidatedEditTextFieldViewHolder).materialEditTextHolder
                materialEditTextHolder.addValidator(object : METValidator("Error - Invalid deposit amount") {
                    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                        val validationData = fieldViewHolders[i].getValidationData(activity)
                        // With no configured minimum length, the field is always reported invalid.
                        // With a minimum of 3, "0.1" is rejected, while "0.12" and ".12" pass.
                        val minLength: Int = validationData.first ?: return false
                        return with(fieldViewHolders[i].stringValue.trim()) {
                            (!this.startsWith("0.") || this.length > minLength) && (!this.startsWith(".") || this.length >= minLength)
                        }
                    }
                })

                materialEditTextHolder.materialEditText?.setText(getDecimalValue(value))
                materialEditTextHolder.materialEditText?.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    // Typing "." or "0" turns the field into "0.". Other text with a nonzero
                    // integer part, or any insertion, goes through getDecimalValue. Deletions that
                    // leave a zero integer part are left untouched, and so is text starting with
                    // "0.".
                    override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                        materialEditTextHolder.materialEditText?.let { materialEditText ->
                            val text = materialEditText.text.toString()
                            (if (text.startsWith(".") || text != "0." && text.toFloatOrNull()?.toInt() ?: 0 > 0 || (text != "0." && (text.toFloatOrNull()?.toInt() ?: 0) == 0 && count > 0)) text else null)?.let {
                                materialEditText.also {
                                    (if (!text.startsWith("0.")) text else null)?.let {
                                        if (it != "." && it != "0") {
                                            materialEditText.setText(getDecimalValue(materialEditText.text.toString().trim()))
                                        } else {
                                            // setText re-enters this listener synchronously. "0."
                                            // fails the outer test, so this rewrite does not loop.
                                            materialEditText.setText("0.")
                                        }
                                        // Puts the cursor back at the end after the text has been
                                        // replaced.
                                        materialEditText.setSelection(materialEditText.text.toString().length)
                                    }
                                }
                            }
                        }
                    }

                })
            }
        }
        findViewById<AppButton>(R.id.privacyPolicyButton)?.let { it.setupPrivacyPolicy(activity, widgetConfiguration) }

        widgetConfiguration.otherResourcesMap?.apply {
            get("description.label")?.takeIf { it.isNotEmpty() }?.let {
                findViewById<AppTextView>(R.id.description)?.let { textView ->
                    textView.setHtmlText(it)
                }
            }

            get("bankLoginButton.label")?.takeIf { it.isNotEmpty() }?.let {
                val textView: View = findViewById(R.id.nextButton)
                (textView as TextView).setHtmlText(it)
            }
        }
    }

    override fun next() {
        // Only a configuration typed exactly "CPManualDepositWidget" proceeds; any other type
        // makes next() do nothing.
        if (widgetConfiguration.type != "CPManualDepositWidget") {
            return
        }
        // Stops without advancing if a deposit starting with "0." or "." is shorter than its
        // configured minimum.
        if (!validateDepositMinLength()) {
            return
        }

        // A NumberFormatException from parsing the account number or the deposits ends next()
        // without advancing.
        val answer = try {
            getData()
        } catch (e: NumberFormatException) {
            return
        }
        formData[AUTHENTICATION_ANSWER] = answer.toString()
        ApiValues.getApiValues()[AUTHENTICATION_ANSWER] = formData[AUTHENTICATION_ANSWER]

        // Raw values are blanked in the shared map, so it carries the derived answer instead of
        // the deposits and the account number.
        ApiValues.getApiValues()[FIRST_DEPOSIT_AMOUNT_ID] = ""
        ApiValues.getApiValues()[SECOND_DEPOSIT_AMOUNT_ID] = ""
        ApiValues.getApiValues()[ACCOUNT_NUMBER_ID] = ""

        super.next()
    }

    /**
     * Repeats the validator's rule, except that a field with no configured minimum is skipped
     * rather than failing. Returns false at the first deposit that breaks the rule.
     */
    private fun validateDepositMinLength(): Boolean {
        fieldViewHolders
            .filter { it.id == FIRST_DEPOSIT_AMOUNT_ID || it.id == SECOND_DEPOSIT_AMOUNT_ID }
            .forEach {
                val validationData = it.getValidationData(activity)
                val minLength: Int = validationData.first ?: return@forEach
                with(it.stringValue.trim().toString()) {
                    if ((this.startsWith("0.") && this.length <= minLength) || (this.startsWith(".") && this.length < minLength)) {
                        return false
                    }
                }
            }

        return true
    }

    /**
     * Account "123456789" keeps "6789", while a shorter number is used whole. Deposits "0.25" and
     * "0.5" give 25 + 50 = 75 cents, so the answer is 6789 * 75 = 509175. The product is a Float,
     * truncated by toInt().
     */
    private fun getData(): Int {
        // Last four digits of the account number
        val num = fieldViewHolders.filter {
            it.id == ACCOUNT_NUMBER_ID
        }.firstOrNull()?.let {
            var nums = it.stringValue
            nums.length.let {
                if (nums.length > 4) {
                    nums = nums.substring(it - 4, it)
                }
            }
            nums.trim().toString()
        }!!.toInt()

        return (num * ((fieldViewHolders.filter {
            it.id == FIRST_DEPOSIT_AMOUNT_ID
        }.firstOrNull()!!.stringValue.toFloat() * 100f) + ((fieldViewHolders.filter {
            it.id == SECOND_DEPOSIT_AMOUNT_ID
        }.firstOrNull()!!.stringValue.toFloat() * 100f)))).toInt()
    }

    /**
     * Field group labels on this widget use the default widget style and are centered.
     */
    override fun applyStyleToFieldGroup(fieldGroup: FieldGroup, labelTextView: AppTextView) {
        super.applyStyleToFieldGroup(fieldGroup, labelTextView)
        (labelTextView).setWidgetStyle(WidgetType.DEFAULT)
        (labelTextView).setGravity(Gravity.CENTER)
    }
}
