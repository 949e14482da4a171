package unnamed

/** Checks whether the given [parallelism] level is positive, i.e. >= 1. */
fun checkParallelism(parallelism: Int) {
  // require throws IllegalArgumentException for 0 or any negative value; 1 is the smallest
  // accepted.
  require(parallelism >= 1) { "Expected positive parallelism level, but got $parallelism" }
}
