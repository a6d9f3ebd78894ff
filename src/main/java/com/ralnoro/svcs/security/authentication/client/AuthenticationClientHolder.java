package com.ralnoro.svcs.security.authentication.client;

import com.ralnoro.framework.commons.holders.HolderStrategy;
import com.ralnoro.framework.commons.holders.HolderStrategyFactory;

/**
 * Holds an {@link AuthenticationClient} using a {@link HolderStrategy}. By default,
 * the MODE_GLOBAL holding strategy is used. Another strategy can be chosen with the
 * system property sas.authentication.client.holder.strategy or with
 * {@link #setStrategyName(String)} before a client is set.
 *
 */
public class AuthenticationClientHolder {

	/**
	 * Read once at class load, so changing the system property afterwards has no effect.
	 */
	static final String DEFAULT_STRATEGY = System.getProperty("sas.authentication.client.holder.strategy", "MODE_GLOBAL");

    static HolderStrategy<AuthenticationClient> strategy;

    static {
        setStrategyName(DEFAULT_STRATEGY);
    }
    
	private AuthenticationClientHolder() {}

	/**
	 * Replaces the shared strategy. Call it before set so the client is held by the chosen
	 * strategy.
	 */
	public static void setStrategyName(String name) {
		strategy = HolderStrategyFactory.getStrategy(AuthenticationClient.class, name);
	}
	
	public static void set(AuthenticationClient authClient) { strategy.set(authClient); }
	public static AuthenticationClient get() { return strategy.get(); }

}
