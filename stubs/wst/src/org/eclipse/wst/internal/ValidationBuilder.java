// Stand-in for Eclipse WST's validation builder org.eclipse.wst.validation.validationbuilder (not
// served by Maven Central): it validates nothing.
package org.eclipse.wst.internal;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;

public class ValidationBuilder extends IncrementalProjectBuilder {

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) {
		return null;
	}
}
