/*
 * Reads one JSON array of the form [time, USD market cap] into a MarketCapEntry.
 */
package io.fendarex.hodler.network.deserializers

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import io.fendarex.hodler.data.models.global.MarketCapEntry

import java.lang.reflect.Type

class MarketCapEntryDeserializer : JsonDeserializer<MarketCapEntry> {

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MarketCapEntry {

        return MarketCapEntry().apply {
            val json = jsonElement.asJsonArray
            // A short array, a JSON null or a non-numeric value leaves that field null. An element
            // that is not an array throws out of deserialize.
            time = try { json.get(0)?.asLong } catch (e: Exception) { null }
            capUsd = try { json.get(1)?.asDouble } catch (e: Exception) { null }
        }
    }
}
