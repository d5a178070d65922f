package device;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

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
				System.setProperty("device.id", a[1]);
				phone = Device.start();
			} else phone.command(line);
		}
		r.close();
		phone.stop();
		System.clearProperty("device.id");
	}
}
