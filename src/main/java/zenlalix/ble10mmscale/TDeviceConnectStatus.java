package zenlalix.ble10mmscale;

/**
 * 
 * @brief BLE device connect status.
 * 
 */
public enum TDeviceConnectStatus
{
    /** CONNECTED SUCCESS */
    TCONNECTED_SUCCESS,
    /** CONNECTED FAILED */
    TCONNECTED_FAILED,
    /** DISCONNECTED */
    TDISCONNECTED
}
