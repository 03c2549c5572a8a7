package zenlalix.ble10mmscale;

import java.util.List;

/**
 * 
 * @brief The abstract for implements pair callback.
 * 
 */
public abstract class TBLEPairingCallback {

	/**
	 * @brief Callback with the user list discovered on the device.
	 * @param tbleDeviceUserList - 
	 * @param tbleDevicePair - 
	 */
	public void tBLEManagerDidDiscoverUserList(List<TBLEDeviceUser> tbleDeviceUserList,TBLEDevice tbleDevicePair){};

	/**
	 * @brief Pairing result callback.
	 * 
	 * @param device 
	 * @param pairStatus pairing status
	 */
	public void tBLEManagerDidPairedResults(TBLEDevice device, int pairStatus){};
	
}
