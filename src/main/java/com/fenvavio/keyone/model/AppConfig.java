/*
 * Holds eight configuration strings as plain values, with no checks and no defaults. Each setter
 * overwrites its field as given, and each getter that exists returns the field as stored. Nothing
 * here ties the fields together, so any pairing, such as a version with its versionUrl, is up to
 * the code that fills them.
 */
package com.fenvavio.keyone.model;

/**
 * Holds the settings read from assets/config.json. Lang, domain and locale have no getters here.
 * Every field starts null.
 */
public class AppConfig {
	private String platform;
	private String lang;
	private String version;
	private String versionUrl;
	private String domain;
	private String locale;
	private String market;
	private String appDomain;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getAppDomain() {
		return appDomain;
	}

	public void setAppDomain(String appDomain) {
		this.appDomain = appDomain;
	}
}
