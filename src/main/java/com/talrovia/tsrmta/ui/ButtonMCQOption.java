/*
 * Custom view for one multiple-choice answer. It inflates button_mcq_option into itself and shows
 * the option's sequence number and text. The outline color follows state: grey when unselected and
 * dark when chosen through setMyChoice. After showRightOption it turns green for the correct
 * option or red for a wrongly chosen one. setMcqOption must run before showRightOption, which
 * reads the option's answer flag.
 */
package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.domain.TaskQuizOption;

public class ButtonMCQOption extends RelativeLayout {
	public TextView tv_sequence;
	public TextView tv_name;
	public ImageView img_right;
	public ImageView img_wrong;
	private boolean myChoice;
	private Context context;
	private TaskQuizOption mcqOption;

	/**
	 * Colors are ARGB ints with alpha ff, so all are fully opaque.
	 */
	private int color_normal = 0xffCBCBCB;
	private int color_choice = 0xff013649;
	private int color_right = 0xff42B74F;
	private int color_wrong = 0xffE5232C;

	private LinearLayout linearLayoutOutline;

	public ButtonMCQOption(Context context) {
		super(context);
		this.context = context;
		setUp();
	}

	private void setUp() {
		// attachToRoot is true, so the layout's views become children of this RelativeLayout,
		// which is why findViewById on this finds them.
		LayoutInflater.from(context).inflate(R.layout.button_mcq_option, this,
				true);
		linearLayoutOutline = (LinearLayout) this
				.findViewById(R.id.layout_outline);
		tv_sequence = (TextView) this.findViewById(R.id.tv_sequence);
		img_right = (ImageView) this.findViewById(R.id.choice_right);
		img_wrong = (ImageView) this.findViewById(R.id.choice_wrong);
		tv_name = (TextView) this.findViewById(R.id.option_name);
		tv_name.setTypeface(FontUtils.getTypeface(context));
		tv_sequence.setTypeface(FontUtils.getTypeface(context));

		linearLayoutOutline.setBackgroundColor(color_normal);
		tv_sequence.setBackgroundColor(color_choice);
	}

	public void showRightOption() {
		// A wrong option that was not chosen keeps its current color; only the chosen wrong one
		// turns red.
		boolean right = mcqOption.isOption_is_answer();
		if (right) {
			linearLayoutOutline.setBackgroundColor(color_right);
		} else {
			if (this.myChoice) {
				linearLayoutOutline.setBackgroundColor(color_wrong);
			}
		}

	}

	public boolean getMyChoice() {
		return myChoice;
	}

	public void setMyChoice(boolean myChoice) {
		this.myChoice = myChoice;
		if (myChoice) {
			linearLayoutOutline.setBackgroundColor(color_choice);
			// The chosen state also darkens the sequence label with a gray literal outside the
			// named colors.
			tv_sequence.setBackgroundColor(0xff464646);
		} else {
			linearLayoutOutline.setBackgroundColor(color_normal);
			tv_sequence.setBackgroundColor(color_choice);
		}
	}

	public void setMcqOption(TaskQuizOption mcqOption) {
		this.mcqOption = mcqOption;
		// Prefixing an empty string turns the sequence value into a String for setText.
		tv_sequence.setText("" + this.mcqOption.getOption_sequence());
		tv_name.setText(this.mcqOption.getOption_name());

	}
}
