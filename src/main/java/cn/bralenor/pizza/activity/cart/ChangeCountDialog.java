/*
 * Modal dialog for changing one cart item's quantity. showDialog binds an item and displays its
 * name and count. The minus and add buttons change only the displayed number; submit writes it
 * into the item, saves it through CartKeeper and, when the dialog was built from a CartFragment,
 * calls its onContentChanged. showDialog must run before submit, because item is set only there.
 */
package cn.bralenor.pizza.activity.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.entity.CartItem;
import cn.bralenor.pizza.utils.CartKeeper;

public class ChangeCountDialog extends Dialog implements View.OnClickListener
{
	private TextView countText;
	private TextView nameText;
	private CartItem item;
	private CartFragment fragment;
	
	
	public ChangeCountDialog(CartFragment fragment)
	{
		// Only this constructor keeps a fragment; dialogs built with the other constructors skip
		// the refresh after submit.
		super(fragment.getActivity(), R.style.MyDialog);
		this.fragment = fragment;
		init();
	}
	
	public ChangeCountDialog(Context context)
	{
		super(context, R.style.MyDialog);
		init();
	}
	public ChangeCountDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		init();
	}
	
	
	public ChangeCountDialog(Context context, int style)
	{
		super(context, style);
		init();
	}
	

	private void init()
	{
		setContentView(R.layout.dialog_change_count);
		initCountFrame();
	}
	
	private void initCountFrame()
	{
		nameText = (TextView) findViewById(R.id.nameText);
		countText = (TextView) findViewById(R.id.countText);
		findViewById(R.id.minusBtn).setOnClickListener(this);
		findViewById(R.id.addBtn).setOnClickListener(this);
		findViewById(R.id.submitBtn).setOnClickListener(this);
	}
	
	public void showDialog(CartItem item)
	{
		this.item = item;
		nameText.setText(item.name);
		countText.setText(String.valueOf(item.count));
		this.show();
	}

	public CartFragment getFragment() {
		return fragment;
	}

	@Override
	public void onClick(View v)
	{
		// The count is parsed back from the label, which holds the working value until submit.
		// Minus stops at 1: a count of 1 stays 1, and 3 becomes 2.
		int count = Integer.parseInt(countText.getText().toString());
		switch(v.getId())
		{
			case R.id.minusBtn:
				if(count > 1)
				countText.setText(String.valueOf(--count));
				break;
			case R.id.addBtn:
				countText.setText(String.valueOf(++count));
				break;
			case R.id.submitBtn:
				item.count = count;
				CartKeeper.editItem(item);
				if(fragment != null)
				{
					fragment.onContentChanged();
				}
				dismiss();
		}
		
		
	}
}
