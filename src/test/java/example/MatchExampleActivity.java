package example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbevan.Config;
import com.garbevan.GarbevanActivity;

import garbevan.suumojump.R;

/**
 * The README's example of the SDK as a library with matches on: the game's Activity extends
 * GarbevanActivity and returns a Config built with the constructor that enables internet and
 * nearby matches (2 to 4 players, RTT threshold 500 ms).
 */
public class MatchExampleActivity extends GarbevanActivity {

	@Override
	protected Config getGameConfig() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		return new Config(getApplicationContext(), "suumojump", "suumojump-secret",
				"Suumo Jump", "1.0.0", icon, "garbevan.plist", 2, 4, 500);
	}
}
