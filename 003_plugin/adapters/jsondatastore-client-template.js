/*
 * JSON store collection "${collection-name}", kept in step with the procedures of adapter "${adapter-name}".
 * Its documents are the objects found under "${key-name}" in the reply of ${get-proc}.
 */
var collections = collections || {};

collections["${collection-name}"] = {
	searchFields : ${json-schema-def},
	adapter : {
		name : "${adapter-name}",
		load : {
			procedure : "${get-proc}",
			params : ${load-params},
			key : "${key-name}"
		},
		add : "${add-proc}",
		replace : "${update-proc}",
		remove : "${delete-proc}"
	}
};

/*
 * Opens the collection; the store is encrypted with the user's password when the line setting it
 * is in effect.
 */
collections["${collection-name}"].open = function (password) {
	var options = {};
	${use-encyption}options.password = password;
	var collection = {};
	collection["${collection-name}"] = collections["${collection-name}"];
	return WL.JSONStore.init(collection, options);
};
