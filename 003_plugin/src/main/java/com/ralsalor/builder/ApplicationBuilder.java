/*
 * Turns an application folder into a deployable archive. build checks the folder and descriptor,
 * picks the environments, replaces the backup copy and stacks the layers, an optional shell before
 * the application itself. Then, for each environment and skin, it merges the skin's folders into a
 * temporary tree and runs any skin build extensions on the result. Mobile environments next get
 * their native project, written from the merged web output. Finally it adds the descriptor, zips
 * the tree to the deployable and deletes the temporary tree whether the build succeeded or not.
 */
package com.ralsalor.builder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.environment.IOSBuilder;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins.Skin;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins.Skin.Folder;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Builds apps/&lt;app&gt; into the .wlapp that {@link BuilderUtils#getDeployable} names, a zip of:
 * <ul>
 * <li>application-descriptor.xml;</li>
 * <li>&lt;envId&gt;/&lt;skin&gt;/...: the skin's folders (by default common, then &lt;envId&gt;) merged in order, each
 * first from the shell component of an inner application, then from the application.</li>
 * </ul>
 * Mobile environments also get their native project in apps/&lt;app&gt;/&lt;envId&gt;/native, and the application
 * sources are copied to &lt;apps-backup&gt;/&lt;app&gt; first.
 */
public class ApplicationBuilder {

	/** What web resources leave out: generated native projects and native resources */
	static final FileFilter WEB_FILES = f -> !(f.isDirectory() && Arrays.asList("native", "nativeResources", "nativeEmptyApp").contains(f.getName()));

	private final UserBuildConfiguration config;

	public ApplicationBuilder(UserBuildConfiguration config) {
		this.config = config;
	}

	/**
	 * A missing folder raises BuildValidationException; a missing descriptor, I/O failure or Ant
	 * failure raises RalsalorBuildException.
	 */
	public BuildResults build() throws BuildValidationException, RalsalorBuildException {
		File appDir = config.getFolder();
		String app = appDir.getName();
		if (!appDir.isDirectory()) {
			throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_APP_FOLDER, "Application folder '" + appDir + "' does not exist");
		}
		AppDescriptor descriptor = config.getAppDescriptor();
		if (descriptor == null) {
			throw new RalsalorBuildException("Application '" + app + "' has no application-descriptor.xml");
		}
		// Copied, so environments found below are added to this list and not to the
		// configuration's collection.
		Collection<Environment> envs = new ArrayList<Environment>(config.getBuildEnvironments());
		if (envs.isEmpty()) {
			// When no environment was requested, each subfolder that Environment.get recognizes
			// and that has a category is built, in listFiles order; subfolders that match no
			// environment are ignored.
			for (File f : appDir.listFiles()) {
				Environment env = Environment.get(f.getName());
				if (f.isDirectory() && env != null && env.getEnvironmentCategory() != null) {
					envs.add(env);
				}
			}
		}
		File work = null;
		try {
			File backup = new File(config.getAppsBackupsFolder(), app);
			// The backup is replaced whole on each build. The filter applies at every depth, so
			// any file or folder named native is left out.
			FileUtils.deleteDirectory(backup);
			FileUtils.copyDirectory(appDir, backup, f -> !f.getName().equals("native"));

			// All intermediate output lives here; the finally block removes it, so only the
			// backup, native projects and deployable remain.
			work = Files.createTempDirectory("ralsalor-build").toFile();
			List<File> layers = new ArrayList<File>();
			AppDescriptor.Shell shell = descriptor.getShell();
			// A shell folder wins when both a folder and an archive are set; a relative archive
			// path resolves against the application folder.
			if (shell != null && shell.getFolder() != null) {
				layers.add(new File(appDir, shell.getFolder()));
			} else if (shell != null && shell.getArchive() != null) {
				File archive = new File(shell.getArchive());
				// The archive is unpacked to work/shell, so it joins the layers like a shell
				// folder.
				layers.add(unzip(archive.isAbsolute() ? archive : new File(appDir, shell.getArchive()), new File(work, "shell")));
			}
			// The application is always the last layer, so its files replace or extend the
			// shell's.
			layers.add(appDir);

			File out = new File(work, "wlapp");
			for (Environment env : envs) {
				File envOut = new File(out, env.getId());
				// Each skin is written to wlapp/<envId>/<skin>.
				for (Map.Entry<String, List<String>> skin : getSkins(env, descriptor).entrySet()) {
					File skinOut = new File(envOut, skin.getKey());
					merge(layers, skin.getValue(), skinOut);
					// Each extension file, relative to the application folder, runs after the skin
					// is merged, as a fresh Ant project on its default target. It gets
					// environment, skin and skin.folder as user properties, so it can work on the
					// merged files.
					for (String buildFile : config.getSkinBuildExtensions()) {
						Project ant = new Project();
						ant.init();
						ant.setUserProperty("environment", env.getId());
						ant.setUserProperty("skin", skin.getKey());
						ant.setUserProperty("skin.folder", skinOut.getAbsolutePath());
						ProjectHelper.configureProject(ant, new File(appDir, buildFile));
						ant.executeTarget(ant.getDefaultTarget());
					}
				}
				// Called after all of the environment's skins are merged, since envOut is copied
				// as the web resources.
				if (hasNativeProject(env)) {
					// The native project goes to apps/<app>/<envId>/native, outside the temporary
					// tree, so it survives the build.
					writeNativeProject(env, new File(appDir, env.getId() + "/native"), nativeProjectName(config, app, env), envOut, config.getAndroidAPILevel());
				}
			}
			// The descriptor sits at the archive root, next to the environment folders.
			FileUtils.copyFileToDirectory(new File(appDir, "application-descriptor.xml"), out);

			BuildResults results = new BuildResults(config, envs);
			config.getOutputFolder().mkdirs();
			// getDeployable takes the results, so they are built before the archive is named.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(BuilderUtils.getDeployable(results, config.getOutputFolder())))) {
				BuilderUtils.zipFolder(out, "", zip, null);
			}
			return results;
		} catch (IOException | BuildException e) {
			throw new RalsalorBuildException("Building application '" + app + "' failed: " + e.getMessage(), e);
		} finally {
			// work is still null if the backup step failed, and deleteQuietly accepts null.
			FileUtils.deleteQuietly(work);
		}
	}

	/**
	 * @return skin name to its folders: the environment section's skins, or "default" = common, &lt;envId&gt;
	 */
	private static Map<String, List<String>> getSkins(Environment env, AppDescriptor descriptor) {
		// Insertion order follows the descriptor, so skins are built in the order they are
		// declared.
		Map<String, List<String>> skins = new LinkedHashMap<String, List<String>>();
		EnvironmentDescriptor section = BuilderUtils.getEnvironmentDescriptor(env, descriptor);
		// Only an environment section that allows skins can declare them; any other section falls
		// through to the default.
		if (section instanceof EnvironmentWithSkinDescriptor && ((EnvironmentWithSkinDescriptor) section).getSkins() != null) {
			for (Skin skin : ((EnvironmentWithSkinDescriptor) section).getSkins().getSkin()) {
				List<String> folders = new ArrayList<String>();
				for (Folder folder : skin.getFolder()) {
					folders.add(folder.getName());
				}
				skins.put(skin.getName(), folders);
			}
		}
		// Also applies when a skins element lists none. Android then gets default = [common,
		// android], while COMMON gets only [common], so its folder is not merged twice.
		if (skins.isEmpty()) {
			skins.put("default", env == Environment.COMMON ? Arrays.asList("common") : Arrays.asList("common", env.getId()));
		}
		return skins;
	}

	/**
	 * Copies each folder of each layer, in order, into out; later files replace earlier ones, but
	 * later css and js files are appended to earlier ones of the same name.
	 */
	static void merge(List<File> layers, List<String> folders, File out) throws IOException {
		// out is created even if no layer holds any of the folders.
		out.mkdirs();
		// Folder order is outer and layer order inner: for [common, android] over [shell, app], it
		// copies shell/common, app/common, shell/android, then app/android.
		for (String folder : folders) {
			for (File layer : layers) {
				File source = new File(layer, folder);
				if (source.isDirectory()) {
					copyMerging(source, out);
				}
			}
		}
	}

	/** An environment's css and js extend the common ones of the same name. */
	private static void copyMerging(File source, File out) throws IOException {
		// The filter applies at every level, so native, nativeResources and nativeEmptyApp folders
		// never reach the web output.
		for (File file : source.listFiles(WEB_FILES)) {
			File target = new File(out, file.getName());
			if (file.isDirectory()) {
				copyMerging(file, target);
			} else if (target.exists() && (file.getName().endsWith(".css") || file.getName().endsWith(".js"))) {
				FileUtils.writeByteArrayToFile(target, FileUtils.readFileToByteArray(file), true);
			} else {
				FileUtils.copyFile(file, target);
			}
		}
	}

	private static File unzip(File archive, File dir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				// Entry names resolve under dir; directory entries are skipped, since writing a
				// file creates its parent folders.
				File file = new File(dir, entry.getName());
				if (!entry.isDirectory()) {
					FileUtils.copyToFile(zip, file);
				}
			}
		}
		return dir;
	}

	static boolean hasNativeProject(Environment env) {
		// The five environments that get a native project.
		return Arrays.asList(Environment.ANDROID, Environment.IPHONE, Environment.IPAD, Environment.WINDOWS8, Environment.WINDOWSPHONE8).contains(env);
	}

	/**
	 * @return e.g. "MyProjectMyAppIphone" for project MyProject, application MyApp, environment iphone
	 */
	static String nativeProjectName(UserBuildConfiguration config, String app, Environment env) {
		// Only the environment id's first letter is upper-cased, so windowsphone8 adds
		// Windowsphone8.
		return IOSBuilder.createValidXcodeBundleId(config.getNativeProjectPrefix() + app) + StringUtils.capitalize(env.getId());
	}

	/**
	 * Writes the native project of env into nativeDir: the web resources in www/ (assets/www/ for Android), a .project,
	 * the platform's project file, then the environment's nativeResources over them.
	 */
	static void writeNativeProject(Environment env, File nativeDir, String name, File web, int androidAPILevel) throws IOException {
		boolean android = env == Environment.ANDROID;
		File www = new File(nativeDir, android ? "assets/www" : "www");
		// www is replaced whole, so web files removed from the application do not linger from an
		// earlier build.
		FileUtils.deleteDirectory(www);
		FileUtils.copyDirectory(web, www);
		// Only Android gets the Java builder and the Android and Java natures; the other platforms
		// get empty sections.
		write(new File(nativeDir, ".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription>\n\t<name>" + name
				+ "</name>\n\t<buildSpec>\n" + (android ? "\t\t<buildCommand>\n\t\t\t<name>org.eclipse.jdt.core.javabuilder</name>\n\t\t</buildCommand>\n" : "")
				+ "\t</buildSpec>\n\t<natures>\n" + (android ? "\t\t<nature>com.android.ide.eclipse.adt.AndroidNature</nature>\n\t\t<nature>org.eclipse.jdt.core.javanature</nature>\n" : "")
				+ "\t</natures>\n</projectDescription>\n");
		// IPHONE and IPAD share an empty Xcode project. When called from build, only WINDOWSPHONE8
		// reaches the default case, since build calls this only for hasNativeProject environments.
		switch (env) {
		case ANDROID:
			new File(nativeDir, "src").mkdirs();
			// For example, API level 17 writes target=android-17.
			write(new File(nativeDir, "project.properties"), "target=android-" + androidAPILevel + "\n");
			write(new File(nativeDir, ".classpath"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n\t<classpathentry kind=\"src\" path=\"src\"/>\n"
					+ "\t<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>\n\t<classpathentry kind=\"output\" path=\"bin/classes\"/>\n</classpath>\n");
			// The package is com.<name>, e.g. com.MyProjectMyAppAndroid.
			write(new File(nativeDir, "AndroidManifest.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com." + name + "\">\n"
					+ "\t<uses-permission android:name=\"android.permission.INTERNET\"/>\n\t<application android:label=\"" + name + "\"/>\n</manifest>\n");
			break;
		case IPHONE:
		case IPAD:
			write(new File(nativeDir, name + ".xcodeproj/project.pbxproj"),
					"// !$*UTF8*$!\n{\n\tarchiveVersion = 1;\n\tclasses = {\n\t};\n\tobjectVersion = 46;\n\tobjects = {\n\t};\n}\n");
			break;
		case WINDOWS8:
			write(new File(nativeDir, name + ".jsproj"), msbuildProject("$(MSBuildExtensionsPath32)\\Microsoft\\VisualStudio\\v$(VisualStudioVersion)\\$(WMSJSProjectDirectory)\\Microsoft.VisualStudio.$(WMSJSProject).targets"));
			break;
		default:
			write(new File(nativeDir, name + ".csproj"), msbuildProject("$(MSBuildBinPath)\\Microsoft.CSharp.targets"));
		}
		// nativeResources is nativeDir's sibling, apps/<app>/<envId>/nativeResources when called
		// from build. It is copied last, so its files overwrite the generated ones.
		File nativeResources = new File(nativeDir.getParentFile(), "nativeResources");
		if (nativeResources.isDirectory()) {
			FileUtils.copyDirectory(nativeResources, nativeDir);
		}
	}

	/**
	 * An MSBuild project that includes everything under www as content and imports the given
	 * targets file.
	 */
	private static String msbuildProject(String targets) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Project ToolsVersion=\"4.0\" DefaultTargets=\"Build\" xmlns=\"http://schemas.microsoft.com/developer/msbuild/2003\">\n"
				+ "\t<ItemGroup>\n\t\t<Content Include=\"www\\**\\*\" />\n\t</ItemGroup>\n\t<Import Project=\"" + targets + "\" />\n</Project>\n";
	}

	/**
	 * Written as UTF-8; writeStringToFile creates missing parent folders, such as the .xcodeproj
	 * folder.
	 */
	private static void write(File file, String content) throws IOException {
		FileUtils.writeStringToFile(file, content, "UTF-8");
	}
}
