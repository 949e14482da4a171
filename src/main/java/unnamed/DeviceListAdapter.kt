/*
 * Shows one row per device id in a RecyclerView, and reads each row's details from DeviceManager
 * at bind time rather than from the id list. updateDevices replaces the ids and redraws every row.
 * onBindViewHolder fills in the name, the type label, the buttons and the status icon, and then
 * bindStatus adds the error or update hint. Button clicks reach the OnItemClickListener as a type
 * code plus the device's dataId. Each row's status icon starts as a tracked animation, which
 * updateStatusIcon swaps for a static icon once the state is known, and stopAnimations stops any
 * that are still running.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import com.comelitgroup.tvtappandroid.R.color as ColorIds
import com.comelitgroup.tvtappandroid.R.drawable as DrawableIds
import com.comelitgroup.tvtappandroid.R.id as ViewIds
import com.comelitgroup.tvtappandroid.R.layout as LayoutRes
import com.comelitgroup.tvtappandroid.R.string as StringRes

import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock

class DeviceListAdapter(
    private val context: Context,
    deviceIdList: ArrayList<DeviceId>,
    deviceItemViewAdapterObserver: OnItemClickListener
) : RecyclerView.Adapter<DeviceViewHolder>() {

    private val tag = "DeviceAdapter"
    /**
     * When true, bindStatus hides primaryButton on every row; setting it does not redraw rows
     * already bound.
     */
    var hideStatusIcon = false

    /**
     * This is the list passed to the constructor itself, not a copy, so updateDevices clears and
     * refills the caller's list as well.
     */
    private val deviceIdList: MutableList<DeviceId> = deviceIdList
    /**
     * Guards the id read in onBindViewHolder against the clear and refill in updateDevices.
     */
    private val lock = ReentrantLock()
    private val listener: OnItemClickListener? = deviceItemViewAdapterObserver

    /**
     * Every status animation started in onBindViewHolder is kept here so stopAnimations can stop
     * them. updateStatusIcon drops one once a static icon replaces it, and a rebind drops the
     * row's previous one.
     */
    private val animationDrawables: MutableList<AnimationDrawable> = ArrayList()
    /**
     * When false, bindStatus never shows the new-version hint or the update icon.
     */
    var enableUpdateHint = true

    /**
     * Stops every tracked animation but leaves them in the list, so a later rebind or
     * updateStatusIcon can still remove them.
     */
    fun stopAnimations() {
        for (drawable in animationDrawables) {
            drawable.stop()
        }
    }

    /**
     * Copies the new ids only when they differ by equals from the current ones, yet always calls
     * notifyDataSetChanged, so an unchanged list still rebinds every row and refreshes its status
     * from DeviceManager.
     */
    fun updateDevices(deviceIdList: List<DeviceId>) {
        lock.lock()
        if (deviceIdList != this.deviceIdList) {
            this.deviceIdList.clear()
            this.deviceIdList.addAll(deviceIdList)
        }

        lock.unlock()
        this.notifyDataSetChanged()
        Log.i(
            tag,
            "notifyDataSetChanged  newlist size:" + deviceIdList.size + " mDeviceIdList size:" + this.deviceIdList.size
        )
    }

    override fun getItemCount(): Int {
        val size = deviceIdList.size

        return size
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {

        // Only the id read is locked, and the lookup and view work below run outside the lock. A
        // position at or past the current size returns without touching the holder.
        lock.lock()
        if (position >= deviceIdList.size) {
            lock.unlock()
            return
        }
        val dataId = deviceIdList[position].dataId
        lock.unlock()

        // An id unknown to DeviceManager still gets a row, built from a blank DeviceInfo2 that
        // carries only the dataId.
        var pItem = DeviceManager.findDeviceById(dataId, true)
        if (pItem == null) {
            pItem = DeviceInfo2()
            pItem.setDataId(dataId)
        }

        // The plain tag on each button is the dataId that itemClickListener reports, and the type
        // comes from the separate tag_first tag.
        holder.primaryButton?.setTag(pItem!!.dataId)
        holder.onlineButton?.setTag(pItem!!.dataId)
        holder.extraButton?.setTag(pItem!!.dataId)
        holder.secondaryButton?.setTag(pItem!!.dataId)
        holder.contextButton?.setTag(pItem!!.dataId)
        holder.alternateButton?.setTag(pItem!!.dataId)
        holder.onlineButton?.setOnClickListener(itemClickListener)
        holder.secondaryButton?.setOnClickListener(itemClickListener)
        holder.extraButton?.setOnClickListener(itemClickListener)
        holder.primaryButton?.setOnClickListener(itemClickListener)
        holder.alternateButton?.setOnClickListener(itemClickListener)
        // The context button ignores tag_first. It reports type 7 for device type 13 and 2
        // otherwise, using the device looked up at this bind.
        holder.contextButton?.setOnClickListener { v ->
            val type = if (pItem!!.deviceType == 13) 7 else 2
            val id = pItem!!.dataId
            listener?.onItemClick( type, id)
        }

        holder.nameText?.setText(pItem!!.deviceName)
        (holder.statusIcon?.background as? AnimationDrawable)?.let {
            it.stop()
            animationDrawables.remove(it)
        }
        holder.statusIcon?.setBackgroundResource(DrawableIds.device_connet_status)
        // The cast assumes device_connet_status inflates to an AnimationDrawable and that
        // statusIcon is present. The new animation stays tracked until updateStatusIcon or a
        // rebind replaces it.
        val animationDrawable = holder.statusIcon?.background as AnimationDrawable
        animationDrawable.start()
        animationDrawables.add(animationDrawable)

        // The type label is this localized prefix plus a name: types 6 and 9 give "DVR3.0", type 7
        // gives "IPCamera", types 10 and 11 give the product model, and any other type gives the
        // model or, when it is empty, the unknown-type text.
        var connType2 =
            context.getString(StringRes.Configure_Alarm_Trigger_Ptz_Type) + ": "


        // Reset on every bind because holders are reused: alternate hidden, primary shown, then
        // swapped below for types 11 and 13 without door-opening support. Both helpers force GONE
        // in lite mode.
        setViewVisibility(holder.alternateButton, View.GONE)
        setButtonVisibility(holder.primaryButton, View.VISIBLE)
        if (pItem!!.deviceType == 6 || pItem!!.deviceType == 9) //- 设置  device type
        {
            connType2 = connType2 + "DVR3.0"
        } else if (pItem!!.deviceType == 7)  //IPC device
        {
            connType2 = connType2 + "IPCamera"

        } else if (pItem!!.deviceType == 10 ||
            pItem!!.deviceType == 11
        ) {
            // Fall back to the unknown type when the model is missing, blank or the text "null"
            val deviceType =
                if (pItem!!.productModel == null || pItem!!.productModel?.trim { it <= ' ' } == "" || pItem!!.productModel?.trim { it <= ' ' } == "null") context.getResources()
                    .getString(StringRes.DeviceManager_Unkown_Type) else pItem!!.productModel
            // For example, type 10 with productModel " null " trims to "null" and shows the
            // unknown-type text.
            connType2 = connType2 + deviceType

        } else if (TextUtils.isEmpty(pItem!!.productModel)) {
            connType2 =
                connType2 + context.getResources().getString(StringRes.DeviceManager_Unkown_Type)
        } else {
            connType2 = connType2 + pItem!!.productModel
        }
        if (!pItem!!.isSupportOpenDoor) {
            if (pItem!!.deviceType == 11 ||
                pItem!!.deviceType == 13
            ) {
                setViewVisibility(holder.alternateButton, View.VISIBLE)
                setButtonVisibility(holder.primaryButton, View.GONE)
            }
        }


        holder.typeText?.text = connType2
        Log.i(
            this@DeviceListAdapter.tag,
            pItem!!.deviceName + "  errType:" + pItem!!.errType
        )
        // Picks a static icon from isActive, isAutomaticConnectState and errType; if none of its
        // cases match, the animation keeps running.
        updateStatusIcon(
            holder.statusIcon,
            animationDrawable,
            pItem!!.isActive,
            pItem!!.isAutomaticConnectState,
            pItem!!.errType
        )

        // The online button's first child is enabled unless the device is in automatic connect
        // state and not active, or errType is 24. For example, automatic connect with isActive
        // false and errType 0 keeps the other buttons enabled but disables this child.
        var deviceEnable = true
        if (pItem!!.isAutomaticConnectState) {
            deviceEnable = pItem!!.isActive
        }
        // Error 24 disables the primary, secondary and context buttons and their first children.
        // The else branch re-enables them because a reused holder may have been disabled.
        if (pItem!!.errType == 24) {
            holder.primaryButton?.isEnabled = false
            holder.secondaryButton?.isEnabled = false
            holder.contextButton?.isEnabled = false
            holder.contextButton?.getChildAt(0)?.isEnabled = false
            holder.primaryButton?.getChildAt(0)?.isEnabled = false
            holder.secondaryButton?.getChildAt(0)?.isEnabled = false
            deviceEnable = false
        } else {
            holder.primaryButton?.isEnabled = true
            holder.secondaryButton?.isEnabled = true
            holder.contextButton?.isEnabled = true
            holder.contextButton?.getChildAt(0)?.isEnabled = true
            holder.primaryButton?.getChildAt(0)?.isEnabled = true
            holder.secondaryButton?.getChildAt(0)?.isEnabled = true
        }
        holder.onlineButton?.getChildAt(0)?.isEnabled = deviceEnable
        // bindStatus does its own lookup of dataId, so the hints reflect DeviceManager at that
        // moment.
        bindStatus(holder, dataId)
    }


    /**
     * Inflates without attaching to parent, leaving the RecyclerView to attach the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {

        val view = LayoutInflater.from(context).inflate(
            LayoutRes.item_devices_manager,
            parent, false
        )

        return DeviceViewHolder(view)
    }

    /**
     * Resets the hint, password icon, update icon and status text to hidden, then shows at most
     * one message: an error text for an inactive device, or a new-version hint for an active
     * device of type 7, 10 or 11.
     */
    fun bindStatus(holder: DeviceViewHolder, dataId: String) {
        var pItem =
            DeviceManager.findDeviceById(dataId, false)

        if (pItem == null) {
            pItem = DeviceInfo2()
            pItem.setDataId(dataId)
        }
        val healthy = pItem.isActive
        val isLogin: Boolean = pItem.isAutomaticConnectState
        holder.hintText?.visibility = View.GONE
        holder.passwordErrorIcon?.visibility = View.GONE

        applyVisibility(holder.updateIcon, View.GONE)
        applyVisibility(holder.statusText, View.GONE)

        // Despite the field's name, this hides primaryButton and overrides the visibility set in
        // onBindViewHolder.
        if (hideStatusIcon) {
            setButtonVisibility(holder.primaryButton, View.GONE)
        }
        if (!healthy) {
            // Map the device error code to its message
            var errMsg: String?= ""
            // Error codes without a case here leave errMsg empty, so no status text appears. Only
            // code 2 also shows passwordErrorIcon.
            if (2 == pItem.errType) {
                holder.passwordErrorIcon?.visibility = View.VISIBLE
                errMsg = context.resources.getString(StringRes.ServerList_Warning_Pass_Error)
            } else if (26 == pItem.errType) {
                errMsg = context.resources.getString(StringRes.Login_Fail_User_Locked)
            } else if (21 == pItem.errType) {
                errMsg =
                    context.resources.getString(StringRes.Check_Shared_Access_Switch_Status)
            } else if (25 == pItem.errType
            ) {
                errMsg =
                    context.resources.getString(StringRes.Device_Binded_Cannot_Connect)
            } else if (22 == pItem.errType) {
                errMsg =
                    context.resources.getString(StringRes.Security_Code_Error)
            } else if (24 == pItem.errType
            ) {
                errMsg =
                    context.resources.getString(StringRes.Login_Error_Not_Support_User_Password)
            } else if (5 == pItem.errType
            ) {
                errMsg =
                    context.resources.getString(StringRes.Configure_No_Authority)
            }
            if (errMsg!!.length > 0) {
                holder.statusText?.text = errMsg
                // Uses ignoreLiteMode, so error text appears even in lite mode, unlike the update
                // hint below.
                applyVisibility(holder.statusText, View.VISIBLE, true)
                holder.statusText?.setTextColor(context.resources.getColor(ColorIds.common_error))
            }
        } else if (pItem.deviceType == 10 ||
            pItem.deviceType == 11
        ) {
            // Types 10 and 11 need a non-null newVersion and any nonzero newVersionCount, so a
            // negative count still shows the hint. Type 7 below needs a count above zero and does
            // not check newVersion.
            if (enableUpdateHint && pItem.upgradeInfo != null &&
                pItem.upgradeInfo.isEnabled &&
                pItem.upgradeInfo.newVersion != null &&
                pItem.upgradeInfo.newVersionCount != 0
            ) {
                applyVisibility(holder.updateIcon, View.VISIBLE)
                applyVisibility(holder.statusText, View.VISIBLE)
                holder.statusText?.setTextColor(context.resources.getColor(ColorIds.item_device_update))
                holder.statusText?.text =
                    context.resources.getString(StringRes.ServerList_Warning_New_VerSion)
            }
        } else if (pItem.deviceType == 7
        ) {
            if (enableUpdateHint && pItem.upgradeInfo != null &&
                pItem.upgradeInfo.isEnabled &&
                pItem.upgradeInfo.newVersionCount > 0
            ) {
                applyVisibility(holder.updateIcon, View.VISIBLE)
                applyVisibility(holder.statusText, View.VISIBLE)
                holder.statusText?.setTextColor(context.resources.getColor(ColorIds.item_device_update))
                holder.statusText?.text =
                    context.resources.getString(StringRes.ServerList_Warning_New_VerSion)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(type: Int, dataId: String)
    }

    /**
     * Reports a click only when the view carries an Int under tag_first. Its plain tag must then
     * be the String dataId set in onBindViewHolder for the cast to succeed.
     */
    private val itemClickListener = View.OnClickListener { v ->
        val type = v.getTag(ViewIds.tag_first)
        if (type != null && type is Int) {
            val I_Type = type.toInt()
            val id = v.tag as String
            listener?.onItemClick( I_Type, id)
        }
    }


    /**
     * Each matched case stops the animation, untracks it and sets a static background: online when
     * healthy, the wifi-fail icon for a global error, and the connect4 icon when not logged in. An
     * unhealthy, logged-in device without a global error keeps its animation, which stays tracked
     * for stopAnimations. A null animDrawable leaves the icon untouched.
     */
    fun updateStatusIcon(
        imgeStatus: ImageView?,
        animDrawable: AnimationDrawable?,
        healthy: Boolean,
        isLogin: Boolean,
        b_errCode: Int
    ) {
        if (animDrawable != null) {
            if (healthy) {
                animDrawable.stop()
                animationDrawables.remove(animDrawable)
                imgeStatus?.setBackgroundResource(DrawableIds.devicemanager_icon_deviceonline_nor)
            } else if (ErrorCodeUtils.isGlobalError(b_errCode)) {
                animDrawable.stop()
                animationDrawables.remove(animDrawable)
                imgeStatus?.setBackgroundResource(DrawableIds.devicemanager_icon_devicewiffail_nor)
            } else if (!isLogin && !healthy) {
                animDrawable.stop()
                animationDrawables.remove(animDrawable)
                imgeStatus?.setBackgroundResource(DrawableIds.devicemanager_icon_devicewificonnect4_nor)
            }
        }

    }

    /**
     * Behaves like setViewVisibility: lite mode forces GONE whatever visible is.
     */
    fun setButtonVisibility(button: View?, visible: Int) {
        if (GlobalUnit.isLiteMode()) {
            button?.visibility = View.GONE
        } else {
            button?.visibility = visible
        }

    }

    /**
     * Lite mode forces GONE unless ignoreLiteMode is true, in which case visible is applied
     * anyway.
     */
    fun applyVisibility(view: View?, visible: Int, ignoreLiteMode: Boolean = false) {

        if (GlobalUnit.isLiteMode() && !ignoreLiteMode) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = visible
        }
    }

    fun setViewVisibility(view: View?, visible: Int) {
        if (GlobalUnit.isLiteMode()) {
            view?.visibility = View.GONE
        } else {
            view?.visibility = visible
        }

    }

    companion object


}
