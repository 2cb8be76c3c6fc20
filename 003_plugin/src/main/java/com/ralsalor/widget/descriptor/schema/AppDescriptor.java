/*
 * JAXB binds the application root by field access, so each protected field maps to a child element
 * of the same name, and a null field means that environment's section is absent. The environment
 * types build on one another: EnvironmentDescriptor carries version, EnvironmentWithSkinDescriptor
 * adds skins, EnvironmentWithSettingsDescriptor adds ralsalorSettings, and the nested classes add
 * per-environment fields such as security or uuid.
 */
package com.ralsalor.widget.descriptor.schema;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of application-descriptor.xml, with one optional section per environment.
 */
@XmlRootElement(name = "application")
public class AppDescriptor {

	/**
	 * id, platformVersion and mainFile have getters but no setters, so only unmarshalling, or code
	 * in this package or a subclass, fills them.
	 */
	protected String id;
	protected String platformVersion;
	protected String mainFile;
	/**
	 * Names the shell an inner application is built on; see Shell.
	 */
	protected Shell shell;
	/**
	 * These four sections hold only a version and share the plain EnvironmentDescriptor type, so
	 * they differ only by element name.
	 */
	protected EnvironmentDescriptor desktopBrowser;
	protected EnvironmentDescriptor facebook;
	protected EnvironmentDescriptor igoogle;
	protected EnvironmentDescriptor dashboard;
	/**
	 * Air and Vista are empty subclasses: each has its own type, but neither has a field beyond
	 * version.
	 */
	protected Air air;
	protected Vista vista;
	/**
	 * mobileWebApp, blackberry and blackberry10 may declare skins but have no ralsalorSettings
	 * element.
	 */
	protected EnvironmentWithSkinDescriptor mobileWebApp;
	/**
	 * Android is the only section with a publicSigningKey, which sits inside its own security
	 * element.
	 */
	protected Android android;
	/**
	 * iphone and ipad carry the same elements, because Iphone adds nothing to
	 * IOSEnvironmentDescriptor; only their declared types differ.
	 */
	protected Iphone iphone;
	protected IOSEnvironmentDescriptor ipad;
	protected EnvironmentWithSkinDescriptor blackberry;
	protected EnvironmentWithSkinDescriptor blackberry10;
	/**
	 * The three Windows sections each hold a uuid in separate classes with identical bodies, so
	 * none of them can be assigned to another's field.
	 */
	protected WindowsPhone windowsPhone;
	protected WindowsPhone8 windowsPhone8;
	protected Windows8 windows8;

	public String getId() {
		return id;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public String getMainFile() {
		return mainFile;
	}

	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	public EnvironmentDescriptor getDesktopBrowser() {
		return desktopBrowser;
	}

	public void setDesktopBrowser(EnvironmentDescriptor desktopBrowser) {
		this.desktopBrowser = desktopBrowser;
	}

	public EnvironmentDescriptor getFacebook() {
		return facebook;
	}

	public void setFacebook(EnvironmentDescriptor facebook) {
		this.facebook = facebook;
	}

	public EnvironmentDescriptor getIgoogle() {
		return igoogle;
	}

	public void setIgoogle(EnvironmentDescriptor igoogle) {
		this.igoogle = igoogle;
	}

	public EnvironmentDescriptor getDashboard() {
		return dashboard;
	}

	public void setDashboard(EnvironmentDescriptor dashboard) {
		this.dashboard = dashboard;
	}

	public Air getAir() {
		return air;
	}

	public void setAir(Air air) {
		this.air = air;
	}

	public Vista getVista() {
		return vista;
	}

	public void setVista(Vista vista) {
		this.vista = vista;
	}

	public EnvironmentWithSkinDescriptor getMobileWebApp() {
		return mobileWebApp;
	}

	public void setMobileWebApp(EnvironmentWithSkinDescriptor mobileWebApp) {
		this.mobileWebApp = mobileWebApp;
	}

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

	public IOSEnvironmentDescriptor getIpad() {
		return ipad;
	}

	public void setIpad(IOSEnvironmentDescriptor ipad) {
		this.ipad = ipad;
	}

	public EnvironmentWithSkinDescriptor getBlackberry() {
		return blackberry;
	}

	public void setBlackberry(EnvironmentWithSkinDescriptor blackberry) {
		this.blackberry = blackberry;
	}

	public EnvironmentWithSkinDescriptor getBlackberry10() {
		return blackberry10;
	}

	public void setBlackberry10(EnvironmentWithSkinDescriptor blackberry10) {
		this.blackberry10 = blackberry10;
	}

	public WindowsPhone getWindowsPhone() {
		return windowsPhone;
	}

	public void setWindowsPhone(WindowsPhone windowsPhone) {
		this.windowsPhone = windowsPhone;
	}

	public WindowsPhone8 getWindowsPhone8() {
		return windowsPhone8;
	}

	public void setWindowsPhone8(WindowsPhone8 windowsPhone8) {
		this.windowsPhone8 = windowsPhone8;
	}

	public Windows8 getWindows8() {
		return windows8;
	}

	public void setWindows8(Windows8 windows8) {
		this.windows8 = windows8;
	}

	/**
	 * The shell of an inner application: a .wlshell archive or a shell component folder.
	 */
	public static class Shell {

		/**
		 * Both archive and folder can be set, and Shell does not check that only one of them is.
		 */
		protected String archive;
		protected String folder;

		public String getArchive() {
			return archive;
		}

		public String getFolder() {
			return folder;
		}

		public void setArchive(String archive) {
			this.archive = archive;
		}

		public void setFolder(String folder) {
			this.folder = folder;
		}
	}

	public static class Air extends EnvironmentDescriptor {
	}

	public static class Vista extends EnvironmentDescriptor {
	}

	/**
	 * Inherits version, skins and ralsalorSettings, and adds a security element whose type extends
	 * SecurityBase with publicSigningKey.
	 */
	public static class Android extends EnvironmentWithSettingsDescriptor {

		protected Security security;

		public Security getSecurity() {
			return security;
		}

		public void setSecurity(Security security) {
			this.security = security;
		}

		/**
		 * publicSigningKey has a setter but no getter; JAXB still writes it through field access.
		 */
		public static class Security extends SecurityBase {

			protected String publicSigningKey;

			public void setPublicSigningKey(String publicSigningKey) {
				this.publicSigningKey = publicSigningKey;
			}
		}
	}

	public static class Iphone extends IOSEnvironmentDescriptor {
	}

	public static class WindowsPhone extends EnvironmentDescriptor {

		protected String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}

	public static class WindowsPhone8 extends EnvironmentDescriptor {

		protected String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}

	public static class Windows8 extends EnvironmentDescriptor {

		protected String uuid;

		public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
	}
}
