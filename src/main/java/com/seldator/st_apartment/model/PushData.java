/*
 * Carries the sender and receiver uids of a pushed socket line. targetUID can only be set here and
 * filterUID only read.
 */
package com.seldator.st_apartment.model;

/**
 * Socket push line: filterUID is the sender, targetUID the receiver ("0" for all).
 */
public class PushData {
	private String filterUID;
	private String targetUID;

	public String getFilterUID() {
		return filterUID;
	}

	public void setFilterUID(String filterUID) {
		this.filterUID = filterUID;
	}

	public void setTargetUID(String targetUID) {
		this.targetUID = targetUID;
	}
}
