/*
 * Catalogue of preset screen sizes, each tagged with a target environment and an orientation, used
 * to build pick lists and to resolve a stored choice back to a preset. getByEnvironment filters by
 * environment with Custom first, and getByName maps a display name or constant name back to a
 * constant. getDefault picks one portrait preset per known environment and falls back to Custom
 * otherwise.
 */
package com.ralsalor.studio.plugin.composites;

import com.ralsalor.common.type.Environment;
import com.ralsalor.studio.plugin.utils.PluginUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Enum of device dimensions
 *
 */
public enum PredefinedDimension {

	/**
	 * Custom is the only entry whose display name gets no orientation suffix. Its environment is
	 * COMMON, so filtering by a specific environment never matches it, and getByEnvironment adds
	 * it explicitly.
	 */
	Custom("Custom", 460, 320, Environment.COMMON, DisplayOrientation.Portrait),

	/**
	 * Argument order is name, height, width, environment, orientation. This entry is therefore 460
	 * high and 320 wide, and its landscape twin is 300 high and 480 wide.
	 */
	iPhone3GSPortrait("iPhone 3GS", 460, 320, Environment.IPHONE, DisplayOrientation.Portrait),
	iPhone3GSLandscape("iPhone 3GS", 300, 480, Environment.IPHONE, DisplayOrientation.Landscape),

	iPhone4Landscape("iPhone 4", 620, 960, Environment.IPHONE, DisplayOrientation.Landscape),
	iPhone4Portrait("iPhone 4", 940, 640, Environment.IPHONE, DisplayOrientation.Portrait),

	iPadLandscape("iPad", 768, 1004, Environment.IPAD, DisplayOrientation.Landscape),
	iPadPortrait("iPad", 1024, 748, Environment.IPAD, DisplayOrientation.Portrait),


	AndroidMediumDensityPortrait("Android Medium Density", 460, 320, Environment.ANDROID, DisplayOrientation.Portrait),
	AndroidMediumDensityLandscape("Android Medium Density", 300, 480, Environment.ANDROID, DisplayOrientation.Landscape),

	SamsungGalaxySIIPortrait("Samsung Galaxy S II", 780, 480, Environment.ANDROID, DisplayOrientation.Portrait),
	SamsungGalaxySIILandscape("Samsung Galaxy S II", 460, 800, Environment.ANDROID, DisplayOrientation.Landscape),

	SamsungGalaxyNexusPortrait("Samsung Galaxy Nexus", 1280, 700, Environment.ANDROID, DisplayOrientation.Portrait),
	SamsungGalaxyNexusLandscape("Samsung Galaxy Nexus", 720, 1260, Environment.ANDROID, DisplayOrientation.Landscape),

	KindleFirePortrait("Kindle Fire", 1024, 580, Environment.ANDROID, DisplayOrientation.Portrait),
	KindleFireLandscape("Kindle Fire", 600, 1004, Environment.ANDROID, DisplayOrientation.Landscape),

	AcerIconiaTabA700Portrait("Acer Iconia Tab A700", 1920, 1180, Environment.ANDROID, DisplayOrientation.Portrait),
	AcerIconiaTabA700Landscape("Acer Iconia Tab A700",1200, 1900, Environment.ANDROID, DisplayOrientation.Landscape),


	SamsungOmniaPortrait("Samsung Omnia", 728, 480, Environment.WINDOWSPHONE, DisplayOrientation.Portrait),
	SamsungOmniaLandscape("Samsung Omnia", 458, 800, Environment.WINDOWSPHONE, DisplayOrientation.Landscape);

	private String name;
	private int height;
	private int width;
	private Environment env;
	private DisplayOrientation orientation;

	/**
	 * These static fields are initialised after the constants, so they can refer to them;
	 * getDefault returns them.
	 */
	private static final PredefinedDimension iphoneDefault = iPhone4Portrait;
	private static final PredefinedDimension ipadDefault = iPadPortrait;
	private static final PredefinedDimension androidDefault = SamsungGalaxyNexusPortrait;
	private static final PredefinedDimension windowsPhoneDefault = SamsungOmniaPortrait;

