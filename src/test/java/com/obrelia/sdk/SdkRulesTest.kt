/*
 * Tests the SDK's rule engine without running a workflow. It covers constants parsing, locale
 * fallback for screen strings, validation messages of text fields, input types, masking, file
 * storage and crash forwarding. setupTestKoin registers a ConfigurationManager, which each test
 * takes from Koin. Text fields are built as BaseWidgetView builds them, from a field configuration
 * parsed with Gson, and then wired with setupValidationAndListeners().
 */
package com.obrelia.sdk

import android.text.InputType
import android.view.LayoutInflater
import com.google.gson.Gson
import com.obrelia.sdk.di.KoinContext
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.MainScreenConfiguration
import com.obrelia.sdk.singleton.ConfigurationManager
import com.obrelia.sdk.singleton.buildGson
import com.obrelia.sdk.singleton.extractApiMetaDataList
import com.obrelia.sdk.singleton.getCreditCardBrand
import com.obrelia.sdk.singleton.loadResource
import com.obrelia.sdk.ui.AppCheckBox
import com.obrelia.sdk.ui.BaseWidgetView
import com.obrelia.sdk.ui.SDKActivity
import com.obrelia.sdk.ui.createTestWidgetProvider
import com.obrelia.sdk.ui.setupTestKoin
import com.obrelia.sdk.viewholder.FormFieldViewHolder
import com.obrelia.sdk.viewholder.ValidatedEditTextFieldViewHolder
import com.obrelia.sdk.viewholder.populateWithFormField
import com.obrelia.util.storage.InternalFileStorage
import com.obrelia.util.widget.METextHolder
import com.obrelia.util.widget.doMasking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var configurationManager: ConfigurationManager

    @Before
    fun startSdk() {
        setupTestKoin(context, createTestWidgetProvider())
        // The manager comes from the Koin graph, so constantsConfiguration is already loaded from
        // the bundled resources.
        configurationManager = KoinContext.koinApplication!!.koin.get()
    }

    private fun field(json: String): FieldConfiguration = Gson().fromJson(json, FieldConfiguration::class.java)

    /** A validated text field as BaseWidgetView builds it from a field configuration. */
    private fun textField(json: String, others: List<FormFieldViewHolder> = mutableListOf()): ValidatedEditTextFieldViewHolder {
        val activity = Robolectric.buildActivity(SDKActivity::class.java).setup().get()
        val holder = LayoutInflater.from(activity).inflate(com.obrelia.sdk.R.layout.layout_met_field, null) as METextHolder
        // The others list lets one field see its neighbours, so the CVV check below can read the
        // card number field.
        return ValidatedEditTextFieldViewHolder(holder, mutableMapOf(), others, configurationManager.constantsConfiguration!!, field(json))
            .also { it.setupValidationAndListeners() }
    }

    @Test
    fun constantsAreParsedAndLocalized() {
        val constants = configurationManager.constantsConfiguration!!
        assertEquals("No internet connection. Check your connection and try again.", constants.errorCodesMap!!["NoInternetConnectivityMsg"])
        assertEquals("January", constants.months!![0])
        assertEquals("New York", constants.supportedCountries!!.single { it.id == "US" }.states!!.single { it.id == "NY" }.label)
        // The brand is found from the number itself, and a number matching no brand, such as 9999,
        // gives null.
        assertEquals("amex", constants.creditCardBrands.getCreditCardBrand("378282246310005")!!.id)
        assertNull(constants.creditCardBrands.getCreditCardBrand("9999"))
    }

    @Test
    fun screenStringsFallBackToEnUsAndFieldsGetCompositeIds() {
        // A manager for fr_FR is built directly, and its loaded screen has only en-US strings.
        val manager = ConfigurationManager("fr_FR", buildGson(), loadResource(context, "constant"), loadResource(context, "constant_resources"))
        val screen = manager.loadConfiguration(screenConfiguration("List"))
        // Labels still resolve, so a missing locale falls back to en-US.
        assertEquals("Account details", screen.widgets["enroll"]!!.label)
        assertEquals("Continue", screen.widgets["enroll"]!!.buttons!!.single().label)
        assertEquals("Account number", screen.widgets["enroll"]!!.fieldGroups!![0].fields!![0][0].label)
        // Each field's metadata key is its widget type and field id joined by a dot, one key for
        // each of the three fields.
        assertEquals(setOf("CPTestWidget.accountNumber", "CPTestWidget.holder", "CPTestWidget.accountType"), manager.apiMetadataMap.keys)
        assertEquals("CPTestWidget.holder", screen.widgets["enroll"]!!.fieldGroups!![0].fields!![1][0].compositeID)
        assertEquals(emptyMap<String, Any>(), (null as MainScreenConfiguration?).extractApiMetaDataList())
    }

    @Test
    fun fieldRulesGiveTheirMessages() {
        val number = textField("""{"id": "acct", "fieldType": "Input", "inputType": "Number", "validationRules": [
            {"type": "MinLength", "value": "4", "errorLabel": ""}, {"type": "MaxLength", "value": "6", "errorLabel": ""},
            {"type": "Regex", "regex": "[0-9]*", "errorLabel": "Digits only"}]}""")
        val context = number.materialEditTextHolder.context
        // 12a4 fails the Regex rule. 12 is too short, and its empty errorLabel gives "" rather
        // than null, so any non-null result means invalid. 12345 fits 4 to 6 digits and gives
        // null.
        assertEquals("Digits only", number.getErrorsOrNull(context, "12a4"))
        assertEquals("", number.getErrorsOrNull(context, "12"))
        assertNull(number.getErrorsOrNull(context, "12345"))

        val maxOnly = textField("""{"id": "zip", "fieldType": "Input", "inputType": "Number",
            "validationRules": [{"type": "MaxLength", "value": "5", "errorLabel": ""}]}""")
        // Here an over-long value with an empty errorLabel gets a generated message naming the
        // limit of 5.
        assertEquals("Enter at most 5 characters", maxOnly.getErrorsOrNull(context, "123456"))

        val card = textField("""{"id": "card", "fieldType": "Input", "inputType": "Number", "valueType": "CreditCard",
            "validationRules": [{"type": "Luhn", "errorLabel": "Check the card number"}]}""")
        // With the last digit changed from 1 to 2, the 16 digits fail the Luhn check and get the
        // rule's own label.
        assertEquals("Check the card number", card.getErrorsOrNull(context, "4111111111111112"))
        // A 14-digit value is refused for its length before the Luhn label is reached.
        assertEquals("The card number has the wrong length", card.getErrorsOrNull(context, "41111111111114"))
        assertNull(card.getErrorsOrNull(context, "4111111111111111"))

        card.materialEditTextHolder.setText("378282246310005")
        val cvv = textField("""{"id": "cvv", "fieldType": "Input", "inputType": "Number", "valueType": "CVV"}""", listOf(card))
        assertEquals("The security code has the wrong length", cvv.getErrorsOrNull(context, "123"))

        val email = textField("""{"id": "mail", "fieldType": "Input", "inputType": "String",
            "validationRules": [{"type": "Email", "errorLabel": "Bad email"}, {"type": "IsRequired", "errorLabel": "Needed"}]}""")
        assertEquals("Bad email", email.getErrorsOrNull(context, "a@"))
        // An empty value gives the IsRequired message, not the Email one, even though Email is
        // listed first.
        assertEquals("Needed", email.getErrorsOrNull(context, ""))
        assertNull(email.getErrorsOrNull(context, "a@b.co"))
    }

    @Test
    fun passwordFieldsTakeTheVariationOfTheirClass() {
        val number = textField("""{"id": "pin", "fieldType": "Input", "inputType": "Number", "isPassword": true}""")
        // isPassword adds the password variation that matches the field's class: the number
        // variation for Number and the text variation for String.
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            number.materialEditTextHolder.materialEditText!!.inputType)
        val text = textField("""{"id": "pw", "fieldType": "Input", "inputType": "String", "isPassword": true}""")
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            text.materialEditTextHolder.materialEditText!!.inputType)
    }

    @Test
    fun fileStorageReadsBackWhatItWrote() {
        // init() runs before write, and read gets back the same string under the same key.
        val storage = InternalFileStorage(context, "rules").apply { init() }
        storage.write("value", "{\"a\":1}")
        assertEquals("{\"a\":1}", storage.read("value", null))
    }

    @Test
    fun masking() {
        // As these cases show, S keeps a count of leading characters and L a count of trailing
        // ones; every other character becomes a star.
        assertEquals("123*******", doMasking("S3", "1234567890"))
        assertEquals("******7890", doMasking("L4", "1234567890"))
        assertEquals("j***@mail.com", doMasking("S1M@F", "john@mail.com"))
        assertEquals("a*.c*.ef", doMasking("S1M.S1M.L2", "ab.cd.ef"))
        // The card masker stars all but the last four of the 16 digits, while customMasker returns
        // its input unchanged.
        assertEquals("************1111", StringBuilder(cardNumberMasker.getTransformation("4111111111111111", null)).toString())
        assertEquals("12345", customMasker.getTransformation("12345", null).toString())
    }

    @Test
    fun brandingIsOptionalAndCrashesReachThePreviousHandler() {
        configurationManager.loadConfiguration(screenConfiguration("List"))
        // The screen loaded above sets no branding, and creating a checkbox must still work.
        AppCheckBox(context)

        val activity = Robolectric.buildActivity(SDKActivity::class.java).setup().get()
        var seen: Throwable? = null
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The capturing handler must be installed first, so that the handler from BaseWidgetView
        // finds it as the previous one and passes the crash on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen = e }
        try {
            BaseWidgetView(activity).uncaughtExceptionHandler("CPTestWidget - Unhandled Exception")
            val crash = IllegalStateException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertSame(crash, seen)
        } finally {
            // The default handler is process-wide, so it is restored even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
