/*
 * Holds a marker type ID and an attribute key; a marker matches when that attribute is set to any
 * non-null value.
 */
package com.ralsalor.studio.plugin.markers;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class AdapterProblemMarker {
	
	public static final String ID = "com.ralsalor.studio.plugin.AdapterProblemMarker";
	public static final String ATTRIBUTE_JS_FUNCTION_IMPL = "jsFunctionImplementation";

	public static boolean isMissingJsFunctionMarker(IMarker marker)
			throws CoreException {
		// getAttribute throws CoreException if the marker no longer exists.
		return marker.getAttribute(ATTRIBUTE_JS_FUNCTION_IMPL) != null;
	}
}
