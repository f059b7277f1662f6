/*
 * Edits the Invoice passed in the "invoice" extra. A radio group sets its type to 0, 1 or 2, and
 * only type 2 shows and requires a title. The confirm button returns the edited invoice with
 * RESULT_OK. A type-2 title is saved through AppConfig and used to prefill the field the next
 * time.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.entity.Invoice;

/**
 * 发票信息
 */
public class InvoiceActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private Invoice invoice;
	private EditText titleEdit;
	private String lastTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		initNavigationBar();
		invoice = (Invoice) getIntent().getSerializableExtra("invoice");
		lastTitle = AppConfig.getInvoiceTitle(this);
		titleEdit = (EditText) findViewById(R.id.titleEdit);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// The listener is set before any setChecked call, so the preset choice runs
		// onCheckedChanged() and sets the title field's visibility.
		radioGroup.setOnCheckedChangeListener(this);
		// For type 0 or any other value, no button is checked here, and the title field keeps the
		// visibility given by the layout.
		switch (invoice.type) {
		case 1:
			RadioButton r1 = (RadioButton) findViewById(R.id.radio1);
			r1.setChecked(true);
			break;
		case 2:
			RadioButton r2 = (RadioButton) findViewById(R.id.radio2);
			r2.setChecked(true);
			break;
		}
		// The invoice's own title takes precedence over the last saved one.
		if (!TextUtils.isEmpty(invoice.title)) {
			titleEdit.setText(invoice.title);
		} else if (!TextUtils.isEmpty(lastTitle)) {
			titleEdit.setText(lastTitle);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initNavigationBar() {
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.cart_invoice);

		ImageView btn = (ImageView) findViewById(R.id.imageLeftBtn);
		btn.setImageResource(R.drawable.action_back);
		btn.setOnClickListener(this);

		TextView textBtn = (TextView) findViewById(R.id.textRightBtn);
		textBtn.setText(R.string.sure);
		textBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageLeftBtn:
			onBackPressed();
			break;
		case R.id.textRightBtn:
			// Types 0 and 1 are returned with whatever title the invoice already held; only type 2
			// reads and validates the field.
			if (invoice.type == 2) {
				invoice.title = titleEdit.getText().toString().trim();
				if (TextUtils.isEmpty(invoice.title)) {
					DominosApp
							.showToast(R.string.cart_invoice_type2_empty);
					// An empty type-2 title leaves the screen open and sets no result.
					break;
				} else {
					AppConfig.keepInvoiceTitle(this, invoice.title);
				}
			}
			Intent data = new Intent();
			data.putExtra("invoice", invoice);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The title field is visible only while the third button is checked.
		titleEdit.setVisibility(checkedId == R.id.radio2 ? View.VISIBLE
				: View.GONE);
		switch (checkedId) {
		case R.id.radio0:
			invoice.type = 0;
			break;
		case R.id.radio1:
			invoice.type = 1;
			break;
		case R.id.radio2:
			invoice.type = 2;
			break;
		}
	}

}
