package zenlalix.ble10mmscale;

/**
 * Broadcast type
 */
public enum TBroadcastType {
    /** Normal Broadcast */
    TBROADCAST_TYPE_NORMAL,
    /** Pair Broadcast */
    TBROADCAST_TYPE_PAIR,
    /** THCBroadcastType_all */
    TBROADCAST_TYPE_ALL,
}
