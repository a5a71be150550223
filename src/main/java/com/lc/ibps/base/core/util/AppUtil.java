package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps the Spring context for static lookups of beans and settings.
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// Stored statically; every later lookup reads this one context.
		context = applicationContext;
	}

	/**
	 * The single bean of the type, or null when there is none.
	 */
	public static <T> T getBean(Class<T> cls) {
		// Needs the context to be set first. Several candidates without a primary one make it
		// throw.
		return context.getBeanProvider(cls).getIfAvailable();
	}

	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * Reads the Spring Environment; gives the default before a context is set.
	 */
	public static String getProperty(String key, String defaultValue) {
		return context == null ? defaultValue : context.getEnvironment().getProperty(key, defaultValue);
	}
}
