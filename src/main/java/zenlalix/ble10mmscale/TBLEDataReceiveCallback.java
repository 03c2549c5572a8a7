/*
 * No-op defaults, so subclasses override only the events they need; the weight hook returns false
 * unless overridden.
 */
package zenlalix.ble10mmscale;

public abstract class TBLEDataReceiveCallback {

	public boolean tBLEManagerDidReceiveWeightMeasuredData(TWeightData weightData){return false;};
	
	public void tBLEManagerDidConnectStateChange(TDeviceConnectStatus deviceStatus,String deviceMac){};
	
}
