/*
 * Parses a price reply shaped as source symbol, then target symbol, then number into a flat list
 * of CoinPrice, all stamped with one Date taken on entry. A body that is not an object, or one
 * with a top-level "Message" key, ends parsing early with a null list and an error text. Otherwise
 * the local processCoin handles each coin and skips any entry it cannot read. Skipped entries are
 * logged only when a Timber tree is planted.
 */
package io.fendarex.hodler.network.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.fendarex.hodler.data.models.price.CoinPrice
import io.fendarex.hodler.network.cryptocompare.CoinPricesResponse

import java.lang.reflect.Type
import java.util.Date

import timber.log.Timber

class CoinPricesDeserializer : JsonDeserializer<CoinPricesResponse> {

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CoinPricesResponse {
        val now = Date()
        val parsingError = "Parsing error"

        val json: JsonObject = try {
            jsonElement.asJsonObject
        } catch (e: Exception) {
            return CoinPricesResponse(now, null, parsingError)
        }

        // A "Message" key marks an error reply. Its text is used when it is a string; otherwise
        // the generic parsing error is returned.
        if (json.has("Message")) {
            val errorMessage = try { json.getAsJsonPrimitive("Message").asString } catch (e: Exception) { null } ?: parsingError
            return CoinPricesResponse(now, null, errorMessage)
        }

        val prices = mutableListOf<CoinPrice>()

        fun processCoin(coinSymbol: String, pricesJson: JsonObject?) {
            val entries = try { pricesJson?.entrySet() } catch(e: Exception) {
                if (Timber.treeCount() > 0) {
                    Timber.e("Error parsing $coinSymbol: ${e.localizedMessage}")
                }
                null
            }
            entries?.forEach { (targetSymbol, priceElement) ->
                val priceValue = try { priceElement.asDouble } catch(e: Exception) {
                    if (Timber.treeCount() > 0) {
                        Timber.e("Error parsing $targetSymbol price: ${e.localizedMessage}")
                    }
                    null
                }
                priceValue?.let {
                    prices.add(CoinPrice.create(coinSymbol, targetSymbol, it, now))
                }
            }
        }

        // Example: {"BTC":{"USD":100.0,"EUR":90.0}} yields two prices, BTC to USD and BTC to EUR.
        // A coin whose value is not an object passes null to processCoin and adds nothing.
        json.entrySet().forEach { (symbol, priceObject) ->
            processCoin(symbol, try { priceObject.asJsonObject } catch(e: Exception) {
                if (Timber.treeCount() > 0) {
                    Timber.e("Error parsing $symbol: ${e.localizedMessage}")
                }
                null
            })
        }

        return CoinPricesResponse(now, prices, null)
    }
}
