/*
 * Procedures of this HTTP adapter. Requests go to the connectionPolicy of the adapter's XML file.
 */

function getData(path) {
	return WL.Server.invokeHttp({
		method : "get",
		returnedContentType : "xml",
		path : path,
		transformation : {
			type : "xslFile",
			xslFile : "filtered.xsl"
		}
	});
}
