/*
 * Holds a request's status and numeric code, starting at RequestStatus.SUCCESS and 0.
 */
package unnamed

class RequestState {
    var status = RequestStatus.SUCCESS

    var code = 0
}
