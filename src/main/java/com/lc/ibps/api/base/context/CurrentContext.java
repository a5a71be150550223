/*
 * Declares the per-request context. It holds the locale, the current user and the id, account and
 * full name read from that user, plus org, position, role, client IP, URI, access token, client
 * id, span id, tenant ids and system id. Every value has a getter, and all but the three
 * user-derived strings have a setter. renew and cleanAll act on the context as a whole, and the
 * tenant accessors are deprecated.
 */
package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;

import java.util.Locale;

/**
 * 当前请求上下文
 */
public interface CurrentContext {

	Locale getLocale();

	void setLocale(Locale locale);

	void cleanLocale();

	String getCurrentUserId();

	String getCurrentUserAccount();

	String getCurrentUserFullName();

	User getCurrentUser();

	void setCurrentUser(User user);

	PartyEntity getCurrentOrg();

	void setCurrentOrg(PartyEntity org);

	PartyEntity getCurrentPosition();

	void setCurrentPosition(PartyEntity position);

	Object getCurrentRole();

	void setCurrentRole(Object roles);

	String getCurrentUserIp();

	void setCurrentUserIp(String ip);

	String getCurrentUri();

	void setCurrentUri(String uri);

	String getCurrentAccessToken();

	void setCurrentAccessToken(String accessToken);

	String getCurrentClientId();

	void setCurrentClientId(String clientId);

	String getId();

	void setId(String id);

	@Deprecated
	String getCurrentTenantId();

	@Deprecated
	void setCurrentTenantId(String tenantId);

	@Deprecated
	String getCurrentTenantIds();

	@Deprecated
	void setCurrentTenantIds(String tenantIds);

	String getCurrentSystemId();

	void setCurrentSystemId(String systemId);

	void renew();

	void cleanAll();
}
