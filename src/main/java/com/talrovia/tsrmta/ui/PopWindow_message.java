/*
 * Shows a short text message in a centered popup. The window is built once in the constructor, and
 * show puts new text in it each time. Padding, text size and window size all scale with the
 * screen, so the layout looks the same across densities.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;

public class PopWindow_message {
	private int screen_height;// 屏幕高度
	private int screen_width;// 屏幕宽度

	private LayoutInflater layoutInflater;
	private PopupWindow popupWindow;

	private Context context;

	private TextView tv_msg;
	private View pop_view;

	public PopWindow_message(Context context) {
		super();
		// 获取屏幕的高度和宽度
		screen_height = DensityUtils.getScreenHeight(context);
		screen_width = DensityUtils.getScreenWidth(context);

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pop_view = layoutInflater.inflate(R.layout.pop_toast_msg, null);
		tv_msg = (TextView) pop_view.findViewById(R.id.tv_msg);
		// Padding is 1.25% of the screen width on every side, truncated to an int. On a 1080 px
		// wide screen that is 13 px.
		int paddings = (int) (screen_width*0.0125);
		pop_view.setPadding(paddings, paddings, paddings, paddings);
		// The text size is given in raw pixels, so no density scaling is applied. On a 1080 px
		// wide screen it is 32.4 px.
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screen_width*0.03));
		tv_msg.setTypeface(FontUtils.getTypeface(context));
		
		// On a 1080x1920 screen the window is 810 by 450 px.
		popupWindow = new PopupWindow(pop_view,
				(int) (screen_width * 0.750),
				(int) (screen_height * 0.234375), true);

		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.shape_toast));
		
	}

	/**
	 * 显示pop
	 */
	public void show(View anchor,String msg) {
		// The text is set before the showing check. Calling show while the popup is open updates
		// the message in place and keeps the current position.
		tv_msg.setText(msg);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
