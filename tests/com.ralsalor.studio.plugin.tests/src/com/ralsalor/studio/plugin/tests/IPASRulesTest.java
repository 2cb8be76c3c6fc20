/*
 * Exercises BuilderUtils' IPAS helpers directly. It covers parsing LDAP settings from an
 * authentication configuration, merging directory server entries into a pattern's layer, node and
 * link arrays, and calls against a local IPASDeployer HTTP server. The deployer reads its users,
 * profiles and instances from a JSON state file the test writes. The server is stopped in finally
 * before the unreachable-server case is checked.
 */
package com.ralsalor.studio.plugin.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.IPASException;
import com.sun.net.httpserver.HttpServer;

import ipas.deployer.stub.IPASDeployer;

/** The BuilderUtils IPAS rules that the IPAS preference page and deploy rest on: the TDS part of the pattern model and the deployer's answers. */
public class IPASRulesTest {

	/**
	 * Writes a temporary zip whose appmodel.json names one node with archive artifacts/m.ear, plus
	 * an empty entry for each given name. Calling zip() with no names leaves that archive out,
	 * which the upload below must reject.
	 */
	static File zip(String... entries) throws Exception {
		File zip = File.createTempFile("vap", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("appmodel.json"));
			out.write("{\"model\": {\"name\": \"m\", \"nodes\": [{\"attributes\": {\"archive\": \"artifacts/m.ear\"}}]}}".getBytes());
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
			}
		}
		return zip;
	}

	@Test
	public void tdsSettingsOnlyFromLdapModulesAndOnlyNewTdsTakesTheLdif() throws Exception {
		// Only parameters of the login module with an LDAP class name are expected in the map; the
		// Form module's page parameter is dropped.
		Map<String, String> ldap = BuilderUtils.parseTDSConfiguration(new ByteArrayInputStream(("<authenticationConfig><loginModules>"
				+ "<loginModule name=\"Form\"><parameter name=\"page\" value=\"login.html\"/></loginModule>"
				+ "<loginModule name=\"Corporate\" className=\"com.example.LdapLoginModule\"><parameter name=\"ldapProviderURL\" value=\"ldap://h:389\"/></loginModule>"
				+ "</loginModules></authenticationConfig>").getBytes(StandardCharsets.UTF_8)));
		assertEquals(Map.of("ldapProviderURL", "ldap://h:389"), ldap);
		// A truncated document must raise IPASException rather than return an empty map.
		assertThrows(IPASException.class, () -> BuilderUtils.parseTDSConfiguration(new ByteArrayInputStream("<authenticationConfig>".getBytes())));

		// The template JSON files are read from the IPAS folder inside the installed bundle's file
		// location.
		File ipas = new File(FileLocator.getBundleFile(Platform.getBundle("com.ibm.imp.ralsalor.ipas")), "IPAS");
		JSONArray layer = new JSONArray(), nodes = new JSONArray(), links = new JSONArray();
		// no LDAP settings, no directory server in the pattern
		BuilderUtils.mergeTDS(new HashMap<String, String>(), true, new File(ipas, "new_tds.json"), layer, nodes, links);
		assertTrue(nodes.isEmpty() && layer.isEmpty() && links.isEmpty());

		Map<String, String> config = new HashMap<String, String>(ldap);
		config.put("ldap_tds_ldif_file_name", "users.ldif");
		// With the flag false, an existing directory server takes the LDAP settings but not the
		// ldif file name, even though the config holds it.
		BuilderUtils.mergeTDS(config, false, new File(ipas, "existing_tds.json"), layer, nodes, links);
		JSONObject existing = (JSONObject) ((JSONObject) nodes.get(0)).get("attributes");
		assertEquals("ldap://h:389", existing.get("ldapProviderURL"));
		assertFalse(existing.containsKey("ldap_tds_ldif_file_name"));
		// With the flag true, the new directory server takes the ldif file name, and its node
		// lands at index 1 after the earlier one.
		BuilderUtils.mergeTDS(config, true, new File(ipas, "new_tds.json"), layer, nodes, links);
		assertEquals("users.ldif", ((JSONObject) ((JSONObject) nodes.get(1)).get("attributes")).get("ldap_tds_ldif_file_name"));
		assertEquals(2, layer.size());
		assertEquals(2, links.size());
	}

	@Test
	public void deployerAnswers() throws Exception {
		File state = File.createTempFile("ipas", ".json");
		Files.writeString(state.toPath(), "{\"users\": {\"admin\": \"secret\"}, \"environmentProfiles\": [{\"name\": \"Dev\", \"id\": 11, "
				+ "\"currentstatus\": \"RM01001\", \"clouds\": [{\"name\": \"CloudA\", \"id\": 21, \"ipgroups\": [{\"name\": \"IpA\", \"id\": 31}]}]}], "
				+ "\"virtualApplications\": [{\"id\": \"d9\", \"status\": \"STOPPED\"}]}");
		// Port 0 lets the system pick a free port, which is read back from the server's address to
		// build host.
		HttpServer deployer = IPASDeployer.start(0, state);
		String host = "127.0.0.1:" + deployer.getAddress().getPort();
		try {
			// a wrong password fails with the deployer's message (the preference page shows it)
			IPASException denied = assertThrows(IPASException.class, () -> BuilderUtils.fetchProfiles(host, "admin", "wrong"));
			assertTrue(denied.getMessage().contains("Invalid user name or password"));

			// uploading a pattern of the same name again replaces it instead of adding one
			JSONObject created = BuilderUtils.createOrUpdateVAP("rules", zip("artifacts/m.ear"), host, "admin", "secret");
			// A second upload under the same name must return the same id as the first, even
			// though its zip carries an extra adapter entry.
			assertEquals(created.get("id"), BuilderUtils.createOrUpdateVAP("rules", zip("artifacts/m.ear", "artifacts/a.adapter"), host, "admin", "secret").get("id"));
			assertThrows(IPASException.class, () -> BuilderUtils.createOrUpdateVAP("rules", zip(), host, "admin", "secret"));

			// a deploy to an unknown IP group fails; a stopped instance has no console URL but its status
			assertThrows(IPASException.class, () -> BuilderUtils.deployVAP(created, host, "admin", "secret", "11", "21", "99", "high", ""));
			// For the stopped instance d9, the call returns its status text in place of a console
			// URL.
			assertEquals("STOPPED", BuilderUtils.getRalsalorConsoleURL("d9", host, "admin", "secret"));
		} finally {
			deployer.stop(0);
		}
		// an unreachable deployer gives no answer
		assertNull(BuilderUtils.getRalsalorConsoleURL("d1", host, "admin", "secret"));
	}
}
