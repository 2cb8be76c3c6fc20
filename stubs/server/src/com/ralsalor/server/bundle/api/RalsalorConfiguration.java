// Stand-in for the Ralsalor development server platform that runs inside the IDE (not served by any registry).
package com.ralsalor.server.bundle.api;

/**
 * The server platform's configuration; projects use its class loader to reach the platform's
 * resources (conf/spring-server-core.xml, conf/db.default.properties).
 */
public class RalsalorConfiguration {
}
