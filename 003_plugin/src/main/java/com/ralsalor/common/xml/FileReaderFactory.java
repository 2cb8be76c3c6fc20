package com.ralsalor.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Supplies readers of one file to the descriptor parsers.
 */
public class FileReaderFactory {

	private final File file;

	public FileReaderFactory(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** @return a new UTF-8 reader of the file; the caller closes it */
	public Reader createReader() throws IOException {
		return Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
	}
}
