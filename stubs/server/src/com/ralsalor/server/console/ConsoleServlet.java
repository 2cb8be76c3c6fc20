// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.console;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The started project's console at /console: GET lists what is deployed; POST of an archive to
 * /console/api/adapters (.adapter, query "folder" = its source folder) or /console/api/apps
 * (.wlapp, query "name" = its file name) keeps it under ralsalor.home in adapters/ or apps/.
 * Deploy replies are text: "true" or "false", then "LEVEL<tab>message" lines (read by ws.client.Client).
 */
@SuppressWarnings("serial")
public class ConsoleServlet extends HttpServlet {

	private static File home() {
		return new File(System.getProperty("ralsalor.home"));
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (request.getPathInfo() != null && !request.getPathInfo().equals("/")) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<html><head><title>Ralsalor Console</title></head><body>");
		out.println("<h1>Ralsalor Console: project " + html(home().getName()) + "</h1>");
		list(out, "Adapters", new File(home(), "adapters"));
		list(out, "Applications", new File(home(), "apps"));
		out.println("</body></html>");
	}

	private static void list(PrintWriter out, String title, File folder) {
		out.println("<h2>" + title + "</h2><ul>");
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().endsWith(".tmp")) {
					out.println("<li>" + html(file.getName()) + " (" + file.length() + " bytes, " + new Date(file.lastModified()) + ")</li>");
				}
			}
		}
		out.println("</ul>");
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo();
		if (!"/api/adapters".equals(path) && !"/api/apps".equals(path)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		boolean adapter = path.equals("/api/adapters");
		File folder = new File(home(), adapter ? "adapters" : "apps");
		folder.mkdirs();
		Path upload = Files.createTempFile(folder.toPath(), "upload", ".tmp");
		String reply;
		try {
			Files.copy(request.getInputStream(), upload, StandardCopyOption.REPLACE_EXISTING);
			reply = adapter ? deployAdapter(upload, folder, request.getParameter("folder")) : deployApplication(upload, folder, request.getParameter("name"));
		} finally {
			Files.deleteIfExists(upload);
		}
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().print(reply);
	}

	// the adapter is named by its <name>.xml, which must come with <name>-impl.js
	private static String deployAdapter(Path upload, File folder, String source) throws IOException {
		Set<String> names = new HashSet<>();
		try (ZipFile zip = new ZipFile(upload.toFile())) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(new File(entry.getName()).getName());
			}
		} catch (IOException e) {
			return "false\nSEVERE\tThe adapter is not a valid archive: " + e.getMessage() + "\n";
		}
		for (String name : names) {
			String adapter = name.substring(0, Math.max(0, name.length() - 4));
			if (name.endsWith(".xml") && names.contains(adapter + "-impl.js")) {
				File target = new File(folder, adapter + ".adapter");
				Files.move(upload, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return "true\nINFO\tAdapter '" + adapter + "' deployed to " + target + (source == null ? "" : " from " + source) + "\n";
			}
		}
		return "false\nSEVERE\tThe archive holds no adapter: no <name>.xml with its <name>-impl.js\n";
	}

	private static String deployApplication(Path upload, File folder, String name) throws IOException {
		if (name == null || !name.endsWith(".wlapp")) {
			return "false\nSEVERE\tThe application archive needs a name ending with .wlapp, not " + name + "\n";
		}
		int files;
		try (ZipFile zip = new ZipFile(upload.toFile())) {
			files = zip.size();
		} catch (IOException e) {
			return "false\nSEVERE\tThe application is not a valid archive: " + e.getMessage() + "\n";
		}
		File target = new File(folder, new File(name).getName());
		Files.move(upload, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return "true\nINFO\tApplication archive " + target.getName() + " deployed to " + target + " (" + files + " files)\n";
	}
}
