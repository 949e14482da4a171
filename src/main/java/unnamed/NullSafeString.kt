package unnamed

import androidx.databinding.ObservableField as ValueField

class NullSafeString(value: String = "") : ValueField<String>(value) {
    /**
     * Returns the stored value, or an empty string when get() yields null.
     */
    fun getOrEmpty(): String {
        return super.get() ?: ""
    }
}
