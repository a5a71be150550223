/*
 * JUnit tests for ContextUtil. A Spring context scanned from com.lc.ibps starts once, so
 * ContextUtil binds to the LoginContext bean. After each test the context and tenant are cleared
 * so values cannot leak into the next test. The tests cover fallbacks when nothing is set, setters
 * that ignore null or blank input, the locale default, per-thread isolation and hand-off to pool
 * threads.
 */
package com.lc.ibps.base.web.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.lc.ibps.api.base.model.DefaultNoneUser;
import com.lc.ibps.api.base.model.PartyEntity;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.ContextModel;
import com.lc.ibps.base.framework.persistence.entity.ContextModelVo;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ContextUtilTest {

	private static AnnotationConfigApplicationContext spring;

	private final TestUser user = new TestUser();
	private final PartyEntity org = new TestParty("o1", "Org");
	private final PartyEntity position = new TestParty("p1", "Position");
	private final List<String> roles = Collections.singletonList("admin");

	@BeforeClass
	public static void start() {
		// The scan picks up the annotated LoginContext and AppUtil components.
		spring = new AnnotationConfigApplicationContext("com.lc.ibps");
	}

	@After
	public void clean() {
		// Values are held per thread, as the pool test shows, so without clearing one test's user
		// would show up in the next.
		ContextUtil.cleanAll();
		// TenantContext is a separate holder, so it is reset on its own.
		TenantContext.setTenantId(null);
	}

	@Test
	public void startBindsLoginContext() {
		// The same instance shows that ContextUtil uses the Spring bean itself.
		assertSame(spring.getBean(LoginContext.class), ContextUtil.getCurrentContext());
	}

	@Test
	public void currentUser() {
		// With no user set, a DefaultNoneUser comes back, so the id reads null instead of
		// throwing.
		assertTrue(ContextUtil.getCurrentUser() instanceof DefaultNoneUser);
		assertNull(ContextUtil.getCurrentUserId());
		ContextUtil.setCurrentUser(user);
		// A null user is ignored; the earlier user stays, as the asserts below show.
		ContextUtil.setCurrentUser(null);
		assertEquals("u1", ContextUtil.getCurrentUserId());
		assertEquals("admin", ContextUtil.getCurrentUserAccount());
		assertEquals("管理员", ContextUtil.getCurrentUserFullName());
		assertTrue(ContextUtil.isSuper());
	}

	@Test
	public void orgPositionAndRole() {
		// An unset org or position gives empty strings for id and name, not null.
		assertEquals("", ContextUtil.getCurrentOrgId());
		assertEquals("", ContextUtil.getCurrentPositionName());
		ContextUtil.setCurrentOrg(org);
		ContextUtil.setCurrentPosition(position);
		ContextUtil.setCurrentRole(roles);
		// An empty role list is ignored like null, so the earlier list is kept; identity is
		// checked.
		ContextUtil.setCurrentRole(Collections.emptyList());
		assertEquals("o1", ContextUtil.getCurrentOrgId());
		assertEquals("Org", ContextUtil.getCurrentOrgName());
		assertEquals("p1", ContextUtil.getCurrentPositionId());
		assertEquals("Position", ContextUtil.getCurrentPositionName());
		assertSame(roles, ContextUtil.getCurrentRole());
	}

	@Test
	public void requestData() {
		// With no IP given to the context, getCurrentUserIp falls back to the current user's own
		// IP.
		user.setIp("127.0.0.2");
		ContextUtil.setCurrentUser(user);
		assertEquals("127.0.0.2", ContextUtil.getCurrentUserIp());
		// Setting the context IP also writes it into the user, and the blank value after it is
		// ignored.
		ContextUtil.setCurrentUserIp("127.0.0.3");
		ContextUtil.setCurrentUserIp(" ");
		assertEquals("127.0.0.3", user.getIp());
		ContextUtil.setCurrentUri("/a");
		ContextUtil.setCurrentAccessToken("token");
		ContextUtil.setCurrentClientId("client");
		ContextUtil.setId("span");
		ContextUtil.setCurrentSystemId("system");
		ContextUtil.setCurrentTenantId("t1");
		ContextUtil.setCurrentTenantIds("t1,t2");
		assertEquals("/a", ContextUtil.getCurrentUri());
		assertEquals("token", ContextUtil.getCurrentAccessToken());
		assertEquals("client", ContextUtil.getCurrentClientId());
		assertEquals("span", ContextUtil.getId());
		assertEquals("system", ContextUtil.getCurrentSystemId());
		assertEquals("t1", ContextUtil.getCurrentTenantId());
		assertEquals("t1,t2", ContextUtil.getCurrentTenantIds());
	}

	@Test
	public void locale() {
		// Simplified Chinese is the locale when none is set, and again after cleanLocale.
		assertEquals(Locale.SIMPLIFIED_CHINESE, ContextUtil.getLocale());
		ContextUtil.setLocale(Locale.US);
		assertEquals(Locale.US, ContextUtil.getLocale());
		ContextUtil.cleanLocale();
		assertEquals(Locale.SIMPLIFIED_CHINESE, ContextUtil.getLocale());
	}

	@Test
	public void vars() {
		LoginContext context = spring.getBean(LoginContext.class);
		context.addVar("k", "v");
		// An empty key and an empty value both read back null.
		context.addVar("", "v");
		context.addVar("e", "");
		assertEquals("v", context.getVar("k"));
		assertNull(context.getVar(""));
		assertNull(context.getVar("e"));
		context.cleanVar("k");
		assertNull(context.getVar("k"));
	}

	@Test
	public void renewStoresDerivedIpAndCleanAllClearsAll() {
		user.setIp("127.0.0.2");
		ContextUtil.setCurrentUser(user);
		ContextUtil.setCurrentOrg(org);
		ContextUtil.setCurrentUri("/a");
		// renew stores the IP taken from the user, so clearing the user's IP afterward leaves the
		// context IP at 127.0.0.2.
		ContextUtil.renew();
		user.setIp(null);
		assertEquals("127.0.0.2", ContextUtil.getCurrentUserIp());
		assertSame(user, ContextUtil.getCurrentUser());
		assertSame(org, ContextUtil.getCurrentOrg());
		assertEquals("/a", ContextUtil.getCurrentUri());
		// cleanAll goes back to the none user and null org, URI and IP.
		ContextUtil.cleanAll();
		assertTrue(ContextUtil.getCurrentUser() instanceof DefaultNoneUser);
		assertNull(ContextUtil.getCurrentOrg());
		assertNull(ContextUtil.getCurrentUri());
		assertNull(ContextUtil.getCurrentUserIp());
	}

	@Test
	public void getContext() {
		fillContext();
		ContextUtil.setId("span");
		// getContext ignores this deprecated value and reports the TenantContext tenant t1.
		ContextUtil.setCurrentTenantId("deprecated");
		ContextModel model = ContextUtil.getContext();
		assertEquals("span", model.getSpanId());
		assertEquals("token", model.getAccessToken());
		assertEquals("127.0.0.2", model.getIp());
		assertEquals("u1", model.getUserId());
		assertEquals("admin", model.getUserName());
		assertEquals("o1", model.getOrgId());
		assertEquals("p1", model.getPositionId());
		assertTrue(model.isSuperUser());
		assertEquals("t1", model.getTenantId());
	}

	@Test
	public void contextFollowsToOtherThreads() throws Exception {
		// A single thread, so every submit below runs on the same worker.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// Creates the worker and clears anything it holds before this thread's context is filled.
		pool.submit(ContextUtil::cleanAll).get();
		fillContext();

		// The TTL wrapper copies the submitting thread's context into the task, so the worker sees
		// u1.
		assertEquals("u1", TtlExecutors.getTtlExecutorService(pool).submit(ContextUtil::getCurrentUserId).get());
		// The plain pool passes nothing, so the same worker sees no user and keeps nothing from
		// the wrapped task.
		assertNull(pool.submit(ContextUtil::getCurrentUserId).get());

		ContextModelVo vo = ContextUtil.getContextVo();
		// Applies the snapshot on the worker by hand and reads it back there.
		ContextModelVo copy = pool.submit(() -> {
			ContextUtil.setContextVo(vo);
			return ContextUtil.getContextVo();
		}).get();
		pool.shutdown();
		Map<String, Object> values = BeanUtil.beanToMap(vo);
		// No null field means every value is set, so the equality below compares real data.
		assertFalse(values.containsValue(null));
		assertEquals(values, BeanUtil.beanToMap(copy));
	}

	/**
	 * Sets every value the snapshot holds; the tenant comes only from TenantContext.
	 */
	private void fillContext() {
		ContextUtil.setCurrentUser(user);
		ContextUtil.setCurrentUserIp("127.0.0.2");
		ContextUtil.setCurrentUri("/a");
		ContextUtil.setCurrentAccessToken("token");
		ContextUtil.setCurrentOrg(org);
		ContextUtil.setCurrentPosition(position);
		ContextUtil.setCurrentRole(roles);
		ContextUtil.setCurrentClientId("client");
		ContextUtil.setCurrentSystemId("system");
		TenantContext.setTenantId("t1");
	}

	/**
	 * Fixed identity whose IP, settable through AbstractPo, is read by ContextUtil as the user's
	 * IP.
	 */
	static class TestUser extends AbstractPo implements User {

		private static final long serialVersionUID = 1L;

		@Override
		public String getUserId() {
			return "u1";
		}

		@Override
		public String getAccount() {
			return "admin";
		}

		@Override
		public String getFullname() {
			return "管理员";
		}

		@Override
		public boolean isSuper() {
			return true;
		}
	}

	static class TestParty implements PartyEntity {

		private final String id;
		private final String name;

		TestParty(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}
	}
}
