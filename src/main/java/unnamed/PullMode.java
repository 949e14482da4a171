package unnamed; public enum PullMode { PULL_FROM_START, PULL_FROM_END }
