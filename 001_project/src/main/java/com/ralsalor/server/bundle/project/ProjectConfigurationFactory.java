package com.ralsalor.server.bundle.project;

import java.util.Properties;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Holds the started project's configuration as the post processor that fills the ${...}
 * placeholders of the server's Spring beans.
 */
public class ProjectConfigurationFactory {

	private static PropertySourcesPlaceholderConfigurer instance;

	/**
	 * Replaces the configuration; null gives one without properties.
	 */
	public static synchronized void createInstance(Properties properties) {
		PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
		if (properties != null) {
			configurer.setProperties(properties);
		}
		instance = configurer;
	}

	public static synchronized BeanFactoryPostProcessor getInstance() {
		return instance;
	}
}
