package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * Per-thread tenant, passed on to tasks like the request context.
 */
public class TenantContext {

	/**
	 * The value follows into tasks run through TTL-wrapped executors and into threads created from
	 * this one.
	 */
	private static final ThreadLocal<String> tenantLocal = new TransmittableThreadLocal<String>();

	public static String getCurrentTenantId() {
		return tenantLocal.get();
	}

	/**
	 * Affects this thread only; copies already passed on keep their value.
	 */
	public static void setTenantId(String tenantId) {
		tenantLocal.set(tenantId);
	}
}
