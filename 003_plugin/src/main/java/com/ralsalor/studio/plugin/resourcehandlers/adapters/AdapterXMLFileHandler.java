/*
 * Wraps one adapter XML file in the workspace. The file is parsed into a JAXB model on first use,
 * and that model answers the queries: procedure names, generated JavaScript function text, HTTP or
 * SQL connectivity, and validation. Every query goes through getAdapterModel, which caches its
 * result in internalAdapterModel, so the file is read only once per handler. A parse failure is
 * logged and leaves the cache null. Queries then return an empty list or null, and the next query
 * tries to parse the file again.
 */
package com.ralsalor.studio.plugin.resourcehandlers.adapters;

import com.ralsalor.adapters.http.schema.HTTPConnectionPolicyType;
import com.ralsalor.adapters.sql.schema.SQLConnectionPolicy;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.integration.schema.AdapterType;
import com.ralsalor.integration.schema.BackendConnectionPolicy;
import com.ralsalor.integration.schema.JavaScriptProcedure;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.templates.JSFunctionImplementationGenerator;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

public class AdapterXMLFileHandler {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterXMLFileHandler.class, RalsalorLogger.MessagesBundles.PLUGIN);

	private final IFile adapterXMLFile;
	/**
	 * Null until the first successful parse; a non-null value is reused, so later edits to the
	 * file are not re-read by this handler.
	 */
	private AdapterType internalAdapterModel;

	public AdapterXMLFileHandler(IFile adapterFile) {
		adapterXMLFile = adapterFile;
	}

	public IMarker createAdapterProblemMarker() throws CoreException {
		// Priority is set high and severity error on the new marker, so the problem is reported as
		// an error on this file.
		IMarker marker = adapterXMLFile.createMarker("com.ralsalor.studio.plugin.AdapterProblemMarker");
		marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		return marker;
	}

	public AdapterValidationResult validateAdapter() throws Exception{
		// The file name must contain ".xml", or the index is -1 and substring throws; for
		// "Orders.xml" the adapter name becomes "Orders".
		int suffixIndex = getFileName().indexOf(".xml");
		String adapterName = getFileName().substring(0, suffixIndex);

		return (new AdapterValidator(getAdapterModel(), adapterName)).validateAdapter();
	}

	public List<JSFunctionInfo> getDeclaredJSFunctions() throws Exception {
		List<JSFunctionInfo> declaredJSFunctions = new ArrayList<JSFunctionInfo>();
		// A file that does not parse declares no functions; the parse error is already logged.
		if (getAdapterModel() == null) {
			return declaredJSFunctions;
		}

		List<JavaScriptProcedure> procedures = getAdapterModel().getProcedure();

		JSFunctionImplementationGenerator implementationGenerator = new JSFunctionImplementationGenerator();
		for (JavaScriptProcedure procedure : procedures) {
			// Calling getAdapterModel on each pass costs nothing extra, because after the first
			// call it returns the cached model.
			String functionImplementation = implementationGenerator.generate(getAdapterModel(), procedure);
			declaredJSFunctions.add(new JSFunctionInfo(procedure.getName(), functionImplementation));
		}

        return declaredJSFunctions;
	}

	public com.ralsalor.studio.plugin.wizards.newadapter.AdapterType getAdapterConnectivityType() throws Exception {
    // A failed parse leaves the model null, and null is returned.
    if (getAdapterModel() == null) {
        return null;
    }
    BackendConnectionPolicy connectionPolicy = getAdapterModel().getConnectivity().getConnectionPolicy();
		// Only the HTTP and SQL policy classes map to a wizard type; any other policy falls
		// through to the final null.
		if (connectionPolicy instanceof HTTPConnectionPolicyType){
			return com.ralsalor.studio.plugin.wizards.newadapter.AdapterType.HTTP_ADAPTER;
		} else if (connectionPolicy instanceof SQLConnectionPolicy){
			return com.ralsalor.studio.plugin.wizards.newadapter.AdapterType.SQL_ADAPTER;
		}
		return null;
	}

	public List<String> getProcedureNames() throws Exception {
		List<String> procedureNames = new ArrayList<String>();
		// A file that does not parse gives no names; the parse error is already logged.
		if (getAdapterModel() == null) {
			return procedureNames;
		}
		for (JavaScriptProcedure procedure:getAdapterModel().getProcedure()) {
			procedureNames.add(procedure.getName());
		}

		return procedureNames;
	}

	public String getFileName() {
		return adapterXMLFile.getName();
	}

	public IFile getFile() {
		return adapterXMLFile;
	}

	private AdapterType getAdapterModel() throws Exception{
		if (internalAdapterModel == null) {
	    InputStream inputStream = null;
	    try {
	    	inputStream = adapterXMLFile.getContents();
        String adapterFileContent = PluginUtils.getContentAsString(inputStream);
        StringReader r = new StringReader(adapterFileContent);

        // use jax-b to unmarshal this file to bean

        String contextPath =
           "com.ralsalor.integration.schema" + ":"
            + "com.ralsalor.adapters.http.schema" + ":"
            + "com.ralsalor.adapters.ldap.schema" + ":"
            + "com.ralsalor.adapters.sap.schema" + ":"
            + "com.ralsalor.adapters.sql.schema" + ":"
            + "com.ralsalor.adapters.jmx.schema";

        ClassLoader classLoader = this.getClass().getClassLoader();
        // The context path lists the packages separated by colons, so root elements from any of
        // these schemas can be unmarshalled; the plugin's own class loader is used to find them.
        JAXBContext jc = JAXBContext.newInstance(contextPath, classLoader);

        // Parse without DTDs or external entities
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(r);

        // Unmarshall root element and retrieve its value
        Unmarshaller unmarshaller = jc.createUnmarshaller();
        // Only JAXBException and XMLStreamException are caught below; a CoreException from
        // getContents or a failed cast propagates to the caller.
        JAXBElement<AdapterType> element = (JAXBElement<AdapterType>) unmarshaller.unmarshal(xmlReader);

				internalAdapterModel = element.getValue();
	    } catch (JAXBException | XMLStreamException e) {
	    	logger.error(e);
	    	// Keeping the field null, rather than some marker value, makes the next call attempt
	    	// the parse again.
	    	internalAdapterModel = null;
	    } finally {
        // closeQuietly ignores a null stream, so this also runs safely when getContents threw
        // before the stream was assigned.
        IOUtils.closeQuietly(inputStream);
	    }
		}

    return internalAdapterModel;
	}
}
