/*
 * Maps one news article object onto a NewsItem. It copies the string fields directly, converts the
 * publish time and reads source details from a nested "source_info" object. Each read stores null
 * when the value is missing or of the wrong type.
 */
package io.fendarex.hodler.network.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import io.fendarex.hodler.data.models.news.NewsItem

import java.lang.reflect.Type
import java.util.Date

class NewsItemDeserializer : JsonDeserializer<NewsItem> {

    override fun deserialize(jsonElement: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NewsItem {

        return NewsItem().apply {
            // This line is outside any try, so an element that is not an object throws out of
            // deserialize.
            val json = jsonElement.asJsonObject
            id = try { json.get("id")?.asString } catch (e: Exception) { null }
            guid = try { json.get("guid")?.asString } catch (e: Exception) { null }
            imageUrl = try { json.get("imageurl")?.asString } catch (e: Exception) { null }
            title = try { json.get("title")?.asString } catch (e: Exception) { null }
            url = try { json.get("url")?.asString } catch (e: Exception) { null }
            sourceId = try { json.get("source")?.asString } catch (e: Exception) { null }
            lang = try { json.get("lang")?.asString } catch (e: Exception) { null }
            // published_on is in seconds and Date takes milliseconds, so 1500000000 becomes
            // Date(1500000000000).
            publishedAt = try { json.get("published_on")?.asLong?.let { Date(it * 1000) } } catch (e: Exception) { null }
            tags = try { json.get("tags")?.asString } catch (e: Exception) { null }
            categories = try { json.get("categories")?.asString } catch (e: Exception) { null }

            val jsonSource = try { json.get("source_info")?.asJsonObject } catch (e: Exception) { null }

            // Without a "source_info" object, the three source fields are never assigned and keep
            // whatever values NewsItem starts with.
            jsonSource?.let {
                sourceName = try { it.get("name")?.asString } catch (e: Exception) { null }
                sourceLang = try { it.get("lang")?.asString } catch (e: Exception) { null }
                sourceImageUrl = try { it.get("img")?.asString } catch (e: Exception) { null }
            }
        }
    }
}
