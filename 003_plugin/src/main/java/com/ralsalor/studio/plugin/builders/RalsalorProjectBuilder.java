/*
 * Builder for Ralsalor projects. build chooses a full or an incremental pass and hands each
 * resource to a visitor, which calls back into buildAdapter, fixUserLibReferences and
 * addResourceFilterToProject. The progress monitor is kept in a field during build so that
 * buildAdapter can report subtasks. After either pass the project is refreshed.
 * fixUserLibReferences keeps the server/lib jars and the Java classpath in step, and
 * addResourceFilterToProject adds two folder filters, each only once.
 */
package com.ralsalor.studio.plugin.builders;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.FileInfoMatcherDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceFilterDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class RalsalorProjectBuilder extends IncrementalProjectBuilder {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(RalsalorProjectBuilder.class, RalsalorLogger.MessagesBundles.PLUGIN);
	
	private static final String SERVER_LIB_PATH = "server/lib";

	/**
	 * ID of ralsalor project builder
	 */
	public static final String BUILDER_ID = "com.ralsalor.studio.plugin.RalsalorProjectBuilder";

	/**
	 * Set at the start of each build. buildAdapter uses it, so calling buildAdapter before any
	 * build would find it null.
	 */
	private IProgressMonitor monitor; //We keep a reference to the monitor here in order not to pass it through all rebuild methods 


	@SuppressWarnings("unchecked")
	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
	throws CoreException {

		this.monitor = monitor;
		monitor.beginTask("Building Ralsalor project",IProgressMonitor.UNKNOWN);

		// A full pass also runs when Eclipse supplies no delta, as on a first build with no saved
		// state.
		if (kind == FULL_BUILD) {
			fullBuild();
		} else {
			IResourceDelta delta = getDelta(getProject());
			if (delta == null) {
				fullBuild();
			} else {
				incrementalBuild(delta );
			}
		}
		// Refreshes the whole project tree from the file system after the pass.
		getProject().refreshLocal(IResource.DEPTH_INFINITE, this.monitor);
		monitor.done();
		// Returning null asks Eclipse for no deltas of other projects on the next build.
		return null;
	}

	private void incrementalBuild(IResourceDelta delta) throws CoreException {
		delta.accept(new RalsalorBuildDeltaVisitor(this));
	}

	private void fullBuild() throws CoreException {
		getProject().accept(new RalsalorBuildVisitor(this));
	}

	public void buildAdapter(AdapterFolderHandler adapterFolderHandler) throws Exception {
		monitor.subTask("Building adapter: " + adapterFolderHandler.getAdapterName());
		new AdapterBuilder().buildAdapter(adapterFolderHandler);
	}
	
	
	public void fixUserLibReferences(){
		try{
			IJavaProject javaProject = JavaCore.create(this.getProject());
			if (!javaProject.exists()){
				return;
			}
			// first get all classpath entries of the project
			IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
			// The array is copied into a list so that entries can be removed and added before a
			// single setRawClasspath call.
			ArrayList<IClasspathEntry> currentClasspath = new ArrayList<IClasspathEntry>(rawClasspath.length + 1);
			for (IClasspathEntry entry : rawClasspath){
				currentClasspath.add(entry);
			}
			// Holds the path of every library entry, not only the server/lib ones. A jar in the
			// lib directory whose exact path is already a library entry is therefore not added
			// again.
			Set<String> currentLIBsOnlyInClasspath = new HashSet<String>(rawClasspath.length + 1);

			// if there's a server/lib jar in the classpath that is no longer in the server/lib directory, remove it. 
			// if there's a jar in the lib dir which is not in the classpath, add it to the classpath. 
			File rootProj = javaProject.getProject().getLocation().makeAbsolute().toFile();
			File svrLib = new File(rootProj, SERVER_LIB_PATH);
			File[] libs = null;

			// A missing server/lib directory leaves the classpath untouched.
			if (svrLib.exists()){
				libs = svrLib.listFiles();
			}else{
				logger.warn("server/lib directory is missing from project. ");
				return;
			}

			ArrayList<String> filesInLibDir = new ArrayList<String>();
			for (File file : libs){
				// Path normalizes each absolute file path, so the strings compare with the
				// classpath entry paths that are built the same way below.
				filesInLibDir.add(new Path(file.getAbsolutePath()).toString());
			}
			
			boolean listChanged = false;
			
			// first scan through whole classpath:
			Iterator<IClasspathEntry> it = currentClasspath.iterator();
			while (it.hasNext()){
				IClasspathEntry entry = it.next();
				if (entry != null && entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY){
					String file = entry.getPath().toString();
					currentLIBsOnlyInClasspath.add(file);
					// Only library entries whose path contains server/lib can be removed. They are
					// removed when their path string is not among the directory's files.
					if (file.contains(SERVER_LIB_PATH)){
						if (!filesInLibDir.contains(file)){
							it.remove(); //remove it from classpath
							listChanged = true;
						} 
					}
				}
			}
			// add classpath entries for jars in the lib dir that are missing from the classpath
			for (String libName : filesInLibDir){
				// Example: server/lib holds a.jar and notes.txt, and the classpath has a library
				// entry for server/lib/old.jar but none for a.jar. Then old.jar is removed, a.jar
				// is added, and notes.txt is ignored because only .jar names count.
				if (libName.endsWith(".jar")){
					if (!currentLIBsOnlyInClasspath.contains(libName)){
						// The new entry has no source attachment path and a source root of "/".
						currentClasspath.add(JavaCore.newLibraryEntry(new Path(libName),null, new Path("/")));
						listChanged = true;
					}
				}
			}

			// recreate the classpath object: pass only if needed:
			if (listChanged) {
				IClasspathEntry[] newClassPath = new IClasspathEntry[currentClasspath.size()];
				currentClasspath.toArray(newClassPath);
				javaProject.setRawClasspath(newClassPath, null);
			}
			
			
		}catch (Exception e) {
			// Failures are printed and swallowed, so a classpath problem does not fail the build.
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("rawtypes")
	public void addResourceFilterToProject(IProject project) throws CoreException{
		IResourceFilterDescription[] filters =  project.getFilters();
		FileInfoMatcherDescription nativeBin = new FileInfoMatcherDescription("org.eclipse.ui.ide.multiFilter",
		            "1.0-location-matches-false-true-.*native.*.bin.*");
		FileInfoMatcherDescription nativeGen = new FileInfoMatcherDescription("org.eclipse.ui.ide.multiFilter",
	            "1.0-location-matches-false-true-.*native.*.gen.*");
		// The filters exclude matching folders and also apply to all their descendants.
		int filterType = IResourceFilterDescription.EXCLUDE_ALL|IResourceFilterDescription.FOLDERS|IResourceFilterDescription.INHERITABLE; 
		boolean gen = false; 
		boolean bin = false; 
		// An existing filter counts only when both its type and its argument string match, so
		// repeated builds do not add a second copy.
		for (IResourceFilterDescription filterDesc : filters){
			if (filterDesc.getType() == filterType && filterDesc.getFileInfoMatcherDescription().getArguments().toString().equals(nativeBin.getArguments().toString())){
				bin = true; 
			}
			if (filterDesc.getType() == filterType && filterDesc.getFileInfoMatcherDescription().getArguments().toString().equals(nativeGen.getArguments().toString())){
				gen = true; 
			}
		}
		if (!bin){
			// Each missing filter is created with background refresh and no progress monitor.
			project.createFilter(filterType, 
					nativeBin
		            ,IResource.BACKGROUND_REFRESH, null);
		}
		if (!gen){
			project.createFilter(filterType, 
					nativeGen 
		            ,IResource.BACKGROUND_REFRESH, null);
		}
	}

}
