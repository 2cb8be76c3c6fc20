/*
 * Procedures that keep an offline JSON store in step with table ITEMS (ID, DATA):
 * DATA holds each item as JSON text.
 */

var selectStatement = WL.Server.createSQLStatement("SELECT ID, DATA FROM ITEMS");
var insertStatement = WL.Server.createSQLStatement("INSERT INTO ITEMS (DATA) VALUES (?)");
var updateStatement = WL.Server.createSQLStatement("UPDATE ITEMS SET DATA = ? WHERE ID = ?");
var deleteStatement = WL.Server.createSQLStatement("DELETE FROM ITEMS WHERE ID = ?");

function ${adapter-get-proc}() {
	return WL.Server.invokeSQLStatement({
		preparedStatement : selectStatement,
		parameters : []
	});
}

function ${adapter-add-proc}(data) {
	return WL.Server.invokeSQLStatement({
		preparedStatement : insertStatement,
		parameters : [JSON.stringify(data)]
	});
}

function ${adapter-update-proc}(data) {
	return WL.Server.invokeSQLStatement({
		preparedStatement : updateStatement,
		parameters : [JSON.stringify(data), data.id]
	});
}

function ${adapter-delete-proc}(data) {
	return WL.Server.invokeSQLStatement({
		preparedStatement : deleteStatement,
		parameters : [data.id]
	});
}
