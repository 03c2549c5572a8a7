package zenlalix.ble10mmscale;

/**
 * Package-private. Marks whether the current BLE exchange is for pairing, for measurement, or
 * neither.
 */
enum TBLECommunicationType {
	/**
	 * 
	 * @brief The current Communication type is for none.
	 */
	TBLECommunicationType_None,
	/**
	 * 
	 * @brief The current Communication type is for Pair to peripheral.
	 */
	TBLECommunicationType_Pair,
	/**
	 * 
	 * @brief The current Communication type is for measurement to peripheral.
	 */
	TBLECommunicationType_Measurement,

}
