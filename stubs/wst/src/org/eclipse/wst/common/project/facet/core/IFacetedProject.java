// Stand-in for Eclipse WST's IFacetedProject (not served by Maven Central).
package org.eclipse.wst.common.project.facet.core;

public interface IFacetedProject {

	/** Whether the facet is installed on the project. */
	boolean hasProjectFacet(IProjectFacet facet);
}
