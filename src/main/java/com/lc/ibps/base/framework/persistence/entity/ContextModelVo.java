/*
 * Holds every value of the current context as a mutable bean, so it can be captured on one thread
 * and applied on another. ContextUtil.getContextVo fills it and setContextVo applies it; the test
 * round-trips it through a pool thread. Unlike ContextModel, it keeps whole User and PartyEntity
 * objects instead of their ids.
 */
package com.lc.ibps.base.framework.persistence.entity;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;

/**
 * 上下文快照，用于传递给其他线程
 */
public class ContextModelVo {

	/**
	 * The setter stores the reference as given, so the user object is shared, not copied.
	 */
	private User currentUser;
	private String currentUserIp;
	private String currentUri;
	private String currentAccessToken;
	private PartyEntity currentPosition;
	private PartyEntity currentOrg;
	/**
	 * Untyped: whatever was given to setCurrentRole, such as the list of role names in the test.
	 */
	private Object currentRole;
	private String currentClientId;
	/**
	 * Filled from TenantContext when captured, as the test's no-null check requires.
	 */
	private String currentTenantId;
	private String currentSystemId;

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public String getCurrentUserIp() {
		return currentUserIp;
	}

	public void setCurrentUserIp(String currentUserIp) {
		this.currentUserIp = currentUserIp;
	}

	public String getCurrentUri() {
		return currentUri;
	}

	public void setCurrentUri(String currentUri) {
		this.currentUri = currentUri;
	}

	public String getCurrentAccessToken() {
		return currentAccessToken;
	}

	public void setCurrentAccessToken(String currentAccessToken) {
		this.currentAccessToken = currentAccessToken;
	}

	public PartyEntity getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(PartyEntity currentPosition) {
		this.currentPosition = currentPosition;
	}

	public PartyEntity getCurrentOrg() {
		return currentOrg;
	}

	public void setCurrentOrg(PartyEntity currentOrg) {
		this.currentOrg = currentOrg;
	}

	public Object getCurrentRole() {
		return currentRole;
	}

	public void setCurrentRole(Object currentRole) {
		this.currentRole = currentRole;
	}

	public String getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

	public String getCurrentTenantId() {
		return currentTenantId;
	}

	public void setCurrentTenantId(String currentTenantId) {
		this.currentTenantId = currentTenantId;
	}

	public String getCurrentSystemId() {
		return currentSystemId;
	}

	public void setCurrentSystemId(String currentSystemId) {
		this.currentSystemId = currentSystemId;
	}
}
