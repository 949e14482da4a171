package unnamed

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import com.beldevo.tyco.view.pick.wheelview.view.WheelView

import java.text.SimpleDateFormat

/**
 * Lets the user pick hours, minutes and seconds and reports them as one count of seconds.
 */
class TimeSelectDialog(private val context: Context) {
    private var listener: OnTimeSelectListener? = null
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var dialog: d82? = null


    private var cancelButton: TextView? = null
    private var commitButton: TextView? = null

    private var lastSelectedTime: Long = -1

    /**
     * The dialog and its wheels are built once per instance, so later shows keep the last wheel
     * positions.
     */
    init {

        initDialog()
    }

    fun initDialog() {
        gk(hv1.WRAP_CONTENT)
        dialog = qi0.b(
            d82(context), LayoutIds.tyco_dialog_time_select, null, false, true)
        dialog?.c(0f, null)
        val contentView = dialog?.let { qi0.c(it) }

        val wv_hours = contentView?.findViewById(IdRes2.wv_hours) as WheelView?
        val wv_minutes = contentView?.findViewById(IdRes2.wv_minutes) as WheelView?
        val wv_seconds = contentView?.findViewById(IdRes2.wv_seconds) as WheelView?

        val hours = arrayListOf<String>()
        // Each entry's text equals its index, so a wheel's currentItem is the chosen value itself.
        for (i in 0..23) {
            hours.add(i.toString())
        }
        val minutes = arrayListOf<String>()
        for (i in 0..59) {
            minutes.add(i.toString())
        }
        val seconds = arrayListOf<String>()
        for (i in 0..59) {
            seconds.add(i.toString())
        }

        wv_hours?.setAdapter(
            WheelAdapter(
                jy.u0(hours)
            )
        )
        wv_hours?.setLabel(context.getString(PickerStrings.tyco_pickerview_hours))

        wv_hours?.setTextColorOut(
            l20.d(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_hours?.setTextColorCenter(
            l20.d(
                context,
                PickerColors.tyco_pickerview_wheelview_textcolor_center
            )
        )
        wv_hours?.setLineSpacingMultiplier(2.0f)
        // Every wheel starts at 0, so an untouched commit reports 0.
        wv_hours?.currentItem = 0//init select item


        wv_minutes?.setAdapter(
            WheelAdapter(
                jy.u0(minutes)
            )
        )
        wv_minutes?.setLabel(context.getString(PickerStrings.tyco_pickerview_minutes))

        wv_minutes?.setTextColorOut(
            l20.d(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_minutes?.setTextColorCenter(
            l20.d(
                context,
                PickerColors.tyco_pickerview_wheelview_textcolor_center
            )
        )
        wv_minutes?.setLineSpacingMultiplier(2.0f)
        wv_minutes?.currentItem = 0//init select item

        wv_seconds?.setAdapter(
            WheelAdapter(
                jy.u0(seconds)
            )
        )
        wv_seconds?.setLabel(context.getString(PickerStrings.tyco_pickerview_seconds))

        wv_seconds?.setTextColorOut(
            l20.d(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_seconds?.setTextColorCenter(
            l20.d(
                context,
                PickerColors.tyco_pickerview_wheelview_textcolor_center
            )
        )
        wv_seconds?.setLineSpacingMultiplier(2.0f)
        wv_seconds?.currentItem = 0//init select item

        cancelButton = contentView?.findViewById(IdRes2.btn_dialog_cancel) as TextView?
        commitButton = contentView?.findViewById(IdRes2.btn_dialog_commit) as TextView?

        cancelButton?.setOnClickListener { v ->
            dialog?.dismiss()
            // The dialog is dismissed before the listener runs.
            listener?.onCancel()
        }


        commitButton?.setOnClickListener { v ->
            dialog?.dismiss()

            // Total seconds: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. The range is 0 to 86399,
            // and a missing wheel counts as 0.
            var time =
                (wv_hours?.currentItem ?: 0).times(3600) + (wv_minutes?.currentItem
                    ?: 0).times(60) + (wv_seconds?.currentItem
                    ?: 0)
            Log.i("---->", "TimeSelectDialog time:$time")

            listener?.onTimeSelected(time)
        }
    }

    /**
     * Returns this so the listener can be set and show called in one chain.
     */
    fun setOnTimeSelectListener(callback: OnTimeSelectListener): TimeSelectDialog {
        this.listener = callback
        return this
    }

    fun show() {
        dialog?.show()
    }


    interface OnTimeSelectListener {
        /**
         * itemTime is seconds from 0 to 86399 as computed on commit.
         */
        fun onTimeSelected(itemTime: Int)
        fun onCancel()
    }
}
