package zenlalix.ble10mmscale;

/**
 * 
 * @brief TBLEStateMachine is state machine for the BLE state.
 * 
 * @discussion Different state to  do the thing.
 */
enum TBLEStateMachine {
    /**
     * @brief BLE step init 0
     */
     TBLEStep_None,                      // 0
    /**
     * @brief BLE Step 1: connect to peripheral and obtain System ID.
     */
     TBLEStep_ConnectToPeripheral,       // 1
    /**
     * @brief BLE Step 2: Get users list from peripheral.
     */
     TBLEStep_GetAllUserProfiles,        // 2
    /**
     * @brief BLE Step 3: Send registed user profile to peripheral
     */
     TBLEStep_BundleRegisteredProfile,   // 3
    /**
     * @brief BLE Step 4: Bundle customerID(memeberID) with peripheral
     */
     TBLEStep_BundleMemberID,            // 4
    /**
     * @brief BLE Step 5: Sync phone's time to peripheral
     */
     TBLEStep_UpdateScaleRTC,            // 5
    /**
     * @brief BLE Step 6: Waiting for finishing process
     */
     TBLEStep_WaitForPeripheral,         // 6
    /**
     * @brief BLE Step 7: Reading memberID from peripheral
     */
     TBLEStep_GetMemberIDFromScale,      // 7
    /**
     * @brief BLE Step 8: Update user's profile information to peripheral.
     */
     TBLEStep_UpdateUserProfileOnScale,  // 8
     /**
      * Ordinal 9. The trailing numbers match each constant's ordinal, so inserting or reordering
      * constants shifts every value after it.
      */
     TBLEStep_UserRecord,                // 9
}
