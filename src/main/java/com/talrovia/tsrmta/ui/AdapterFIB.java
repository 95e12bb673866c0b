package com.talrovia.tsrmta.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrovia.tsrmta.R;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.domain.TaskQuizOption;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the blanks of a fill-in-the-blank quiz: one answer field per option, in list
 * order, with a right or wrong mark once the answers have been checked.
 */
public class AdapterFIB extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty so getCount is 0 before setList_quiz_option is called; a null passed there
	 * makes getCount throw.
	 */
	private List<TaskQuizOption> list_quiz_option = new ArrayList<>();
	/**
	 * When true every field shows its option's correct answer instead of the typed one.
	 */
	private boolean show_right = false;
	/**
	 * False disables every answer field on the next redraw; each setter below redraws the list at
	 * once.
	 */
	private boolean enabled = true;
	/**
	 * The answers read at the last check; null until the first check.
	 */
	private List<String> listAnswerInputted;
	/**
	 * Right (true) or wrong (false) per row; null until the first check, then no mark is shown.
	 */
	private List<Boolean> showResult_img;

	public AdapterFIB(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<TaskQuizOption> getList_quiz_option() {
		return list_quiz_option;
	}

	public void setList_quiz_option(List<TaskQuizOption> list_quiz_option) {
		this.list_quiz_option = list_quiz_option;
		this.notifyDataSetChanged();
	}

	public void setShow_right(boolean show_right) {
		this.show_right = show_right;
		this.notifyDataSetChanged();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.notifyDataSetChanged();
	}

	public void setListAnswerInputted(List<String> listAnswerInputted) {
		this.listAnswerInputted = listAnswerInputted;
		this.notifyDataSetChanged();
	}

	/**
	 * Both lists given to the setters are read by row position, so each needs an entry for every
	 * option.
	 */
	public void setShowResult_img(List<Boolean> showResult_img) {
		this.showResult_img = showResult_img;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_quiz_option.size();
	}

	/**
	 * Returns the position, not the option; the option itself comes from getList_quiz_option().
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ViewHolder that stores the views the layout contains
		if (convertView == null) {
			// Inflated with the parent so the row keeps its fixed height; the activity sizes the
			// list to 50dp per row.
			convertView = layoutInflater.inflate(R.layout.adapter_fib, parent,
					false);
			ViewHolder vh = new ViewHolder();
			vh.et_answer = (EditText) convertView
					.findViewById(R.id.fib_answer);
			vh.img_right = (ImageView) convertView
					.findViewById(R.id.fib_right);
			vh.img_wrong = (ImageView) convertView
					.findViewById(R.id.fib_wrong);
			vh.et_answer.setTypeface(FontUtils.getTypeface(context));

			// save the views
			convertView.setTag(vh);
		}

		// set values of views
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// Before the first check the field keeps whatever the user has typed.
		if (show_right) {
			// Checked before the typed answers, so the correct answers replace them while
			// show_right is set.
			vh.et_answer.setText(list_quiz_option.get(position)
					.getOption_answer());
		} else if (listAnswerInputted != null) {
			vh.et_answer.setText(listAnswerInputted.get(position));
		}
		// Set on every bind because rows are recycled; a reused view would keep the previous row's
		// state.
		vh.et_answer.setEnabled(enabled);
		// Both marks are set on every path so a recycled row never keeps another row's mark.
		if (showResult_img == null) {
			vh.img_right.setVisibility(View.GONE);
			vh.img_wrong.setVisibility(View.GONE);
		} else if (showResult_img.get(position)) {
			vh.img_right.setVisibility(View.VISIBLE);
			vh.img_wrong.setVisibility(View.GONE);
		} else {
			vh.img_right.setVisibility(View.GONE);
			vh.img_wrong.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public EditText et_answer;
		public ImageView img_right;
		public ImageView img_wrong;
	}

}
