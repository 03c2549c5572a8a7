/*
 * Callback that receives a device found by a search.
 */
package zenlalix.ble10mmscale;

public interface SearchCompletionCallback {

    void onSearchResults(TBLEDevice device);
}
