package services;

import app.service2.ServiceHub;

/**
 * Holds the platform's service hub, which creates the platform implementations of the shared
 * services (AppBootstrap installs the Android one at start-up); setImplementation must be called
 * before getInstance is used.
 */
public final class Services {
	private static ServiceHub implementation;

	private Services() {
	}

	public static void setImplementation(ServiceHub impl) {
		implementation = impl;
	}

	/**
	 * @return the service hub installed at start-up
	 */
	public static ServiceHub getInstance() {
		return implementation;
	}
}
