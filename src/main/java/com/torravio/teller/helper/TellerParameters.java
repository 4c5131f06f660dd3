/*
 * Gives access to the "teller" property set through PropertiesHandler, either as a lazily created
 * shared instance whose inherited getValue the teller code calls, or statically through getConfig.
 */
package com.torravio.teller.helper;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

public final class TellerParameters extends PropertiesHandler{
	
	private static TellerParameters instance = null;
	
	private TellerParameters() {
		super("teller");
	}
	
	public static Configuration getConfig() {
		return PropertiesHandler.getConfig("teller");
	}
	
	@Deprecated
	public synchronized static TellerParameters getInstance(){
		if (null == instance){
			instance = new TellerParameters();
		}
		return instance;
	}
}
