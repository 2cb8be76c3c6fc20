/*
 * Procedures that keep an offline JSON store in step with the HTTP back end's resource "items".
 */

function ${adapter-get-proc}() {
	return WL.Server.invokeHttp({
		method : "get",
		returnedContentType : "json",
		path : "items"
	});
}

function ${adapter-add-proc}(data) {
	return send("post", "items", data);
}

function ${adapter-update-proc}(data) {
	return send("put", "items/" + data.id, data);
}

function ${adapter-delete-proc}(data) {
	return WL.Server.invokeHttp({
		method : "delete",
		returnedContentType : "json",
		path : "items/" + data.id
	});
}

function send(method, path, data) {
	return WL.Server.invokeHttp({
		method : method,
		returnedContentType : "json",
		path : path,
		body : {
			contentType : "application/json",
			content : JSON.stringify(data)
		}
	});
}
