/*
 * Maps each named kind to a single token character.
 */
package com.obrelia.util.widget

enum class Type constructor(val token: Char) {
    START('S'), LAST('L'), TRIM('T'), MEDIATOR('M'), FULL('F'), CHARAT('C'), SPLITTER('|')
}
