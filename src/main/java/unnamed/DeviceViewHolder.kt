/*
 * Keeps one device-list row's views, each looked up by id once when the holder is built, so
 * binding the row later reuses them instead of searching the view tree again.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.comelitgroup.tvtappandroid.R

/**
 * A row of the device list (item_devices_manager): name, type and status, and the row's buttons
 * (each a group whose first child is its icon).
 */
class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Every field is nullable because findViewById gives null when the inflated layout has no view
     * with that id, so each one must be checked before use.
     */
    val nameText: TextView? = view.findViewById(R.id.tv_device_name)
    val typeText: TextView? = view.findViewById(R.id.tv_device_type)
    val statusIcon: ImageView? = view.findViewById(R.id.iv_device_status)
    val statusText: TextView? = view.findViewById(R.id.tv_device_status)
    val hintText: TextView? = view.findViewById(R.id.tv_device_hint)
    val passwordErrorIcon: ImageView? = view.findViewById(R.id.iv_device_password_error)
    val updateIcon: ImageView? = view.findViewById(R.id.iv_device_update)
    /**
     * The button fields hold the whole group rather than its icon, so hiding a group hides its
     * icon with it.
     */
    val primaryButton: ViewGroup? = view.findViewById(R.id.ll_device_primary)
    val onlineButton: ViewGroup? = view.findViewById(R.id.ll_device_online)
    val extraButton: ViewGroup? = view.findViewById(R.id.ll_device_extra)
    val secondaryButton: ViewGroup? = view.findViewById(R.id.ll_device_secondary)
    val contextButton: ViewGroup? = view.findViewById(R.id.ll_device_settings)
    val alternateButton: ViewGroup? = view.findViewById(R.id.ll_device_alternate)
}
