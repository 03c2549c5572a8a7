package zenlalix.ble10mmscale;

import android.content.Context;

/**
 * 
 * @interface 1004n product uses BLE Manager for interface.
 * 
 * @discussion BLE related operations, including pairing, search, configuration etc.
 */
public interface TBLEManagerInterface {
    /**
     *
     * @brief  Search Peripheral (assistant interaction and demonstration)
     * @param  broadcastType - Broadcast type
     * @param  searchCompletionCallback - Callback block for search results
     * @return YES - Success , NO - Failure
     */
    boolean searchTBLEDevice(TBroadcastType broadcastType,SearchCompletionCallback searchCompletionCallback);
    /**
     *
     * @brief  Stop searching Peripheral
     * @return YES - Success , NO - Failure
     */
    boolean stopSearch();
    /**
     *
     * @brief  Peripheral Pairing
     * @param  tbleDevice - Peripheral
     * @param  tbleManagerPairingProcessCallback - Callbacks from pairing process
     * @return YES - Success , NO - Failure
     */
    boolean pairWithTBLEDevice(TBLEDevice tbleDevice, TBLEPairingCallback tbleManagerPairingProcessCallback);
    /**
     *
     * @brief  Cancel the Peripheral pairing process
     * @return YES - Success , NO - Failure
     */
    boolean cancelPairing();
    /**
     *
     * @brief  Bind the user's operation
     * @param  userNumber - user number
     * @param  protocolType -
     * @param  device - Peripheral
     * @return YES - Success , NO - Failure
     */
    boolean bindDeviceWithUser(int userNumber, String protocolType, TBLEDevice device);
    /**
     *
     * @brief  Manually add a Peripheral
     * @param  device - Peripheral
     * @return YES - Success , NO - Failure
     */
    boolean addMeasureDevice(TBLEDevice device);
    /**
     *
     * @brief  Delete Peripheral
     * @return YES - Success , NO - Failure
     */
    boolean deleteMeasureDevice(String deviceMAC);
    /**
     *
     * @brief  Sets the app user information for the Peripheral
     * @param  userProfile - User information
     * @param  device - Peripheral
     * @return YES - Success , NO - Failure
     */
    boolean setDeviceUser(TBLEDeviceUser userProfile, TBLEDevice device);
    /**
     *
     * @brief  Start data-receiving service
     * @return YES - Success , NO - Failure
     */
    boolean startDataReceiveService(TBLEDataReceiveCallback tbleManagerDataReceiveCallback);
    /**
     *
     * @brief  Stop the data-receives service
     * @return YES - Success , NO - Failure
     */
    boolean stopDataReceiveService();
    /**
     *
     * @brief  Initialize the Bluetooth operation context.
     * @param context
     * @return true if success
     */
    boolean initialize(Context context);

    /* 检查蓝牙状态 */
    public void checkBluetoothStatus(CheckBLEStatusCompletionCallback callback);
}
