/*
 * Holds the outcome of an application build: the configuration that drove it and the environments
 * it produced. Both are stored as given at construction and returned unchanged by the getters.
 */
package com.ralsalor.builder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.type.Environment;

import java.util.Collection;

/**
 * What an application build did.
 */
public class BuildResults {

	private final UserBuildConfiguration buildConfiguration;
	private final Collection<Environment> environmentsBuilt;

	public BuildResults(UserBuildConfiguration buildConfiguration, Collection<Environment> environmentsBuilt) {
		this.buildConfiguration = buildConfiguration;
		this.environmentsBuilt = environmentsBuilt;
	}

	public UserBuildConfiguration getBuildConfiguration() {
		return buildConfiguration;
	}

	public Collection<Environment> getEnvironmentsBuilt() {
		return environmentsBuilt;
	}
}
