/*
 * Turns configuration model objects into display-ready form by reading raw resource text,
 * resolving localized strings and deriving lookup data. Each populateStringValues extension walks
 * one level of the configuration tree and writes resolved text straight into the model, building
 * dotted keys from ids as it descends. All lookups end in getLocalizedString, so locale fallback
 * applies the same way at every level. The model is changed in place, so labels are only filled
 * after these calls have run. getCreditCardBrand picks a brand by regex, and
 * extractApiMetaDataList sets each field's compositeID while collecting API metadata.
 */
package com.obrelia.sdk.singleton

import android.content.Context

import com.obrelia.sdk.model.ApiMetadata
import com.obrelia.sdk.model.ButtonConfiguration
import com.obrelia.sdk.model.ConstantsConfiguration
import com.obrelia.sdk.model.Country
import com.obrelia.sdk.model.CreditCardBrand
import com.obrelia.sdk.model.DisplayWidget
import com.obrelia.sdk.model.DisplayWidgetGroup
import com.obrelia.sdk.model.FieldConfiguration
import com.obrelia.sdk.model.FieldGroup
import com.obrelia.sdk.model.LocalizedResource
import com.obrelia.sdk.model.MainScreenConfiguration
import com.obrelia.sdk.model.State
import com.obrelia.sdk.model.ValidationRule
import com.obrelia.sdk.model.WidgetConfiguration
import com.obrelia.util.utils.FDLogger
import com.obrelia.util.utils.isNotNullAndNotEmpty

import java.io.ByteArrayOutputStream
import java.util.regex.Pattern

fun loadResource(context: Context, fileName: String): String {

    try {
        // getIdentifier returns 0 for an unknown name, and openRawResource(0) then throws
        // Resources.NotFoundException, which the catch below handles.
        val id = context.resources.getIdentifier(fileName, "raw", context.packageName)
        val inputFile = context.resources.openRawResource(id)
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        // use closes the input stream even if a read throws; bytes are copied in 1024-byte chunks
        // until read returns -1.
        inputFile.use {
            var read  = inputFile.read(buffer)
            while (read != -1) {
                output.write(buffer, 0, read)
                read = inputFile.read(buffer)
            }
        }
        return output.toString(Charsets.UTF_8.name())

    } catch (ex: Exception) {
        FDLogger.e(ex, "failed to load $fileName")
    }
    // Any failure to find or read the resource yields the text "{}" instead of an exception.
    return "{}"
}

// Looks the key up in the requested locale, falling back to en-US when that locale is missing.
fun String.getLocalizedString(
    locale: String,
    localizedResources: List<LocalizedResource>
): String? {
    // An empty key gives "" rather than null, so it never reaches the locale search.
    if (isEmpty()) return ""
    // "en_US" becomes "en-US", and the literal string "null" is replaced by "en-US".
    val localeValue = locale.replace("_", "-").takeIf { it != "null" } ?: "en-US"

    // Only the choice of resource falls back: with locale "fr-FR" and only an en-US resource,
    // en-US is searched; if neither is found the result is null.
    val requestLocaleString = localizedResources.firstOrNull { it.locale == localeValue }
        ?: localizedResources.firstOrNull { it.locale == "en-US" }

    // A key missing from the chosen resource gives null, even when en-US has it.
    return requestLocaleString?.strings?.get(this)
}

fun ButtonConfiguration.populateStringValues(
    localeString: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    label = "$id.label".getLocalizedString(localeString, localizedResources)
    hint = "$id.hint".getLocalizedString(localeString, localizedResources)
}

fun FieldConfiguration.populateStringValues(
    localeString: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    label = "$id.label".getLocalizedString(localeString, localizedResources)
    subLabel = "$id.subLabel".getLocalizedString(localeString, localizedResources)
    hint = "$id.hint".getLocalizedString(localeString, localizedResources)
    // Only rules with non-empty ids are filled, under keys like "<field key>.<rule
    // id>.errorLabel".
    validationRules?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                localeString,
                "$id.${it.id}",
                localizedResources
            )
        }
    // Drop-down option labels use "<field key>.<option id>.label".
    dropDownValues?.values?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.label = "$id.${it.id}.label".getLocalizedString(
                localeString,
                localizedResources
            )
        }
}

fun ValidationRule.populateStringValues(
    localeString: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    errorLabel = "$id.errorLabel".getLocalizedString(localeString, localizedResources)
}

fun FieldGroup.populateStringValues(
    context: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    // Field keys skip the group id. For parent "card", group "g1" and field "num", the keys are
    // "card.g1.label" and "card.num.label".
    label = "$id.${this.id}.label".getLocalizedString(context, localizedResources)
    // fields holds rows of fields, so flatten visits every field in every row.
    fields?.flatten()?.forEach { it.populateStringValues(context, "$id.${it.id}", localizedResources) }
}

fun WidgetConfiguration.populateStringValues(
    context: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    label = "$id.label".getLocalizedString(context, localizedResources)
    subLabel = "$id.subLabel".getLocalizedString(context, localizedResources)
    fieldGroups?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            // Each group gets the widget id unchanged and adds its own id itself.
            it.populateStringValues(
                context,
                id,
                localizedResources
            )
        }
    buttons?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                context,
                "$id.${it.id}",
                localizedResources
            )
        }
    // Each name in otherResources maps to the text under "<widget id>.<name>". Names with no text
    // stay in the map with a null value.
    otherResourcesMap = otherResources?.map { it to "$id.${it}".getLocalizedString(context, localizedResources) }?.toMap()?.toMutableMap()
}

