/*
 * Stand-in for Umeng's UpdateResponse (com.umeng.update): what the update service says about
 * the newest version.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** True when a newer version is offered. */
	public boolean hasUpdate;
	/** The newest version's name, e.g. "2.0". */
	public String version;
	/** What changed. */
	public String updateLog;
	/** The size of the new package in bytes, as text. */
	public String target_size;
	/** Where the new package is downloaded from. */
	public String path;

	public UpdateResponse() {
	}

	public UpdateResponse(String version, String targetSize, String updateLog) {
		this.hasUpdate = true;
		this.version = version;
		this.target_size = targetSize;
		this.updateLog = updateLog;
	}
}
