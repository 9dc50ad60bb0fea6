package com.yahoo.mobile.client.android.plus7.api

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

/**
 * Reads a flag sent as a JSON boolean, a number (1 is true) or a string ("true", "yes", "1").
 */
class BooleanDeserializer : JsonDeserializer<Boolean>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Boolean = when (p.currentToken) {
        JsonToken.VALUE_TRUE -> true
        JsonToken.VALUE_NUMBER_INT -> p.intValue == 1
        JsonToken.VALUE_STRING -> p.text.trim().lowercase() in setOf("true", "yes", "1")
        else -> false
    }
}
