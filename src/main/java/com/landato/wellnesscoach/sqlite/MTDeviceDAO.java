/*
 * Reads and deletes stored device records through the content provider at
 * MTDeviceContentProvider.CONTENT_URI, copying the fifteen columns of each row into an
 * LsDeviceInfo. Every provider call goes through the resolver returned by the activity's
 * getContentResolverSynchronisation, so each method needs a MainActivity. The read methods catch
 * every exception, log it at verbose level and return whatever they had built, so a null or false
 * result means either "nothing found" or "failed part way". The two targeted deletes also lower a
 * "devices_sync" shared-preference counter. insertOrReplace is separate: it writes straight to a
 * SQLiteDatabase and reads back the table's sequence value.
 */
package com.landato.wellnesscoach.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stateless holder of static helpers; nothing is cached between calls, so each call issues a fresh
 * provider query or delete.
 */
public class MTDeviceDAO {
	
	/**
	 * Builds one LsDeviceInfo per row of the whole device table, in the order the provider returns
	 * them; returns null, not an empty list, when the table has no rows or the query fails before
	 * the first row.
	 */
	public static ArrayList<LsDeviceInfo> getAllDevices(final MainActivity activity) {
		// Stays null unless the cursor has at least one row, which is why getAllAppareils checks
		// for null as well as size.
		ArrayList<LsDeviceInfo> devices = null;
		ContentResolver cr = activity.getContentResolverSynchronisation();
		Cursor deviceCursor = null;
		try {
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					null,
					null,
					null
					);
			
			// Column indices are resolved once before the loop; getColumnIndexOrThrow throws
			// IllegalArgumentException for a missing column, and a null cursor throws
			// NullPointerException here, both ending in the catch with devices still null.
			int name                = deviceCursor.getColumnIndexOrThrow("device_name");
			int device_brocastID    = deviceCursor.getColumnIndexOrThrow("device_brocastID");
			int firmware_version    = deviceCursor.getColumnIndexOrThrow("firmware_version");
			int hardware_version    = deviceCursor.getColumnIndexOrThrow("hardware_version");
			int device_id           = deviceCursor.getColumnIndexOrThrow("device_id");
			int manufacture_name    = deviceCursor.getColumnIndexOrThrow("manufacture_name");
			int device_modelnumber  = deviceCursor.getColumnIndexOrThrow("device_modelnumber");
			int device_password     = deviceCursor.getColumnIndexOrThrow("device_password");
			int device_sn           = deviceCursor.getColumnIndexOrThrow("device_sn");
			int software_version    = deviceCursor.getColumnIndexOrThrow("software_version");
			int device_system_id    = deviceCursor.getColumnIndexOrThrow("device_systemID");
			int device_type         = deviceCursor.getColumnIndexOrThrow("device_type");
			int protocol_type       = deviceCursor.getColumnIndexOrThrow("protocol_type");
			int user_number         = deviceCursor.getColumnIndexOrThrow("user_number");
			int device_address		= deviceCursor.getColumnIndexOrThrow("device_address");
			// The list is created only when rows exist, so an empty table yields null rather than
			// an empty list.
			if(deviceCursor.getCount() > 0) {
				devices = new ArrayList<LsDeviceInfo>();
				while(deviceCursor.moveToNext()) {
					LsDeviceInfo device = new LsDeviceInfo();
					device.setBroadcastID(deviceCursor.getString(device_brocastID) );
					device.setDeviceId(deviceCursor.getString(device_id) );
					device.setDeviceSn(deviceCursor.getString(device_sn) );
					device.setFirmwareVersion(deviceCursor.getString(firmware_version) );
					device.setHardwareVersion(deviceCursor.getString(hardware_version));
					device.setManufactureName(deviceCursor.getString(manufacture_name));	
					device.setModelNumber(deviceCursor.getString(device_modelnumber) );	
					device.setPassword (deviceCursor.getString(device_password));
					device.setDeviceName(deviceCursor.getString(name));
					device.setDeviceType(deviceCursor.getString(device_type) );
					device.setSoftwareVersion(deviceCursor.getString(software_version));
					device.setSystemId(deviceCursor.getString(device_system_id) );
					device.setProtocolType(deviceCursor.getString(protocol_type));
					// user_number is stored as text and parsed here; a null or non-numeric value
					// throws NumberFormatException, and the method then returns the list holding
					// only the rows added before the failing one.
					device.setDeviceUserNumber(Integer.parseInt(deviceCursor.getString(user_number)) );
					device.setMacAddress(deviceCursor.getString(device_address) );
					devices.add(device);
				}
				// The cursor is closed here and again in finally; Cursor.close on an already
				// closed cursor is allowed, so the second call has no further effect.
				deviceCursor.close();
			}
		} catch(Exception e) {
			Log.v("MTDeviceDAO", "error while getting devices : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		// Null for an empty table or an early failure, otherwise the rows read so far.
		return devices;
	}
	
	/**
	 * Converts each stored device to an MTDevice with MTUtils.deviceInfoToAppareil, keeping the
	 * order from getAllDevices.
	 */
	public static ArrayList<MTDevice> getAllAppareils(final MainActivity activity) {

		ArrayList<LsDeviceInfo> devices = MTDeviceDAO.getAllDevices(activity);
		
		ArrayList<MTDevice> appareils = null;
		// Both a null list and an empty one map to null, so callers see a single "no devices"
		// value; for example two stored rows give a two-element list.
		if(devices != null && devices.size() > 0) {
			appareils = new ArrayList<MTDevice>();
			for(LsDeviceInfo device: devices) {
				appareils.add(MTUtils.deviceInfoToAppareil(activity, device));
			}
		} else appareils = null;
		
		return appareils;
	}
	
	/**
	 * Looks up the row whose device_id equals deviceId, passed as a bound selection argument so
	 * the value is never spliced into SQL text.
	 */
	public static LsDeviceInfo getDeviceWithId(final MainActivity activity, final String deviceId) {
		LsDeviceInfo deviceReturned = null;
		Cursor deviceCursor = null;
		
		try {
			ContentResolver cr = activity.getContentResolverSynchronisation();
			String where = "device_id=?";
			String[] selectionArgs = { deviceId };
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					null);
			
			int name                = deviceCursor.getColumnIndexOrThrow("device_name");
			int device_brocastID    = deviceCursor.getColumnIndexOrThrow("device_brocastID");
			int firmware_version    = deviceCursor.getColumnIndexOrThrow("firmware_version");
			int hardware_version    = deviceCursor.getColumnIndexOrThrow("hardware_version");
			int device_id           = deviceCursor.getColumnIndexOrThrow("device_id");
			int manufacture_name    = deviceCursor.getColumnIndexOrThrow("manufacture_name");
			int device_modelnumber  = deviceCursor.getColumnIndexOrThrow("device_modelnumber");
			int device_password     = deviceCursor.getColumnIndexOrThrow("device_password");
			int device_sn           = deviceCursor.getColumnIndexOrThrow("device_sn");
			int software_version    = deviceCursor.getColumnIndexOrThrow("software_version");
			int device_system_id    = deviceCursor.getColumnIndexOrThrow("device_systemID");
			int device_type         = deviceCursor.getColumnIndexOrThrow("device_type");
			int protocol_type       = deviceCursor.getColumnIndexOrThrow("protocol_type");
			int user_number         = deviceCursor.getColumnIndexOrThrow("user_number");
			int device_address		= deviceCursor.getColumnIndexOrThrow("device_address");
			// When several rows match, each loop pass replaces deviceReturned with a new object,
			// so the last row the provider returns wins.
			if(deviceCursor.getCount() > 0) {
				while(deviceCursor.moveToNext()) {
					deviceReturned = new LsDeviceInfo();
					deviceReturned.setBroadcastID(deviceCursor.getString(device_brocastID) );
					deviceReturned.setDeviceId(deviceCursor.getString(device_id) );
					deviceReturned.setDeviceSn(deviceCursor.getString(device_sn) );
					deviceReturned.setFirmwareVersion(deviceCursor.getString(firmware_version) );
					deviceReturned.setMacAddress(deviceCursor.getString(device_address) );
					deviceReturned.setHardwareVersion(deviceCursor.getString(hardware_version));
					deviceReturned.setManufactureName(deviceCursor.getString(manufacture_name));	
					deviceReturned.setModelNumber(deviceCursor.getString(device_modelnumber) );	
					deviceReturned.setPassword (deviceCursor.getString(device_password));
					deviceReturned.setDeviceName(deviceCursor.getString(name));
					deviceReturned.setDeviceType(deviceCursor.getString(device_type) );
					deviceReturned.setSoftwareVersion(deviceCursor.getString(software_version));
					deviceReturned.setSystemId(deviceCursor.getString(device_system_id) );
					deviceReturned.setProtocolType(deviceCursor.getString(protocol_type));
					// The object is assigned before this parse, so if user_number is not a number
					// the caller still gets that row's object with every other field filled but no
					// user number set.
					deviceReturned.setDeviceUserNumber(Integer.parseInt(deviceCursor.getString(user_number)) );
				}
				deviceCursor.close();
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while getting device with id : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		
		// Null when nothing matches or the query or column lookup fails.
		return deviceReturned;
	}
	
	/**
	 * Same row mapping as getDeviceWithId, but matched on the device_brocastID column; the
	 * parameter named deviceId carries the broadcast ID.
	 */
	public static LsDeviceInfo getDeviceWithBroadcastId(final MainActivity activity, final String deviceId) {
		LsDeviceInfo deviceReturned = null;
		Cursor deviceCursor = null;
		
		try {
			ContentResolver cr = activity.getContentResolverSynchronisation();
			// The column name is spelled device_brocastID in the table, so the selection must use
			// that exact spelling.
			String where = "device_brocastID=?";
			String[] selectionArgs = { deviceId };
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					null);
			
			int name                = deviceCursor.getColumnIndexOrThrow("device_name");
			int device_brocastID    = deviceCursor.getColumnIndexOrThrow("device_brocastID");
			int firmware_version    = deviceCursor.getColumnIndexOrThrow("firmware_version");
			int hardware_version    = deviceCursor.getColumnIndexOrThrow("hardware_version");
			int device_id           = deviceCursor.getColumnIndexOrThrow("device_id");
			int manufacture_name    = deviceCursor.getColumnIndexOrThrow("manufacture_name");
			int device_modelnumber  = deviceCursor.getColumnIndexOrThrow("device_modelnumber");
			int device_password     = deviceCursor.getColumnIndexOrThrow("device_password");
			int device_sn           = deviceCursor.getColumnIndexOrThrow("device_sn");
			int software_version    = deviceCursor.getColumnIndexOrThrow("software_version");
			int device_system_id    = deviceCursor.getColumnIndexOrThrow("device_systemID");
			int device_type         = deviceCursor.getColumnIndexOrThrow("device_type");
			int protocol_type       = deviceCursor.getColumnIndexOrThrow("protocol_type");
			int user_number         = deviceCursor.getColumnIndexOrThrow("user_number");
			int device_address		= deviceCursor.getColumnIndexOrThrow("device_address");
			if(deviceCursor.getCount() > 0) {
				while(deviceCursor.moveToNext()) {
					deviceReturned = new LsDeviceInfo();
					deviceReturned.setBroadcastID(deviceCursor.getString(device_brocastID) );
					deviceReturned.setDeviceId(deviceCursor.getString(device_id) );
					deviceReturned.setDeviceSn(deviceCursor.getString(device_sn) );
					deviceReturned.setFirmwareVersion(deviceCursor.getString(firmware_version) );
					deviceReturned.setMacAddress(deviceCursor.getString(device_address) );
					deviceReturned.setHardwareVersion(deviceCursor.getString(hardware_version));
					deviceReturned.setManufactureName(deviceCursor.getString(manufacture_name));	
					deviceReturned.setModelNumber(deviceCursor.getString(device_modelnumber) );	
					deviceReturned.setPassword (deviceCursor.getString(device_password));
					deviceReturned.setDeviceName(deviceCursor.getString(name));
					deviceReturned.setDeviceType(deviceCursor.getString(device_type) );
					deviceReturned.setSoftwareVersion(deviceCursor.getString(software_version));
					deviceReturned.setSystemId(deviceCursor.getString(device_system_id) );
					deviceReturned.setProtocolType(deviceCursor.getString(protocol_type));
					deviceReturned.setDeviceUserNumber(Integer.parseInt(deviceCursor.getString(user_number)) );
				}
				deviceCursor.close();
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while getting device with broadcastid : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		
		return deviceReturned;
	}

	/**
	 * Returns one device of the given type, which is the last matching row when the table holds
	 * several of that type.
	 */
	public static LsDeviceInfo getDeviceByDeviceType(final MainActivity activity, final String deviceType) {
		LsDeviceInfo deviceReturned = null;
		Cursor deviceCursor = null;
		
		try {
			// Bound selection on device_type; a null deviceType is placed in the argument array as
			// is, and the effect of that is left to the provider.
			String where = "device_type=?";
			String[] selectionArgs = { deviceType };
			
			ContentResolver cr = activity.getContentResolverSynchronisation();
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					null);
			
			int name                = deviceCursor.getColumnIndexOrThrow("device_name");
			int device_brocastID    = deviceCursor.getColumnIndexOrThrow("device_brocastID");
			int firmware_version    = deviceCursor.getColumnIndexOrThrow("firmware_version");
			int hardware_version    = deviceCursor.getColumnIndexOrThrow("hardware_version");
			int device_id           = deviceCursor.getColumnIndexOrThrow("device_id");
			int manufacture_name    = deviceCursor.getColumnIndexOrThrow("manufacture_name");
			int device_modelnumber  = deviceCursor.getColumnIndexOrThrow("device_modelnumber");
			int device_password     = deviceCursor.getColumnIndexOrThrow("device_password");
			int device_sn           = deviceCursor.getColumnIndexOrThrow("device_sn");
			int software_version    = deviceCursor.getColumnIndexOrThrow("software_version");
			int device_system_id    = deviceCursor.getColumnIndexOrThrow("device_systemID");
			int device_type         = deviceCursor.getColumnIndexOrThrow("device_type");
			int protocol_type       = deviceCursor.getColumnIndexOrThrow("protocol_type");
			int user_number         = deviceCursor.getColumnIndexOrThrow("user_number");
			int device_address		= deviceCursor.getColumnIndexOrThrow("device_address");
			if(deviceCursor.getCount() > 0) {
				while(deviceCursor.moveToNext()) {
					deviceReturned = new LsDeviceInfo();
					deviceReturned.setBroadcastID(deviceCursor.getString(device_brocastID) );
					deviceReturned.setDeviceId(deviceCursor.getString(device_id) );
					deviceReturned.setDeviceSn(deviceCursor.getString(device_sn) );
					deviceReturned.setFirmwareVersion(deviceCursor.getString(firmware_version) );
					deviceReturned.setMacAddress(deviceCursor.getString(device_address) );
					deviceReturned.setHardwareVersion(deviceCursor.getString(hardware_version));
					deviceReturned.setManufactureName(deviceCursor.getString(manufacture_name));	
					deviceReturned.setModelNumber(deviceCursor.getString(device_modelnumber) );	
					deviceReturned.setPassword (deviceCursor.getString(device_password));
					deviceReturned.setDeviceName(deviceCursor.getString(name));
					deviceReturned.setDeviceType(deviceCursor.getString(device_type) );
					deviceReturned.setSoftwareVersion(deviceCursor.getString(software_version));
					deviceReturned.setSystemId(deviceCursor.getString(device_system_id) );
					deviceReturned.setProtocolType(deviceCursor.getString(protocol_type));
					deviceReturned.setDeviceUserNumber(Integer.parseInt(deviceCursor.getString(user_number)) );
				}
				deviceCursor.close();
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while getting device with id : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		
		return deviceReturned;
	}
	
	/**
	 * Finds a device by its stored device_address column, which the mapping below copies into the
	 * MAC address field.
	 */
	public static LsDeviceInfo getDeviceByMacAdress(final MainActivity activity, final String macAdress) {
		LsDeviceInfo deviceReturned = null;
		Cursor deviceCursor = null;
		
		try {
			// Matching is an exact string comparison by the provider's query, so the address must
			// be given in the same form it was stored in.
			String where = "device_address=?";
			String[] selectionArgs = { macAdress };
			
			ContentResolver cr = activity.getContentResolverSynchronisation();
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					null);
			
			int name                = deviceCursor.getColumnIndexOrThrow("device_name");
			int device_brocastID    = deviceCursor.getColumnIndexOrThrow("device_brocastID");
			int firmware_version    = deviceCursor.getColumnIndexOrThrow("firmware_version");
			int hardware_version    = deviceCursor.getColumnIndexOrThrow("hardware_version");
			int device_id           = deviceCursor.getColumnIndexOrThrow("device_id");
			int manufacture_name    = deviceCursor.getColumnIndexOrThrow("manufacture_name");
			int device_modelnumber  = deviceCursor.getColumnIndexOrThrow("device_modelnumber");
			int device_password     = deviceCursor.getColumnIndexOrThrow("device_password");
			int device_sn           = deviceCursor.getColumnIndexOrThrow("device_sn");
			int software_version    = deviceCursor.getColumnIndexOrThrow("software_version");
			int device_system_id    = deviceCursor.getColumnIndexOrThrow("device_systemID");
			int device_type         = deviceCursor.getColumnIndexOrThrow("device_type");
			int protocol_type       = deviceCursor.getColumnIndexOrThrow("protocol_type");
			int user_number         = deviceCursor.getColumnIndexOrThrow("user_number");
			int device_address		= deviceCursor.getColumnIndexOrThrow("device_address");
			if(deviceCursor.getCount() > 0) {
				while(deviceCursor.moveToNext()) {
					deviceReturned = new LsDeviceInfo();
					deviceReturned.setBroadcastID(deviceCursor.getString(device_brocastID) );
					deviceReturned.setDeviceId(deviceCursor.getString(device_id) );
					deviceReturned.setDeviceSn(deviceCursor.getString(device_sn) );
					deviceReturned.setFirmwareVersion(deviceCursor.getString(firmware_version) );
					deviceReturned.setMacAddress(deviceCursor.getString(device_address) );
					deviceReturned.setHardwareVersion(deviceCursor.getString(hardware_version));
					deviceReturned.setManufactureName(deviceCursor.getString(manufacture_name));	
					deviceReturned.setModelNumber(deviceCursor.getString(device_modelnumber) );	
					deviceReturned.setPassword (deviceCursor.getString(device_password));
					deviceReturned.setDeviceName(deviceCursor.getString(name));
					deviceReturned.setDeviceType(deviceCursor.getString(device_type) );
					deviceReturned.setSoftwareVersion(deviceCursor.getString(software_version));
					deviceReturned.setSystemId(deviceCursor.getString(device_system_id) );
					deviceReturned.setProtocolType(deviceCursor.getString(protocol_type));
					deviceReturned.setDeviceUserNumber(Integer.parseInt(deviceCursor.getString(user_number)) );
				}
				deviceCursor.close();
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while getting device with id : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		
		return deviceReturned;
	}

	/**
	 * Despite its name this returns only whether any row of the given type exists; it reads no
	 * columns, so a table lacking the usual columns does not make it fail.
	 */
	public static boolean getDeviceWithDeviceType(final MainActivity activity, final String deviceType) {
		boolean existsDatabaseDeviceWithId = false;
		Cursor deviceCursor = null;
		
		try {
			ContentResolver cr = activity.getContentResolverSynchronisation();
			String where = "device_type=?";
			String[] selectionArgs = { deviceType };
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					where,
					selectionArgs,
					null);
			// Any count above zero gives true; a query failure leaves the result false, the same
			// as "no such device".
			if(deviceCursor.getCount() > 0) {
				existsDatabaseDeviceWithId = true;
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while getting device with id : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		
		return existsDatabaseDeviceWithId;
	} 
	
	/**
	 * Deletes rows whose device_name equals id, not rows matched on device_id; an empty or null id
	 * takes the other branch instead.
	 */
	public static void deleteDeviceWithId(final MainActivity activity, final String id) {
		
		ContentResolver cr = activity.getContentResolverSynchronisation();
		
		if(id != null && id.length() > 0) {
			// Bound argument keeps the name out of the SQL text.
			String where = "device_name=?";
			String[] selectionArgs = { id };
			cr.delete(MTDeviceContentProvider.CONTENT_URI, where, selectionArgs);
			
			// take current nb of id synced into account
			int devices_sync_nb = MTUtils.getSharedPreferenceValueInt(activity, "devices_sync");
			// The counter drops by one per call whatever number of rows the delete removed, and is
			// clamped at zero; for example 3 becomes 2, while 0 or a negative stored value is
			// written back as 0.
			if(devices_sync_nb > 0) {
				devices_sync_nb--;
			} else {
				devices_sync_nb = 0;
			}
			MTUtils.setSharedPreferenceValue(activity, "devices_sync", devices_sync_nb);
		} else {
			// With no usable id the provider receives an empty selection and no arguments, and the
			// counter is left unchanged.
			cr.delete(MTDeviceContentProvider.CONTENT_URI, "", null);
		}
	}
	
	/**
	 * Same flow as deleteDeviceWithId, matching on device_type; deleting a type that has several
	 * rows still lowers the counter by only one.
	 */
	public static void deleteDeviceWithType(final MainActivity activity, final String type) {
		
		ContentResolver cr = activity.getContentResolverSynchronisation();
		
		// Null or empty type goes to the empty-selection delete below rather than a typed one.
		if(type != null && type.length() > 0) {
			String where = "device_type=?";
			String[] selectionArgs = { type };
			cr.delete(MTDeviceContentProvider.CONTENT_URI, where, selectionArgs);
			
			// take current nb of id synced into account
			int devices_sync_nb = MTUtils.getSharedPreferenceValueInt(activity, "devices_sync");
			// Same clamp as above: a positive count is reduced by one, anything else is stored as
			// 0.
			if(devices_sync_nb > 0) {
				devices_sync_nb--;
			} else {
				devices_sync_nb = 0;
			}
			MTUtils.setSharedPreferenceValue(activity, "devices_sync", devices_sync_nb);
		} else {
			// Empty selection with no arguments and no change to the sync counter.
			cr.delete(MTDeviceContentProvider.CONTENT_URI, "", null);
		}
	}
	
	/**
	 * Scans every stored row and returns true if any device_name equals one of the five names
	 * listed below; the loop does not stop at the first match.
	 */
	public static boolean getIsTensiometerSync(final MainActivity activity) {
		boolean tensioMeterDeviceSyncronizedToDatabase = false;
		Cursor deviceCursor = null;
		try {
			ContentResolver cr = activity.getContentResolverSynchronisation();
			deviceCursor  = cr.query(MTDeviceContentProvider.CONTENT_URI,
					null,
					null,
					null,
					null
					);
			// Only device_name is needed; a table without that column throws here and the method
			// returns false.
			int name = deviceCursor.getColumnIndexOrThrow("device_name");
			if(deviceCursor.getCount() > 0) {
				while(deviceCursor.moveToNext()) {
					deviceCursor.getString(name);
					// A null device_name throws NullPointerException on equals, which ends the
					// scan and returns whatever flag was set by earlier rows.
					if(deviceCursor.getString(name).equals("802T0") ||
							deviceCursor.getString(name).equals("802A4") ||
							deviceCursor.getString(name).equals("13739") ||
							deviceCursor.getString(name).equals("810T0") ||
							deviceCursor.getString(name).equals("810A0")) {
						tensioMeterDeviceSyncronizedToDatabase = true;
					}
				}
				deviceCursor.close();
			}
		} catch (Exception e) {
			Log.v("MTDeviceDAO", "error while checking if TensioMeter Device exists in DB : " + e);
		} finally {
			if(deviceCursor != null) {
				deviceCursor.close();
			}
		}
		// False when the table is empty, no name matches, or the query fails before a match.
		return tensioMeterDeviceSyncronizedToDatabase;
	}
	
	/**
	 * Builds one parameterised INSERT OR REPLACE from the ContentValues keys and runs it with the
	 * values bound, so no value is written into the SQL text; the table name and keys are
	 * concatenated directly.
	 */
	public static long insertOrReplace(SQLiteDatabase db, ContentValues cv, String table) {
	    StringBuilder sbFields = new StringBuilder();
	    StringBuilder sbValues = new StringBuilder();
	
	    // Values are collected in the same iteration order as the keys, so each "?" placeholder
	    // lines up with its column.
	    List<Object> values = new ArrayList<Object>(cv.size());
	
	    Set<Map.Entry<String, Object>> cvSet = cv.valueSet();
	    // Each key adds "key, " and each value adds "?, "; for keys a and b this gives "a, b, "
	    // and "?, ?, ".
	    for (Map.Entry<String, Object> entry : cvSet) {
	        sbFields.append(entry.getKey());
	        sbFields.append(", ");
	        sbValues.append("?, ");
	
	        values.add(entry.getValue());
	    }
	
	    // The trailing ", " is cut off both lists, so the example becomes "INSERT OR REPLACE INTO
	    // t(a, b) VALUES (?, ?)"; an empty ContentValues makes substring(0, -2) throw
	    // StringIndexOutOfBoundsException before anything is written.
	    String query = "INSERT OR REPLACE INTO " + table + "(" + sbFields.substring(0, sbFields.length() - 2) + ") VALUES (" + sbValues.substring(0, sbValues.length() - 2) + ")";
	    // execSQL returns nothing, which is why the row's key has to be read back separately
	    // below.
	    db.execSQL(query, values.toArray());
	
	    long result = 0;
	
	    // The result is the seq column of the SQLITE_SEQUENCE row for table, and it stays 0 when
	    // there is no such row. SQLite creates SQLITE_SEQUENCE only once an AUTOINCREMENT table
	    // exists; without one this query throws.
	    Cursor cursor = db.rawQuery("SELECT * from SQLITE_SEQUENCE WHERE name=?;", new String[] { table });
	
	    if (cursor != null) {
	        // moveToFirst positions on the single row expected for this table name before its seq
	        // is read.
	        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
	        	result = cursor.getLong(cursor.getColumnIndex("seq"));
	        }
	    }
	
	    cursor.close();
	
	    // Zero when the table has no SQLITE_SEQUENCE row, otherwise its seq value at the time of
	    // the query.
	    return result;
	}
}
