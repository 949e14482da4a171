package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * View model of a panel screen: runs panel cloud calls in its scope and hands their results to the
 * main thread.
 */
open class BaseViewModel : ViewModel() {
    private var job: Job? = null

    /** Keeps a job of this model (e.g. a polling loop) so a later start can cancel it. */
    fun track(job: Job) {
        this.job = job
    }

    fun trackedJob(): Job? = job

    /**
     * Runs block; its result goes to success, a failure to error as an ApiException. Both run on
     * the main thread.
     */
    fun <T> runTask(block: suspend () -> T, success: (T) -> Unit, error: (ApiException) -> Unit = {}): Job =
        viewModelScope.launch {
            val result = try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                val failure = ApiException.of(e)
                AppLog.e(TAG, "panel call failed: " + failure.code + " " + failure.msg)
                error(failure)
                return@launch
            }
            success(result)
        }

    /**
     * Asks the panel cloud every second how the process of token is doing, until it has succeeded
     * or failed, or MAX_POLLS answers later; then calls done(succeeded, message of the panel).
     */
    fun waitForTask(token: String, done: (Boolean, String) -> Unit): Job = viewModelScope.launch {
        var status = "processing"
        var message = ""
        for (i in 0 until MAX_POLLS) {
            delay(POLL_MS)
            val answer = try {
                PanelApiProvider.get().getProcessStatus(processTokens = token).firstOrNull { it.process_token == token }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                message = ApiException.of(e).msg
                null
            }
            if (answer != null) {
                status = answer.status
                message = answer.error_message ?: ""
                if (status != "processing") {
                    break
                }
            }
        }
        done(status == "succeeded", message)
    }

    companion object {
        private const val TAG = "BaseViewModel"
        private const val POLL_MS = 1000L
        private const val MAX_POLLS = 30
    }
}
