package com.ralsalor.builder.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.BuildResults;
import com.ralsalor.builder.config.UserBuildConfiguration;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.VisitorSupport;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

/**
 * Helpers of the build library: deployables, versions, native API libraries and the IPAS calls.
 */
public class BuilderUtils {

	/**
	 * @return a sentence naming the deprecated environments, or "" when none is
	 */
	public static String createDeprecationNote(Collection<Environment> environments) {
		StringBuilder note = new StringBuilder();
		for (Environment env : environments) {
			if (env.isDeprecated()) {
				note.append(note.length() == 0 ? "Deprecated environments: " : "; ");
				note.append(env.getId()).append(" (").append(env.getDeprecatedMessage()).append(")");
			}
		}
		return note.toString();
	}

	/**
	 * @return bin/&lt;app&gt;-all.wlapp for a build of every environment, or bin/&lt;app&gt;-&lt;envId&gt;.wlapp for
	 *         a build of one environment
	 */
	public static File getDeployable(BuildResults results, File bin) {
		UserBuildConfiguration config = results.getBuildConfiguration();
		Collection<Environment> envs = config.getBuildEnvironments();
		String suffix = envs.size() == 1 ? envs.iterator().next().getId() : "all";
		return new File(bin, config.getFolder().getName() + "-" + suffix + ".wlapp");
	}

	/**
	 * @return the version of the environment's section, or "1.0" (what a new section gets) when it has none
	 */
	public static String getEnvironmentVersion(Environment env, AppDescriptor descriptor) {
		EnvironmentDescriptor section = getEnvironmentDescriptor(env, descriptor);
		return section == null || section.getVersion() == null ? "1.0" : section.getVersion();
	}

	/**
	 * @return the descriptor section of the environment, null when absent or for common
	 */
	public static EnvironmentDescriptor getEnvironmentDescriptor(Environment env, AppDescriptor d) {
		switch (env) {
		case AIR: return d.getAir();
		case ANDROID: return d.getAndroid();
		case BLACKBERRY: return d.getBlackberry();
		case BLACKBERRY10: return d.getBlackberry10();
		case DASHBOARD: return d.getDashboard();
		case EMBEDDED: return d.getDesktopBrowser();
		case FACEBOOK: return d.getFacebook();
		case IGOOGLE: return d.getIgoogle();
		case IPAD: return d.getIpad();
		case IPHONE: return d.getIphone();
		case MOBILEWEBAPP: return d.getMobileWebApp();
		case VISTA: return d.getVista();
		case WINDOWS8: return d.getWindows8();
		case WINDOWSPHONE: return d.getWindowsPhone();
		case WINDOWSPHONE8: return d.getWindowsPhone8();
		default: return null;
		}
	}

	/**
	 * @return the x.y.z of this plug-in's version, written as platformVersion into new descriptors
	 */
	public static Version getLatestRalsalorApplicationPlatformSourcesVersion() {
		org.osgi.framework.Version v = FrameworkUtil.getBundle(BuilderUtils.class).getVersion();
		return new Version(v.getMajor() + "." + v.getMinor() + "." + v.getMicro());
	}

	public static Version getPlatformSourcesVersion() {
		return getLatestRalsalorApplicationPlatformSourcesVersion();
	}

	/**
	 * @return the plug-in's resources/ folder: nativeApp/&lt;platform&gt;/*.png and nativeApi/&lt;platform&gt;/ (the
	 *         native client libraries)
	 */
	public static File initResourcesFolder() throws IOException {
		return new File(FileLocator.toFileURL(FrameworkUtil.getBundle(BuilderUtils.class).getEntry("/resources")).getPath());
	}

	public static void addAndroidNativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	public static void addJavaMENativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	public static void addIOSNativeLibrary(String platform, File dir) throws IOException {
		FileUtils.copyDirectory(new File(initResourcesFolder(), "nativeApi/" + platform), dir);
	}

