package com.dev.yqx.dao;

import com.dev.libs.utils.JsonUtil;
import com.dev.yqx.entity.Client;

import org.pridetra.db.cache.DbCache;
import org.pridetra.db.cache.DbCacheEntity;

/** 客户端信息存取: the client kept in the disk cache under "client". */
public class ClientDao {

	private static final String KEY = "client";
	private static ClientDao instance;

	private ClientDao() {
	}

	public static synchronized ClientDao getInstance() {
		if (instance == null)
			instance = new ClientDao();
		return instance;
	}

	/** The stored client, or null when none is stored. */
	public Client get() {
		DbCacheEntity entity = DbCache.getDiskCache(null).get(KEY);
		if (entity == null || !entity.isTrust())
			return null;
		return JsonUtil.mapToObject(JsonUtil.jsonToMap(entity.getValue()), Client.class);
	}
}
