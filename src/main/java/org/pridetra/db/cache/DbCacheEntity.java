package org.pridetra.db.cache;

/** A cached text under a key, trusted until it expires. */
public class DbCacheEntity {

	private final String key;
	private final String value;
	private long expires = Long.MAX_VALUE;

	public DbCacheEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	/** False once the expiry time has passed. */
	public boolean isTrust() {
		return System.currentTimeMillis() < expires;
	}
}
