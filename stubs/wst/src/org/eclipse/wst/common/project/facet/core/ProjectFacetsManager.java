// Stand-in for Eclipse WST's ProjectFacetsManager (not served by Maven Central). The facets
// wst.web and rad.dojo are defined; a project's installed facets are read from its
// .settings/org.eclipse.wst.common.project.facet.core.xml file, in WTP's format.
package org.eclipse.wst.common.project.facet.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.internal.SettingsXml;
import org.w3c.dom.Element;

public final class ProjectFacetsManager {

	private static final List<String> DEFINED_FACETS = Arrays.asList("wst.web", "rad.dojo");

	public static boolean isProjectFacetDefined(String id) {
		return DEFINED_FACETS.contains(id);
	}

	public static IProjectFacet getProjectFacet(String id) {
		return () -> id;
	}

	/** The facets installed on the project now, or null when it lacks the faceted project nature. */
	public static IFacetedProject create(IProject project) throws CoreException {
		if (!project.hasNature("org.eclipse.wst.common.project.facet.core.nature"))
			return null;
		Set<String> installed = new HashSet<String>();
		for (Element element : SettingsXml.elements(SettingsXml.read(project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml")), "installed"))
			installed.add(element.getAttribute("facet"));
		return facet -> installed.contains(facet.getId());
	}
}
