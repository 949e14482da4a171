/*
 * Declares a Retrofit service of suspend functions for a panel REST backend, plus a companion
 * object that holds the tokens those calls draw on. Every endpoint path except the version check
 * has an {apiVersion} segment. Its default value is read from the companion's session token at
 * call time, so setSessionToken must run before callers rely on the defaults; otherwise they pass
 * the segment explicitly. Endpoints carry a tokenTag header of noToken, POSTNULL or SessionToken,
 * or none, and this interface only attaches that header. The user token persists through
 * PrefsReader, while the session and push tokens live only in memory.
 */
package unnamed

import com.beldevo.base.tool.AppUtils
import com.beldevo.tyco.data.bean.Panel
import com.beldevo.tyco.data.request.AddPanelRequest
import com.beldevo.tyco.data.request.DeletePanelRequest
import com.beldevo.tyco.data.request.HadOffRequest
import com.beldevo.tyco.data.request.HadOnRequest
import com.beldevo.tyco.data.request.LoginRequest
import com.beldevo.tyco.data.request.PanelLoginRequest
import com.beldevo.tyco.data.request.PanelRenameRequest
import com.beldevo.tyco.data.request.RegisterNotificationRequest
import com.beldevo.tyco.data.request.RegisterRequest
import com.beldevo.tyco.data.request.RegisterVerityRequest
import com.beldevo.tyco.data.request.SetNameRequest
import com.beldevo.tyco.data.request.SetPanelStatusRequest
import com.beldevo.tyco.data.request.SetPanelTimeRequest
import com.beldevo.tyco.data.request.SetPasswordRequest
import com.beldevo.tyco.data.request.SetUserCodeRequest
import com.beldevo.tyco.data.request.UpdatePushTokenRequest
import com.beldevo.tyco.data.response.AlarmsResponse
import com.beldevo.tyco.data.response.ApiVersionResponse
import com.beldevo.tyco.data.response.DeviceResponse
import com.beldevo.tyco.data.response.HomeAutoDeviceResponse
import com.beldevo.tyco.data.response.LoginResponse
import com.beldevo.tyco.data.response.NotificationResponse
import com.beldevo.tyco.data.response.PanelEventResponse
import com.beldevo.tyco.data.response.PanelInfoResponse
import com.beldevo.tyco.data.response.PanelLoginResponse
import com.beldevo.tyco.data.response.PanelStatusResponse
import com.beldevo.tyco.data.response.ProgressStatusResponse
import com.beldevo.tyco.data.response.RegisterVerityResponse
import com.beldevo.tyco.data.response.SetPasswordResponse
import com.beldevo.tyco.data.response.TaskProgressResponse
import com.beldevo.tyco.data.response.TroublesResponse
import com.beldevo.tyco.data.response.UsersResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime, and every member is a suspend function, so
 * callers must invoke them from a coroutine and handle failures as thrown exceptions.
 */
interface PanelApi {

    /**
     * Login is tagged noToken, as are the version, registration and password-reset calls, so they
     * can be made before any session exists. Nothing here copies the returned LoginResponse into
     * AuthState.
     */
    @POST("rest_api/{apiVersion}/auth")
    @Headers("tokenTag:noToken")
    suspend fun login(
        @Body loginRequest: LoginRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): LoginResponse

    /**
     * This is the only path without an {apiVersion} segment, so it works even while the session
     * token is still empty.
     */
    @GET("rest_api/version")
    @Headers("tokenTag:noToken")
    suspend fun getApiVersion(): ApiVersionResponse

