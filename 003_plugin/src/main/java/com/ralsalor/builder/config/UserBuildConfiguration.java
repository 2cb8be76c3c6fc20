/*
 * Holds the settings of one build, filled through the nested Builder. The Builder writes straight
 * into a single instance and hands that same instance out from build(), so setters called after
 * build() change the returned object. build() also loads the folder's application descriptor if
 * the file exists and leaves it null otherwise.
 */
package com.ralsalor.builder.config;

import com.ralsalor.builder.exception.BuildConfigurationInitializationException;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;

/**
 * What to build: an application or shell component folder (apps/&lt;app&gt; or components/&lt;c&gt; of a project),
 * and where the results go. Unset folders default to the project's bin/ and apps-backup/.
 */
public class UserBuildConfiguration {

	private File folder;
	private File appsBackupsFolder;
	private String nativeProjectPrefix = "";
	private File outputFolder;
	private int androidAPILevel;
	/**
	 * Defaults are empty collections rather than null, so callers can iterate without a check;
	 * nativeProjectPrefix likewise starts as "" and androidAPILevel as 0.
	 */
	private Set<Environment> buildEnvironments = Collections.emptySet();
	private List<String> skinBuildExtensions = Collections.emptyList();
	private AppDescriptor appDescriptor;

	public static class Builder {

		private final UserBuildConfiguration config = new UserBuildConfiguration();

		public Builder(File folder) {
			config.folder = folder;
			// The project is the folder's grandparent, e.g. /ws/proj/apps/myApp gives /ws/proj and
			// so output /ws/proj/bin. The folder needs two parent levels, else getParentFile
			// returns null and this throws a NullPointerException.
			File project = folder.getParentFile().getParentFile();
			config.outputFolder = new File(project, "bin");
			config.appsBackupsFolder = new File(project, "apps-backup");
		}

		public void appsBackupsFolder(File folder) {
			config.appsBackupsFolder = folder;
		}

		public void nativeProjectPrefix(String prefix) {
			config.nativeProjectPrefix = prefix;
		}

		public void outputFolder(File folder) {
			config.outputFolder = folder;
		}

		public void androidAPILevel(int level) {
			config.androidAPILevel = level;
		}

		public void buildEnvironments(Set<Environment> environments) {
			config.buildEnvironments = environments;
		}

		public void skinBuildExtensions(List<String> buildFiles) {
			config.skinBuildExtensions = buildFiles;
		}

		/**
		 * Reads the folder's application-descriptor.xml when there is one.
		 */
		public UserBuildConfiguration build() throws BuildConfigurationInitializationException {
			File descriptor = new File(config.folder, "application-descriptor.xml");
			if (descriptor.isFile()) {
				try {
					// The context covers the whole package of AppDescriptor, loaded through its
					// class loader, and is created anew on each call.
					JAXBContext context = JAXBContext.newInstance(AppDescriptor.class.getPackage().getName(), AppDescriptor.class.getClassLoader());
					// JAXBIntrospector.getValue unwraps a JAXBElement if the unmarshaller returns
					// one, so the cast works either way.
					config.appDescriptor = (AppDescriptor) JAXBIntrospector.getValue(context.createUnmarshaller().unmarshal(descriptor));
				} catch (JAXBException e) {
					throw new BuildConfigurationInitializationException("Cannot read " + descriptor + ": " + e, e);
				}
			}
			// build() can be called again; it rereads the descriptor into the same instance.
			return config;
		}
	}

	public File getFolder() {
		return folder;
	}

	public File getAppsBackupsFolder() {
		return appsBackupsFolder;
	}

	public String getNativeProjectPrefix() {
		return nativeProjectPrefix;
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	public int getAndroidAPILevel() {
		return androidAPILevel;
	}

	/** @return the environments asked for; empty means every environment folder of the application */
	public Set<Environment> getBuildEnvironments() {
		return buildEnvironments;
	}

	public List<String> getSkinBuildExtensions() {
		return skinBuildExtensions;
	}

	/** @return the application descriptor, null for a shell component */
	public AppDescriptor getAppDescriptor() {
		return appDescriptor;
	}
}
