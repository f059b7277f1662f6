// Stand-in for the analytics SDK's configuration (the SDK is not served): it keeps what its builder is given.
package com.selmeno.dmhubsdk;

public final class Configuration {
	final boolean debug;
	final String appId;
	final String endpoint;
	final long flushInterval;
	final long bulkUploadLimit;
	final boolean uploadOnlyWifi;
	final long minimumActiveDuration;
	final long maximumBackgroundDuration;
	final long activeTimeoutDuration;
	final long dataExpiration;
	final String jpushAppKey;
	final String getuiAppKey;

	private Configuration(Builder b) {
		debug = b.debug;
		appId = b.appId;
		endpoint = b.endpoint;
		flushInterval = b.flushInterval;
		bulkUploadLimit = b.bulkUploadLimit;
		uploadOnlyWifi = b.uploadOnlyWifi;
		minimumActiveDuration = b.minimumActiveDuration;
		maximumBackgroundDuration = b.maximumBackgroundDuration;
		activeTimeoutDuration = b.activeTimeoutDuration;
		dataExpiration = b.dataExpiration;
		jpushAppKey = b.jpushAppKey;
		getuiAppKey = b.getuiAppKey;
	}

	public static final class Builder {
		private boolean debug;
		private String appId;
		private String endpoint;
		private long flushInterval;
		private long bulkUploadLimit;
		private boolean uploadOnlyWifi;
		private long minimumActiveDuration;
		private long maximumBackgroundDuration;
		private long activeTimeoutDuration;
		private long dataExpiration;
		private String jpushAppKey;
		private String getuiAppKey;

		public Builder setDebug(boolean debug) {
			this.debug = debug;
			return this;
		}

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setEndpoint(String endpoint) {
			this.endpoint = endpoint;
			return this;
		}

		public Builder setFlushInterval(long flushInterval) {
			this.flushInterval = flushInterval;
			return this;
		}

		public Builder setBulkUploadLimit(long bulkUploadLimit) {
			this.bulkUploadLimit = bulkUploadLimit;
			return this;
		}

		public Builder setUploadOnlyWifi(boolean uploadOnlyWifi) {
			this.uploadOnlyWifi = uploadOnlyWifi;
			return this;
		}

		public Builder setMinimumActiveDuration(long minimumActiveDuration) {
			this.minimumActiveDuration = minimumActiveDuration;
			return this;
		}

		public Builder setMaximumBackgroundDuration(long maximumBackgroundDuration) {
			this.maximumBackgroundDuration = maximumBackgroundDuration;
			return this;
		}

		public Builder setActiveTimeoutDuration(long activeTimeoutDuration) {
			this.activeTimeoutDuration = activeTimeoutDuration;
			return this;
		}

		public Builder setDataExpiration(long dataExpiration) {
			this.dataExpiration = dataExpiration;
			return this;
		}

		public Builder setJpushAppKey(String jpushAppKey) {
			this.jpushAppKey = jpushAppKey;
			return this;
		}

		public Builder setGetuiAppKey(String getuiAppKey) {
			this.getuiAppKey = getuiAppKey;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
