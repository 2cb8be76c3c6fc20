/*
 * Holds the settings for invoking a backend procedure in public final fields, filled from the
 * nested Builder. Host, port, procedure type and adapter name are required by the Builder
 * constructor, while parameters, connectAs and timeout have defaults that chained setters may
 * override.
 */
package com.ralsalor.studio.plugin.launch.invoke.dynamicProcedures;

import com.ralsalor.common.type.DynamicProcedureType;

public class BackendProcedureOptions {
	
	public final String host;
	public final int port;
	public final DynamicProcedureType dynamicProcedureType;
	public final String adapterName;
	public final String parameters;
	public final String connectAs;
	public final int procedureTimeout;
	
	/**
	 * Copies every builder field, so changing the builder afterwards leaves this instance
	 * unchanged.
	 */
	public BackendProcedureOptions (Builder builder) {
		this.host = builder.host;
		this.port = builder.port;
		this.dynamicProcedureType = builder.dynamicProcedureType;
		this.adapterName = builder.adapterName;
		this.parameters = builder.parameters;
		this.connectAs = builder.connectAs;
		this.procedureTimeout = builder.procedureTimeout;
	}
	
	public static class Builder {
	
		private final String host;
		private final int port;
		private final DynamicProcedureType dynamicProcedureType;
		private final String adapterName;
		/**
		 * Unless overridden, parameters is the text "[]", connectAs is "server" and
		 * procedureTimeout is 30.
		 */
		private String parameters = "[]";
		private String connectAs = "server";
		private int procedureTimeout = 30;
		
		public Builder( String host,
						int port,
						DynamicProcedureType aDynamicProcedureType,
						String adapterName) {
			this.host = host;
			this.port = port;
			this.dynamicProcedureType = aDynamicProcedureType;
			this.adapterName = adapterName;
		}
		
		/**
		 * Each setter returns the builder so calls chain, e.g. new Builder(h, p, t,
		 * a).procedureTimeout(60) keeps "[]" and "server" but sets the timeout to 60.
		 */
		public Builder parameters(String val) {
			this.parameters = val;
			return this;
		}
		
		public Builder connectAs(String val) {
			this.connectAs = val;
			return this;
		} 
		
		public Builder procedureTimeout(int val) {
			this.procedureTimeout = val;
			return this;
		}
		
	}
	
	
}
