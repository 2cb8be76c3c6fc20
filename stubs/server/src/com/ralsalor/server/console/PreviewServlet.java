// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.console;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The preview of deployed applications. At /console/preview?width&height&src a page framing src
 * at that size; at /apps/services/preview/&lt;app&gt;/&lt;env&gt;/&lt;version&gt;/&lt;skin&gt;/&lt;path&gt; the entry
 * &lt;env&gt;/&lt;skin&gt;/&lt;path&gt; of the newer of the deployed &lt;app&gt;-&lt;env&gt;.wlapp and &lt;app&gt;-all.wlapp
 * under ralsalor.home/apps.
 */
@SuppressWarnings("serial")
public class PreviewServlet extends HttpServlet {

	private final boolean page;

	/**
	 * @param page true for the framing page, false for the application's files
	 */
	public PreviewServlet(boolean page) {
		this.page = page;
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (page) {
			String src = request.getParameter("src");
			if (src == null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No src");
				return;
			}
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().print("<html><head><title>Preview</title></head><body><iframe src=\"" + attr(src) + "\" width=\"" + attr(request.getParameter("width"))
					+ "\" height=\"" + attr(request.getParameter("height")) + "\" frameborder=\"1\"></iframe></body></html>");
			return;
		}
		String[] parts = request.getPathInfo() == null ? new String[0] : request.getPathInfo().substring(1).split("/", 5);
		if (parts.length < 5) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		File apps = new File(System.getProperty("ralsalor.home"), "apps");
		File wlapp = null;
		for (String suffix : new String[] { parts[1], "all" }) {
			File file = new File(apps, parts[0] + "-" + suffix + ".wlapp");
			if (file.isFile() && (wlapp == null || file.lastModified() > wlapp.lastModified())) {
				wlapp = file;
			}
		}
		if (wlapp == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Application " + parts[0] + " is not deployed for " + parts[1]);
			return;
		}
		try (ZipFile zip = new ZipFile(wlapp)) {
			ZipEntry entry = zip.getEntry(parts[1] + "/" + parts[3] + "/" + parts[4]);
			if (entry == null || entry.isDirectory()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String type = URLConnection.guessContentTypeFromName(entry.getName());
			if (type != null) {
				response.setContentType(type);
			}
			try (InputStream in = zip.getInputStream(entry)) {
				in.transferTo(response.getOutputStream());
			}
		}
	}

	private static String attr(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
