/*
 * JAXB binds the shell root by field access, so id and platformVersion are mapped although they
 * have no accessors. The android, iphone and ipad sections each carry only a version, and a null
 * field stands for an absent section.
 */
package com.ralsalor.shell.schema;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of shell-descriptor.xml, with the sections of the environments a shell supports.
 */
@XmlRootElement(name = "shell")
public class ShellDescriptor {

	protected String id;
	protected String platformVersion;
	protected Android android;
	protected Iphone iphone;
	protected Ipad ipad;

	public Android getAndroid() {
		return android;
	}

	public void setAndroid(Android android) {
		this.android = android;
	}

	public Iphone getIphone() {
		return iphone;
	}

	public void setIphone(Iphone iphone) {
		this.iphone = iphone;
	}

	public Ipad getIpad() {
		return ipad;
	}

	public void setIpad(Ipad ipad) {
		this.ipad = ipad;
	}

	/**
	 * Iphone and Ipad share IOSEnvironmentDescriptor, while Android extends EnvironmentDescriptor
	 * directly.
	 */
	public static class Android extends EnvironmentDescriptor {
	}

	public static class Iphone extends IOSEnvironmentDescriptor {
	}

	public static class Ipad extends IOSEnvironmentDescriptor {
	}
}
