/*
 * Tests classpath lookup by pointing java.class.path at files made in a temporary folder and
 * comparing the URL lists returned. Helper jars carry only a manifest whose Class-Path lists the
 * entries under test.
 */
package org.reflections.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManifestAwareClasspathHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when each test instance is built, before any test rewrites the property.
	 */
	private final String classPath = System.getProperty("java.class.path");

	@After
	public void restoreClassPath() {
		// Puts the real class path back so later tests in the same JVM don't see temporary files.
		System.setProperty("java.class.path", classPath);
	}

	@Test
	public void currentClasspathInOrder() throws Exception {
		File dir = tmp.newFolder("dir");
		File jar = tmp.newFile("app.jar");
		setClassPath(dir, jar);
		assertEquals(urls(dir, jar), ClasspathHelper.getUrlsForCurrentClasspath());
	}

	@Test
	public void manifestClassPathEntriesThatExistAreAdded() throws Exception {
		File dir = tmp.newFolder("dir");
		File dep = new File(tmp.newFolder("app", "lib"), "dep.jar");
		dep.createNewFile();
		File other = tmp.newFile("other.jar");
		// Class-Path holds a path relative to the jar's folder, an absolute path and a missing
		// file; only the two that exist are expected.
		File app = jar(new File(tmp.getRoot(), "app/app.jar"), "lib/dep.jar " + other + " missing.jar");
		setClassPath(dir, app);
		assertEquals(urls(app, dep, other, dir), ManifestAwareClasspathHelper.getUrlsForManifestCurrentClasspath());
		// Each jar opened to read its manifest is closed again.
		for(File fd : new File("/proc/self/fd").listFiles()) {
			// Descriptors are symbolic links, so both sides are resolved to canonical files before
			// comparing.
			assertNotEquals(app.getCanonicalFile(), fd.getCanonicalFile());
		}
	}

	@Test
	public void jarInFolderWithSpaceAndDoubleSpacedClassPath() throws Exception {
		File dep = new File(tmp.newFolder("my libs", "lib"), "a.jar");
		dep.createNewFile();
		File other = tmp.newFile("my libs/b.jar");
		// The two spaces must yield no empty entry, and the folder name with a space must come
		// back URL-escaped.
		File app = jar(new File(tmp.getRoot(), "my libs/app.jar"), "lib/a.jar  b.jar");
		setClassPath(app);
		assertEquals(urls(app, dep, other), ManifestAwareClasspathHelper.getUrlsForManifestCurrentClasspath());
	}

	private static File jar(File file, String classPath) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
		// Closing at once leaves a jar holding only the manifest.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file;
	}

	private static void setClassPath(File... files) {
		System.setProperty("java.class.path", Joiner.on(File.pathSeparator).join(files));
	}

	/**
	 * Uses the same File.toURI conversion as ClasspathHelper so that expected and actual URLs
	 * compare equal.
	 */
	private static List<URL> urls(File... files) throws Exception {
		List<URL> urls = Lists.newArrayList();
		for(File file : files) {
			urls.add(file.toURI().toURL());
		}
		return urls;
	}
}
