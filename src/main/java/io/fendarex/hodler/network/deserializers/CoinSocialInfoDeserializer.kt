/*
 * Builds a CoinSocialInfo from a coin's social-stats object. The symbol and coin name come from
 * its "General" section, and one link comes from each of its "Twitter", "Reddit" and "Facebook"
 * sections. A missing or malformed section or link leaves only that field null.
 */
package io.fendarex.hodler.network.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.fendarex.hodler.data.models.CoinSocialInfo

import java.lang.reflect.Type

class CoinSocialInfoDeserializer : JsonDeserializer<CoinSocialInfo> {

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CoinSocialInfo {
        return CoinSocialInfo().apply {
            // This line is outside any try, so an element that is not an object throws out to the
            // Gson caller and no partly filled result is returned.
            val json = jsonElement.asJsonObject
            val general = try { json.getAsJsonObject("General") } catch (e: Exception) { null }
            symbol = general?.let { try { it.get("Name")?.asString } catch (e: Exception) { null } }
            coinName = general?.let { try { it.get("CoinName")?.asString } catch (e: Exception) { null } }
            twitterUrl = (try { json.getAsJsonObject("Twitter") } catch (e: Exception) { null })?.let { try { it.get("link")?.asString } catch (e: Exception) { null } }
            redditUrl = (try { json.getAsJsonObject("Reddit") } catch (e: Exception) { null })?.let { try { it.get("link")?.asString } catch (e: Exception) { null } }
            facebookUrl = (try { json.getAsJsonObject("Facebook") } catch (e: Exception) { null })?.let { try { it.get("link")?.asString } catch (e: Exception) { null } }
        }
    }
}