	/**
	 * @param name
	 * @param height
	 * @param width
	 * @param env
	 * @param orientation
	 */
	private PredefinedDimension(String name, int height, int width,  Environment env, DisplayOrientation orientation) {
		// Display names gain the orientation, e.g. "iPhone 3GS" becomes "iPhone 3GS Portrait".
		// Paired constants share a base name, so the suffix keeps their display names distinct.
		if (!"Custom".equals(name)){
			this.name = name + " " + orientation.name();
		} else {
			this.name = name;
		}

		this.height = height;
		this.width = width;
		this.env = env;
		this.orientation = orientation;
	}

	public  String getName() {
		return name;
	}

	public  int getHeight() {
		return height;
	}

	public  int getWidth() {
		return width;
	}

	public  Environment getEnvironment() {
		return env;
	}

	public  DisplayOrientation getOrientation() {
		return orientation;
	}

	/**
	 * @return List of all {@link PredefinedDimension} elements
	 */
	public static Collection<PredefinedDimension> getAll(){
		// Builds a new modifiable list in declaration order, so callers can change it without
		// touching the enum.
		Collection<PredefinedDimension> list = new ArrayList<PredefinedDimension>();

		for (PredefinedDimension dim : PredefinedDimension.values()) {
			list.add(dim);
		}


		return list;	
	}

	/**
	 * @param env
	 * @return List of {@link PredefinedDimension} elements with the same passed in environment
	 */
	public static Collection<PredefinedDimension> getByEnvironment(Environment env){
		Collection<PredefinedDimension> list = new ArrayList<PredefinedDimension>();

		// A null or COMMON environment returns every preset, with Custom first since it is
		// declared first. Any other environment returns Custom followed by that environment's
		// presets in declaration order, e.g. IPAD gives Custom, "iPad Landscape", "iPad Portrait".
		if (env != null  && !Environment.COMMON.equals(env)){
			list.add(PredefinedDimension.Custom);
			for (PredefinedDimension dim : PredefinedDimension.values()) {
				if (env.equals(dim.getEnvironment())){
					list.add(dim);
				}
			}	
		} else {
			list = PredefinedDimension.getAll();
		}

		return list;	
	}


	/**
	 * Enum element lookup based on it's name
	 * @param text
	 * @return {@link PredefinedDimension} element
	 */
	public static PredefinedDimension getByName(String text){

		// Text that PluginUtils treats as empty or null maps to Custom.
		if (PluginUtils.isEmptyStringOrNull(text)){
			return Custom;
		}


		// Display names are checked first, e.g. "Kindle Fire Landscape" returns
		// KindleFireLandscape.
		for (PredefinedDimension dim : PredefinedDimension.values()) {
			if (dim.getName().equals(text)){
				return dim;
			}
		}

		// Falls back to the constant name, such as "KindleFireLandscape". Text matching neither
		// makes valueOf throw IllegalArgumentException.
		return PredefinedDimension.valueOf(text);
	}

	/**
	 * @param env The requested environment
	 * @return Default Predefined Dimension for the given environment
	 */
	public static PredefinedDimension getDefault(Environment env){

		// IPHONE, IPAD, ANDROID and WINDOWSPHONE each get their portrait default. Null, COMMON and
		// any other environment get Custom.
		if (env != null && !Environment.COMMON.equals(env)){
			if (Environment.IPHONE.equals(env)){
				return iphoneDefault;
			} else if (Environment.IPAD.equals(env)){
				return ipadDefault;
			} else if (Environment.ANDROID.equals(env)){
				return androidDefault;
			} else if (Environment.WINDOWSPHONE.equals(env)){
				return windowsPhoneDefault;
			} else {
				return Custom;
			}
		}
		return Custom;
	}



}
