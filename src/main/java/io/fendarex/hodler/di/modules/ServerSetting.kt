package io.fendarex.hodler.di.modules

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The stub-server setting. When the system property hodler.server names a server (for example
 * http://127.0.0.1:8123), every request https://HOST/PATH?QUERY is sent to
 * <server>/HOST/PATH?QUERY instead, the query kept encoded as it was. Unset, nothing changes.
 */
fun OkHttpClient.Builder.applyServerSetting(): OkHttpClient.Builder = addInterceptor { chain ->
    // Read on each request, so a client built before the setting is made follows it too.
    val server = System.getProperty("hodler.server")?.let { HttpUrl.get(it) }
    if (server == null) {
        chain.proceed(chain.request())
    } else {
        val url = chain.request().url()
        val serverUrl = server.newBuilder()
                .addPathSegment(url.host())
                .addEncodedPathSegments(url.encodedPath().substring(1))
                .encodedQuery(url.encodedQuery())
                .build()
        chain.proceed(chain.request().newBuilder().url(serverUrl).build())
    }
}

/** The client every API module provides: the stub-server setting applied, nothing else. */
fun apiClient(): OkHttpClient = OkHttpClient.Builder()
        .applyServerSetting()
        .build()

/** The Retrofit every API module provides: RxJava2 calls, the module's converter. */
fun apiRetrofit(baseUrl: String, client: OkHttpClient, converter: Converter.Factory): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(converter)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
