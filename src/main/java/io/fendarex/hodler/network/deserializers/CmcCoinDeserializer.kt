/*
 * Turns one coin object from a market listing into a CmcCoin: identity, rank and supply come from
 * the top level, and prices come from the per-currency objects under "quote". Each field read is
 * wrapped so that a missing key, a JSON null or a value of the wrong type leaves only that field
 * null and does not fail the whole parse. Besides the fixed USD and BTC quotes, it reads a third
 * quote keyed by the currency stored in MyPreferences at the time of each call.
 */
package io.fendarex.hodler.network.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.CmcCoin

import java.lang.reflect.Type

class CmcCoinDeserializer(val myPreferences: MyPreferences) : JsonDeserializer<CmcCoin> {

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CmcCoin {
        // The preference is read on every call, so a currency change applies to the next parse. It
        // is upper-cased because JsonObject.get matches keys by exact name, so a stored "eur"
        // looks up "EUR".
        val currency = myPreferences.getCurrency().toUpperCase()
        // This line is outside any try, so an element that is not an object throws out to the Gson
        // caller.
        val json = jsonElement.asJsonObject
        return CmcCoin().apply {
            id = try { json.get("id")?.asLong } catch (e: Exception) { null }
            slug = try { json.get("slug")?.asString } catch (e: Exception) { null }
            name = try { json.get("name")?.asString } catch (e: Exception) { null }
            symbol = try { json.get("symbol")?.asString } catch (e: Exception) { null }

            rank = try { json.get("cmc_rank")?.asInt } catch (e: Exception) { null }
            circulatingSupply = try { json.get("circulating_supply")?.asDouble } catch (e: Exception) { null }
            totalSupply = try { json.get("total_supply")?.asDouble } catch (e: Exception) { null }

            // When "quote" is absent or is not an object, every price field below stays null.
            val jsonQuote = try { json.get("quote")?.asJsonObject } catch (e: Exception) { null }

            val jsonUsdQuote = jsonQuote?.let { try { it.get("USD")?.asJsonObject } catch (e: Exception) { null } }
            priceUsd = jsonUsdQuote?.let { try { it.get("price")?.asDouble } catch (e: Exception) { null } }
            volume24hUsd = jsonUsdQuote?.let { try { it.get("volume_24h")?.asDouble } catch (e: Exception) { null } }
            marketCapUsd = jsonUsdQuote?.let { try { it.get("market_cap")?.asDouble } catch (e: Exception) { null } }
            percentChange1hUsd = jsonUsdQuote?.let { try { it.get("percent_change_1h")?.asDouble } catch (e: Exception) { null } }
            percentChange24hUsd = jsonUsdQuote?.let { try { it.get("percent_change_24h")?.asDouble } catch (e: Exception) { null } }
            percentChange7dUsd = jsonUsdQuote?.let { try { it.get("percent_change_7d")?.asDouble } catch (e: Exception) { null } }

            val jsonBtcQuote = jsonQuote?.let { try { it.get("BTC")?.asJsonObject } catch (e: Exception) { null } }
            priceBtc = jsonBtcQuote?.let { try { it.get("price")?.asDouble } catch (e: Exception) { null } }

            // If the preference is USD, this reads the same object as the USD block, so
            // priceCurrency equals priceUsd.
            val jsonDefaultCurrencyQuote = jsonQuote?.let { try { it.get(currency)?.asJsonObject } catch (e: Exception) { null } }
            priceCurrency = jsonDefaultCurrencyQuote?.let { try { it.get("price")?.asDouble } catch (e: Exception) { null } }
            marketCapCurrency = jsonDefaultCurrencyQuote?.let { try { it.get("market_cap")?.asDouble } catch (e: Exception) { null } }
            volume24hCurrency = jsonDefaultCurrencyQuote?.let { try { it.get("volume_24h")?.asDouble } catch (e: Exception) { null } }
        }
    }
}
