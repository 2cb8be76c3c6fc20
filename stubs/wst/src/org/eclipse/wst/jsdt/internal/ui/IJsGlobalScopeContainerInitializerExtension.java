// Stand-in for Eclipse WST JSDT UI's IJsGlobalScopeContainerInitializerExtension (not served by
// Maven Central): the class of an extension of org.eclipse.wst.jsdt.ui.JsGlobalScopeUIInitializer.
package org.eclipse.wst.jsdt.internal.ui;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;

public interface IJsGlobalScopeContainerInitializerExtension {

	/** The image of an element of the container, or null for the default one. */
	ImageDescriptor getImage(IPath containerPath, String element, IJavaScriptProject project);
}
