package com.ralsalor.builder.nativeapp;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.type.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Packs a native API (apps/&lt;app&gt; with a native descriptor) into the project's bin/&lt;app&gt;-&lt;envId&gt;.wlapp:
 * application-descriptor.xml at the root and the whole folder under &lt;envId&gt;/ (e.g. androidnative/).
 */
public class NativeApplicationBuilder {

	private final File appDir;
	private final Environment env;

	NativeApplicationBuilder(File appDir, Environment env) {
		this.appDir = appDir;
		this.env = env;
	}

	public File build() throws IOException {
		File bin = new File(appDir.getParentFile().getParentFile(), "bin");
		bin.mkdirs();
		File wlapp = new File(bin, appDir.getName() + "-" + env.getId() + ".wlapp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wlapp))) {
			zip.putNextEntry(new ZipEntry("application-descriptor.xml"));
			FileUtils.copyFile(new File(appDir, "application-descriptor.xml"), zip);
			BuilderUtils.zipFolder(appDir, env.getId() + "/", zip, null);
		}
		return wlapp;
	}
}
