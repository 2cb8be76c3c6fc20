/*
 * Static helpers for the extract page. They load a keystore file of the JVM default type, read the
 * certificate stored under an alias, and Base64-encode that certificate's public key.
 */
package com.ralsalor.studio.plugin.wizards.androidsigningkey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.text.MessageFormat;

import org.apache.commons.codec.binary.Base64;

public class KeystoreUtils {

	static KeyStore loadKeystore(String keyStorePath, String keyStorePassword) throws Exception {

		KeyStore keyStore = null;

		try {
			// The default type comes from the Java security configuration.
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// try-with-resources closes the stream even when load fails.
			try (FileInputStream keyStoreStream = new FileInputStream(new File(keyStorePath))) {
				// A wrong password makes load throw IOException, which is reported below as a read
				// failure.
				keyStore.load(keyStoreStream, keyStorePassword.toCharArray());
			}
		} catch (FileNotFoundException e) {
			throw new Exception("Could not find keystore file in the specified path", e);
		} catch (IOException e) {
			// The doubled quote in the pattern produces a single apostrophe in "Can't".
			throw new Exception(MessageFormat.format("Can''t read from keystore file: {0}", e.getMessage()), e);
		}  
		return keyStore;
	}

	static String extractPublicKeyFrom(Certificate certificate) {
		PublicKey publicKey = certificate.getPublicKey();
		// Encodes the key's standard encoded byte form, not a textual rendering.
		byte[] certPublicKey = publicKey.getEncoded();
		return Base64.encodeBase64String(certPublicKey);
	}

	static Certificate extractCertificate(KeyStore keystore, String keyAlias)
			throws KeyStoreException {
		// Throws KeyStoreException if the keystore was never loaded; returns null for an unknown
		// alias.
		return keystore.getCertificate(keyAlias);
	}
}
