/**
 * Declarations of the Ralsalor client API, for JavaScript content assist in applications
 * (the "Ralsalor API Library"). The client runs the application's wlCommonInit once it has started.
 */
var WL = {};

WL.Client = {};

/**
 * Calls a procedure of an adapter deployed on the server.
 * @param invocationData {adapter: name, procedure: name, parameters: [values]}
 * @param options {onSuccess: function(response), onFailure: function(response)}
 */
WL.Client.invokeProcedure = function(invocationData, options) {};
