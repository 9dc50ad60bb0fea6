package com.yahoo.mobile.client.android.plus7.api

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule

/**
 * Builds an ObjectMapper whose deserializers, set here, read a value they can't parse as null
 * instead of failing the whole document.
 */
class JacksonNonBlockingObjectMapperFactory {
    private var jsonDeserializers: List<StdDeserializer<*>> = emptyList()

    fun setJsonDeserializers(jsonDeserializers: List<StdDeserializer<*>>) {
        this.jsonDeserializers = jsonDeserializers
    }

    fun createObjectMapper(): ObjectMapper {
        val module = SimpleModule()
        for (deserializer in jsonDeserializers) {
            @Suppress("UNCHECKED_CAST")
            module.addDeserializer(deserializer.handledType() as Class<Any>,
                    NonBlockingDeserializer(deserializer as JsonDeserializer<Any>))
        }
        return ObjectMapper().registerModule(module)
    }

    private class NonBlockingDeserializer(private val delegate: JsonDeserializer<Any>) : JsonDeserializer<Any>() {
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Any? =
                try {
                    delegate.deserialize(p, ctxt)
                } catch (e: JsonProcessingException) {
                    null
                }
    }
}
