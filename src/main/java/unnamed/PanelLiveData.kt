package unnamed

import androidx.lifecycle.MutableLiveData

/** A value of a panel screen that its binding shows. */
open class ObservableData<T> : MutableLiveData<T>()

class StringLiveData : ObservableData<String>()

class IntLiveData : ObservableData<Int>()

class BoolLiveData : ObservableData<Boolean>()
