package com.lc.ibps.base.web.context;

import org.springframework.stereotype.Service;

/**
 * 登录上下文，ContextUtil 绑定的 CurrentContext。
 */
@Service
public class LoginContext extends AbstractContext {
}
