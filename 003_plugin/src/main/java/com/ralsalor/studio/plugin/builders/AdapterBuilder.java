/*
 * Validates one adapter folder and reports each problem as an adapter problem marker instead of
 * failing the build. buildAdapter clears the old markers, then runs the checks in sequence. Each
 * failing check creates its marker or markers and then throws, so the remaining checks are
 * skipped. The JS syntax check marks the JS implementation file. The XML validity check creates
 * its marker through the XML file handler, and the other checks mark the folder. The final catch
 * adds a generic marker only when no adapter marker can be found.
 */
package com.ralsalor.studio.plugin.builders;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.studio.plugin.log.RalsalorConsoleLogger;
import com.ralsalor.studio.plugin.markers.AdapterProblemMarker;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterFolderHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterJSImplFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterValidationResult;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.AdapterXMLFileHandler;
import com.ralsalor.studio.plugin.resourcehandlers.adapters.JSFunctionInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.mozilla.javascript.EvaluatorException;

public class AdapterBuilder {

	private static final RalsalorConsoleLogger logger = new RalsalorConsoleLogger(AdapterBuilder.class, RalsalorLogger.MessagesBundles.PLUGIN);

	public void buildAdapter(AdapterFolderHandler adapterFolderHandler) throws Exception{
		//Got an adapter resource
		AdapterDeploymentTracker.adapterChanged(adapterFolderHandler.getAdapterName());

		// Old markers go first so that fixed problems disappear, and so the marker search in the
		// catch block sees only markers from this run.
		adapterFolderHandler.deleteAdapterProblemMarkers();

		// The order matters. The XML existence check must come before the XML validation, which
		// reads the XML handler without a null check. Exceptions are not rethrown because the
		// markers are the result, and a bad adapter does not fail the build.
		try {
			validateAdapterJS(adapterFolderHandler);
			validateAdapterXMLExists(adapterFolderHandler);
			validateAdapterXML(adapterFolderHandler);
			validateAdapterJsFunctionsAreImplemented(adapterFolderHandler);
		} catch (Exception e) {
			// Each check creates its marker before it throws. Any other failure, such as a file
			// that cannot be read, is logged and gets a marker of its own.
			if (adapterFolderHandler.getFolder().findMarkers(AdapterProblemMarker.ID, true, IResource.DEPTH_INFINITE).length == 0) {
				// Reached only when the folder and its descendants, subtypes included, carry no
				// adapter problem marker, for example when creating a check's marker failed and
				// was only logged. If findMarkers itself throws, that exception leaves
				// buildAdapter.
				logger.error("Error validating adapter: " + adapterFolderHandler.getAdapterName(), e);
				adapterFolderHandler.createAdapterProblemMarker().setAttribute(IMarker.MESSAGE, "Error validating adapter: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Only EvaluatorException gets a marker here. It is rethrown so the later checks are skipped.
	 * Any other exception ends the checks, and buildAdapter logs it and marks the folder.
	 */
	private void validateAdapterJS(AdapterFolderHandler adapterFolderHandler) throws Exception {
		try {
			// A missing JS implementation file passes this check, because validateJs returns early
			// when there is no handler.
			validateJs(adapterFolderHandler);
		} catch (EvaluatorException e) {
			createMarkerJSFileNotValid(adapterFolderHandler, e);
			// Because the marker already exists, buildAdapter's catch finds it and adds no generic
			// marker.
			throw e;
		}

	}

	private void validateAdapterXMLExists(AdapterFolderHandler adapterFolderHandler) throws Exception {
		AdapterXMLFileHandler adapterXMLFileHandler = adapterFolderHandler.getAdapterXMLFileHandler();
		if (adapterXMLFileHandler == null) {
			//AdapterXML doesn't exist
			createMarkerXMLFileDoesNotExist(adapterFolderHandler);
			// The bare exception carries no message. Its only job is to stop the remaining checks,
			// since the marker already explains the problem.
			throw new Exception();
		}
	}

	private void validateAdapterXML(AdapterFolderHandler adapterFolderHandler) throws Exception {
		AdapterXMLFileHandler adapterXMLFileHandler = adapterFolderHandler.getAdapterXMLFileHandler();
		// The handler is non-null here, because validateAdapterXMLExists threw otherwise.
		AdapterValidationResult validationResult = adapterXMLFileHandler.validateAdapter();
		if (!validationResult.isValid()){
			//AdapterXML isn't valid
			createMarkerAdapterXmlNotValid(adapterXMLFileHandler, validationResult);
			throw new Exception();
		}
	}

	private void validateAdapterJsFunctionsAreImplemented(AdapterFolderHandler adapterFolderHandler) throws Exception {
		// The flag delays the throw, so every declared but missing function gets its own marker
		// before the checks stop.
		boolean isValid = true;

		AdapterXMLFileHandler adapterXMLFileHandler = adapterFolderHandler.getAdapterXMLFileHandler();
		List<JSFunctionInfo> declaredJSFunctions = adapterXMLFileHandler.getDeclaredJSFunctions();
		// With no declared functions, the JS file's function names are never read and the check
		// passes.
		if (!declaredJSFunctions.isEmpty()){
			Set<String> implementedJSFunctions = getImplementedJSFunctions(adapterFolderHandler);
			for (JSFunctionInfo declaredFunctionInfo: declaredJSFunctions){
				// Matching is by name only. Example: the XML declares getA and getB and the JS
				// file defines only getA, so one marker is made for getB and then the exception is
				// thrown. With no JS file handler the set is empty, so both functions get markers.
				// A missing name that is declared twice gets two markers.
				if (!implementedJSFunctions.contains(declaredFunctionInfo.getFunctionName())){
					createMarkerJSFunctionNotImplemented(adapterFolderHandler, declaredFunctionInfo);
					isValid = false;
				}
			}
		}

		if (!isValid){
			throw new Exception();
		}
	}

	private void validateJs(AdapterFolderHandler adapterFolderHandler) throws Exception {
		AdapterJSImplFileHandler adapterJSImplFileHandler = adapterFolderHandler.getAdapterJSImplFileHandler();
		if (adapterJSImplFileHandler == null){
			return;
		}
		adapterJSImplFileHandler.validateJs();
	}

	private void createMarkerJSFunctionNotImplemented(AdapterFolderHandler adapterFolderHandler, JSFunctionInfo declaredFunctionInfo){
		try{
			// The marker goes on the adapter folder, not on the JS file, and it also stores the
			// declared function's implementation under the jsFunctionImplementation attribute.
			IMarker marker = adapterFolderHandler.createAdapterProblemMarker();
			String jsImplFileName = adapterFolderHandler.getAdapterJSImplFileName();
			String msg = "Function " + declaredFunctionInfo.getFunctionName() + " is not implemented in " + jsImplFileName;
			marker.setAttribute(IMarker.MESSAGE, msg);
			marker.setAttribute("jsFunctionImplementation", declaredFunctionInfo.getImplementation());
		}catch (Exception e) {
			// Failures are only logged, so the caller's loop goes on with the next function.
			logger.error("Error creating marker for JS function not implemented in file: " + adapterFolderHandler.getAdapterJSImplFileName(), e);
		}
	}

	private void createMarkerJSFileNotValid(AdapterFolderHandler adapterFolderHandler, EvaluatorException evaluatorException){
		try{
			// Unlike the other markers, this one is attached to the JS implementation file itself,
			// so the line attributes below point into that file.
			IMarker marker = adapterFolderHandler.createAdapterProblemMarker(adapterFolderHandler.getAdapterJSImplFile());
			marker.setAttribute(IMarker.MESSAGE, evaluatorException.details());
			// text editor marker attributes
			marker.setAttribute(IMarker.LINE_NUMBER, evaluatorException.lineNumber());
			marker.setAttribute(IMarker.LOCATION, "line " + evaluatorException.lineNumber());
			marker.setAttribute(IMarker.USER_EDITABLE, false);
			// end text editor marker attributes
		}catch (Exception e) {
			logger.error("Error creating marker for invalid JS file: " + adapterFolderHandler.getAdapterJSImplFileName(), e);
		}
	}

	private Set<String> getImplementedJSFunctions(AdapterFolderHandler adapterFolderHandler) throws Exception{
		Set<String> implementedJSFunctions = new HashSet<String>();

		AdapterJSImplFileHandler adapterJSImplFileHandler = adapterFolderHandler.getAdapterJSImplFileHandler();
		if (adapterJSImplFileHandler != null){
			// When a handler exists, the set it returns replaces the empty one.
			implementedJSFunctions = adapterJSImplFileHandler.getFunctionNames();
		}

		return implementedJSFunctions;
	}

	private void createMarkerAdapterXmlNotValid(AdapterXMLFileHandler adapterXMLFileHandler, AdapterValidationResult validationResult){
		try{
			// This marker is created through the XML file handler, not the folder handler.
			IMarker marker = adapterXMLFileHandler.createAdapterProblemMarker();
			marker.setAttribute(IMarker.MESSAGE, validationResult.getErrorMessage());
		}catch (Exception e) {
			logger.error("Error creating marker for invalid XML file: " + adapterXMLFileHandler.getFileName(), e);
		}
	}

	private void createMarkerXMLFileDoesNotExist(AdapterFolderHandler adapterFolderHandler){
		try{
			// The name comes from the folder handler, because no XML file handler exists in this
			// case.
			String adapterXmlFileName = adapterFolderHandler.getAdapterXMLFileName();
			IMarker marker = adapterFolderHandler.createAdapterProblemMarker();
			marker.setAttribute(IMarker.MESSAGE, "File '" + adapterXmlFileName +  "' does not exist!");
		}catch (Exception e) {
			logger.error("Error creating marker non existent XML file: " + adapterFolderHandler.getAdapterXMLFileName(), e);
		}
	}

}
