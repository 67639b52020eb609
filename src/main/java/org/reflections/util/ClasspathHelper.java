/*
 * Turns the java.class.path system property into file URLs, one per entry.
 */
package org.reflections.util;

import com.google.common.collect.Lists;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ClasspathHelper {

	// Each entry of java.class.path, in order, as an escaped file URL
	public static List<URL> getUrlsForCurrentClasspath() {
		List<URL> urls = Lists.newArrayList();
		for(String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			try {
				urls.add(new File(entry).toURI().toURL());
			} catch (MalformedURLException e) {
				// The checked exception is rethrown unchecked, so callers of this method need no
				// throws clause.
				throw new IllegalStateException(e);
			}
		}
		return urls;
	}
}
