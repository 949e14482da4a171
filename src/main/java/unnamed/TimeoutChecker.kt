package unnamed

/**
 * The timeout of the query a screen waits for: startCheckTimeOut runs onTimeout on the main
 * thread after delayMillis unless stopCheckTimeOut comes first.
 */
object TimeoutChecker {
    private var pending: Runnable? = null

    @Synchronized
    fun startCheckTimeOut(delayMillis: Long, onTimeout: Runnable) {
        stopCheckTimeOut()
        val task = Runnable {
            synchronized(this) { pending = null }
            onTimeout.run()
        }
        pending = task
        ThreadUtils.postDelayed(task, delayMillis)
    }

    @Synchronized
    fun stopCheckTimeOut() {
        pending?.let { ThreadUtils.getHandler().removeCallbacks(it) }
        pending = null
    }
}
