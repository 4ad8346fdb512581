package org.pridetra.db.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.pridetra.common.utils.FileUtil;
import org.pridetra.common.utils.IOUtil;
import org.pridetra.common.utils.Log;

/** A cache on disk: one file an entry, its expiry time on the first line. */
public final class DbCache {

	private final File dir;

	private DbCache(File dir) {
		this.dir = dir;
	}

	/** The cache in the app's cache folder under the given name, "pridetra_cache" for null. */
	public static DbCache getDiskCache(String name) {
		return new DbCache(FileUtil.getCacheDir(name == null ? "pridetra_cache" : name));
	}

	public DbCacheEntity get(String key) {
		File file = file(key);
		if (!file.exists())
			return null;
		try {
			String text = IOUtil.readStr(new FileInputStream(file));
			int nl = text.indexOf('\n');
			DbCacheEntity entity = new DbCacheEntity(key, text.substring(nl + 1));
			entity.setExpires(Long.parseLong(text.substring(0, nl)));
			return entity;
		} catch (IOException | RuntimeException e) {
			Log.e(e.getMessage(), e);
			return null;
		}
	}

	public void put(DbCacheEntity entity) {
		try {
			IOUtil.writeStr(new FileOutputStream(file(entity.getKey())),
					entity.getExpires() + "\n" + entity.getValue());
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
		}
	}

	public void deleteCache(String key) {
		file(key).delete();
	}

	private File file(String key) {
		return new File(dir, Integer.toHexString(key.hashCode()));
	}
}
