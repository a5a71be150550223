/*
 * Bean snapshot of request identity: span, token, IP, user id and name, org, position, super flag
 * and tenant. As the context test checks, ContextUtil.getContext fills userName from the account
 * rather than the full name. It takes tenantId from TenantContext, not from the deprecated context
 * tenant.
 */
package com.lc.ibps.base.framework.persistence.entity;

/**
 * 上下文模型
 */
public class ContextModel {

	private String spanId;
	private String accessToken;
	private String ip;
	private String userId;
	private String userName;
	private String orgId;
	private String positionId;
	/**
	 * Primitive, so it reads false when never set.
	 */
	private boolean superUser;
	private String tenantId;

	public String getSpanId() {
		return spanId;
	}

	public void setSpanId(String spanId) {
		this.spanId = spanId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public boolean isSuperUser() {
		return superUser;
	}

	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
