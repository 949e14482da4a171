package unnamed

import com.beldevo.tyco.data.request.LoginRequest
import com.beldevo.tyco.data.response.ApiVersionResponse
import com.beldevo.tyco.data.response.LoginResponse
import java.util.concurrent.Executor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs PanelApi calls against the alarm-panel cloud, whose base URL is the system property
 * "tyco.base.url", and hands each result to its ApiCallback.
 */
class TycoApi private constructor(private val baseUrl: String) {

    // A base URL that cannot be used (the default names port 0) is kept as the failure of every call.
    private val service: Result<PanelApi> = runCatching {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            // Resume on the network thread; the callback's own executor decides where it runs.
            .callbackExecutor(Executor { it.run() })
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PanelApi::class.java)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getApiVersion(callback: ApiCallback<ApiVersionResponse>) {
        call(callback) { it.getApiVersion() }
    }

    fun login(request: LoginRequest, version: String, callback: ApiCallback<LoginResponse>) {
        call(callback) { it.login(request, version) }
    }

    /**
     * Delivers the body, or the Throwable that ended the call, on callback.getExecutor().
     */
    private fun <T> call(callback: ApiCallback<T>, request: suspend (PanelApi) -> T) {
        scope.launch {
            val result: Any? = try {
                request(service.getOrThrow())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLog.e(TAG, "request failed: $e")
                e
            }
            callback.executor.execute { callback.onResult(result) }
        }
    }

    companion object {
        private const val TAG = "TycoApi"
        const val BASE_URL_PROPERTY = "tyco.base.url"
        const val DEFAULT_BASE_URL = "http://127.0.0.1/"

        @Volatile
        private var instance: TycoApi? = null

        /** The panel cloud's address as set now; a client made for another address is made again. */
        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!

        @JvmStatic
        fun getInstance(): TycoApi = instance?.takeIf { it.baseUrl == baseUrl() } ?: synchronized(this) {
            instance?.takeIf { it.baseUrl == baseUrl() } ?: TycoApi(baseUrl()).also { instance = it }
        }
    }
}
