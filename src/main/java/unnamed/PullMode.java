package unnamed;

/** Which end of a list pulls to load: its start (refresh) or its end (more results). */
public enum PullMode {
    PULL_FROM_START,
    PULL_FROM_END
}
