/*
 * Holds one app version record as plain fields with getters and setters and no validation;
 * PLATFORM is a fixed "android" string that callers can compare with the platform field.
 */
package com.lorrodex.teritorio.data.models;

public class AppVersion {
	public static final String PLATFORM = "android";

	private int id;
	private boolean mandatoryUpdate;
	private String platform;
	private int version;

	public int getId() {
		return id;
	}

	public String getPlatform() {
		return platform;
	}

	public int getVersion() {
		return version;
	}

	public boolean isMandatoryUpdate() {
		return mandatoryUpdate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMandatoryUpdate(boolean mandatoryUpdate) {
		this.mandatoryUpdate = mandatoryUpdate;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
