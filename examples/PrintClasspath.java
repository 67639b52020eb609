/*
 * Prints each URL from the manifest-aware classpath lookup, one per line.
 */
import java.net.URL;

import org.reflections.util.ManifestAwareClasspathHelper;

public class PrintClasspath {

	public static void main(String[] args) {
		for(URL url : ManifestAwareClasspathHelper.getUrlsForManifestCurrentClasspath()) {
			System.out.println(url);
		}
	}
}
