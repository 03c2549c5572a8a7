/*
 * Callback reporting whether Bluetooth is supported and whether it is switched on.
 */
package zenlalix.ble10mmscale;

public interface CheckBLEStatusCompletionCallback {

    void onCheckBLEStatusCompletion(boolean bluetoothSupported, boolean bluetoothOn);
}
