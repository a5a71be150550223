/*
 * Runtime exception with an optional numeric status code; the cause-only constructor leaves the
 * code at 0.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础运行时异常，可带状态码。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int code;

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
