/*
 * Value holder for a BLE scale device and the fields read from it, passed between components
 * through Android's Parcel. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order, and CREATOR is the entry point the framework uses to rebuild
 * instances. Equality and hashing come from Object, so two instances with identical fields are
 * still different objects.
 */
package zenlalix.ble10mmscale;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * 
 * @Description: BLE peripheral
 * 
 */
public class TBLEDevice implements Parcelable{
	
	private String deviceName;
	private String deviceID;

	/**
	 * Raw user ID bytes; the getter and setter pass the array reference itself, and toString
	 * decodes it as UTF-8.
	 */
	private byte[] userID;
	/**
	 * 
	 * @Description Broadcast device ID
	 */
	private String broadcastID;
	/**
	 * No setter exists, so this stays true except when a parceled value says otherwise.
	 */
	private boolean requirePairing = true; // YES
	private String peripheralIdentifier;
	/*** All fields of reading the device ***/
	/*** S/N ***/
	private String        deviceSN;
	/*
	 * 
	 * @Description Device bound user name
	 */
	private String 	      userName;
	/*** User Number ***/
	private int           deviceUserNumber;
	private String        modelNumber;
	private String        manufacturerName;
	private String        hardwareVersion;
	private String        firmwareVersion;
	private String        deviceType; // default is RLink
	private String        softwareVersion;
	private String        protocolType;
	private int           maxUserNumber;
	
	
	

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public byte[] getUserID() {
		return userID;
	}

	public void setUserID(byte[] userID) {
		this.userID = userID;
	}
	
	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public boolean doesRequirePairing() {
		return requirePairing;
	}


	public String getPeripheralIdentifier() {
		return peripheralIdentifier;
	}

	public void setPeripheralIdentifier(String peripheralIdentifier) {
		this.peripheralIdentifier = peripheralIdentifier;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getDeviceUserNumber() {
		return deviceUserNumber;
	}

	public void setDeviceUserNumber(int deviceUserNumber) {
		this.deviceUserNumber = deviceUserNumber;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public int getMaxUserNumber() {
		return maxUserNumber;
	}

	public void setMaxUserNumber(int maxUserNumber) {
		this.maxUserNumber = maxUserNumber;
	}

	/**
	 * A new device starts with deviceType "RLink", protocolType "A3", maxUserNumber 8 and
	 * requirePairing true; the other String fields and userID are null and deviceUserNumber is 0
	 * until set.
	 */
	public TBLEDevice() {
		super();
		deviceType = "RLink";
		protocolType = "A3";
		maxUserNumber = 8;
		
	}
	

	/**
	 * hashCode and equals both defer to Object, so comparison is by reference, and an instance
	 * rebuilt from a Parcel is not equal to the one that was written.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}


	/**
	 * Object.clone throws CloneNotSupportedException here because the class does not implement
	 * Cloneable.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * userID is shown decoded as UTF-8, or null when unset, and requirePairing is printed as YES
	 * or NO.
	 */
	@Override
	public String toString() {
		return "TBLEDeviceUser [deviceName=" + deviceName + ", deviceID=" + deviceID + 
				", userID=" + (userID == null ? null : bytes2UTF8String(userID)) + ", broadcastID=" + broadcastID + ", userName=" + userName + 
				", requirePairing=" + (requirePairing ? "YES" : "NO") +
				", peripheralIdentifier=" + peripheralIdentifier + ", deviceSN=" + deviceSN + 
				", userName=" + userName + ", userNumber=" + deviceUserNumber + ", modelNumber=" + modelNumber + 
				", manufacturerName=" + manufacturerName + ", hardwareVersion=" + hardwareVersion + 
				", firmwareVersion=" + firmwareVersion + ", deviceType=" + deviceType + ", softwareVersion=" + softwareVersion + 
				", protocolType=" + protocolType + ", maxUserNumber=" + maxUserNumber + "]";
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	
	/**
	 * 0 means the parceled data holds no file descriptors.
	 */
	public int describeContents() {
        
        return 0;
    }
 
    /**
     * userID must be non-null here because its length is read directly. That length is written as
     * its own int before writeByteArray so the reader can allocate an array of exactly that size.
     * The boolean is stored as a byte, 1 or 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	
        dest.writeString(deviceName);
        dest.writeString(deviceID);
        dest.writeInt(userID.length);
        dest.writeByteArray(userID);
        dest.writeString(broadcastID);
        dest.writeByte((byte) (requirePairing?1:0));
        dest.writeString(peripheralIdentifier);
        dest.writeString(deviceSN);
        dest.writeString(userName);
        dest.writeInt(deviceUserNumber);
        dest.writeString(modelNumber);
        dest.writeString(manufacturerName);
        dest.writeString(hardwareVersion);
        dest.writeString(firmwareVersion);
        dest.writeString(deviceType);
        dest.writeString(softwareVersion);
        dest.writeString(protocolType);
        dest.writeInt(maxUserNumber);
        
    }
 
    /**
     * Reads fields in the order writeToParcel wrote them, and any mismatch shifts every later
     * value; readByteArray checks the length stored by writeByteArray against the array allocated
     * from the preceding int.
     */
    private TBLEDevice(Parcel source) {
        this.deviceName = source.readString();
        this.deviceID = source.readString();
        this.userID = new byte[source.readInt()];
        source.readByteArray(this.userID);
        this.broadcastID = source.readString();
        this.requirePairing = (source.readByte() != 0);
        this.peripheralIdentifier = source.readString();
        this.deviceSN = source.readString();
        this.userName = source.readString();
        this.deviceUserNumber = source.readInt();
        this.modelNumber = source.readString();
        
        this.manufacturerName = source.readString();
        this.hardwareVersion = source.readString();
        this.firmwareVersion = source.readString();
        this.deviceType = source.readString();
        this.softwareVersion = source.readString();
        this.protocolType = source.readString();
        this.maxUserNumber = source.readInt();
        
        
    }
 
    /**
     * Required by Parcelable; newArray supplies typed arrays and createFromParcel delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<TBLEDevice> CREATOR = new Creator<TBLEDevice>() {
        public TBLEDevice[] newArray(int size) {
            return new TBLEDevice[size];
        }
 
        public TBLEDevice createFromParcel(Parcel source) {
            return new TBLEDevice(source);
        }
    };
	
    /**
     * Returns null, after printing the stack trace, if the runtime rejects the UTF-8 charset name,
     * which Java platforms are required to support.
     */
    private static String bytes2UTF8String(byte [] data)
	{
		String dataString = null;
		try {
			dataString = new String(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return dataString;
		
	}

}
