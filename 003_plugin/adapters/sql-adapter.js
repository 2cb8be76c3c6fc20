/*
 * Procedures of this SQL adapter. The data source is the connectionPolicy of the adapter's XML file.
 */

// Statements are prepared once, when the adapter is loaded.
var procedure1Statement = WL.Server.createSQLStatement("SELECT CURRENT_TIMESTAMP AS NOW");

function procedure1() {
	return WL.Server.invokeSQLStatement({
		preparedStatement : procedure1Statement,
		parameters : []
	});
}

function procedure2(param) {
	return WL.Server.invokeSQLStoredProcedure({
		procedure : "storedProcedure2",
		parameters : [param]
	});
}
