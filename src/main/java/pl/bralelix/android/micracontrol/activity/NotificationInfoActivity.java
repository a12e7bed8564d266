/*
 * Shows one notification text, passed as HTML in the launching intent's extras under TAG_TXT, in a
 * text view. On screens under 7 inches the activity is first locked to portrait.
 */
package pl.bralelix.android.micracontrol.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import pl.bralelix.android.micracontrol.DisplayUtil;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.R;

/**
 * Informacja o powiadomieniu
 */
public class NotificationInfoActivity extends Activity {

	/**
	 * Extra key read in onCreate; callers must supply both the extras bundle and a string under
	 * this key, because both are dereferenced directly.
	 */
	public static final String TAG_TXT = "txt";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DisplayUtil.getInches(this) < 7) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.notification_info);
		
		Bundle bundle = getIntent().getExtras();
		
		Log.i(NotificationInfoActivity.class.getName(), "onCreate "+bundle.toString());
		
		((TextView)findViewById(R.id.text_notification_value)).setText((Html.fromHtml(bundle.getString(TAG_TXT))));

	}

	 
}
