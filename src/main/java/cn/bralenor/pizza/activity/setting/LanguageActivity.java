/*
 * Lets the user pick Simplified Chinese or English and reports back whether the language now
 * differs from the one in effect when the screen opened. onCreate saves the entry code. Each pick
 * calls LanguageUtils.changeLanguage, and then refresh reloads the labels, moves the check mark
 * and sets the result by comparing the current code with the saved one.
 */
package cn.bralenor.pizza.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.utils.LanguageUtils;

import java.util.Locale;

public class LanguageActivity extends Activity implements View.OnClickListener {

	private TextView cnText;
	private TextView enText;
	private TextView titleText;
	
	/**
	 * Language code read when the screen opened, used as the baseline for deciding on RESULT_OK.
	 */
	private int intoLanguageCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		initNavigationBar();
		
		cnText = (TextView) findViewById(R.id.cnText);
		enText = (TextView) findViewById(R.id.enText);
		cnText.setOnClickListener(this);
		enText.setOnClickListener(this);
		
		intoLanguageCode = LanguageUtils.getLanguageInvokeCode(this);
		refreshChecked(intoLanguageCode);
	}
	
	private void initNavigationBar() {
		titleText = (TextView) findViewById(R.id.activity_title);
		titleText.setText(R.string.change_language);
		
		ImageView imageLeftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		imageLeftBtn.setImageResource(R.drawable.action_back);
		imageLeftBtn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cnText:
			LanguageUtils.changeLanguage(this, Locale.SIMPLIFIED_CHINESE);
			refresh();
			break;
		case R.id.enText:
			LanguageUtils.changeLanguage(this, Locale.ENGLISH);
			refresh();
			break;
		case R.id.imageLeftBtn:
			// RESULT_OK only when the language actually changed. Otherwise the caller gets the
			// default result and does nothing. refresh() sets the same result for the system back key.
			if(intoLanguageCode != LanguageUtils.getLanguageInvokeCode(this)){
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	private void refresh() {
		// The labels are set again from resources so they show in the language just chosen without
		// restarting the activity.
		titleText.setText(R.string.change_language);
		cnText.setText(R.string.cn);
		enText.setText(R.string.en);
		refreshChecked(LanguageUtils.getLanguageInvokeCode(this));
		// Example: opening with code 0 and picking English gives RESULT_OK. Picking Chinese again
		// returns the code to 0 and gives RESULT_CANCELED.
		setResult(intoLanguageCode != LanguageUtils.getLanguageInvokeCode(this) ? RESULT_OK : RESULT_CANCELED);
	}
	
	private void refreshChecked(int languageCode){
		// Code 0 marks Chinese, and every other code marks English.
		if(languageCode == 0){
			cnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_radio_checked, 0);
			enText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			cnText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			enText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_radio_checked, 0);
		}
	}
}
