/*
 * Procedures of this JMS adapter.
 */

function writeMessage(destination, text) {
	return WL.Server.writeJMSMessage({
		destination : destination,
		message : {
			body : text
		}
	});
}

function readMessage(destination) {
	return WL.Server.readSingleJMSMessage({
		destination : destination
	});
}
