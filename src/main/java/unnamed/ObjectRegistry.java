/*
 * Maps string keys to BackupContact entries in a Hashtable. Registering a key again keeps only the
 * last contact, and unknown keys look up as null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectRegistry {
	private Hashtable<String,BackupContact> entries = new Hashtable<String,BackupContact>();

	public final void register(String key, BackupContact contact) {
		entries.put(key, contact);
	}

	public final Enumeration keys() {
		return entries.keys();
	}

	public final BackupContact lookup(String key) {
		return entries.get(key);
	}
}
