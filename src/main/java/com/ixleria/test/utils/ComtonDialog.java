/*
 * Three-button confirm dialog used when closing the game. The constructor stores the title and
 * message and builds one shared click listener. onCreate then inflates the layout and attaches
 * that listener to all three buttons, which it tells apart by view id.
 */
package com.ixleria.test.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.test.DonutGameActivity;
import com.ixleria.test.R;

public class ComtonDialog extends Dialog{
	String  title;
	String  msg;
	Context context;	
	View.OnClickListener customDialogListener;
	
	/**
	 * The context must be a DonutGameActivity, because the middle button casts it to one.
	 */
	public ComtonDialog(Context _context,String _name,String _msg) {
		super(_context);
		this.title = _name;
		this.context = _context;
		this.msg = _msg;
		setListener();
		
	}
	private void setListener()
	{
		customDialogListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK dismisses the dialog and then notifies Unity, the middle button opens the
				// store page before dismissing, and cancel only dismisses.
				switch(v.getId()){
				case R.id.dialog_ok_btn:
					ComtonDialog.this.dismiss();
					DonutGameActivity.appDialogCloseApp();
					break;
				case R.id.dialog_min_btn:
					DonutGameActivity ac = (DonutGameActivity)context;
					ac.myAppAssement();
					ComtonDialog.this.dismiss();
					break;
				case R.id.dialog_cancle_btn:
					ComtonDialog.this.dismiss();
					break;
					default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below; otherwise findViewById returns null
		// and the calls on that result throw.
		setContentView(R.layout.cottom_dialog);
		this.setTitle(title);

		// The message goes into the view with id dialog_title, while the title goes to the window
		// title.
		TextView msgs = (TextView)findViewById(R.id.dialog_title);
		msgs.setText(msg);

		Button okBtn = (Button) findViewById(R.id.dialog_ok_btn);
		Button minBtn = (Button) findViewById(R.id.dialog_min_btn);
		Button cancleBtn = (Button) findViewById(R.id.dialog_cancle_btn);

		okBtn.setOnClickListener(customDialogListener);
		minBtn.setOnClickListener(customDialogListener);
		cancleBtn.setOnClickListener(customDialogListener);
	}

}
