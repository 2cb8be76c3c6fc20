/*
 * Reads apps/<app>/application-descriptor.xml against the Android, iOS and Java ME descriptor
 * schemas and wraps the folder in a NativeApplicationBuilder for the matching native environment.
 */
package com.ralsalor.builder.nativeapp;

import com.ralsalor.common.type.Environment;
import com.ralsalor.nativeapp.android.schema.AndroidDescriptor;
import com.ralsalor.nativeapp.ios.schema.IOSDescriptor;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;

/**
 * Picks the native API builder by the root of the folder's application-descriptor.xml.
 */
public class NativeApplicationBuilderFactory {

	public static NativeApplicationBuilder get(File appDir) throws JAXBException {
		// A new context is built on every call.
		JAXBContext context = JAXBContext.newInstance("com.ralsalor.nativeapp.android.schema:com.ralsalor.nativeapp.ios.schema:com.ralsalor.nativeapp.javame.schema",
				AndroidDescriptor.class.getClassLoader());
		Object descriptor = JAXBIntrospector.getValue(context.createUnmarshaller().unmarshal(new File(appDir, "application-descriptor.xml")));
		// Any root that is neither Android nor iOS, Java ME included, falls through to
		// JAVAMENATIVE; an unreadable file fails earlier with a JAXBException.
		Environment env = descriptor instanceof AndroidDescriptor ? Environment.ANDROIDNATIVE
				: descriptor instanceof IOSDescriptor ? Environment.IOSNATIVE : Environment.JAVAMENATIVE;
		return new NativeApplicationBuilder(appDir, env);
	}
}
