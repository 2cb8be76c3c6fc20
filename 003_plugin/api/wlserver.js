/**
 * Declarations of the Ralsalor server API that adapter implementations (<adapter>-impl.js) call,
 * for JavaScript content assist (the "Ralsalor API Library").
 * WL itself is declared in wlclient.js.
 */
WL.Server = {};

/** Calls the adapter's HTTP back end: {method, returnedContentType, path, transformation, body}. */
WL.Server.invokeHttp = function(options) {};

/** A prepared statement for invokeSQLStatement. */
WL.Server.createSQLStatement = function(sql) {};

/** Runs a statement on the adapter's data source: {preparedStatement, parameters}. */
WL.Server.invokeSQLStatement = function(options) {};

/** Calls a stored procedure of the adapter's data source: {procedure, parameters}. */
WL.Server.invokeSQLStoredProcedure = function(options) {};

/** Sends a JMS message: {destination, message: {body}}. */
WL.Server.writeJMSMessage = function(options) {};

/** Reads one JMS message: {destination}. */
WL.Server.readSingleJMSMessage = function(options) {};
