/*
 * JAXB fills these fields directly from a procedure element, since the package maps fields;
 * subclasses add a name and a description.
 */
package com.ralsalor.integration.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractProcedure {

	/**
	 * Every parameter child is appended here, in document order.
	 */
	@XmlElement(name = "parameter")
	protected List<ParameterType> parameterOrUserIdParameter = new ArrayList<ParameterType>();
	@XmlElement(name = "javaScriptFunction", type = JavaScriptFunction.class)
	protected Object implementation;

	public Object getImplementation() {
		return implementation;
	}

	public List<ParameterType> getParameterOrUserIdParameter() {
		return parameterOrUserIdParameter;
	}
}
