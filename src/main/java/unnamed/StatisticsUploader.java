/*
 * Receives StatisticsManager's JSON launch record as a string to send.
 */
package unnamed;

public interface StatisticsUploader {
    void upload(String postBodyStr);
}
