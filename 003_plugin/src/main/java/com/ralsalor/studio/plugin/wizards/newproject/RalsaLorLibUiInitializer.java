/*
 * Supplies tree icons for entries of the JavaScript library container. It gives no icon without a
 * container path or for ".js" elements, and the plugin's 16x16 image for everything else.
 */
package com.ralsalor.studio.plugin.wizards.newproject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.internal.ui.IJsGlobalScopeContainerInitializerExtension;

public class RalsaLorLibUiInitializer implements IJsGlobalScopeContainerInitializerExtension {
	
	/**
	 * @see IJsGlobalScopeContainerInitializerExtension.getImage(IPath, String,
	 *      IJavaScriptProject)
	 */
	public ImageDescriptor getImage(final IPath containerPath, final String element, final IJavaScriptProject project) {
			
			if (containerPath == null)
				return null;
			
			final String ext = new Path(element).getFileExtension();
			// The check ignores case, so "lib.JS" also gets no icon.
			if (ext != null && ext.equalsIgnoreCase("js"))
				return null;
			
			// Every other element, including one with no extension, gets the Ralsalor icon.
			return AbstractUIPlugin.imageDescriptorFromPlugin("com.ralsalor.studio.plugin", "images/ralsalor16x16.png"); //$NON-NLS-N$
	}
}
