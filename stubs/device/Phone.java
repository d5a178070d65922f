package device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command: runs the program on a Robolectric phone (640x960 pixels) with the stand-in
 * servers, then the lines of the file named by -Dinput (stubs/device/start-input.txt without it):
 * mvn -B -q test -Dtest=Phone -Dinput=stubs/device/example-input.txt
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** The app storage of each phone that is switched off, by device id. */
	private final Map<String, File> storage = new HashMap<String, File>();

	@Test
	public void run() throws Exception {
		String input = System.getProperty("input");
		if (input == null || input.length() == 0) input = "stubs/device/start-input.txt";
		// the screens draw their frames as the clock moves (wait), as a phone's do, not all at once
		ShadowChoreographer.setPaused(true);
		Device phone = Device.start();
		BufferedReader r = new BufferedReader(new FileReader(input));
		String line;
		while ((line = r.readLine()) != null && phone.foreground() != null) {
			String[] a = line.trim().split("\\s+");
			if (a.length == 2 && a[0].equals("phone")) {
				// this phone is switched off; a phone with that device id starts the program
				System.out.println("> " + line.trim());
				phone.stop();
				switchStorage(System.getProperty("device.id", Device.DEVICE_ID), a[1]);
				System.setProperty("device.id", a[1]);
				phone = Device.start();
			} else phone.command(line);
		}
		r.close();
		phone.stop();
		System.clearProperty("device.id");
	}

	/**
	 * The app's data folder (preferences, files) is put aside for the phone switched off, and the
	 * next phone gets back its own, or an empty one as a newly installed app has.
	 */
	private void switchStorage(String from, String to) throws Exception {
		android.app.QueuedWork.waitToFinish();
		File data = RuntimeEnvironment.getApplication().getDataDir();
		File kept = Files.createTempDirectory("phone-" + from).toFile();
		for (File f : data.listFiles()) Files.move(f.toPath(), new File(kept, f.getName()).toPath());
		storage.put(from, kept);
		File own = storage.remove(to);
		if (own != null) {
			for (File f : own.listFiles()) Files.move(f.toPath(), new File(data, f.getName()).toPath());
		}
		// the preferences read so far are kept in memory; they are read again from the folder
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
	}
}
