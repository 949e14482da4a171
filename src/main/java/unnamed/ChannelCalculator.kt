package unnamed

/**
 * What a tap on a device plays: out[0] the number of its channels to play (all, at most 16), and
 * out[1] the layout that shows them: the current window count when it holds them, else the
 * smallest of 1, 4, 9 and 16 windows that does.
 */
object ChannelCalculator {
    fun calculate(device: DeviceInfo2, out: IntArray, windowCount: Int) {
        val channels = device.totalChannelCount.coerceIn(1, 16)
        out[0] = channels
        out[1] = when {
            windowCount >= channels -> windowCount
            channels <= 4 -> 4
            channels <= 9 -> 9
            else -> 16
        }
    }
}
