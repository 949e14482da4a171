/*
 * Runs the AutoConnectTipDialog countdown. Every 300 ms it keeps the commit button disabled and
 * shows the OK label with the seconds left. On finish it enables the button with the dialog's
 * commit label, or the OK string if that label is empty.
 */
package unnamed

import android.os.CountDownTimer
import com.comelitgroup.tvtappandroid.R.string as StringRes

internal class TipCountDownTimer(
    millisInFuture: Long,
    private val tipDialog: AutoConnectTipDialog
) : CountDownTimer(millisInFuture, 300) {
    override fun onFinish() {
        tipDialog.getCommitButton()?.isEnabled = true
        tipDialog.getCommitButton()?.text =
            if (tipDialog.getCommitLabel().isNotEmpty()) tipDialog.getCommitLabel(
            ) else tipDialog.getContext().getString(StringRes.Configure_Alarm_Trigger_OK)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Example: 9700 ms left gives 9700 / 1000 % 60 = 9, shown as "(9s)".
        val countdownSecond = millisUntilFinished / 1000 % 60
        tipDialog.getCommitButton()?.isEnabled = false
        tipDialog.getCommitButton()?.text =
            (tipDialog.getContext().getString(StringRes.Configure_Alarm_Trigger_OK)
                    + "(" + countdownSecond + "s)")
    }
}
