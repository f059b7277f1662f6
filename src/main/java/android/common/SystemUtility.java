package android.common;

import android.content.Intent;
import android.net.Uri;

public class SystemUtility {

	public static Intent createOpenWebIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
