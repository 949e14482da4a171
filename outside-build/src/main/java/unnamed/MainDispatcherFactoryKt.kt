/*
 * Turns a failed main dispatcher factory into a placeholder: createDispatcher runs the factory and
 * passes any Throwable, plus the factory's error hint, to createMissingDispatcher.
 * isMissingDispatcher later checks whether a dispatcher wraps that placeholder.
 */
package unnamed

private val serviceLoaderEnabled: Boolean = true

/**
 * Creates an instance of [MissingMainDispatcher].
 */
internal fun createMissingDispatcher(
    cause: Throwable? = null,
    errorHint: String? = null
): MissingMainDispatcher {
    // With the flag set, the failure is kept inside the returned dispatcher. Otherwise the cause
    // is rethrown, or a fixed error is raised when there is none.
    if (serviceLoaderEnabled) {
        return MissingMainDispatcher(cause, errorHint)
    }
    cause?.let { throw it }
    missingDispatcherError()
}

private fun missingDispatcherError(): Nothing {
    error(
        "Module with the Main dispatcher is missing. " +
                "Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' " +
                "and ensure it has the same version as 'kotlinx-coroutines-core'"
    )
}


fun DispatcherFactory.createDispatcher(factories: List<DispatcherFactory>): MainDispatcher =
    try {
        create(factories)
    } catch (e: Throwable) {
        createMissingDispatcher(e, errorHint())
    }

internal fun MainDispatcher.isMissingDispatcher(): Boolean =
    (this.innerDispatcher() is MissingMainDispatcher)
