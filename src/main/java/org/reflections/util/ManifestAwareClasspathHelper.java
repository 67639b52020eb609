package org.reflections.util;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class ManifestAwareClasspathHelper extends ClasspathHelper {

	public static List<URL> getUrlsForManifestCurrentClasspath() {
		List<URL> urls = getUrlsForCurrentClasspath();
		
		List<URL> appendingURLs = Lists.newArrayList();
		for(URL url : urls) {
				// The decoded path is opened, so a path containing %20 opens too; a non-jar is
				// skipped.
				extractJarClasspath(appendingURLs, URI.create(url.toString()).getPath());
		}
		// Manifest-derived entries come before the original classpath entries, and duplicates are
		// dropped, so each URL appears once, at its first place.
		appendingURLs.addAll(urls);
		
		// Callers get an immutable list.
		return ImmutableList.copyOf(Sets.newLinkedHashSet(appendingURLs));
	}
	
	// Adds the jar itself and every existing entry of its manifest Class-Path; non-jars are skipped silently
	private static void extractJarClasspath(List<URL> javaClassPath, String part)
	{
		try {
			File jarFile = new File(part);
			JarFile myJar = new JarFile(part);
			
			javaClassPath.add(new JarPath(jarFile.getPath(), new File(part).getParent(), part).toValidFile().toURI().toURL());
			
			Attributes.Name classPath = new Attributes.Name("Class-Path");
			
			if (myJar.getManifest()!=null && myJar.getManifest().getMainAttributes().containsKey(classPath))
            {
                // Class-Path entries are split on single spaces, and an entry that resolves to no
                // existing file is dropped.
                for (String jar : Splitter.on(' ').omitEmptyStrings().split(myJar.getManifest().getMainAttributes().getValue(classPath))) {
                    JarPath pt = new JarPath(jarFile.getPath(), new File(part).getParent(), jar);
                    if(pt.toValidFile()!=null) {
                    	javaClassPath.add(pt.toValidFile().toURI().toURL());
                    }
                }
            } 
			myJar.close();
		} catch (IOException e) {}
	}
	
	static class JarPath {
        private final String mPath;
        private final String mFilename;
        private final String mWorkingDir;

        public JarPath(String workingDir, String path, String filename) {
            mPath = path;
            mFilename = filename;
            mWorkingDir = workingDir;
        }

        // Resolves the filename as given, then relative to the path, then relative to the working dir
        public File toValidFile() {
        	// A name that exists relative to the process working directory wins. For entry
        	// "lib/a.jar" in /app/x.jar, ./lib/a.jar is taken before /app/lib/a.jar.
        	if(new File(mFilename).exists()) {
        		return(new File(mFilename));
            } else if(new File(mPath + File.separator + mFilename).exists()) {
            	return(new File(mPath + File.separator + mFilename));
            } else if(new File(mWorkingDir + File.separator + mFilename).exists()) {
            	return(new File(mWorkingDir + File.separator + mFilename));
            } else {
                return(null);
            }
        }

        public boolean isValid() {
            return(toValidFile()!=null);
        }
    }
}
