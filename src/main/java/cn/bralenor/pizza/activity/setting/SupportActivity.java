package cn.bralenor.pizza.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;

/**
 * Customer support: the hotline, which a tap dials.
 */
public class SupportActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);
		((TextView) findViewById(R.id.activity_title)).setText(R.string.support);
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
		TextView callText = (TextView) findViewById(R.id.callText);
		callText.setText(R.string.tel);
		callText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.callText:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.tel))));
			break;
		case R.id.imageLeftBtn:
			finish();
			break;
		}
	}
}
