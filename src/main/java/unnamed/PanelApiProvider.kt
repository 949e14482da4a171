package unnamed

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The PanelApi of the panel screens, at the panel cloud's address (TycoApi.baseUrl()). Each call
 * carries the account's user token (header User-Token) unless its tokenTag is noToken, and calls
 * tagged SessionToken also carry the open panel's session token (header Session-Token).
 */
object PanelApiProvider {
    @Volatile
    private var api: PanelApi? = null
    @Volatile
    private var apiUrl = ""

    fun get(): PanelApi {
        val url = TycoApi.baseUrl()
        return api?.takeIf { apiUrl == url } ?: synchronized(this) {
            api?.takeIf { apiUrl == url } ?: create(url).also { api = it; apiUrl = url }
        }
    }

    private fun create(url: String): PanelApi {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val tag = request.header("tokenTag")
            val builder = request.newBuilder().removeHeader("tokenTag")
            if (tag != "noToken") {
                builder.header("User-Token", PanelApi.getUserToken())
            }
            if (tag == "SessionToken") {
                builder.header("Session-Token", PanelSession.getToken())
            }
            chain.proceed(builder.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PanelApi::class.java)
    }
}
