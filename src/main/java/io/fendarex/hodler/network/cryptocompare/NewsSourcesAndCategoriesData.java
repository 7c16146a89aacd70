/*
 * Gson model for a response carrying news feeds and news categories, held directly in Realm lists
 * of the app's news model types.
 */
package io.fendarex.hodler.network.cryptocompare;

import com.google.gson.annotations.SerializedName;

import io.fendarex.hodler.data.models.news.ApiNewsSource;
import io.fendarex.hodler.data.models.news.NewsCategory;
import io.realm.RealmList;

public final class NewsSourcesAndCategoriesData {
    /**
     * Filled from the JSON key Feeds; if a key is absent Gson leaves its field null, so both
     * getters can return null as well as an empty list.
     */
    @SerializedName(value = "Feeds")
    private RealmList<ApiNewsSource> sources;
    @SerializedName(value = "Categories")
    private RealmList<NewsCategory> categories;

    public final RealmList<ApiNewsSource> getSources() {
        return this.sources;
    }

    public final void setSources(RealmList<ApiNewsSource> sources) {
        this.sources = sources;
    }

    public final RealmList<NewsCategory> getCategories() {
        return this.categories;
    }

    public final void setCategories(RealmList<NewsCategory> categories) {
        this.categories = categories;
    }
}
