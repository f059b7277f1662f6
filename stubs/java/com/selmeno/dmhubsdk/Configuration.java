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

	private Configuration(Builder builder) {
		debug = builder.debug;
		appId = builder.appId;
		endpoint = builder.endpoint;
		flushInterval = builder.flushInterval;
		bulkUploadLimit = builder.bulkUploadLimit;
		uploadOnlyWifi = builder.uploadOnlyWifi;
		minimumActiveDuration = builder.minimumActiveDuration;
		maximumBackgroundDuration = builder.maximumBackgroundDuration;
		activeTimeoutDuration = builder.activeTimeoutDuration;
		dataExpiration = builder.dataExpiration;
		jpushAppKey = builder.jpushAppKey;
		getuiAppKey = builder.getuiAppKey;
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
