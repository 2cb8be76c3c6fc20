/*
 * Checks that the platform's content type manager assigns the plug-in's Ant build file type to an
 * Ant project file. It also checks that the describer on its own does not report an application
 * descriptor as VALID. Both inputs are UTF-8 bytes held in memory.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.junit.jupiter.api.Test;

import com.ralsalor.studio.plugin.contentDescriber.AntBuildfileContentDescriber;

/** Ant build files get the plug-in's content type, other xml files are no valid Ant files. */
public class AntContentTypeTest {

	/**
	 * Passes the file name along with the bytes, so both take part in matching. The result is true
	 * when any matched type carries the plug-in's id.
	 */
	static boolean isAnt(String xml, String name) throws Exception {
		IContentType[] types = Platform.getContentTypeManager().findContentTypesFor(new ByteArrayInputStream(xml.getBytes("UTF-8")), name);
		return Arrays.stream(types).anyMatch(t -> t.getId().equals("com.ralsalor.studio.plugin.antBuildFile"));
	}

	@Test
	public void antBuildFileIsRecognized() throws Exception {
		assertTrue(isAnt("<?xml version=\"1.0\"?><project name=\"p\" default=\"zip\"><target name=\"zip\"/></project>", "build.xml"));
		String descriptor = "<?xml version=\"1.0\"?><application><id>a</id></application>";
		// Calls the describer directly with no options; any answer other than VALID passes.
		assertNotEquals(IContentDescriber.VALID, new AntBuildfileContentDescriber().describe(new ByteArrayInputStream(descriptor.getBytes("UTF-8")), null));
	}
}
