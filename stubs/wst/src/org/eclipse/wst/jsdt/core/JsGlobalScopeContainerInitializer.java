// Stand-in for Eclipse WST JSDT's JsGlobalScopeContainerInitializer (not served by Maven Central):
// the class of an extension of org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.compiler.libraries.LibraryLocation;

public abstract class JsGlobalScopeContainerInitializer {

	/** The path of the container this initializer provides. */
	public abstract IPath getPath();

	public abstract String getDescription();

	public abstract String getDescription(IPath containerPath, IJavaScriptProject project);

	public abstract int getKind();

	public abstract boolean canUpdateJsGlobalScopeContainer(IPath containerPath, IJavaScriptProject project);

	/** Global types whose members the super-type lookup also searches. */
	public abstract String[] containerSuperTypes();

	public abstract LibraryLocation getLibraryLocation();
}
