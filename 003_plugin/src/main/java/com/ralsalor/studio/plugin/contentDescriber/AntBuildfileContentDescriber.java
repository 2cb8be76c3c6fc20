/*
 * A static flag shared by all instances records whether ProjectHelper2 was registered, so after
 * one success later constructions skip the reflection. The delegate is created before
 * registration, and describe and getSupportedOptions forward to it unchanged.
 */
package com.ralsalor.studio.plugin.contentDescriber;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.tools.ant.helper.ProjectHelper2;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;

/**
 * Ant build file content describer that delegates to the org.eclipse.ant.internal.core implementation,
 * registering ProjectHelper2 with Ant's ProjectHelperRepository when that class is available.
 */
public class AntBuildfileContentDescriber implements IContentDescriber, IExecutableExtension {
	
	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AntBuildfileContentDescriber.class, RalsalorLogger.MessagesBundles.PLUGIN);
	private org.eclipse.ant.internal.core.contentDescriber.AntBuildfileContentDescriber describer;
	/**
	 * Set only after the registering invoke succeeds; a missing class or a logged reflective
	 * failure leaves it false, so each later construction tries again.
	 */
	private static boolean phRegistered = false;

	// registers ProjectHelper2 through reflection, since ProjectHelperRepository may be missing from the Ant version in use
	private static void registerProjectHelper() {
		if (! phRegistered) {
			try {
				Class<?> phrClass;
				phrClass = Class.forName("org.apache.tools.ant.ProjectHelperRepository");
				Method getInstanceMtd = phrClass.getMethod("getInstance", (Class[]) null);
				Method registerProjectHelperMtd = phrClass.getMethod("registerProjectHelper", Class.class);
				// getInstance is static, so it is invoked with a null target and no arguments.
				Object projectHelperRepo = getInstanceMtd.invoke(null, (Object[]) null);
				registerProjectHelperMtd.invoke(projectHelperRepo, ProjectHelper2.class);
				phRegistered = true;
			} catch (ClassNotFoundException e) {
				// Ant without ProjectHelperRepository, nothing to register
			} catch (NoSuchMethodException e) {
				// The repository class exists but lacks one of the two methods; the failure is
				// logged and the describer still works.
				logger.error(e);
			} catch (InvocationTargetException e) {
				// Wraps an exception thrown inside getInstance or registerProjectHelper itself.
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			}
		}
	}

	public AntBuildfileContentDescriber() {
		super();
		this.describer = new org.eclipse.ant.internal.core.contentDescriber.AntBuildfileContentDescriber();
		registerProjectHelper();
	}
	
	/**
	 * Returns whatever the internal describer returns, one of the IContentDescriber constants
	 * VALID, INVALID or INDETERMINATE.
	 */
	public int describe(InputStream input, IContentDescription description) throws IOException {
		return describer.describe(input, description);
	}

	public QualifiedName[] getSupportedOptions() {
		return describer.getSupportedOptions();
	}

	/**
	 * Configuration data from the extension is ignored, so every declaration of this describer
	 * behaves the same.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {
		// not needed
	}
}
