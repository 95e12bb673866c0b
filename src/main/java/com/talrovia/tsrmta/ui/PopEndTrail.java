/*
 * Wraps a focusable PopupWindow, centered in the anchor's window, that holds a tips label, an end
 * button and a continue button. It is sized to 75% of screen width and 46.875% of screen height.
 * Layout and window are built once in the constructor, and show and dimiss check isShowing so
 * repeated calls do nothing. Button clicks go to callbacks set through the two setters; a click
 * before registration is ignored, and neither button closes the popup itself.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;

public class PopEndTrail {
	private LayoutInflater layoutInflater;
	private Context context;
	private View anchor;
	private int screen_width, screen_height;

	private TextView tv_tips;
	private Button btn_end, btn_continue;
	private OnEndButtonClicked onEndButtonClicked;
	private OnContinueClicked onContinueClicked;
	private View contentView;
	private PopupWindow popupWindow;

	public PopEndTrail(Context context, View anchor) {
		this.context = context;
		this.screen_height = DensityUtils.getScreenHeight(context);
		this.screen_width = DensityUtils.getScreenWidth(context);
		this.anchor = anchor;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = layoutInflater.inflate(R.layout.pop_show_end_trail,
				null);
		btn_continue = (Button) contentView.findViewById(R.id.btn_continue);
		btn_end = (Button) contentView.findViewById(R.id.btn_end_trail);
		tv_tips = (TextView) contentView.findViewById(R.id.tv_tips);
		// On a 720x1280 screen this gives 540 by 600 pixels; the final true makes the window
		// focusable so it takes input while shown.
		popupWindow = new PopupWindow(contentView,
				(int) (screen_width * 0.75), (int) (screen_height * 0.46875),
				true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.shape_toast));

		tv_tips.setTypeface(FontUtils.getTypeface(context));
		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null check lets the popup be shown before any callback is registered.
				if (onContinueClicked != null)
					onContinueClicked.onContinueclicked();
			}
		});

		btn_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onEndButtonClicked != null)
					onEndButtonClicked.onEndbuttonClicked();
			}
		});

	}

	public void show() {
		if (!this.popupWindow.isShowing()) {
			// The anchor only supplies the window to attach to; Gravity.CENTER with zero offsets
			// centers the popup there.
			this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void dimiss() {
		if (this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}

	public void setOnEndButtonClicked(
			OnEndButtonClicked onEndButtonClicked) {
		this.onEndButtonClicked = onEndButtonClicked;
	}

	public void setOnContinueClicked(OnContinueClicked onContinueClicked) {
		this.onContinueClicked = onContinueClicked;
	}

	public interface OnContinueClicked {
		void onContinueclicked();
	}

	public interface OnEndButtonClicked {
		void onEndbuttonClicked();
	}
}
