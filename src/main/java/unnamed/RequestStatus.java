package unnamed;

/** The outcome of a request (RequestState.status). */
public enum RequestStatus {
    SUCCESS
}
