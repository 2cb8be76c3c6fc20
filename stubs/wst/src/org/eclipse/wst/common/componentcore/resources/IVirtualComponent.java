// Stand-in for Eclipse WST's IVirtualComponent (not served by Maven Central).
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualComponent {

	IVirtualFolder getRootFolder();
}
