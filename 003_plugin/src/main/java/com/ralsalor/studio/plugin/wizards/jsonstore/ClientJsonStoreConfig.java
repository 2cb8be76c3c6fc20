/*
 * Mutable holder for the JSONStore sync settings gathered by the wizard: adapter and procedure
 * names, key, schema, collection name, target project, application and its js folder, an
 * encryption flag and the load parameter array. The wizard pages fill it through setters, and
 * validateConfig reports whether the required part is complete.
 */
package com.ralsalor.studio.plugin.wizards.jsonstore;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class ClientJsonStoreConfig {
	/**
	 * String fields start as "" rather than null, so validateConfig returns false until the wizard
	 * sets each required value.
	 */
	private String adapterName = "";
	private String loadProcedureName = "";
	private String addProcedureName = "";
	private String updateProcedureName = "";
	private String deleteProcedureName = "";
	private String key = "";
	private String schema = "";
	private String collectionName = "";
	private IFolder appJsDir = null;
	private boolean useEncryption = false;
	/**
	 * Held as the literal text of an array; it starts as "[]", an empty array.
	 */
	private String loadParamArray = "[]";
	
	// fields from the wizard that define the target project and application
	private IProject project;
	private String appName = "";		
	
	public ClientJsonStoreConfig(){
		super();
	}
	
	/**
	 * Only collectionName, adapterName, loadProcedureName, schema, project and appName are
	 * required. The add, update and delete procedures, key, encryption flag, js folder and load
	 * parameters may stay at their defaults. The schema test matches StringUtils.isEmpty: null and
	 * "" both fail.
	 */
	public boolean validateConfig(){
		if (StringUtils.isEmpty(collectionName)){
			return false;
		}
		if (StringUtils.isEmpty(adapterName)){
			return false;
		}
		if (StringUtils.isEmpty(loadProcedureName)){
			return false;
		}
		if (schema == null || schema.length()==0){
			return false;
		} 
		if (project == null ){
			return false;
		}
		if (StringUtils.isEmpty(appName)){
			return false;
		}
		return true;
	}
	
	public String getAdapterName() {
		return adapterName;
	}
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}
	public String getLoadProcedureName() {
		return loadProcedureName;
	}
	public void setLoadProcedureName(String loadProcedureName) {
		this.loadProcedureName = loadProcedureName;
	}
	public String getAddProcedureName() {
		return addProcedureName;
	}
	public void setAddProcedureName(String addProcedureName) {
		this.addProcedureName = addProcedureName;
	}
	public String getUpdateProcedureName() {
		return updateProcedureName;
	}
	public void setUpdateProcedureName(String updateProcedureName) {
		this.updateProcedureName = updateProcedureName;
	}
	public String getDeleteProcedureName() {
		return deleteProcedureName;
	}
	public void setDeleteProcedureName(String deleteProcedureName) {
		this.deleteProcedureName = deleteProcedureName;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getSchema() {
		return schema;
	}
	public void setSchema(String schema) {
		this.schema = schema;
	}
	public String getCollectionName() {
		return collectionName;
	}
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	public IFolder getAppJsDir() {
		return appJsDir;
	}
	public void setAppJsDir(IFolder appJsDir) {
		this.appJsDir = appJsDir;
	}
	public boolean isUseEncryption() {
		return useEncryption;
	}
	public void setUseEncryption(boolean useEncryption) {
		this.useEncryption = useEncryption;
	}
	public String getLoadParamArray() {
		return loadParamArray;
	}
	/**
	 * Null or "" is stored as "[]", so the field always holds array text; any other value is
	 * stored unchanged.
	 */
	public void setLoadParamArray(String loadParamArray) {
		if (StringUtils.isEmpty(loadParamArray)){
			this.loadParamArray = "[]";
		} else {
			this.loadParamArray = loadParamArray;
		}
	}

	public IProject getProject() {
		return project;
	}
	public void setProject(IProject project) {
		this.project = project;
	}

	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Lists the adapter, procedure, key, schema, collection, js folder and encryption values, but
	 * not project, appName or loadParamArray.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClientJsonStoreConfig [adapterName=");
		builder.append(adapterName);
		builder.append(", loadProcedureName=");
		builder.append(loadProcedureName);
		builder.append(", addProcedureName=");
		builder.append(addProcedureName);
		builder.append(", updateProcedureName=");
		builder.append(updateProcedureName);
		builder.append(", deleteProcedureName=");
		builder.append(deleteProcedureName);
		builder.append(", key=");
		builder.append(key);
		builder.append(", schema=");
		builder.append(schema);
		builder.append(", collectionName=");
		builder.append(collectionName);
		builder.append(", appJsDir=");
		builder.append(appJsDir);
		builder.append(", useEncryption=");
		builder.append(useEncryption);
		builder.append("]");
		return builder.toString();
	}
}
