/*
 * Two screen orientations, with a lenient name lookup.
 */
package com.ralsalor.studio.plugin.composites;

public enum DisplayOrientation {

	Portrait,
	Landscape;
	
	public static DisplayOrientation resolve(String name){

		// Only the exact string "Landscape" maps to Landscape; null, other casing or any other
		// text yields Portrait.
		if (Landscape.name().equals(name)){
			return Landscape;
		} else {
			return Portrait;
		}
			
	}
}
