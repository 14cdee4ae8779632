/*
 * Remote call that returns the version text the server reports.
 */
package com.ixdaro.service;

/**
 * 版本检查服务（Hessian）
 */
public interface CheckVersionWebService {
	String checkVersion();
}
