/*
 * Adds an optional skins element to an environment section, and a null skins means the element is
 * absent. Skins holds a list of skin entries, and each skin has a name and a list of folder
 * entries, each with its own name.
 */
package com.ralsalor.widget.descriptor.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * An environment section that may declare skins.
 */
public class EnvironmentWithSkinDescriptor extends EnvironmentDescriptor {

	protected Skins skins;

	public Skins getSkins() {
		return skins;
	}

	public void setSkins(Skins skins) {
		this.skins = skins;
	}

	public static class Skins {

		/**
		 * Starts empty, and getSkin returns this list itself, so callers add skins by adding to
		 * it; each entry becomes one skin element.
		 */
		protected List<Skin> skin = new ArrayList<Skin>();

		public List<Skin> getSkin() {
			return skin;
		}

		public static class Skin {

			protected String name;
			protected List<Folder> folder = new ArrayList<Folder>();

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public List<Folder> getFolder() {
				return folder;
			}

			public static class Folder {

				protected String name;

				public String getName() {
					return name;
				}

				public void setName(String name) {
					this.name = name;
				}
			}
		}
	}
}
