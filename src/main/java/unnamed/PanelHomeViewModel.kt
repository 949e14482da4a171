/*
 * Feeds a panel's connection state, partition state, events, troubles and alarms into live-data
 * fields for the view to observe. Each load method fetches data through runTask with
 * PanelApiProvider and publishes the text, flags or string resource ids it derives. startTimer
 * runs these loaders every three seconds. The arming commands store the returned processToken, and
 * loadPanelStatus skips its refresh until the waitForTask callback clears the token and reloads.
 * The newest alarm's device and zone feed a separate RxJava bind-info request, whose subscriptions
 * are held in a CompositeDisposable and cleared in onCleared.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.beldevo.tyco.R
import com.beldevo.tyco.data.request.SetPanelStatusRequest
import com.beldevo.tyco.data.response.PanelEventResponse
import com.beldevo.tyco.data.response.PanelInfoResponse
import com.beldevo.tyco.data.response.PanelStatusResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.DateUtils as DateFormatter

class PanelHomeViewModel : BaseViewModel() {

    val panelStatus = ObservableData<PanelStatusResponse>()
    val panelStateText = StringLiveData()
    val connectStatusRes = IntLiveData()
    /**
     * These hold the state and id of the last partition in the most recent status response,
     * because handlePanelStatus overwrites them once per partition.
     */
    val partitionStates = StringLiveData()
    val partitionIds = IntLiveData()
    val partitionStatusRes = IntLiveData()
    val armEnabled = BoolLiveData()
    val troubleText = StringLiveData()
    val pendingText = StringLiveData()
    val alarmText = StringLiveData() //最新的防区警报菜单
    val alarmTime = StringLiveData() //最新的防区警报 事件时间
    val panelEventText = StringLiveData() //最新的主机事件菜单
    val panelEventTime = StringLiveData() //最新的主机事件菜单  事件时间

    val homeActive = BoolLiveData()
    val awayActive = BoolLiveData()
    val nightActive = BoolLiveData()
    val disarmActive = BoolLiveData()

    val panelInfo = ObservableData<PanelInfoResponse>()
    val panelLabel = StringLiveData()
    val dscMode = BoolLiveData()

    /**
     * Non-empty while a command from setPanelStatus or setAllPanelStatus is awaited;
     * loadPanelStatus skips its refresh during that time, so polling cannot reset the optimistic
     * mode flags.
     */
    var processToken = ""
    val loading = BoolLiveData()

    val bindAvailable = BoolLiveData()
    val bindName = StringLiveData()
    val bindType = StringLiveData()
    val alarmDatetime = StringLiveData()
    val bindZone = IntLiveData()

    /**
     * Holds the bind-info subscriptions made by getBindMessage so that onCleared can dispose them.
     */
    private val disposables = CompositeDisposable()


    /**
     * Shows the newest USER event: events of other device types are dropped, the rest are sorted
     * by event in descending order, and the first one's appointment and description are joined by
     * two spaces. On an empty result only the text is cleared, and panelEventTime keeps its
     * previous value.
     */
    fun loadPanelEvents() {
        runTask({ PanelApiProvider.get().getPanelEvents() }, { panelEventResponses ->
            //筛选出 device_type=="USER"
            val responseArrayList = ArrayList<PanelEventResponse>()
            for (panelEventResponse in panelEventResponses) {
                if (panelEventResponse.device_type == "USER") {
                    responseArrayList.add(panelEventResponse)
                }
            }
            //按 event 降序排序
            val responses = responseArrayList.sortedWith(EventTimeComparator())
            if (responses.isNotEmpty()) {
                panelEventText.value =
                    responses[0].appointment + "  " + responses[0].description
                val time =
                    DateFormatter.format(responses[0].datetime, "yyyy-MM-dd HH:mm:ss")
                panelEventTime.value = time
            } else {
                panelEventText.value = ""
            }
        })
    }

    /**
     * Publishes the panel info and stores its manufacturer; a DSC panel turns dscMode on and
     * labels the home-style mode Stay, and any other manufacturer gets Home. The empty error
     * callback ignores failures.
     */
    fun loadPanelInfo() {
        runTask({ PanelApiProvider.get().getPanelInfo() }, {
            panelInfo.value = it

            ManufacturerStore.save(it.manufacturer)

            if ("DSC" == it.manufacturer) {
                dscMode.value = true
                // The label is lowercased and then its first letter is capitalised, for example
                // STAY becomes stay and then Stay.
                var label = "STAY".lowercase(Locale.ROOT)
                if (label.isNotEmpty()) {
                    label = label.substring(0, 1).uppercase() + label.substring(1)
                }
                panelLabel.value = label
            } else {
                dscMode.value = false
                var label = "HOME".lowercase(Locale.ROOT)
                if (label.isNotEmpty()) {
                    label = label.substring(0, 1).uppercase() + label.substring(1)
                }
                panelLabel.value = label
            }
        }, {})
    }

    fun loadPanelStatus() {
        // A pending process token means a command is still running, so this poll is skipped rather
        // than overwriting its state.
        if (processToken.isEmpty()) {
            // All four mode flags are cleared before the request, and they stay false after the
            // reply because handlePanelStatus does not set them.
            resetStatusFlags()
            runTask({ PanelApiProvider.get().getPanelStatus() }, { response ->
                loading.value = false
                handlePanelStatus(response)
            }) {
                loading.value = false
            }
        } else {
            AppLog.log("PanelHomeTage", "task progress not empty!")
        }
    }

    fun loadTroubles(context: Context) {
        runTask({ PanelApiProvider.get().getTroubles() }, { troublesResponses ->
            if (troublesResponses.isNotEmpty()) {
                // Only the first trouble is shown, prefixed by its location when that location is
                // not null.
                troubleText.value = if (troublesResponses.first().location != null) {
                    troublesResponses.first().location + " " + TroubleFormatter.format(
                        troublesResponses.first().trouble_type
                    )
                } else {
                    TroubleFormatter.format(
                        troublesResponses.first().trouble_type
                    )
                }
            } else {
                troubleText.value = ""
            }
        })
    }

    fun resetStatusFlags() {
        homeActive.value = false
        awayActive.value = false
        nightActive.value = false
        disarmActive.value = false
    }

    /**
     * Sends the status with an empty list and -1 as the request's first two arguments, stores the
     * returned token, and, once waitForTask reports completion, clears the token before reloading
     * so that loadPanelStatus is not skipped.
     */
    fun setAllPanelStatus(status: String) {
        loading.value = true
        runTask({ PanelApiProvider.get().setPanelStatus(SetPanelStatusRequest(ArrayList(), -1, status)) }, { response ->
            processToken = response.process_token
            waitForTask(response.process_token) { _, _ ->
                processToken = ""
                loadPanelStatus()
            }
        }, {
            loading.value = false
            AppLog.log("PanelHomeTage", "error:" + it.code + ",log:" + it.log + ",msg:" + it.msg)
        })
    }

    private fun handlePanelStatus(response: PanelStatusResponse) {
        connectStatusRes.value =
            if (response.connected) R.string.tyco_panel_connect_success else R.string.tyco_panel_connect_fail

        // Each pass overwrites the fields, so afterwards they hold the last partition's state and
        // id, and only that state chooses the status text.
        for (partition in response.partitions) {
            partitionStates.value = partition.state
            partitionIds.value = partition.id
        }

        partitionStatusRes.value = statusToStringRes(partitionStates.value!!)
    }

    fun setPanelStatus(status: String) {
        // The mode flags are set optimistically before the request is sent; both HOME and STAY set
        // homeActive.
        homeActive.value = (status == "HOME" || status == "STAY")
        awayActive.value = status == "AWAY"
        nightActive.value = status == "NIGHT"
        disarmActive.value = status == "DISARM"

        val request = SetPanelStatusRequest(ArrayList(), -1, status)
        runTask({ PanelApiProvider.get().setPanelStatus(request) }, { response ->
            processToken = response.process_token
            waitForTask(response.process_token) { _, _ ->
                when (status) {
                    "AWAY" -> awayActive.value = false
                    "HOME" -> homeActive.value = false
                    "NIGHT" -> nightActive.value = false
                    "DISARM" -> disarmActive.value = false
                }
                // The token must be cleared before loadPanelStatus runs, or that call skips the
                // reload; the reload also resets all four flags.
                processToken = ""
                loadPanelStatus()
            }
        }, {
            // On failure no token is stored and the optimistic flags stay as they were set above.
            AppLog.log("PanelHomeTage", "error:" + it.code + ",log:" + it.log + ",msg:" + it.msg)
        })
    }

    fun startTimer(mContext: Context) {
        // Cancels any earlier polling job so that repeated calls do not stack loops.
        trackedJob()?.cancel()
        track(viewModelScope.launch {
            // Polls every 3000 ms inside viewModelScope, so the loop stops when the job is
            // cancelled or the view model is cleared.
            repeat(Int.MAX_VALUE) {
                delay(3000)
                Log.i("PanelHomeViewModel", "startTimer repeat")
                loadPanelStatus() //更新 状态布防信息
                loadPanelInfo()
                loadTroubles(mContext)
                loadAlarms(mContext)
                loadPanelEvents()
            }
        })
        trackedJob()?.start()
    }

    fun loadAlarms(context: Context) {
        runTask({ PanelApiProvider.get().getAlarms() }, { alarmsResponses ->
            if (alarmsResponses.isNotEmpty()) {
                // Only the first alarm is shown; its zone name prefixes the formatted alarm type
                // unless the name is null or empty, and its time goes to both alarmTime and
                // alarmDatetime.
                val alarmsResponse = alarmsResponses.first()
                alarmText.value =
                    if (TextUtils.isEmpty(alarmsResponse.zone_name)) TroubleFormatter.format(
                        alarmsResponse.alarm_type
                    ) else alarmsResponse.zone_name + " " + TroubleFormatter.format(
                        alarmsResponse.alarm_type
                    )
                val time = DateFormatter.format(
                    alarmsResponse.datetime,
                    "yyyy-MM-dd HH:mm:ss"
                )
                alarmTime.value = time //最新的防区警报 事件时间
                alarmDatetime.value = time

                //获取绑定信息
                getBindMessage(
                    context,
                    alarmsResponse.device_type,
                    alarmsResponse.zone_type,
                    alarmsResponse.zone
                )

            } else {
                // With no alarms the bind info is marked unavailable, while alarmTime and
                // alarmDatetime keep their last values.
                alarmText.value = ""
                bindAvailable.value = false
            }
        })
    }

    /**
     * Fetches bind info for the alarm's device and zone on the IO scheduler and applies it on the
     * main thread. The first entry fills name, type and zone and sets bindAvailable, an empty list
     * clears bindAvailable, and an error is only logged, which leaves the earlier values in place.
     */
    fun getBindMessage(
        context: Context,
        deviceType: String?,
        zoneType: String?,
        zone: Int
    ) {
        Log.i(
            "---->",
            "getBindMessage deviceType:$deviceType   zoneType:$zoneType  zone:$zone"
        )
        disposables.add(ServiceFactory.getInstance().get(context).panelApi().getBindMessage(
            deviceType,
            zoneType,
            zone
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bindInfoResponse: List<BindInfo> ->
                Log.i("---->", "getBindMessage:" + JsonUtils.toJson(bindInfoResponse))
                if (!bindInfoResponse.isEmpty()) {
                    bindName.value = bindInfoResponse.first().name
                    bindType.value = bindInfoResponse.first().type
                    bindZone.value = bindInfoResponse.first().zone
                    bindAvailable.value = true
                } else {
                    bindAvailable.value = false
                }
            }, { throwable ->
                Log.e("---->", "getBindMessage error", throwable)
            }))
    }

    override fun onCleared() {
        // Disposes any pending bind-info requests before the base class cleanup runs.
        disposables.clear()
        super.onCleared()
    }

    companion object {
        /**
         * Maps a partition state to its text resource; HOME and STAY share one resource, and any
         * unrecognised state falls back to the disarm text.
         */
        fun statusToStringRes(status: String): Int {
            return when (status) {
                "AWAY" -> R.string.tyco_partition_status_away
                "HOME", "STAY" -> R.string.tyco_partition_status_home
                "NIGHT" -> R.string.tyco_partition_status_night
                "DISARM" -> R.string.tyco_partition_status_disarm
                else -> R.string.tyco_partition_status_disarm
            }
        }
    }
}
