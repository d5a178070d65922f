package device;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the program on a Robolectric phone (640x960 pixels) with the stand-in
 * servers, until the title scene, then the lines of the file named by -Dinput, e.g.
 * mvn -B -q test -Dtest=Phone -Dinput=stubs/device/example-input.txt
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void run() throws Exception {
		Device phone = Device.start();
		if (!phone.until("SceneTitle", 3600)) System.out.println("the title scene was not reached");
		phone.frames(60);
		String input = System.getProperty("input");
		if (input != null && input.length() > 0) {
			BufferedReader r = new BufferedReader(new FileReader(input));
			String line;
			while ((line = r.readLine()) != null && phone.foreground() != null) {
				phone.command(line);
			}
			r.close();
		}
		phone.stop();
	}
}
