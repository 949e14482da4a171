package unnamed

import androidx.databinding.ObservableField

/**
 * Observable string field whose getOrEmpty turns a null value into an empty string.
 */
class NullSafeString(value: String = "") : ObservableField<String>(value) {
    fun getOrEmpty(): String {
        return super.get() ?: ""
    }
}
