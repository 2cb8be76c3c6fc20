/*
 * Packs a shell component folder into a .wlshell zip in the output folder. Then, for each of four
 * environments whose folder exists in the component, it merges common/ with that environment's
 * folder into a temporary directory and writes a native project from it into the component's
 * nativeEmptyApp folder. One temporary directory serves every environment of a call and is deleted
 * in the finally block even when a step fails. An IOException comes out as a
 * RalsalorBuildException naming the component.
 */
package com.ralsalor.builder;

import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Builds components/&lt;c&gt; into &lt;output&gt;/&lt;c&gt;.wlshell, a zip of the component folder (shell-descriptor.xml,
 * common/, &lt;envId&gt;/) without native folders, which inner applications build upon. The iphone, ipad, windows8 and
 * windowsphone8 environments also get an empty native application in &lt;envId&gt;/nativeEmptyApp.
 */
public class ShellBuilder {

	public void build(UserBuildConfiguration config) throws RalsalorBuildException {
		File dir = config.getFolder();
		File work = null;
		try {
			config.getOutputFolder().mkdirs();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(config.getOutputFolder(), dir.getName() + ".wlshell")))) {
				BuilderUtils.zipFolder(dir, "", zip, ApplicationBuilder.WEB_FILES);
			}
			// The zip is already closed here, so nativeEmptyApp folders written below do not enter
			// this run's .wlshell.
			work = Files.createTempDirectory("ralsalor-shell").toFile();
			for (Environment env : Arrays.asList(Environment.IPHONE, Environment.IPAD, Environment.WINDOWS8, Environment.WINDOWSPHONE8)) {
				File envDir = new File(dir, env.getId());
				if (envDir.isDirectory()) {
					File web = new File(work, env.getId());
					ApplicationBuilder.merge(Arrays.asList(dir), Arrays.asList("common", env.getId()), new File(web, "default"));
					ApplicationBuilder.writeNativeProject(env, new File(envDir, "nativeEmptyApp"), ApplicationBuilder.nativeProjectName(config, dir.getName(), env), web,
							config.getAndroidAPILevel());
				}
			}
		} catch (IOException e) {
			throw new RalsalorBuildException("Building shell component '" + dir.getName() + "' failed: " + e.getMessage(), e);
		} finally {
			FileUtils.deleteQuietly(work);
		}
	}
}
