/*
 * Builds MicroEmulator's emulator state for tests once: an EmulatorContext with a display
 * component that draws nowhere, J2SE input, device display and fonts, an in-memory record store
 * and the default J2SE device. init is synchronized and guarded by ready, so later calls return at
 * once, and the context's platformRequest records each URL in requestedUrl for tests to read.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up MicroEmulator's default device without a display, so Font, Image and RecordStore work in tests. */
public final class Midp {
	private static boolean ready;
	/** The last URL the game asked the phone to open (MIDlet.platformRequest). */
	public static String requestedUrl;

	public static synchronized void init() throws Exception {
		if (ready) {
			return;
		}
		// Headless AWT lets the J2SE font and image code run with no screen.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources are read through Midp's own class.
			public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
			// Only records the URL; nothing is opened.
			public boolean platformRequest(String url) { requestedUrl = url; return false; }
		};
		Common emulator = new Common(context);
		emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		emulator.setDevice(DeviceImpl.create(context, Midp.class.getClassLoader(),
				DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		// Set last, so if any step above throws, ready stays false and the next call tries again.
		ready = true;
	}
}