fun DisplayWidget.populateStringValues(
    localeString: String,
    localizedResources: List<LocalizedResource>
) {
    // Display widgets use only their own id, with no parent prefix.
    label = "${this.id}.label".getLocalizedString(localeString, localizedResources)
    subLabel = "${this.id}.subLabel".getLocalizedString(localeString, localizedResources)
    icon = "${this.id}.icon".getLocalizedString(localeString, localizedResources)
}

fun DisplayWidgetGroup.populateStringValues(
    localeString: String,
    localizedResources: List<LocalizedResource>
) {
    label = "${this.id}.label".getLocalizedString(localeString, localizedResources)
    subLabel = "${this.id}.subLabel".getLocalizedString(localeString, localizedResources)
    icon = "${this.id}.icon".getLocalizedString(localeString, localizedResources)
    widgets?.forEach { it.populateStringValues(localeString, localizedResources) }
}

fun MainScreenConfiguration.populateStringValues(
    localeString: String,
    localizedResources: List<LocalizedResource>
) {
    // Screen-level keys are plain "label" and "subLabel".
    this.label = "label".getLocalizedString(localeString, localizedResources)
    this.subLabel = "subLabel".getLocalizedString(localeString, localizedResources)
    displayWidgetGroups.forEach {
        it.populateStringValues(
            localeString,
            localizedResources
        )
    }
    widgets.forEach {
        // The widgets map key, not the widget's own id, is the key prefix for that widget.
        it.value.populateStringValues(
            localeString,
            it.key,
            localizedResources
        )
    }
    this.buttons?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                localeString, it.id.toString(),
                localizedResources
            )
        }
}

fun CreditCardBrand.populateStringValues(
    localeString: String,
    id: String,
    localizedResources: List<LocalizedResource>
) {
    label = "$id.label".getLocalizedString(localeString, localizedResources)
    errorLabel = "$id.errorLabel".getLocalizedString(localeString, localizedResources)
    // Sub-brands use "creditCardBrands.<sub-brand id>", the same space as top-level brands, not
    // the parent brand's key.
    subBrands?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                localeString,
                "creditCardBrands.${it.id}",
                localizedResources
            )
        }
}

fun State.populateStringValues(localeString: String,id: String,localizedResources: List<LocalizedResource>) {
    label = "$id.label".getLocalizedString(localeString, localizedResources)
}

fun Country.populateStringValues(localeString: String, id: String, localizedResources: List<LocalizedResource>) {
    label = "$id.label".getLocalizedString(localeString, localizedResources)
    states?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
        // State keys nest under the country key, e.g. "supportedCountries.US.CA.label".
        it.populateStringValues(localeString, "$id.${it.id}", localizedResources)
    }
}

fun ConstantsConfiguration.populateStringValues(
    localeString: String,
    localizedResources: List<LocalizedResource>
) {
    creditCardBrands?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                localeString, "creditCardBrands.${it.id}",
                localizedResources
            )
        }
    supportedCountries?.filter { it.id.isNotNullAndNotEmpty() }
        ?.forEach {
            it.populateStringValues(
                localeString, "supportedCountries.${it.id}",
                localizedResources
            )
        }
    // Always 12 entries; index 0 holds "month.1.label", so month n sits at index n - 1.
    months =
        (1..12).map { "month.$it.label".getLocalizedString(localeString, localizedResources) }

    // Empty codes are skipped; a code with no text maps to null.
    errorCodesMap = errorCodes?.filter { it.isNotEmpty() }
        ?.map { it to "errorCodes.$it".getLocalizedString(localeString, localizedResources) }
        ?.toMap()
        ?.toMutableMap()

    defaultGenericStringsMap = defaultGenericStrings?.filter { it.isNotEmpty() }
        ?.map { it to "defaultGenericStrings.$it".getLocalizedString(localeString, localizedResources) }
        ?.toMap()
        ?.toMutableMap()
}

// A brand is only returned when exactly one matches; a single matching sub-brand replaces its parent.
fun List<CreditCardBrand>?.getCreditCardBrand(creditCardNumber: String): CreditCardBrand? {
    // find matches the pattern anywhere in the number, not against the whole number. Each pattern
    // is compiled again on every call.
    return this?.filter { Pattern.compile((it.regex)).matcher(creditCardNumber).find() }
        ?.map { card ->
            card.subBrands?.filter {
                // If no sub-brand matches, or two or more do, singleOrNull gives null and the
                // parent brand is kept.
                Pattern.compile((it.regex)).matcher(creditCardNumber).find()
            }
                ?.singleOrNull() ?: card
        }?.singleOrNull()
}

// Also assigns each field its composite id "<widget type>.<field id>".
fun MainScreenConfiguration?.extractApiMetaDataList(): MutableMap<String, ApiMetadata> {
    // Flattens widgets, then groups, then rows into one field list. onEach sets compositeID on
    // each field, so this call also changes the model. For widget type "card" and field "number"
    // the id is "card.number".
    return this?.widgets?.flatMap { widget ->
        widget.value.fieldGroups.orEmpty()
            .flatMap { group -> group.fields.orEmpty().flatMap { row -> row.onEach { fieldConfiguration -> fieldConfiguration.compositeID = "${widget.value.type}.${fieldConfiguration.id}" } } }
    }?.mapNotNull { fieldConfiguration ->
        fieldConfiguration.compositeID?.let {
            // A field without apiMetadata still gets an entry, ApiMetadata(payloadPath = null).
            val apiMetadata = fieldConfiguration.apiMetadata?.let { metadata -> it to metadata }
                ?: (it to ApiMetadata(payloadPath = null))
            return@mapNotNull apiMetadata
        }
        return@mapNotNull null
    }?.toMap()?.toMutableMap() ?: mutableMapOf()
}
