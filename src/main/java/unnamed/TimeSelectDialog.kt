/*
 * Wraps a bottom-sheet dialog with three wheels, hour (0 to 23), minute and second (0 to 59), and
 * turns the choice into a full date and time. The dialog is built once in init, after which
 * setTime can move the wheels and fix the day. Commit adds the wheel positions into seconds of the
 * day, formats them after the day's date, and reports the same moment in milliseconds based on
 * dayStart. Both setters return the dialog so calls can chain before show, and the listener must
 * be set before commit for the result to be delivered.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView

import com.beldevo.tyco.view.pick.wheelview.view.WheelView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import androidx.core.content.ContextCompat
import com.comelitgroup.tvtappandroid.R.layout as LayoutIds
import com.comelitgroup.tvtappandroid.R.id as IdRes2
import com.comelitgroup.tvtappandroid.R.string as PickerStrings
import com.comelitgroup.tvtappandroid.R.color as PickerColors

import java.text.SimpleDateFormat

/**
 * Lets the user pick hours, minutes and seconds and reports them as that time of the day set with setTime.
 */
class TimeSelectDialog(private val context: Context) {
    private var listener: OnTimeSelectListener? = null
    /**
     * Parses setTime's text and formats dayText, both in the default time zone, which matches the
     * Calendar used by dayStart.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private var dialog: MaterialDialog? = null


    private var cancelButton: TextView? = null
    private var commitButton: TextView? = null

    /**
     * Millis of the last text setTime parsed; -1 means none, and dayStart then uses the current
     * day.
     */
    private var lastSelectedTime: Long = -1

    init {

        initDialog()
    }

    fun initDialog() {
        dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
            LayoutIds.tyco_dialog_time_select, null, false, true)
        dialog?.cornerRadius(0f, null)
        val contentView = dialog?.let { it.getCustomView() }

        val wv_hours = contentView?.findViewById(IdRes2.wv_hours) as WheelView?
        val wv_minutes = contentView?.findViewById(IdRes2.wv_minutes) as WheelView?
        val wv_seconds = contentView?.findViewById(IdRes2.wv_seconds) as WheelView?

        val hours = arrayListOf<String>()
        // Each list starts at 0 in steps of one, so a wheel's currentItem index equals the value
        // it shows, and commit and setTime rely on this.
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
                hours.toList()
            )
        )
        wv_hours?.setLabel(context.getString(PickerStrings.tyco_pickerview_hours))

        wv_hours?.setTextColorOut(
            ContextCompat.getColor(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_hours?.setTextColorCenter(
            ContextCompat.getColor(
                context,
                PickerColors.tyco_pickerview_wheelview_textcolor_center
            )
        )
        wv_hours?.setLineSpacingMultiplier(2.0f)
        wv_hours?.currentItem = 0//init select item


        wv_minutes?.setAdapter(
            WheelAdapter(
                minutes.toList()
            )
        )
        wv_minutes?.setLabel(context.getString(PickerStrings.tyco_pickerview_minutes))

        wv_minutes?.setTextColorOut(
            ContextCompat.getColor(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_minutes?.setTextColorCenter(
            ContextCompat.getColor(
                context,
                PickerColors.tyco_pickerview_wheelview_textcolor_center
            )
        )
        wv_minutes?.setLineSpacingMultiplier(2.0f)
        wv_minutes?.currentItem = 0//init select item

        wv_seconds?.setAdapter(
            WheelAdapter(
                seconds.toList()
            )
        )
        wv_seconds?.setLabel(context.getString(PickerStrings.tyco_pickerview_seconds))

        wv_seconds?.setTextColorOut(
            ContextCompat.getColor(
                context, PickerColors.tyco_pickerview_wheelview_textcolor_out
            )
        )
        wv_seconds?.setTextColorCenter(
            ContextCompat.getColor(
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
            // onCancel is reported only from this button, after the dismiss.
            listener?.onCancel()
        }


        commitButton?.setOnClickListener { v ->
            dialog?.dismiss()

            // Missing wheels count as 0. For example, hours 13, minutes 5 and seconds 9 give 46800
            // + 300 + 9 = 47109 seconds.
            var time =
                (wv_hours?.currentItem ?: 0).times(3600) + (wv_minutes?.currentItem
                    ?: 0).times(60) + (wv_seconds?.currentItem
                    ?: 0)
            Log.i("---->", "TimeSelectDialog time:$time")

            // The seconds split back as 47109 / 3600 = 13, 47109 / 60 % 60 = 5 and 47109 % 60 = 9,
            // giving "13:05:09" after dayText, and millis adds 47109000 to the day's midnight.
            listener?.onTimeSelected(dayText() + String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60), dayStart() + time * 1000L)
        }
    }

    fun setOnTimeSelectListener(callback: OnTimeSelectListener): TimeSelectDialog {
        this.listener = callback
        return this
    }

    /** Starts the wheels at the time of text ("yyyy-MM-dd HH:mm:ss"); the chosen time is on its day. */
    fun setTime(text: String): TimeSelectDialog {
        // Text that fails to parse returns without changes, keeping the previous day and wheel
        // positions.
        val date = try {
            dateFormat.parse(text)
        } catch (e: java.text.ParseException) {
            null
        } ?: return this
        // Only the day part of this value is used later, while the hour, minute and second set the
        // wheels.
        lastSelectedTime = date.time
        val calendar = java.util.Calendar.getInstance()
        calendar.time = date
        val content = dialog?.getCustomView()
        (content?.findViewById(IdRes2.wv_hours) as WheelView?)?.currentItem = calendar.get(java.util.Calendar.HOUR_OF_DAY)
        (content?.findViewById(IdRes2.wv_minutes) as WheelView?)?.currentItem = calendar.get(java.util.Calendar.MINUTE)
        (content?.findViewById(IdRes2.wv_seconds) as WheelView?)?.currentItem = calendar.get(java.util.Calendar.SECOND)
        return this
    }

    /** Midnight of the day set with setTime (today without one). */
    private fun dayStart(): Long {
        val calendar = java.util.Calendar.getInstance()
        // Starts from the day of the last setTime, or the current day without one, then clears the
        // time fields to reach midnight.
        if (lastSelectedTime >= 0) {
            calendar.timeInMillis = lastSelectedTime
        }
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * The first 11 characters of the "yyyy-MM-dd HH:mm:ss" text are the date and its trailing
     * space, so appending "HH:mm:ss" rebuilds the same format.
     */
    private fun dayText(): String = dateFormat.format(java.util.Date(dayStart())).substring(0, 11)

    fun show() {
        dialog?.show()
    }


    interface OnTimeSelectListener {
        /**
         * time is the day set with setTime at the chosen hour, minute and second
         * ("yyyy-MM-dd HH:mm:ss"); millis is the same moment.
         */
        fun onTimeSelected(time: String, millis: Long)
        /**
         * Called after the cancel button dismisses the dialog.
         */
        fun onCancel()
    }
}
