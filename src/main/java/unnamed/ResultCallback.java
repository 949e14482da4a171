package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The answer of a cloud request: the reply's data parsed into T (the type argument a subclass
 * gives, read from its declaration), or the reply's error code and message.
 */
public abstract class ResultCallback<T> {
    private final Type type;

    protected ResultCallback() {
        Type superclass = getClass().getGenericSuperclass();
        type = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
    }

    public Type getType() {
        return type;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int errCode, String errorMsg);
}
