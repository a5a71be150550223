/*
 * Exposes the current thread's context through static methods that forward to one CurrentContext
 * implementation, obtained as a Spring bean. init or setCurrentContext stores that implementation
 * and points the static contextUtil field at this instance. Every static method dereferences that
 * field, so one of those two must run before any call. Beyond plain forwarding, it turns a missing
 * org or position into empty strings and packs the context into ContextModel and ContextModelVo
 * snapshots, which setContextVo can apply on another thread.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.entity.ContextModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

/**
 * 上下文工具类
 */
@Service
public class ContextUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(ContextUtil.class);

	private CurrentContext currentContext;

	/**
	 * Static handle on the instance; it is null until init or setCurrentContext runs.
	 */
	private static ContextUtil contextUtil;

	/**
	 * DependsOn makes the loginContext and appUtil beans get created before this lookup runs. An
	 * empty lookup is only logged, and static calls made afterwards then throw on the null
	 * context.
	 */
	@Bean(initMethod = "init")
	@DependsOn({ "loginContext", "appUtil" })
	public ContextUtil init() {
		currentContext = AppUtil.getBean(CurrentContext.class);
		if (BeanUtils.isEmpty(currentContext)) {
			LOGGER.warn("CurrentContext is null.");
		}
		contextUtil = this;
		return this;
	}

	/**
	 * Swaps the implementation and also rebinds the static handle, so it can stand in for init.
	 */
	public void setCurrentContext(CurrentContext _currentContext) {
		this.currentContext = _currentContext;
		contextUtil = this;
	}

	public static CurrentContext getCurrentContext() {
		// Throws NullPointerException if neither init nor setCurrentContext has run.
		return contextUtil.currentContext;
	}

	public static String getCurrentUserIp() {
		return contextUtil.currentContext.getCurrentUserIp();
	}

	public static String getCurrentUri() {
		return contextUtil.currentContext.getCurrentUri();
	}

	public static String getCurrentAccessToken() {
		return contextUtil.currentContext.getCurrentAccessToken();
	}

	public static String getCurrentClientId() {
		return contextUtil.currentContext.getCurrentClientId();
	}

	public static User getCurrentUser() {
		return contextUtil.currentContext.getCurrentUser();
	}

	public static String getCurrentUserId() {
		return contextUtil.currentContext.getCurrentUserId();
	}

	public static String getCurrentUserAccount() {
		return contextUtil.currentContext.getCurrentUserAccount();
	}

	public static String getCurrentUserFullName() {
		return contextUtil.currentContext.getCurrentUserFullName();
	}

	public static boolean isSuper() {
		// A null user counts as not super.
		return null == contextUtil.currentContext.getCurrentUser() ? false : contextUtil.currentContext.getCurrentUser().isSuper();
	}

	public static PartyEntity getCurrentOrg() {
		return contextUtil.currentContext.getCurrentOrg();
	}

	public static String getCurrentOrgId() {
		PartyEntity partyEntity = getCurrentOrg();
		if (BeanUtils.isEmpty(partyEntity)) {
			// AbstractContext.getCurrentOrgId returns null for a missing org, but this method
			// returns an empty string; the position id and name methods follow the same rule.
			return "";
		}
		return partyEntity.getId();
	}

	public static String getCurrentOrgName() {
		PartyEntity partyEntity = getCurrentOrg();
		if (BeanUtils.isEmpty(partyEntity)) {
			return "";
		}
		return partyEntity.getName();
	}

	public static PartyEntity getCurrentPosition() {
		return contextUtil.currentContext.getCurrentPosition();
	}

	public static Object getCurrentRole() {
		return contextUtil.currentContext.getCurrentRole();
	}

	public static String getCurrentPositionId() {
		PartyEntity partyEntity = getCurrentPosition();
		if (BeanUtils.isEmpty(partyEntity)) {
			return "";
		}
		return partyEntity.getId();
	}

	public static String getCurrentPositionName() {
		PartyEntity partyEntity = getCurrentPosition();
		if (BeanUtils.isEmpty(partyEntity)) {
			return "";
		}
		return partyEntity.getName();
	}

	public static Locale getLocale() {
		return contextUtil.currentContext.getLocale();
	}

	public static void setCurrentUser(User user) {
		contextUtil.currentContext.setCurrentUser(user);
	}

	public static void setCurrentUserIp(String ip) {
		contextUtil.currentContext.setCurrentUserIp(ip);
	}

	public static void setCurrentUri(String uri) {
		contextUtil.currentContext.setCurrentUri(uri);
	}

	public static String getCurrentTenantId() {
		return contextUtil.currentContext.getCurrentTenantId();
	}

	public static void setCurrentTenantId(String tenantId) {
		contextUtil.currentContext.setCurrentTenantId(tenantId);
	}

	public static String getCurrentTenantIds() {
		return contextUtil.currentContext.getCurrentTenantIds();
	}

	public static void setCurrentTenantIds(String tenantIds) {
		contextUtil.currentContext.setCurrentTenantIds(tenantIds);
	}

	public static void setCurrentAccessToken(String accessToken) {
		contextUtil.currentContext.setCurrentAccessToken(accessToken);
	}

	public static void setCurrentClientId(String clientId) {
		contextUtil.currentContext.setCurrentClientId(clientId);
	}

	public static void setCurrentOrg(PartyEntity org) {
		contextUtil.currentContext.setCurrentOrg(org);
	}

	public static void setCurrentPosition(PartyEntity position) {
		contextUtil.currentContext.setCurrentPosition(position);
	}

	public static void setCurrentRole(Object roles) {
		contextUtil.currentContext.setCurrentRole(roles);
	}

	public static void setLocale(Locale locale) {
		contextUtil.currentContext.setLocale(locale);
	}

	public static void setId(String id) {
		contextUtil.currentContext.setId(id);
	}

	public static String getId() {
		return contextUtil.currentContext.getId();
	}

	public static void cleanLocale() {
		contextUtil.currentContext.cleanLocale();
	}

	public static void cleanAll() {
		contextUtil.currentContext.cleanAll();
	}

	public static void setCurrentSystemId(String systemId) {
		contextUtil.currentContext.setCurrentSystemId(systemId);
	}
	
	public static String getCurrentSystemId() {
		return contextUtil.currentContext.getCurrentSystemId();
	}

	public static void renew() {
		contextUtil.currentContext.renew();
	}

	/**
	 * 获取 ContextModel
	 */
	public static ContextModel getContext() {
		ContextModel context = new ContextModel();
		// Builds a flat snapshot. The span id comes from the context id, userName holds the
		// account rather than the full name, and the tenant id is read from TenantContext rather
		// than the CurrentContext tenant field.
		context.setSpanId(getId());
		context.setAccessToken(getCurrentAccessToken());
		context.setIp(getCurrentUserIp());
		context.setUserId(getCurrentUserId());
		context.setUserName(getCurrentUserAccount());
		context.setOrgId(getCurrentOrgId());
		context.setPositionId(getCurrentPositionId());
		context.setSuperUser(isSuper());
		context.setTenantId(TenantContext.getCurrentTenantId());
		return context;
	}

	/**
	 * 获取 ContextModelVo
	 */
	public static ContextModelVo getContextVo() {
		ContextModelVo vo = new ContextModelVo();
		// Collects object-valued fields so they can be carried to another thread and applied with
		// setContextVo. Locale, context id and variables are not included.
		vo.setCurrentUser(getCurrentUser());
		vo.setCurrentUserIp(getCurrentUserIp());
		vo.setCurrentUri(getCurrentUri());
		vo.setCurrentAccessToken(getCurrentAccessToken());
		vo.setCurrentPosition(getCurrentPosition());
		vo.setCurrentRole(getCurrentRole());
		vo.setCurrentOrg(getCurrentOrg());
		vo.setCurrentClientId(getCurrentClientId());
		vo.setCurrentTenantId(TenantContext.getCurrentTenantId());
		vo.setCurrentSystemId(getCurrentSystemId());
		return vo;
	}

	/**
	 * 设置 ContextModelVo
	 */
	public static void setContextVo(ContextModelVo vo) {
		// A null or empty snapshot changes nothing.
		if (BeanUtils.isEmpty(vo)) return ;
		// The user is applied before the IP so that, with AbstractContext, setCurrentUserIp copies
		// the IP onto the restored user. Those setters also ignore empty fields, so a field
		// missing in vo keeps the thread's current value instead of clearing it.
		setCurrentUser(vo.getCurrentUser());
		setCurrentUserIp(vo.getCurrentUserIp());
		setCurrentUri(vo.getCurrentUri());
		setCurrentAccessToken(vo.getCurrentAccessToken());
		setCurrentPosition(vo.getCurrentPosition());
		setCurrentRole(vo.getCurrentRole());
		setCurrentOrg(vo.getCurrentOrg());
		setCurrentClientId(vo.getCurrentClientId());
		setCurrentSystemId(vo.getCurrentSystemId());
		// The tenant goes to TenantContext, which is where getContextVo read it from.
		TenantContext.setTenantId(vo.getCurrentTenantId());
	}
}
