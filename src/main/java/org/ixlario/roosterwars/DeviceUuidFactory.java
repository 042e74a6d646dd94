/*
 * Gives each install one stable UUID. The first construction builds an id and stores it in a
 * private preferences file. Every later construction, in any instance, reads that stored value
 * back. Once an id is stored, ANDROID_ID is never consulted again.
 */
package org.ixlario.roosterwars;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One id per install, kept in SharedPreferences: derived from ANDROID_ID when the device has one,
 * random otherwise. Every instance gives the stored id.
 */
public class DeviceUuidFactory {

	static final String PREFS_FILE = "device_id";
	static final String PREFS_DEVICE_ID = "device_uuid";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class stops two constructors on different threads from both finding no id
		// and storing different ones.
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id == null) {
				String androidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				// A name-based UUID from ANDROID_ID gives the same id for the same ANDROID_ID;
				// when ANDROID_ID is null or empty, a random UUID is used instead.
				UUID fresh = androidId != null && !androidId.isEmpty()
						? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
						: UUID.randomUUID();
				id = fresh.toString();
				// commit() writes synchronously, so the id is stored before the lock is released
				// and another constructor reads it.
				prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
			}
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
