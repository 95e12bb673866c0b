/*
 * Shows a short-answer quiz task: the user types an answer, and the next button checks whether the
 * text contains any accepted answer, shows a right or wrong icon, saves the outcome to the local
 * trail, and applies the quiz's correct or incorrect action code. initService must run before
 * initView and initData, which read hotSpotTask and context. After actions 3 or 4 reveal the
 * answer, canValidate becomes false, so the next click skips grading and moves on. gotoNextTask
 * submits the JSON-wrapped answer on a worker thread once task_finished is set, posting the reply
 * back through h, and then hands off to the inherited gotoNext.
 */
package com.talrovia.tsrmta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.StructureTrail;
import com.talrovia.tsrmta.domain.TaskQuiz;
import com.talrovia.tsrmta.domain.TaskQuizOption;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskQuizSAActivity extends BaseActivity {

	private Context context;
	private Intent intent;

	/**
	 * Created on the main thread with the activity, so work posted here from the submit and
	 * download threads runs where views may be touched.
	 */
	private Handler h = new Handler();

	// define the view

	private TextView tv_score;						// 分数

	private TextView tv_description;				// quiz 问题描述
	private TextView tv_task_name;                   // 主题头

	private ImageView img_back; 					// 回退按钮

	private ImageView img;							// quiz images

	private Button btn_next;						// 下一个任务

	// FIB
	private EditText et_answer;
	// fib answer 正确图标
	private ImageView img_right;
	// fib answer 错误图标
	private ImageView img_wrong;

	// data
	private TaskSelectService taskSelectService;
	private HotSpotTask hotSpotTask;
	private int sequence;	// the current task index
	private StringBuilder myAnswer;   // 记录作答结果，用于提交到服务器
	/**
	 * Assigned in initData and read only from click handlers, so it is set before any validation
	 * runs.
	 */
	private List<TaskQuizOption> option_list;
	private int total_score = 0;

	// 重试次数
	private int retry_times = 3;
	// task finished
	private boolean task_finished = false;
	// can validate the answer
	private boolean canValidate = true;
	private User curUser;   // 记录当前用户


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Call order matters: initService fills hotSpotTask and context for initView and initData.
		needNotification();
		setContentView(R.layout.activity_task_quiz_sa);

		initService();
		initView();
		initData();
	}

	private void initData() {
		tv_description.setText(hotSpotTask.getTaskQuiz().getQuiz_question());
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
		setImage(img);
		option_list = hotSpotTask.getTaskQuiz().getList_quiz_option();
	}

	/**
	 * The image stays disabled until a bitmap is set, so its click-through only works once
	 * something is shown.
	 */
	private void setImage(ImageView img){
		///// image set
		img.setEnabled(false);
		// if the image url is "null", hide the image and its tips
		if ("null".equals(hotSpotTask.getTaskQuiz().getQuiz_image_file_url())) {
			img.setVisibility(View.GONE);
			TextView img_tips = (TextView)findViewById(R.id.img_tips);
			img_tips.setVisibility(View.GONE);
		}
		else {
			ImgCacheDao imgCacheDao = new ImgCacheDao(context);
			// try the local image cache first
			Bitmap bmp = imgCacheDao.getLocalBitmap(hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			if (bmp != null) {
				img.setImageBitmap(bmp);
				img.setEnabled(true);
			}
			else {
				// 如果本地没有，那么从网络下载
				new Thread(new ImgDown(img)).start();
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityImageDetailView.class);
					intent.putExtra("url", hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		//////// Top bar
		tv_score = (TextView) findViewById(R.id.score);
		tv_score.setText("");
		//////// Quiz description bar ^
		tv_description = (TextView) findViewById(R.id.tv_question);
		tv_task_name = (TextView) findViewById(R.id.task_name);
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		tv_score.setTypeface(FontUtils.getTypeface(context));
		///// quiz image ^
		img = (ImageView) findViewById(R.id.task_img);

		///////// Back image ///////////
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_answer = (EditText) findViewById(R.id.fib_answer);
		img_right = (ImageView) findViewById(R.id.fib_right);
		img_wrong = (ImageView) findViewById(R.id.fib_wrong);

		//////// 设置下一个任务
		btn_next = (Button) findViewById(R.id.task_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果已经作答，则下一步点击直接跳到下个界面
				if (canValidate == false) {
					gotoNextTask();
				} else {
					// 获取到action string^
					TaskQuiz tq = hotSpotTask.getTaskQuiz();
					String right_action = tq.getQuiz_correct_action();
					String wrong_action = tq.getQuiz_incorrect_action();
					// 实现4种action
					// Validate the result
					if (validateResult()) {
						//  (1. completed & move on 2. retain) ^
						et_answer.setEnabled(false);
						if ("1".equals(right_action)) {
							// 设置 task 完成状态为true
							task_finished = true;
							// 跳转到下一个任务
							gotoNextTask();

						} else if ("2".equals(right_action)) {
							// First click shows the score and swaps the button image; the next
							// click validates again and then takes the else branch.
							if (!task_finished){
								task_finished = true;
								tv_score.setText(total_score + " Points");
								setBtnNextBg();
							}
							else {
								// 点击下一个
								gotoNextTask();
							}
						}
					} else {
						// (1. 提示重试 2. 限次重试 3. 显示正确答案 4. 显示分数和正确答案) ^
						if ("1".equals(wrong_action)) {
							// Input stays editable, so the user can change the text and click
							// again.
							task_finished = false;
							tv_score.setText("Retry the quiz.");

						}
						// Retry
						else if ("2".equals(wrong_action)) {
							// retry 3 times,when set bg, is used for 0 times choice
							if (retry_times == 0) {
								setBtnNextBg();
								et_answer.setEnabled(false);
							}
							// start activity select next task
							if (retry_times < 0) {
								task_finished = true;
								gotoNextTask(); // 点击下一个
							} else {
								tv_score.setText(retry_times-- + " attempts ");
							}
						}
						// Just as a tip, not retry
						else if ("3".equals(wrong_action)) {
							// first time show right answer
							if (!task_finished) {
								task_finished = true;
								setBtnNextBg();
								showRightAnswer();
								et_answer.setEnabled(false);
								// From now on, clicks go straight to the canValidate branch above.
								canValidate = false;
							}
							// second time move on
							else {
								gotoNextTask();
							}
						}

						else if ("4".equals(wrong_action)) {
							if (!task_finished) {
								task_finished = true;
								// first time it will show score , second time will skip to the next task
								tv_score.setText(total_score + " Points");
								showRightAnswer();
								setBtnNextBg();
								et_answer.setEnabled(false);
								canValidate = false;
							}
							else {
								// 点击下一步获取到下一步
								gotoNextTask();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 显示正确选项
	 */
	private void showRightAnswer() {
		// Shows the first accepted answer only, so the quiz needs at least one option.
		et_answer.setText(option_list.get(0).getOption_answer());
	}

	/**
	 * 设置下一步按钮的背景
	 */
	private void setBtnNextBg() {
		// 没有下一个任务时显示返回热点的背景
		if (taskSelectService.getTask(sequence + 1) == null) {
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		} else {
			btn_next.setBackgroundResource(R.drawable.state_button_next_task);
		}
	}
	/**
	 * 判断如果task 完成则进入下一个任务
	 */
	private void gotoNextTask() {
		// 如果任务已经完成^
		if (task_finished) {
			// 提交答案到服务器一线程方式
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String submitResult = HttpSend.submitTaskQuiz(curUser.getUser_id(), hotSpotTask.getTask_id(), myAnswer.toString(),getIntent().getExtras(),TaskQuizSAActivity.this);
					// 利用handler post，启用主线程更新显示界面
					h.post(new Runnable() {
						@Override public void run() {
							try {
								if (submitResult != null) {
									JSONObject json = new JSONObject(submitResult);
									// the submit status is only parsed, not shown
									"100".equals(json.getString("status"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
		gotoNext(taskSelectService, sequence);
	}

	/**
	 * 验证选择结果
	 */
	private boolean validateResult() {
		boolean isRight = false;
		// Matching ignores case and surrounding spaces and accepts any text that contains an
		// accepted answer. For example, "The Eiffel Tower!" becomes "the eiffel tower!", which
		// contains "eiffel tower".
		String my_answer = et_answer.getText().toString().trim().toLowerCase();
		for (int i = 0; i < option_list.size(); i++) {
			if (my_answer.contains(option_list.get(i).getOption_answer().trim().toLowerCase())) {
				isRight = true;
				// Every accepted answer found in the text adds its score, so a text that contains
				// two answers adds both.
				total_score += option_list.get(i).getOption_score();
			}
		}
		// ["my fib answer"], escaped as a JSON string
		myAnswer = new StringBuilder("[");
		// For example, typed text say "hi" becomes ["say \"hi\""], so quotes cannot break the
		// submitted array.
		myAnswer.append(JSONObject.quote(my_answer));
		myAnswer.append("]");
		// Only one of the two icons is ever visible, reflecting the latest validation.
		if (isRight) {
			img_right.setVisibility(View.VISIBLE);
			img_wrong.setVisibility(View.GONE);
		} else {
			img_right.setVisibility(View.GONE);
			img_wrong.setVisibility(View.VISIBLE);
		}
		////// 保存到本地 ^
		StructureTrail sTrail = null;
		try {
			sTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			// No readable trail to record the result in.
			e.printStackTrace();
			// The grade is still returned, so the action handling continues without a saved
			// record.
			return isRight;
		}
		// Stores the latest grade for this task id in the trail and writes it back to local
		// storage.
		sTrail.setTaskAchived(hotSpotTask.getTask_id(), isRight);
		IOUtils.saveCurTrailStruct(this, sTrail);
		////// 保存到本地 ~
		return isRight;
	}


	private void initService() {
		context = this;
		intent = getIntent();
		hotSpotTask = (HotSpotTask) intent.getSerializableExtra(Global.TASK);
		// 用于定位下一个任务
		taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		// Missing extra means index 0.
		sequence = intent.getIntExtra(Global.SEQUENCE, 0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}

	/**
	 * Downloads on a worker thread and posts the bitmap to the main thread; if it is null, the
	 * image stays disabled.
	 */
	class ImgDown implements Runnable {
		private ImageView img;
		public ImgDown(ImageView img) {
			this.img = img;
		}
		@Override public void run() {
			ImageCache imgCache = new ImageCache(context,hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			final Bitmap bmp = imgCache.getBitmap();
			h.post(new Runnable() {
				@Override public void run() {
					if (bmp != null) {
						img.setImageBitmap(bmp);
						img.setEnabled(true);
					}
				}
			});
		}
	}

}
