package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stands in for the phone's tab host: the framework's own TabHost and TabSpec run as they do on a
 * phone (a tab's content is made when the tab is first shown, and sits in the tab content frame),
 * in place of Robolectric's default shadows, which make every content at setContent and keep it
 * out of the view tree. Listed in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
