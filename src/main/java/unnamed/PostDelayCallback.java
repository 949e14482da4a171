/*
 * A one-method callback that receives a single int result.
 */
package unnamed;

public interface PostDelayCallback {
    void onResult(int result);
}
