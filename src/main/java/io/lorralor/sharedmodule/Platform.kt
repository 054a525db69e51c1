package io.lorralor.sharedmodule

import android.os.Handler
import android.os.Looper
import io.ktor.client.HttpClient
import io.ktor.client.engine.java.Java
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import java.util.Locale
import kotlin.random.Random

/** What the SDK needs of the device: its system and locale, randomness, the UI thread and an HTTP client. */
class Platform {
    val system: String = "android"

    /** The device's locale as a language tag, such as "ko-KR". */
    val locale: String
        get() = Locale.getDefault().toLanguageTag()

    val randomGenerator: Random
        get() = Random.Default

    fun runOnUiThread(r: Runnable) {
        Handler(Looper.getMainLooper()).post(r)
    }

    /** The one shared client: JSON bodies, relative routes resolved against the app-test server's URL. */
    fun httpClient(): HttpClient = client

    companion object {
        private val client by lazy {
            HttpClient(Java) {
                expectSuccess = true
                install(ContentNegotiation) { json(KmmNetworkManager.json) }
                defaultRequest {
                    url(KmmIdentityManager.appTestServerUrl().trimEnd('/') + "/")
                    contentType(ContentType.Application.Json)
                }
            }
        }
    }
}
