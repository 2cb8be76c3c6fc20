/* Returns the name of the skin to load when the application starts; the skins are listed in application-descriptor.xml. */
function getSkinName() {
	return "default";
}
