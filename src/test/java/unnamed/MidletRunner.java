package unnamed;

import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class the way MicroEmulator runs the MIDlet: the game's classes and the test are
 * loaded by MicroEmulator's MIDlet class loader, which redirects the game's resource reads to the
 * MIDlet's own resources.
 */
public class MidletRunner extends BlockJUnit4ClassRunner {
	/**
	 * One loader serves every test class, so all tests in a run share the same loaded game classes
	 * and their statics.
	 */
	private static MIDletClassLoader loader;

	public MidletRunner(Class<?> testClass) throws Exception {
		super(load(testClass));
	}

	private static synchronized Class<?> load(Class<?> testClass) throws Exception {
		if (loader == null) {
			Midp.init();
			loader = new MIDletClassLoader(MidletRunner.class.getClassLoader()) {
				public boolean classLoadByParent(String name) {
					// Game and test classes load here. Midp and this runner's classes come from
					// the parent, so the values Midp's context writes are the ones the tests read.
					return super.classLoadByParent(name) || !name.startsWith("unnamed.") && !name.startsWith("com.fenroto.")
							|| name.equals(Midp.class.getName()) || name.startsWith(MidletRunner.class.getName());
				}
			};
			loader.addURL(codeSource(GameCore.class));
			loader.addURL(codeSource(MidletRunner.class));
			MIDletResourceLoader.classLoader = loader;
		}
		// Loading the test by name through this loader makes it see the loader's GameCore, not the
		// parent's.
		return loader.loadClass(testClass.getName());
	}

	private static URL codeSource(Class<?> c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}
}
