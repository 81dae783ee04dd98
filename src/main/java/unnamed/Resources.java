package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads resources packed into a single file.
 * Each resource is looked up by an integer key.
 */
public final class Resources {

	/** ресурсы игры, загруженные в память.
	 Поиск идёт по строке Integer.toHexString(id) */
	private static final Hashtable cache = new Hashtable();

	private Resources() {
	}


	/**
	 * Loads all resources from the specified file, replacing the previously loaded ones.
	 *
	 * @return true on success
	 */
	public static boolean loadResources(String file, int headerLength) throws IOException {
		// Cleared first, so a failed load leaves the cache empty or partly filled.
		cache.clear();
		InputStream in = new Resources().getClass().getResourceAsStream(file);
		if (in == null) return false;

		try {
			// skip the header (209 bytes in /icon.png)
			for (int i = headerLength; -- i >= 0;)
				if (in.read() < 0)
					return false;


			final StringBuffer tmp = new StringBuffer();

			// read until end of file
			for (int c; (c = in.read()) >= 0;) {
				int id;

				// entry length, little-endian
				id = c ^ 'A';
				for (int i = 1; i < 4; i++) {
					if ((c = in.read()) < 0) return false;
					id += (c ^ 'A') << (i << 3);
				}

				// zero-terminated resource name
				tmp.setLength(0);
				while (true) {
					if ((c = in.read()) < 0) return false;
					if ((c ^= 'A') == 0) break;
					tmp.append((char) c);
				}

				// Example: length 20 and a 3-character name leave 20-4-3-1 = 12 data bytes.
				int len = id - 4 - tmp.length() - 1;
				if (len < 0) return false;

				byte[] data = new byte[len];

				for (int i = 0; i < len; i++) {
					if ((c = in.read()) < 0) return false;
					data[i] = (byte) (c ^ 'A');
				}

				// named resource.
				cache.put(tmp.toString(), data);
			}
		} finally {
			// Runs on every return, including early false results.
			in.close();
		}

		return true;
	}


	/** Returns the corresponding resource, or null if not found. */
	public static byte[] getCachedBytes(int id) {
		// Entries are keyed by name. Example: id 26 looks up "1a".
		return (byte[]) cache.get(Integer.toHexString(id));
	}


	/** Drops all loaded resources. */
	public static void clearCache() {
		cache.clear();
	}
}
