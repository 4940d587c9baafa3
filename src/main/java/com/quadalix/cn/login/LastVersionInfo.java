package com.quadalix.cn.login;

/**
 * Holder for the newest-version part of the misc-info reply (104), filled by
 * LoginJsonManager.getJsonMiscInfo. No screen reads it yet.
 */
public class LastVersionInfo {

	public LastVersionInfo() {
	}
}