    /**
     * This is the first registration step, and registerVerity posts the follow-up to
     * register/complete. The result is untyped Any?, so callers cannot rely on its shape.
     */
    @POST("rest_api/{apiVersion}/register")
    @Headers("tokenTag:noToken")
    suspend fun getRegisterVerityCode(
        @Body registerRequest: RegisterRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/register/complete")
    @Headers("tokenTag:noToken")
    suspend fun registerVerity(
        @Body registerVerityRequest: RegisterVerityRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): RegisterVerityResponse

    /**
     * Password reset reuses RegisterRequest as its body. setPassword below posts to the matching
     * /complete path.
     */
    @POST("rest_api/{apiVersion}/password/reset")
    @Headers("tokenTag:noToken")
    suspend fun verifyEmail(
        @Body registerRequest: RegisterRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/password/reset/complete")
    @Headers("tokenTag:noToken")
    suspend fun setPassword(
        @Body setPasswordRequest: SetPasswordRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): SetPasswordResponse

    /**
     * The body defaults to the literal text {}, so this POST always carries a body. How that
     * String is encoded depends on the converter Retrofit was built with.
     */
    @POST("rest_api/{apiVersion}/allow_switch_to_programming_mode")
    @Headers("tokenTag:POSTNULL")
    suspend fun allowInstallerAccess(
        @Body request: String = "{}",
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @GET("rest_api/{apiVersion}/panels")
    suspend fun getPanels(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<Panel>

    /**
     * No tokenTag header is attached here. The same holds for getPanels, updatePushToken and the
     * panel rename, unlink and add calls.
     */
    @POST("rest_api/{apiVersion}/panel/login")
    suspend fun panelLogin(
        @Body request: PanelLoginRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): PanelLoginResponse

    /**
     * This GET and the read-only GETs below share the SessionToken tag. They differ only in path
     * and in the type the JSON is mapped to.
     */
    @GET("rest_api/{apiVersion}/status")
    @Headers("tokenTag:SessionToken")
    suspend fun getPanelStatus(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): PanelStatusResponse

    @GET("rest_api/{apiVersion}/devices")
    @Headers("tokenTag:SessionToken")
    suspend fun getDevices(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<DeviceResponse>

    @GET("rest_api/{apiVersion}/panel_info")
    @Headers("tokenTag:SessionToken")
    suspend fun getPanelInfo(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): PanelInfoResponse

    @GET("rest_api/{apiVersion}/alarms")
    @Headers("tokenTag:SessionToken")
    suspend fun getAlarms(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<AlarmsResponse>

    @GET("rest_api/{apiVersion}/events")
    @Headers("tokenTag:SessionToken")
    suspend fun getPanelEvents(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<PanelEventResponse>

    @GET("rest_api/{apiVersion}/troubles")
    @Headers("tokenTag:SessionToken")
    suspend fun getTroubles(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<TroublesResponse>

    @GET("rest_api/{apiVersion}/home_automation_devices")
    @Headers("tokenTag:SessionToken")
    suspend fun getHomeAutomationDevices(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): List<HomeAutoDeviceResponse>

    /**
     * This returns a single UsersResponse object, not a list like devices, alarms, events,
     * troubles and home automation devices.
     */
    @GET("rest_api/{apiVersion}/users")
    @Headers("tokenTag:SessionToken")
    suspend fun getUsers(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): UsersResponse

    /**
     * version has a default and comes before id, which has none, so a call that omits version must
     * name the id argument. For example, sendHadOffCommand(req, id = 3) fills {apiVersion} from
     * the session token and {had_id} with 3.
     */
    @POST("rest_api/{apiVersion}/had/{had_id}/off")
    @Headers("tokenTag:SessionToken")
    suspend fun sendHadOffCommand(
        @Body request: HadOffRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken(),
        @Path("had_id") id: Int
    ): TaskProgressResponse

    /**
     * This mirrors sendHadOffCommand with the /on path and a HadOnRequest body, and the same
     * named-argument rule for id applies.
     */
    @POST("rest_api/{apiVersion}/had/{had_id}/on")
    @Headers("tokenTag:SessionToken")
    suspend fun sendHadOnCommand(
        @Body request: HadOnRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken(),
        @Path("had_id") id: Int
    ): TaskProgressResponse

    /**
     * State, time, name and user-code changes all return TaskProgressResponse rather than the
     * resulting panel state.
     */
    @POST("rest_api/{apiVersion}/set_state")
    @Headers("tokenTag:SessionToken")
    suspend fun setPanelStatus(
        @Body request: SetPanelStatusRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    @POST("rest_api/{apiVersion}/set_date_time")
    @Headers("tokenTag:SessionToken")
    suspend fun setPanelTime(
        @Body request: SetPanelTimeRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    @POST("rest_api/{apiVersion}/set_name")
    @Headers("tokenTag:SessionToken")
    suspend fun setName(
        @Body request: SetNameRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    @POST("rest_api/{apiVersion}/set_user_code")
    @Headers("tokenTag:SessionToken")
    suspend fun setUserCode(
        @Body request: SetUserCodeRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    /**
     * This POST has no body parameter at all, unlike allowInstallerAccess, which supplies {}.
     */
    @POST("rest_api/{apiVersion}/activate_siren")
    @Headers("tokenTag:SessionToken")
    suspend fun activateSiren(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    /**
     * The request is form-encoded, so the single value goes out as a mode= field. The Kotlin
     * parameter is called model, but the wire name is mode.
     */
    @FormUrlEncoded
    @POST("rest_api/{apiVersion}/disable_siren")
    @Headers("tokenTag:SessionToken")
    suspend fun disableSiren(
        @Field("mode") model: String,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): TaskProgressResponse

    /**
     * processTokens travels as one process_tokens query value, so any joining of several tokens
     * must happen in the caller. Like the HAD calls, it must be passed by name when version is
     * omitted.
     */
    @GET("rest_api/{apiVersion}/process_status")
    @Headers("tokenTag:SessionToken")
    suspend fun getProcessStatus(
        @Path("apiVersion") version: String = AuthState.getSessionToken(),
        @Query("process_tokens") processTokens: String
    ): List<ProgressStatusResponse>

    /**
     * The result is a raw ArrayList<Any?>, which leaves the element shape to the converter.
     */
    @POST("rest_api/{apiVersion}/update_push_token")
    suspend fun updatePushToken(
        @Body loginRequest: UpdatePushTokenRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): ArrayList<Any?>

    /**
     * Logout is tagged POSTNULL like allowInstallerAccess but sends no body. Nothing in this call
     * clears the tokens held in AuthState.
     */
    @POST("rest_api/{apiVersion}/logout")
    @Headers("tokenTag:POSTNULL")
    suspend fun logout(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @GET("rest_api/{apiVersion}/push_options")
    @Headers("tokenTag:SessionToken")
    suspend fun pushNotification(
        @Path("apiVersion") version: String = AuthState.getSessionToken(),
        @Query("token") token: String,
    ): NotificationResponse

    /**
     * The GET and the POST below share the notifications/email path. This one maps the reply into
     * NotificationResponse.
     */
    @GET("rest_api/{apiVersion}/notifications/email")
    @Headers("tokenTag:SessionToken")
    suspend fun emailNotification(
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): NotificationResponse

    /**
     * This posts a RegisterNotificationRequest to the same path that emailNotification reads from.
     */
    @POST("rest_api/{apiVersion}/notifications/email")
    @Headers("tokenTag:SessionToken")
    suspend fun registerEmailRecipient(
        @Body request: RegisterNotificationRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/register_push_recipient")
    @Headers("tokenTag:SessionToken")
    suspend fun registerPushRecipient(
        @Body request: RegisterNotificationRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/panel/rename")
    suspend fun panelRename(
        @Body request: PanelRenameRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/panel/unlink")
    suspend fun deletePanel(
        @Body request: DeletePanelRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    @POST("rest_api/{apiVersion}/panel/add")
    suspend fun addPanel(
        @Body request: AddPanelRequest,
        @Path("apiVersion") version: String = AuthState.getSessionToken()
    ): Any?

    companion object AuthState {

        // This starts empty at every process start and changes only through setSessionToken. Every
        // endpoint default reads it, so calls made earlier put the empty string into {apiVersion}.
        private var sessionToken: String = ""           //會話令牌
        // This is read once, when the companion is first initialised, and that also happens on the
        // first defaulted endpoint call.
        private var deviceId: String = AppUtils.getDeviceId()       //裝置ID
        // This is filled from preferences through loadUserToken when the companion loads, so a
        // token saved in an earlier run is available at once.
        private var userToken: String = loadUserToken()      //用戶Token
        // This is held only in memory, and setPushToken is its sole writer.
        private var pushToken: String = ""             //推播Token

        fun getDeviceId(): String = deviceId

        fun getSessionToken(): String = sessionToken

        fun getPushToken(): String = pushToken

        // This reads storage directly on each call, and unlike getUserToken it neither uses nor
        // updates the cached field.
        fun loadUserToken(): String = PrefsReader.getString("TycoSystemUserToken")

        fun getUserToken(): String = userToken

        // The preference is written before the cached field. After the call, storage and memory
        // agree, and the next process start sees the same value through loadUserToken.
        fun saveUserToken(token: String) {
            PrefsReader.put("TycoSystemUserToken", token)
            userToken = token
        }

        // There is no check: any string, empty included, replaces the token and becomes the
        // default {apiVersion} of the next call.
        fun setSessionToken(value: String) {
            sessionToken = value
        }

        // This only changes the in-memory value, and the setter itself sends it nowhere.
        fun setPushToken(value: String) {
            pushToken = value
        }

    }

}
