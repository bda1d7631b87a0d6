package com.citrix.cpbm.platform.spi;

/**
 * The way into one outside system: a ticket system keeps accounts, a cloud also provisions.
 */
public interface Connector {

	AccountLifecycleHandler getAccountLifeCycleHandler();

	/**
	 * CreateOSSAccountsActivity uses only the account handler of OSS connectors.
	 */
	ProvisioningHandler getProvisioningHandler();
}