	/**
	 * Adds the files under folder, accepted by filter (null for all), as entries prefix + relative path.
	 */
	public static void zipFolder(File folder, String prefix, ZipOutputStream zip, FileFilter filter) throws IOException {
		for (File file : folder.listFiles(filter)) {
			if (file.isDirectory()) {
				zipFolder(file, prefix + file.getName() + "/", zip, filter);
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				FileUtils.copyFile(file, zip);
				zip.closeEntry();
			}
		}
	}

	// IPAS deployment

	public enum VirtualAppStatus {
		LAUNCHING, RUNNING, STOPPED, FAILED, TERMINATED
	}

	// the request in flight of each kind, which the abort members cancel
	private static volatile HttpRequestBase getEnvProfile, getVapsByName, createVapPost, updateVapRequest, deployAppPatternPost,
			getRalsalorConsole;

	private static void abort(HttpRequestBase request) {
		if (request != null) {
			request.abort();
		}
	}

	private static String ipasURL(String host, String path) {
		return (host.contains("://") ? host : "http://" + host) + "/resources/" + path;
	}

	// sends the request with basic authentication; a reply other than 2xx fails with its text
	private static JSONArtifact send(HttpRequestBase request, String user, String password) throws IPASException {
		request.setHeader("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			String reply = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				throw new IPASException(response.getStatusLine() + " " + reply);
			}
			return reply.startsWith("[") ? JSONArray.parse(reply) : JSONObject.parse(reply);
		} catch (IOException e) {
			throw new IPASException(e.getMessage(), e);
		}
	}

	private static JSONObject named(JSONArray items, String name) {
		if (items != null) {
			for (Object item : items) {
				if (name.equals(((JSONObject) item).get("name"))) {
					return (JSONObject) item;
				}
			}
		}
		return null;
	}

	private static void writeXml(Document document, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out);
			writer.write(document);
			writer.flush();
		}
	}

	private static JSONObject attributes(Object node) {
		return (JSONObject) ((JSONObject) node).get("attributes");
	}

	// adds the nodes of a JSON file {nodes, links} with these attributes, their ids to the layer, and the links
	private static void addModelPart(File json, Map<String, String> attributes, JSONArray layerNodes, JSONArray modelNodes,
			JSONArray modelLinks) throws IOException {
		JSONObject part;
		try (InputStream in = new FileInputStream(json)) {
			part = JSONObject.parse(in);
		}
		for (Object node : (JSONArray) part.get("nodes")) {
			attributes(node).putAll(attributes);
			layerNodes.add(((JSONObject) node).get("id"));
			modelNodes.add(node);
		}
		modelLinks.addAll((JSONArray) part.get("links"));
	}

	// adds a node deploying artifacts/<archive> to the server node
	private static void addArchiveNode(String id, String type, String archive, JSONArray layerNodes, JSONArray modelNodes,
			JSONArray modelLinks) {
		JSONObject attributes = new JSONObject();
		attributes.put("archive", "artifacts/" + archive);
		JSONObject node = new JSONObject();
		node.put("id", id);
		node.put("type", type);
		node.put("attributes", attributes);
		JSONObject link = new JSONObject();
		link.put("id", id + "_link");
		link.put("source", id);
		link.put("target", "server");
		link.put("type", "DeployLink");
		layerNodes.add(id);
		modelNodes.add(node);
		modelLinks.add(link);
	}

	/**
	 * @return whether the deployer's platform is PowerVM
	 */
	public static boolean isPowerIPAS(String host, String user, String password) throws ClientProtocolException, IOException, IPASException {
		getEnvProfile = new HttpGet(ipasURL(host, "platform"));
		return "PowerVM".equals(((JSONObject) send(getEnvProfile, user, password)).get("hypervisor"));
	}

	/**
	 * @return the environment profiles [{name, id, currentstatus, clouds: [{name, id, ipgroups: [{name, id}]}]}]
	 */
	public static JSONArray fetchProfiles(String host, String user, String password) throws ClientProtocolException, IOException, IPASException {
		getEnvProfile = new HttpGet(ipasURL(host, "environmentProfiles"));
		return (JSONArray) send(getEnvProfile, user, password);
	}

	/**
	 * @return the profile of that name, or null
	 */
	public static JSONObject getEnvProfileObject(JSONArray profiles, String profile) {
		return named(profiles, profile);
	}

	/**
	 * @return the IP groups of the profile's cloud group of that name, empty when there is none
	 */
	public static JSONArray getIpGroups(JSONArray profiles, String profile, String cloud) {
		JSONObject profileObject = named(profiles, profile);
		JSONObject cloudObject = profileObject == null ? null : named((JSONArray) profileObject.get("clouds"), cloud);
		return cloudObject == null || cloudObject.get("ipgroups") == null ? new JSONArray() : (JSONArray) cloudObject.get("ipgroups");
	}

	/**
	 * Uploads the pattern zip as a new pattern of that name, or as the new content of the existing one.
	 * 
	 * @return the pattern {id, name, ...}
	 */
	public static JSONObject createOrUpdateVAP(String name, File zip, String host, String user, String password) throws IPASException {
		String query = "?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
		getVapsByName = new HttpGet(ipasURL(host, "applicationPatterns" + query));
		JSONArray vaps = (JSONArray) send(getVapsByName, user, password);
		HttpEntityEnclosingRequestBase request;
		if (vaps.isEmpty()) {
			createVapPost = request = new HttpPost(ipasURL(host, "applicationPatterns" + query));
		} else {
			updateVapRequest = request = new HttpPut(ipasURL(host, "applicationPatterns/" + ((JSONObject) vaps.get(0)).get("id")));
		}
		request.setEntity(new FileEntity(zip, ContentType.create("application/zip")));
		return (JSONObject) send(request, user, password);
	}

	/**
	 * @return the deployed instance {deployment_id, status, ...}
	 */
	public static JSONObject deployVAP(JSONObject pattern, String host, String user, String password, String profileID, String cloudID,
			String ipGroupID, String priority, String sshKeys) throws IPASException {
		JSONObject params = new JSONObject();
		params.put("environment_profile_id", profileID);
		params.put("cloud_group_id", cloudID);
		params.put("ip_group_id", ipGroupID);
		params.put("priority", priority);
		params.put("ssh_keys", sshKeys);
		HttpPost post = new HttpPost(ipasURL(host, "applicationPatterns/" + pattern.get("id") + "/virtualApplications"));
		post.setEntity(new StringEntity(params.toString(), ContentType.APPLICATION_JSON));
		deployAppPatternPost = post;
		return (JSONObject) send(post, user, password);
	}

	/**
	 * @return "Ralsalor Console URL is:" and the instance's console URLs separated by "\r\n" once it has them, else its
	 *         status (a {@link VirtualAppStatus} name), or null when the deployer does not answer
	 */
	public static String getRalsalorConsoleURL(String id, String host, String user, String password) {
		getRalsalorConsole = new HttpGet(ipasURL(host, "virtualApplications/" + id));
		try {
			JSONObject instance = (JSONObject) send(getRalsalorConsole, user, password);
			JSONArray urls = (JSONArray) instance.get("console_urls");
			if (urls != null && !urls.isEmpty()) {
				return "Ralsalor Console URL is:" + String.join("\r\n", urls);
			}
			return (String) instance.get("status");
		} catch (IPASException e) {
			return null;
		}
	}

	/**
	 * @return the &lt;parameter name value&gt; entries of the &lt;loginModule&gt; elements whose name or className
	 *         names LDAP; empty when there is none
	 */
	public static Map<String, String> parseTDSConfiguration(InputStream authenticationConfig) throws IPASException {
		final Map<String, String> config = new HashMap<String, String>();
		try {
			new SAXReader().read(authenticationConfig).accept(new VisitorSupport() {
				public void visit(Element element) {
					Element module = element.getParent();
					if (element.getName().equals("parameter") && module != null && module.getName().equals("loginModule")
							&& (module.attributeValue("name") + module.attributeValue("className")).toLowerCase().contains("ldap")) {
						config.put(element.attributeValue("name"), element.attributeValue("value"));
					}
				}
			});
		} catch (DocumentException e) {
			throw new IPASException(e.getMessage(), e);
		}
		return config;
	}

	/**
	 * Names the application and its web module after the war: display-name, web-uri &lt;war&gt;.war, context-root
	 * /&lt;war&gt;.
	 */
	public static void updateApplicationXml(String war, File applicationXml) throws DocumentException, IOException {
		Document document = new SAXReader().read(applicationXml);
		Element root = document.getRootElement();
		root.element("display-name").setText(war);
		Element web = root.element("module").element("web");
		web.element("web-uri").setText(war + ".war");
		web.element("context-root").setText("/" + war);
		writeXml(document, applicationXml);
	}

	/**
	 * Points the deployed object at &lt;war&gt;.ear and its module at &lt;war&gt;.war.
	 */
	public static void updateDeploymentXml(File deploymentXml, String war) throws DocumentException, IOException {
		Document document = new SAXReader().read(deploymentXml);
		Element deployed = document.getRootElement().element("deployedObject");
		deployed.addAttribute("name", war);
		deployed.addAttribute("binariesURL", "$(APP_INSTALL_ROOT)/$(CELL)/" + war + ".ear");
		deployed.element("modules").addAttribute("uri", war + ".war");
		writeXml(document, deploymentXml);
	}

	/**
	 * Sets the platform attribute of each model node: PowerVM or x86.
	 */
	public static void modifyModelNodes(JSONArray modelNodes, boolean isPower) throws IOException {
		for (Object node : modelNodes) {
			attributes(node).put("platform", isPower ? "PowerVM" : "x86");
		}
	}

	/**
	 * Adds the nodes and links of elb.json, the nodes with that host.
	 */
	public static void modifyELBHost(File elbJson, String host, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		addModelPart(elbJson, Collections.singletonMap("host", host), layerNodes, modelNodes, modelLinks);
	}

	/**
	 * Adds the nodes and links of the TDS file, the nodes with the LDAP settings; nothing without settings. An existing
	 * TDS takes no LDIF file.
	 */
	public static void mergeTDS(Map<String, String> tdsConfig, boolean newTDS, File tdsJson, JSONArray layerNodes, JSONArray modelNodes,
			JSONArray modelLinks) throws IOException {
		if (tdsConfig.isEmpty()) {
			return;
		}
		Map<String, String> attributes = new HashMap<String, String>(tdsConfig);
		if (!newTDS) {
			attributes.remove("ldap_tds_ldif_file_name");
		}
		addModelPart(tdsJson, attributes, layerNodes, modelNodes, modelLinks);
	}

	/**
	 * Points the EAR node at artifacts/&lt;name&gt;.ear, which the zip-vap target packs.
	 */
	public static void updateEarNode(JSONArray modelNodes, String name) throws IOException {
		for (Object node : modelNodes) {
			if ("EAR".equals(((JSONObject) node).get("type"))) {
				attributes(node).put("archive", "artifacts/" + name + ".ear");
			}
		}
	}

	public static void addAdapter(String adapter, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		addArchiveNode("adapter_" + adapter, "Adapter", adapter + ".adapter", layerNodes, modelNodes, modelLinks);
	}

	public static void addWlapp(String wlapp, JSONArray layerNodes, JSONArray modelNodes, JSONArray modelLinks) throws IOException {
		addArchiveNode("wlapp_" + wlapp, "Wlapp", wlapp, layerNodes, modelNodes, modelLinks);
	}

	public static void abortCreateVapPost() {
		abort(createVapPost);
	}

	public static void abortDeployAppPatternPost() {
		abort(deployAppPatternPost);
	}

	public static void abortGetEnvProfile() {
		abort(getEnvProfile);
	}

	public static void abortGetVapsByName() {
		abort(getVapsByName);
	}

	public static void abortGetRalsalorConsole() {
		abort(getRalsalorConsole);
	}

	public static void abortUpdateVapRequest() {
		abort(updateVapRequest);
	}
}
