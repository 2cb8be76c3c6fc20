// Stand-in for Eclipse WST's ComponentCore (not served by Maven Central). A component's root folder
// is made of the wb-resource mappings with deploy-path "/" in the project's
// .settings/org.eclipse.wst.common.component file, in WTP's format.
package org.eclipse.wst.common.componentcore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.internal.SettingsXml;
import org.w3c.dom.Element;

public final class ComponentCore {

	/** The project's component, or null when the project lacks the module core nature. */
	public static IVirtualComponent createComponent(IProject project) {
		try {
			if (!project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature"))
				return null;
		} catch (CoreException e) {
			return null;
		}
		IVirtualFolder rootFolder = new RootFolder(project);
		return () -> rootFolder;
	}

	private static class RootFolder implements IVirtualFolder {

		private final IProject project;

		private final IFile file;

		RootFolder(IProject project) {
			this.project = project;
			this.file = project.getFile(".settings/org.eclipse.wst.common.component");
		}

		/** None when the component file cannot be read. */
		public IContainer[] getUnderlyingFolders() {
			List<IContainer> folders = new ArrayList<IContainer>();
			try {
				for (Element resource : SettingsXml.elements(SettingsXml.read(file), "wb-resource")) {
					if (resource.getAttribute("deploy-path").equals("/")) {
						IPath path = IPath.fromPortableString(resource.getAttribute("source-path"));
						folders.add(path.segmentCount() == 0 ? project : project.getFolder(path));
					}
				}
			} catch (CoreException e) {
				// an unreadable file publishes nothing
			}
			return folders.toArray(new IContainer[0]);
		}

		/** updateFlags is not used: the folder itself is neither created nor changed. */
		public void createLink(IPath projectRelativeLocation, int updateFlags, IProgressMonitor monitor) throws CoreException {
			Element root = SettingsXml.read(file);
			if (root == null) {
				root = SettingsXml.newRoot("project-modules");
				SettingsXml.add(root, "wb-module").setAttribute("deploy-name", project.getName());
			}
			Element resource = SettingsXml.add(SettingsXml.elements(root, "wb-module").get(0), "wb-resource");
			resource.setAttribute("deploy-path", "/");
			resource.setAttribute("source-path", projectRelativeLocation.makeAbsolute().toPortableString());
			SettingsXml.write(file, root, monitor);
		}
	}
}
