// Stand-in for Eclipse WST's IProjectFacet (not served by Maven Central).
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacet {

	String getId();
}
