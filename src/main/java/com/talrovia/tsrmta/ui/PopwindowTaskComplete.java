/*
 * Shows a popup with one button, sized to fit its layout and centered on the anchor's window. A
 * click on the button passes the clicked view to an optional listener and does not close the
 * popup. The caller closes it with dismiss. show and dismiss check isShowing, so repeated calls
 * are no-ops.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.talrovia.tsrmta.R;

/**
 * 任务未完成的弹窗提示
 *
 */
public class PopwindowTaskComplete {
	private PopupWindow popupWindow;
	private LayoutInflater layoutInflater;
	
	private View pop_view;
	
	private Button btn_go;
	
	/**
	 * While this is null, a button click does nothing. The listener is read at click time, so it
	 * can be set after construction.
	 */
	private OnBtnClickListener onBtnClickListener;

	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	public PopwindowTaskComplete(Context context) {
		super();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pop_view = layoutInflater.inflate(R.layout.popwindow_task_complete, null);
		btn_go = (Button) pop_view.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onBtnClickListener!=null){
					onBtnClickListener.onBtnClicked(v);
				}
				
			}
		});
		// WRAP_CONTENT lets the inflated layout set the size. No background drawable is set here.
		popupWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
	}
	
	/**
	 * 显示pop
	 */
	public void show(View anchor){
		// Shown only if not already showing, centered with no offset.
		if(!popupWindow.isShowing()){
			popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}
	
	public void dismiss(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	public interface OnBtnClickListener{
		public void onBtnClicked(View view);
	}
	
}
