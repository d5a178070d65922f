package garbevan.suumojump;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garbevan.api.util.CountryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawables the code decodes with BitmapFactory are images (an XML drawable decodes to null),
 * large enough for the crops taken from them.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodedImagesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Bitmap decode(int id) {
		Resources res = context.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeResource(res, id, options);
		assertNotNull(res.getResourceEntryName(id), bmp);
		return bmp;
	}

	@Test
	public void decodedDrawablesAreImagesOfTheSizeTheCropsNeed() {
		decode(R.drawable.icon);
		decode(R.drawable.pn_button_background_image_button);
		// TaskLoading crops 152x168 from the loading image and 1024-pixel rows from the tips sheets;
		// the logo scene's texture is 1024 pixels square.
		Bitmap com = decode(R.drawable.com_hd);
		assertTrue(com.getWidth() >= 152 && com.getHeight() >= 168);
		for (int id : new int[] { R.drawable.comtips_hd, R.drawable.comtips_hd_en, R.drawable.logo2_hd, R.drawable.logo2_hd_en }) {
			Bitmap tips = decode(id);
			assertTrue(tips.getWidth() >= 1024 && tips.getHeight() >= 960);
		}
	}

	@Test
	public void countryCodesGiveTheirFlag() {
		ImageView view = new ImageView(context);
		assertNotNull(CountryUtil.getFlagImage(view, "JP"));
		assertNotNull(CountryUtil.getFlagImage(view, "ZW"));
		assertNull(CountryUtil.getFlagImage(view, "XX"));
	}
}
