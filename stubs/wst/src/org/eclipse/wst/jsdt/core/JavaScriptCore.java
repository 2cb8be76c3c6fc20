// Stand-in for Eclipse WST JSDT's JavaScriptCore (not served by Maven Central). A project's include
// path is kept in its .settings/.jsdtscope file, in JSDT's format; source paths inside the project
// are stored relative to it.
package org.eclipse.wst.jsdt.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.internal.SettingsXml;
import org.w3c.dom.Element;

/**
 * Builds include path entries as records and reads or rewrites a project's whole include path.
 * getRawIncludepath turns each classpathentry element into an Entry, resolving relative source
 * paths against the project. setRawIncludepath replaces the file with one element per entry,
 * making source paths under the project relative again. An entry keeps its kind as the .jsdtscope
 * spelling and gives the JSDT constant as that spelling's index in KINDS, so "src" gives 3 and a
 * spelling not in the list gives -1.
 */
public final class JavaScriptCore {

	/** Entry kinds as .jsdtscope spells them, at the index of their IIncludePathEntry constant. */
	private static final List<String> KINDS = Arrays.asList("", "lib", "prj", "src", "var", "con");

	private static final IPath[] NO_PATHS = {};

	public static IJavaScriptProject create(IProject project) {
		return new JavaScriptProject(project);
	}

	public static IIncludePathEntry newContainerEntry(IPath containerPath) {
		return new Entry("con", containerPath, NO_PATHS, NO_PATHS, new IIncludePathAttribute[0]);
	}

	public static IIncludePathEntry newSourceEntry(IPath path, IPath[] exclusionPatterns) {
		return newSourceEntry(path, NO_PATHS, exclusionPatterns, null, new IIncludePathAttribute[0]);
	}

	/** The output location is not kept: nothing compiles JavaScript here. */
	public static IIncludePathEntry newSourceEntry(IPath path, IPath[] inclusionPatterns, IPath[] exclusionPatterns, IPath specificOutputLocation, IIncludePathAttribute[] extraAttributes) {
		return new Entry("src", path, inclusionPatterns, exclusionPatterns, extraAttributes);
	}

	/** A new instance of the initializer registered under the container id, or null if none is. */
	public static JsGlobalScopeContainerInitializer getJsGlobalScopeContainerInitializer(String containerID) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.wst.jsdt.core.JsGlobalScopeContainerInitializer")) {
			if (containerID.equals(element.getAttribute("id")))
				return (JsGlobalScopeContainerInitializer) element.createExecutableExtension("class");
		}
		return null;
	}

	record Entry(String kind, IPath getPath, IPath[] getInclusionPatterns, IPath[] getExclusionPatterns, IIncludePathAttribute[] getExtraAttributes) implements IIncludePathEntry {
		public int getEntryKind() {
			return KINDS.indexOf(kind);
		}
	}

	record Attribute(String name, String value) implements IIncludePathAttribute {
	}

	private static class JavaScriptProject implements IJavaScriptProject {

		private final IProject project;

		JavaScriptProject(IProject project) {
			this.project = project;
		}

		public IPath getPath() {
			return project.getFullPath();
		}

		private IFile scopeFile() {
			return project.getFile(".settings/.jsdtscope");
		}

		public IIncludePathEntry[] getRawIncludepath() throws CoreException {
			List<IIncludePathEntry> entries = new ArrayList<IIncludePathEntry>();
			for (Element element : SettingsXml.elements(SettingsXml.read(scopeFile()), "classpathentry")) {
				String kind = element.getAttribute("kind");
				IPath path = IPath.fromPortableString(element.getAttribute("path"));
				List<IIncludePathAttribute> attributes = new ArrayList<IIncludePathAttribute>();
				for (Element attribute : SettingsXml.elements(element, "attribute"))
					attributes.add(new Attribute(attribute.getAttribute("name"), attribute.getAttribute("value")));
				entries.add(new Entry(kind, kind.equals("src") && !path.isAbsolute() ? getPath().append(path) : path,
						patterns(element.getAttribute("including")), patterns(element.getAttribute("excluding")), attributes.toArray(new IIncludePathAttribute[0])));
			}
			return entries.toArray(new IIncludePathEntry[0]);
		}

		public void setRawIncludepath(IIncludePathEntry[] entries, IProgressMonitor monitor) throws CoreException {
			Element root = SettingsXml.newRoot("classpath");
			for (IIncludePathEntry includePathEntry : entries) {
				Entry entry = (Entry) includePathEntry;
				Element element = SettingsXml.add(root, "classpathentry");
				element.setAttribute("kind", entry.kind());
				IPath path = entry.getPath();
				element.setAttribute("path", (entry.kind().equals("src") && getPath().isPrefixOf(path) ? path.makeRelativeTo(getPath()) : path).toPortableString());
				setPatterns(element, "including", entry.getInclusionPatterns());
				setPatterns(element, "excluding", entry.getExclusionPatterns());
				Element attributes = entry.getExtraAttributes().length > 0 ? SettingsXml.add(element, "attributes") : null;
				for (IIncludePathAttribute extraAttribute : entry.getExtraAttributes()) {
					Element attribute = SettingsXml.add(attributes, "attribute");
					attribute.setAttribute("name", ((Attribute) extraAttribute).name());
					attribute.setAttribute("value", ((Attribute) extraAttribute).value());
				}
			}
			SettingsXml.write(scopeFile(), root, monitor);
		}

		/** Patterns are stored joined by "|", as JSDT does. */
		private static IPath[] patterns(String value) {
			return Arrays.stream(value.split("\\|")).filter(pattern -> !pattern.isEmpty()).map(IPath::fromPortableString).toArray(IPath[]::new);
		}

		private static void setPatterns(Element element, String name, IPath[] patterns) {
			if (patterns.length > 0)
				element.setAttribute(name, Arrays.stream(patterns).map(IPath::toPortableString).collect(Collectors.joining("|")));
		}
	}
}
