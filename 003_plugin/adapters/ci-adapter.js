/*
 * Procedures of this Cast Iron adapter. Orchestrations are reached through the connectionPolicy
 * of the adapter's XML file.
 */

function startOrchestration(path) {
	return WL.Server.invokeHttp({
		method : "get",
		returnedContentType : "xml",
		path : path,
		transformation : {
			type : "xslFile",
			xslFile : "ci-filtered.xsl"
		}
	});
}
