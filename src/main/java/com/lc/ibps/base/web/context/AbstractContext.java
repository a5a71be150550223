/*
 * Keeps per-request context for the current thread (user, org, position, role, IP, URI, tokens,
 * locale, ids and free-form variables) in one map held by a static thread-local and keyed by fixed
 * "context.*" strings. Every getter and setter reaches that map through getContextLocal, which
 * creates it lazily, so no setup call is needed before first use. Setters ignore empty values, so
 * a stored value can be replaced but not cleared; cleanAll and cleanLocale are the only removals
 * of fixed keys. Some getters fill in defaults or derive values (locale, user, IP), and some of
 * them store the result as a side effect.
 */
package com.lc.ibps.base.web.context;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.DefaultNoneUser;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractContext implements CurrentContext {
	private static final Logger logger = LoggerFactory.getLogger(AbstractContext.class); 
	/**
	 * 用于存放各种上下文信息的容器。
	 */
	private static final ThreadLocal<Map<String, Object>> contextLocal;

	static {
		// TransmittableThreadLocal, from Alibaba's TTL library, lets this map follow tasks handed
		// to pooled threads when that library's wrappers are used, so async work can see the
		// submitting thread's context.
		contextLocal = new TransmittableThreadLocal<Map<String, Object>>();
	}

	/**
	 * Creates the map on the first access in a thread, or after cleanAll, and returns it.
	 * ConcurrentHashMap rejects null keys and values, so the setters below check their input
	 * before calling put.
	 */
	private Map<String, Object> getContextLocal() {
		if (contextLocal.get() == null) {
			contextLocal.set(new ConcurrentHashMap<String, Object>());
		}
		return contextLocal.get();
	}

	@Override
	public Locale getLocale() {
		if (getContextLocal().get("context.locale") != null) {
			return (Locale) getContextLocal().get("context.locale");
		}
		// With no locale stored, this falls back to zh_CN and stores it, so later calls return
		// this same instance until cleanLocale removes it.
		Locale locale = new Locale("zh", "CN");
		setLocale(locale);
		return locale;
	}

	@Override
	public String getCurrentUserId() {
		// getCurrentUser in this class never returns null because it yields a DefaultNoneUser
		// placeholder, so these null branches only take effect if a subclass overrides
		// getCurrentUser.
		User user = getCurrentUser();
		if (user == null)
			return null;
		return user.getUserId();
	}

	@Override
	public String getCurrentUserAccount() {
		User user = getCurrentUser();
		if (user == null)
			return null;
		return user.getAccount();
	}

	@Override
	public String getCurrentUserFullName() {
		User user = getCurrentUser();
		if (user == null)
			return null;
		return user.getFullname();
	}

	public boolean isSuper() {
		User user = getCurrentUser();
		if (user == null)
			return false;
		return user.isSuper();
	}

	public String getCurrentOrgId() {
		PartyEntity org = getCurrentOrg();
		if (org == null)
			return null;
		return org.getId();
	}

	@Override
	public PartyEntity getCurrentOrg() {
		if (getContextLocal().get("context.org") != null)
			return (PartyEntity) getContextLocal().get("context.org");
		return null;
	}

	@Override
	public void setCurrentOrg(PartyEntity org) {
		// An empty org is ignored and any earlier org stays in place; every setter in this class
		// follows the same rule.
		if (BeanUtils.isEmpty(org))
			return;
		getContextLocal().put("context.org", org);
	}

	@Override
	public User getCurrentUser() {
		if (getContextLocal().get("context.user") != null) {
			return (User) getContextLocal().get("context.user");
		}
		// The placeholder is built anew on each call and is not stored, so with no user set two
		// calls return different objects.
		return new DefaultNoneUser();
	}

	@Override
	public void setCurrentUser(User user) {
		if (BeanUtils.isEmpty(user))
			return;
		getContextLocal().put("context.user", user);
	}

	@Override
	public void setLocale(Locale locale) {
		if (BeanUtils.isEmpty(locale))
			return;
		getContextLocal().put("context.locale", locale);
	}

	public String getCurrentPositionId() {
		PartyEntity position = getCurrentPosition();
		if (position == null)
			return null;
		return position.getId();
	}

	@Override
	public PartyEntity getCurrentPosition() {
		if (getContextLocal().get("context.position") != null) {
			return (PartyEntity) getContextLocal().get("context.position");
		}
		return null;
	}

	@Override
	public void setCurrentPosition(PartyEntity position) {
		if (BeanUtils.isEmpty(position))
			return;
		getContextLocal().put("context.position", position);
	}

	@Override
	public Object getCurrentRole() {
		if (getContextLocal().get("context.role") != null) {
			return getContextLocal().get("context.role");
		}
		return null;
	}

	@Override
	public void setCurrentRole(Object roles) {
		if (BeanUtils.isEmpty(roles))
			return;
		getContextLocal().put("context.role", roles);
	}

	@Override
	public String getCurrentUserIp() {
		if (getContextLocal().get("context.ip") != null) {
			return (String) getContextLocal().get("context.ip");
		}
		// 未设置时取当前用户对象上的IP
		if (BeanUtils.isNotEmpty(getCurrentUser()) && BeanUtils.isInherit(getCurrentUser().getClass(), AbstractPo.class)) {
			String ip = ((AbstractPo) getCurrentUser()).getIp();
			setCurrentUserIp(ip);
			return ip;
		}
		return null;
	}

	@Override
	public void setCurrentUserIp(String ip) {
		if (StringUtil.isBlank(ip)) {
			return;
		}
		getContextLocal().put("context.ip", ip);
		// Keeps the IP on an AbstractPo user in step with the stored value. getCurrentUser is
		// evaluated at this point, so the user must be set before the IP for the copy to land on
		// it.
		if (BeanUtils.isNotEmpty(getCurrentUser()) && BeanUtils.isInherit(getCurrentUser().getClass(), AbstractPo.class)) {
			((AbstractPo) getCurrentUser()).setIp(ip);
		}
	}

	@Override
	public String getCurrentUri() {
		if (getContextLocal().get("context.uri") != null) {
			return (String) getContextLocal().get("context.uri");
		}
		return null;
	}

	@Override
	public void setCurrentUri(String uri) {
		if (StringUtil.isBlank(uri)) {
			return;
		}
		getContextLocal().put("context.uri", uri);
	}

	@Override
	public String getCurrentAccessToken() {
		// The thread id logged here lets a get be matched against the set that stored the token
		// when context propagation is traced.
		if (logger.isDebugEnabled()) {
			logger.debug("get context Thread ID: " + Thread.currentThread().getId());
		}
		return (String) getContextLocal().get("context.access.token");
	}

	@Override
	public void setCurrentAccessToken(String accessToken) {
		if (logger.isDebugEnabled()) {
			logger.debug("set context Thread ID: " + Thread.currentThread().getId());
		}
		if (StringUtil.isBlank(accessToken)) {
			return;
		}
		getContextLocal().put("context.access.token", accessToken);
	}

	@Override
	public String getCurrentClientId() {
		if (logger.isDebugEnabled()) {
			logger.debug("get context Thread ID: " + Thread.currentThread().getId());
		}
		return (String) getContextLocal().get("context.client.id");
	}

	@Override
	public void setCurrentClientId(String clientId) {
		if (logger.isDebugEnabled()) {
			logger.debug("set context Thread ID: " + Thread.currentThread().getId());
		}
		if (StringUtil.isBlank(clientId)) {
			return;
		}
		getContextLocal().put("context.client.id", clientId);
	}

	@Override
	public String getId() {
		return (String) getContextLocal().get("context.id");
	}

	@Override
	public void setId(String id) {
		if (StringUtil.isBlank(id)) {
			return;
		}
		getContextLocal().put("context.id", id);
	}

	@Deprecated
	@Override
	public String getCurrentTenantId() {
		if (getContextLocal().get("context.tenant.id") != null) {
			return (String) getContextLocal().get("context.tenant.id");
		}
		return null;
	}

	@Deprecated
	@Override
	public void setCurrentTenantId(String tenantId) {
		if (StringUtil.isBlank(tenantId)) {
			return;
		}
		getContextLocal().put("context.tenant.id", tenantId);
	}

	@Deprecated
	@Override
	public String getCurrentTenantIds() {
		if (getContextLocal().get("context.tenant.ids") != null) {
			return (String) getContextLocal().get("context.tenant.ids");
		}
		return null;
	}

	@Deprecated
	@Override
	public void setCurrentTenantIds(String tenantIds) {
		if (StringUtil.isBlank(tenantIds)) {
			return;
		}
		getContextLocal().put("context.tenant.ids", tenantIds);
	}

	@Override
	public void renew() {
		// Passes each value back through its setter, with the user first so that setCurrentUserIp
		// copies the IP onto that user. Getter fallbacks feed in too: the DefaultNoneUser
		// placeholder goes to setCurrentUser, and an IP taken from the user gets cached. URI,
		// client id, locale, id, system id and variables are not touched.
		this.setCurrentUser(this.getCurrentUser());
		this.setCurrentOrg(this.getCurrentOrg());
		this.setCurrentPosition(this.getCurrentPosition());
		this.setCurrentRole(this.getCurrentRole());
		this.setCurrentUserIp(this.getCurrentUserIp());
		this.setCurrentTenantId(this.getCurrentTenantId());
		this.setCurrentTenantIds(this.getCurrentTenantIds());
		this.setCurrentAccessToken(this.getCurrentAccessToken());
	}

	@Override
	public void cleanAll() {
		// Drops the whole map for this thread, variables included; the next access starts from an
		// empty map.
		contextLocal.remove();
	}

	@Override
	public void cleanLocale() {
		// After this, the next getLocale call reinstalls zh_CN.
		getContextLocal().remove("context.locale");
	}

	public Object getVar(String key) {
		if (BeanUtils.isEmpty(key)) {
			return null;
		}
		Map<String, Object> varMap = getVarMap();
		return varMap.get(key);
	}

	public void addVar(String key, Object val) {
		// Empty keys or values are skipped, so addVar cannot clear a variable; cleanVar does that.
		if (BeanUtils.isEmpty(key) || BeanUtils.isEmpty(val)) {
			return;
		}
		Map<String, Object> varMap = getVarMap();
		varMap.put(key, val);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getVarMap() {
		// Variables live in a nested map under "context.var", created on first use, so their keys
		// cannot collide with the fixed keys above.
		Map<String, Object> varMap = (Map<String, Object>) getContextLocal().get("context.var");
		if (null == varMap) {
			varMap = new ConcurrentHashMap<String, Object>();
			getContextLocal().put("context.var", varMap);
		}
		return varMap;
	}

	public void cleanVar(String key) {
		Map<String, Object> varMap = getVarMap();
		varMap.remove(key);
	}

	@Override
	public String getCurrentSystemId() {
		return (String) getContextLocal().get("context.system.id");
	}

	@Override
	public void setCurrentSystemId(String systemId) {
		if (StringUtil.isBlank(systemId)) {
			return;
		}
		getContextLocal().put("context.system.id", systemId);
	}

}
