package unnamed;

/** A cloud reply: {"code": .., "msg": .., "data": ..}, code 0 when the request succeeded. */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;
}
