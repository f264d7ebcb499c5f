/*
 * Stand-in for Umeng's UpdateResponse (com.umeng.update): what the update service says about
 * the newest version.
 */
package com.umeng.update;

public class UpdateResponse {

	/** The newest version's name, e.g. "2.0". */
	public String version;
	/** What changed. */
	public String updateLog;
	/** The size of the new package in bytes, as text. */
	public String target_size;

	public UpdateResponse() {
	}

	public UpdateResponse(String version, String targetSize, String updateLog) {
		this.version = version;
		this.target_size = targetSize;
		this.updateLog = updateLog;
	}
}
