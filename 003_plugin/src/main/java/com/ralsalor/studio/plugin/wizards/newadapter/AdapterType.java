package com.ralsalor.studio.plugin.wizards.newadapter;

import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The different types of adapters that can be created in a Ralsalor project.
 */
public enum AdapterType {

	/**
	 * Each constant carries its display name and the template file names under the "adapters"
	 * resource folder. A null XSL name means the type has no XSL template.
	 */
	SQL_ADAPTER("SQL Adapter", "sql-adapter.xml", "sql-adapter.js", null), 
	SQL_ADAPTER_OFFLINE("SQL Adapter Offline", "sql-adapter-offline.xml", "sql-adapter-offline.js", null), 
	HTTP_ADAPTER("HTTP Adapter", "http-adapter.xml", "http-adapter.js", "filtered.xsl"), 
	HTTP_ADAPTER_OFFLINE("HTTP Adapter Offline", "http-adapter-offline.xml", "http-adapter-offline.js", null), 
	CI_ADAPTER("Cast Iron Adapter", "ci-adapter.xml", "ci-adapter.js", "ci-filtered.xsl"), 
	CI_ADAPTER_OFFLINE("Cast Iron Adapter Offline", "ci-adapter-offline.xml", "ci-adapter-offline.js", null), 
	/**
	 * Offline variants must be named exactly "<base name> Offline". The page finds them by
	 * appending that suffix to the combo text.
	 */
	JMS_ADAPTER("JMS Adapter", "jms-adapter.xml", "jms-adapter.js", null);

	private static final String ADAPTER_TEMPLATES_FOLDER = "adapters";

	private String name;
	private String xmlTemplateFileName;
	private String jsTemplateFileName;
	private String xslTemplateFileName;

	private AdapterType(String name, String xmlTemplateFileName, String jsTemplateFileName, String xslTemplateFileName) {
		this.name = name;
		this.xmlTemplateFileName = xmlTemplateFileName;
		this.jsTemplateFileName = jsTemplateFileName;
		this.xslTemplateFileName = xslTemplateFileName;
	}

	public String getName() {
		return name;
	}

	private String getXMLTemplateFileName() {
		return xmlTemplateFileName;
	}

	public String getJSTemplateFileName() {
		return jsTemplateFileName;
	}

	public String getXSLTemplateFileName() {
		return xslTemplateFileName;
	}

	/**
	 * Exact, case-sensitive match on the display name. Returns null when no type has that name.
	 */
	public static AdapterType getAdapterTypeByName(String name) {
		AdapterType result = null;
		for (AdapterType adapterType : AdapterType.values()) {
			if (adapterType.getName().equals(name)) {
				result = adapterType;
				break;
			}
		}
		return result;
	}

	/**
	 * Gets the adapter template content
	 * 
	 * @return the adapter template content
	 * @throws IOException
	 */
	public String getXMLTemplateFileContent() throws IOException {
		// Resources are resolved from the class loader of this enum's class.
		String templateFilePath = "/" + ADAPTER_TEMPLATES_FOLDER + "/" + getXMLTemplateFileName();
		InputStream templateFileInputStream = getClass().getClassLoader().getResourceAsStream(templateFilePath);
		return PluginUtils.getContentAsString(templateFileInputStream);
	}
	
	
	/**
	 * Gets the adapter JS template content
	 * 
	 * @return the adapter JS template content
	 * @throws IOException
	 */
	public String getJSTemplateFileContent() throws IOException {
		String templateFilePath = "/" + ADAPTER_TEMPLATES_FOLDER + "/" + getJSTemplateFileName();
		InputStream templateFileInputStream = getClass().getClassLoader().getResourceAsStream(templateFilePath);
		return PluginUtils.getContentAsString(templateFileInputStream);
	}
	
	/**
	 * Gets the content of the XSL associated with the adapterType
	 * 
	 * @return the content of the XSL file, or empty string if no XSL associated
	 * @throws IOException
	 */
	public String getXSLTemplateFileContent() throws IOException {
		// A type without an XSL template yields "" and no resource is read.
		String fileContent = "";
		if (getXSLTemplateFileName() != null) {
			String templateFilePath = "/" + ADAPTER_TEMPLATES_FOLDER + "/" + getXSLTemplateFileName();
			InputStream templateFileInputStream = getClass().getClassLoader().getResourceAsStream(templateFilePath);
			fileContent = PluginUtils.getContentAsString(templateFileInputStream);
		}
		return fileContent;
	}
}
