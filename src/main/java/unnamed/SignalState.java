/*
 * Three states of a signal: stable, or unstable in one of two ways.
 */
package unnamed;

public enum SignalState {
    STABLE,
    FIR_UNSTABLE,
    IR_UNSTABLE
}
