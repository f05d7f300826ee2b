package com.obrelia.util.widget

import java.util.regex.Pattern

const val SPLIT_REGX_0 = "([([S,T,L,F,C]{1}(\\d){1}|([M]{1}.)|])"

const val SPLIT_REGX_1 = "(([S,T,L,F,C](\\d))|([M].)|)"

const val SPLIT_REGX_2 = "(([S,T,L,F,C]{1}(\\d){1})|([M]{1}.)|)"

const val SPLIT_REGX_3 = "(([S,T,L,C]{1}(\\d){1})|([M]{1}.{1})|([F]{1}[\\n,\\d,$,|]*)|)"


private fun doSimpleMasking(maskPattern: List<String>, groups: List<String>): String {
    val itemList = mutableListOf<String>()
    var maskedString = ""
    var nextGroup = 1
    maskPattern.forEach {
        if (it.startsWith("M")) {
            for (group in groups) {
                if (!group.endsWith(it[1])) continue
                when (groups.size) {
                    1 -> {
                        maskedString += doMaskingInternal(itemList, groups[0].toString())
                    }

                    else -> {
                        // Index 0 holds the whole match and earlier groups are already used, so only the
                        // remaining capture groups are tested.
                        for ((index, item) in groups.withIndex()) {
                            if (index < nextGroup) continue
                            if (item.endsWith(it[1])) {
                                val slice = item.slice(0..<(item.length - 1))
                                maskedString += doMaskingInternal(itemList, slice)
                                maskedString += it[1]
                                nextGroup = index + 1
                                break
                            }
                        }
                    }
                }
                // each mediator is applied once, to the next unused group ending with it
                break
            }
            itemList.clear()
        } else itemList.add(it)
    }
    if (itemList.isNotEmpty()) {
        val newString = doMaskingInternal(itemList, groups.last().toString())
        maskedString += newString
        itemList.clear()
    }

    return maskedString
}

/**
 * given a masking pattern, it generates the masked value of one group.
 *
 * @param maskPattern the pattern tokens that will be used to build the masked value.
 *
 * @param maskedGroup the value of the group to be masked.
 */
private fun doMaskingInternal(maskPattern: List<String>, maskedGroup: String): String {

    // Every position starts masked; tokens reveal positions by marking them.
    val defaultArray = MutableList(maskedGroup.length) { "M" }

    maskPattern.forEach {
        var number = 0 // default number in case the pattern does not contain a digit
        if (it.trim().length > 1) {
            if (it[1].isDigit())
                // Only one digit is read, so counts range from 0 to 9.
                number = "${it[1]}".toInt()
        }


        when (it[0]) {
            Type.START.token, Type.FULL.token -> {
                for ((i, _) in maskedGroup.withIndex()) {
                    defaultArray[i] = maskedGroup[i].toString()
                    // number 0 never equals i + 1, so a token without a digit reveals the whole
                    // group.
                    if (i + 1 == number) break
                }
            }

            Type.LAST.token -> {
                // Example: L3 on "mail.com" (length 8) reveals indices 5 to 7.
                val limitIndex = (maskedGroup.length - number)
                for ((i, c) in maskedGroup.withIndex().reversed()) {
                    when {
                        i >= limitIndex -> {
                            defaultArray[i] = c.toString()
                        }

                        i >= limitIndex -> { // To Ignore \ removeIgnored later
                            defaultArray[i] = "I" // I : ignore
                        }

                        else -> break
                    }

                }
            }

            Type.TRIM.token -> {
                // trim leaves the group unchanged
            }
        }

    }

    /** Replaces unused marks 'M' by '*', drops ignored marks 'I' and keeps the rest as the original characters */

    for (i in defaultArray.indices) {
        if (defaultArray[i] == "M") defaultArray[i] = "*"
        else if (defaultArray[i] == "I") defaultArray[i] = ""
        else defaultArray[i] = maskedGroup[i].toString()
    }


    defaultArray.filter { it.isNotEmpty() }.let {
        return if (it.isNotEmpty()) it.reduce { acc, string -> acc + string } // join all remaining characters to create the masked string
        else ""
    }
}

fun splitPattern(maskPattern: String): List<String> {
    // Characters matching no token are skipped; the empty alternative matches between them and is
    // dropped below.
    val list = Pattern.compile("(([S,T,L,C]{1}(\\d){1})|([M]{1}.{1})|([F]{1}[\\n,\\d,$,|]*)|)")
        .matcher(maskPattern)

    val items = mutableListOf<String>()

    while (list.find()) list.group()?.takeIf { it.isNotEmpty() }?.let { items.add(it) }
    return items
}
fun splitInputIntoGroups(maskInput: String, maskPatterns: List<String>): List<String> {
    val mediatorParts = maskPatterns.filter { it.startsWith(Type.MEDIATOR.token) }
    val groupRules = mediatorParts.map {
        val char = it[1]
        val customRegexToSplitTheMiddleGroups = when (char) {
            '.' -> "[.]"
            else -> "[$char]"
        }
        "(.*?$customRegexToSplitTheMiddleGroups)?"
    }


    val customRegex =
        if (groupRules.isEmpty()) {
            ".*"  // match everything if no mediators
        } else {
            val builtStringForMiddleGroups = groupRules.reduce { acc, s -> acc + s }
            if (builtStringForMiddleGroups.isNotEmpty()) {
                builtStringForMiddleGroups + "(.*)?"
            } else {
                ".*"
            }
        }
    val regexIClass = Regex(customRegex)
    return regexIClass.find(maskInput)?.groupValues ?: emptyList()
}

fun doMasking(aPattern: String, maskInput: String): String {
    val split = splitPattern(aPattern)
    val splitInputIntoGroups = splitInputIntoGroups(maskInput, split)

    return doSimpleMasking(split, splitInputIntoGroups)

}
