/*
 * ContextUtil returns this from getCurrentUser when no user is set, so the current user id then
 * reads as null.
 */
package com.lc.ibps.api.base.model;

/**
 * 未设置用户时的默认用户：无ID、账号和姓名，非超级用户。
 */
public class DefaultNoneUser implements User {

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public String getAccount() {
		return null;
	}

	@Override
	public String getFullname() {
		return null;
	}

	@Override
	public boolean isSuper() {
		return false;
	}
}
