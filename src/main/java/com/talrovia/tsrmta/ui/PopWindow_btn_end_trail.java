/*
 * Builds a confirmation popup for ending training, with a title and three buttons inflated from a
 * layout, and sizes it to a fixed share of the screen. Each button's click is passed to its own
 * optional listener, which callers register through the setters. The clicks never close the popup:
 * the caller decides what to do and calls dimiss itself. show and dimiss check isShowing first, so
 * calling either one twice in a row is harmless.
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

/**
 * 点击结束训练时的窗口
 */
public class PopWindow_btn_end_trail {

    private Context context;
    private int screen_height;// 屏幕高度
    private int screen_width;// 屏幕宽度

    private OnYesBtnClicked onYesBtnClicked;

    private OnNoBtnClicked onNoBtnClicked;

    public OnYesBtnClicked getOnYesBtnClicked() {
        return onYesBtnClicked;
    }

    public void setOnYesBtnClicked(OnYesBtnClicked onYesBtnClicked) {
        this.onYesBtnClicked = onYesBtnClicked;
    }

    public OnNoBtnClicked getOnNoBtnClicked() {
        return onNoBtnClicked;
    }

    public void setOnNoBtnClicked(OnNoBtnClicked onNoBtnClicked) {
        this.onNoBtnClicked = onNoBtnClicked;
    }

    public OnBackBtnClicked getOnBackBtnClicked() {
        return onBackBtnClicked;
    }

    public void setOnBackBtnClicked(OnBackBtnClicked onBackBtnClicked) {
        this.onBackBtnClicked = onBackBtnClicked;
    }

    /**
     * Null until setOnBackBtnClicked is called. While it is null, a click on the back button does
     * nothing.
     */
    private OnBackBtnClicked onBackBtnClicked;

    private LayoutInflater layoutInflater;
    private View contentView;
    private Button btn_yes, btn_back, btn_no;
    private TextView tv_title;
    private PopupWindow popupWindow;

    private View anchor;// 依附的锚点

    public PopWindow_btn_end_trail(Context context, View anchor) {
        super();
        this.context = context;
        // 获取屏幕的高度和宽度
        screen_height = DensityUtils.getScreenHeight(context);
        screen_width = DensityUtils.getScreenWidth(context);
        this.anchor = anchor;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so its root layout size is not applied. The
        // PopupWindow size below sets the real size.
        contentView = layoutInflater.inflate(R.layout.pop_btn_end_trail, null);

        btn_yes = (Button) contentView.findViewById(R.id.btn_yes);
        btn_back = (Button) contentView.findViewById(R.id.btn_back);
        btn_no = (Button) contentView.findViewById(R.id.btn_No);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setTypeface(FontUtils.getTypeface(context));

        // The size comes from the screen: on a 1080x1920 screen the popup is 810 px wide and 900
        // px tall. Passing true makes the window focusable, so it takes key and touch focus while
        // it is shown.
        popupWindow = new PopupWindow(contentView,
                (int) (screen_width * 0.75),
                (int) (screen_height * 0.46875), true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.shape_toast));

        // The listener field is read at click time, not when the click handler is attached. A
        // listener set after construction still receives clicks.
        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onYesBtnClicked != null) {
                    onYesBtnClicked.onYesBtnclicked();
                }
            }
        });

        // Same pattern as the yes button: if no back listener is set, the click is ignored.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onBackBtnClicked != null) {
                    onBackBtnClicked.onBackBtnClicked();
                }
            }
        });

        // This button has the id btn_No, and its clicks go to the no listener.
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onNoBtnClicked != null) {
                    onNoBtnClicked.onNoBtnclicked();
                }
            }
        });

    }

    /**
     * 显示
     */
    public void show() {
        // Centered on the anchor's window and shifted down by 15.625% of the screen height. On a
        // 1920 px tall screen that is 300 px below center.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0,
                    (int) (screen_height * 0.15625));
        }
    }

    /**
     * Does nothing when the popup is not showing.
     */
    public void dimiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 当结束训练后点击确认按钮触发的事件
     */
    public interface OnYesBtnClicked {
        public void onYesBtnclicked();
    }

    /**
     * 当结束训练后点击取消按钮触发的事件
     */
    public interface OnNoBtnClicked {
        public void onNoBtnclicked();
    }

    /**
     * 当结束训练后点击返回训练按钮触发的事件
     */
    public interface OnBackBtnClicked {
        public void onBackBtnClicked();
    }

}
