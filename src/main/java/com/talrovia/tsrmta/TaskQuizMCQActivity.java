/*
 * Shows one multiple-choice quiz task taken from the launching intent, lets the user toggle option
 * buttons, and on the next button grades the choices, records the outcome in the locally saved
 * trail, and reacts according to the quiz's correct or incorrect action code. onCreate must call
 * initService before initView and initData, because both read hotSpotTask and context. The fields
 * task_finished, retry_times and isTaskDoing carry state across clicks of the next button.
 * gotoNextTask submits the answer built by validateResult on a worker thread, and only when
 * task_finished is set. Images come from the local cache or from a download whose result is posted
 * back through h.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;
import com.talrovia.tsrmta.ui.ButtonMCQOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskQuizMCQActivity extends BaseActivity {

	private Context context;
	private Intent intent;

	/**
	 * Built when the activity is constructed on the main thread, so Runnables posted here from
	 * worker threads update views on the main thread.
	 */
	private Handler h = new Handler();

	// define the view
	private TextView tv_score;						// 分数

	private TextView tv_description;				// quiz 问题描述
	private TextView tv_task_name;					// 标题

	private ImageView img_back; 					// 回退按钮

	private ImageView img;							// quiz images

	private Button btn_next;						// 下一个任务

	private LinearLayout list_answer;				// option answer list
	// 记录可能存在的 MCQ 的 按钮
	private List<ButtonMCQOption> listButtonMcqOptions = new ArrayList<ButtonMCQOption>();
	// MCQ 选择后的成绩
	private int total_score;
	// data
	private TaskSelectService taskSelectService;
	private HotSpotTask hotSpotTask;
	/**
	 * setBtnNextBg looks up sequence + 1 to decide whether another task follows this one.
	 */
	private int sequence;	// the current task index
	/**
	 * Null until validateResult first runs; gotoNextTask is only reached after a validation, so it
	 * always finds an answer here.
	 */
	private StringBuilder myAnswer;   // 记录作答结果，用于提交到服务器

	// 重试次数
	private int retry_times = 3;
	// task finished
	private boolean task_finished = false;

	/**
	 * Stays false until any option is clicked; until then the next button ignores clicks.
	 */
	private boolean isTaskDoing = false;

	private User curUser;   // 记录当前用户

	// imgCacheDao for loading images
	private ImgCacheDao imgCacheDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initService must run before initView, because initView reads hotSpotTask and context.
		super.onCreate(savedInstanceState);
		needNotification();
		setContentView(R.layout.activity_task_quiz_mcq);

		initService();
		initView();
		initData();
	}

	@SuppressLint("DefaultLocale") private void initData() {
		tv_description.setText(hotSpotTask.getTaskQuiz().getQuiz_question());
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
		setImage(img);
	}

	private void setImage(ImageView img) {
		// Kept disabled until a bitmap is shown, so the click-through to the detail view only
		// fires once an image is actually displayed.
		img.setEnabled(false);
		// if the image url is "null", hide the image and its tips
		if ("null".equals(hotSpotTask.getTaskQuiz().getQuiz_image_file_url())) {
			img.setVisibility(View.GONE);
			TextView img_tips = (TextView)findViewById(R.id.img_tips);
			img_tips.setVisibility(View.GONE);
		}
		else {
			imgCacheDao = new ImgCacheDao(context);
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
			// Opens the full-size view, passing the same URL that the cache lookup uses.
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
		//////// Top bar ^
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

		///////// Back image ~/////////
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		////// choice bar	^
		list_answer = (LinearLayout) findViewById(R.id.ll_result);
		// Buttons are added in the same order as the options, and validateResult pairs option i
		// with button i by that order.
		List<TaskQuizOption> list_quiz_option = hotSpotTask.getTaskQuiz().getList_quiz_option();
		for (final TaskQuizOption option : list_quiz_option) {
			final ButtonMCQOption buttonMCQOption = new ButtonMCQOption(this);
			list_answer.addView(buttonMCQOption);
			listButtonMcqOptions.add(buttonMCQOption);
			buttonMCQOption.setMcqOption(option);
			buttonMCQOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isTaskDoing = true;
					// In single-choice mode every button is cleared first, so the toggle below
					// always selects the clicked button; clicking an already chosen option keeps
					// it chosen.
					if (TaskSubType.MCQ_Single.getSubType().equals(hotSpotTask.getTask_sub_type())) {
						for (int i = 0; i < listButtonMcqOptions.size(); i++) {
							listButtonMcqOptions.get(i).setMyChoice(false);
						}
					}
					// 点击后,如果是选中的则不选中，如果是没选中的则选中
					buttonMCQOption.setMyChoice(!buttonMCQOption.getMyChoice());
				}
			});
		}

		//////// 设置下一个任务 ^
		btn_next = (Button) findViewById(R.id.task_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTaskDoing) { // 这里使用的isTaskDoing
					// 获取到action string
					TaskQuiz tq = hotSpotTask.getTaskQuiz();
					String right_action = tq.getQuiz_correct_action();
					String wrong_action = tq.getQuiz_incorrect_action();
					// Validate the selection
					if (validateResult()) {
						disableAllOption();
						// (1. completed & move on 2. retain)
						if ("1".equals(right_action)) {
							// 设置 task 完成状态为true
							task_finished = true;
							// 跳转到下一个任务
							gotoNextTask();
						}
						else if ("2".equals(right_action)) {
							// First click shows the score and disables the options; the second
							// click re-validates the same locked choices and then moves on.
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
					}
					else {
						// (1. 提示重试 2. 限次重试 3. 显示正确答案 4. 显示分数和正确答案)
						if ("1".equals(wrong_action)) {
							// The task is neither finished nor left; the next click validates again.
							task_finished = false;
							tv_score.setText("Retry the quiz.");
						}
						else if ("2".equals(wrong_action)) {
							// retry 3 times,when set bg, is used for 0 times choice
							if (retry_times == 0) {
								setBtnNextBg();
								disableAllOption();
							}
							// start activity select next task
							if (retry_times < 0) {
								task_finished = true;
								gotoNextTask(); // 点击下一个
							} else {
								tv_score.setText(retry_times-- + " attempts");
							}
						}
						else if ("3".equals(wrong_action)) {
							// After the first click locks the options, the next click re-grades
							// the same wrong choices and lands in the else branch, which moves on.
							if (!task_finished) {
								task_finished = true;
								showRightAnswer();
								disableAllOption();
								setBtnNextBg();
							}
							else {
								// 点击下一步获取到下一步
								gotoNextTask();
							}
						}
						else if ("4".equals(wrong_action)) {
							if (!task_finished) {
								task_finished = true;
								// first time it will show score , second time will skip to the next task
								tv_score.setText(total_score + " Points");
								showRightAnswer();
								disableAllOption();
								setBtnNextBg();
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
	 * 用于禁用所有的选项
	 */
	private void disableAllOption() {
		for (ButtonMCQOption bt : listButtonMcqOptions) {
			bt.setEnabled(false);
		}
	}

	/**
	 * 显示正确选项
	 */
	private void showRightAnswer() {
		for (ButtonMCQOption bt : listButtonMcqOptions) {
			bt.showRightOption();
		}
	}

	/**
	 * 设置下一步按钮的背景图
	 */
	private void setBtnNextBg() {
		// 没有下一个任务时显示返回热点的背景
		if (taskSelectService.getTask(sequence + 1) == null) {
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		else {
			btn_next.setBackgroundResource(R.drawable.state_button_next_task);
		}
	}

	/**
	 * 判断如果task 完成则进入下一个任务
	 */
	private void gotoNextTask() {
		// 如果任务已经完成
		if (task_finished) {
			// 提交答案到服务器一线程方式
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String submitResult = HttpSend.submitTaskQuiz(curUser.getUser_id(), hotSpotTask.getTask_id(), myAnswer.toString(),getIntent().getExtras(),TaskQuizMCQActivity.this);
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
								// A malformed reply or a missing "status" key ends here, with only
								// a stack trace.
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
		// The inherited navigation runs whether or not a submission was started.
		gotoNext(taskSelectService, sequence);
	}

	/**
	 * 验证选择结果
	 */
	private boolean validateResult() {
		// The answer counts as right only if every option's selected state equals its answer flag,
		// so one missed correct option or one extra wrong one fails the whole quiz.
		boolean isRight = true;
		List<TaskQuizOption> list_quiz_option = hotSpotTask.getTaskQuiz().getList_quiz_option();
		total_score = 0;
		// JSON array of the chosen option ids, e.g. ["4","6"]
		myAnswer = new StringBuilder("[\"");
		for (int i = 0; i < list_quiz_option.size(); i++) {
			// An option scores when its selection matches its flag, which includes a wrong option
			// left unselected. For example, correct A worth 5 chosen and wrong B worth 2 left
			// alone gives 7.
			if (list_quiz_option.get(i).isOption_is_answer() == listButtonMcqOptions.get(i).getMyChoice()) {
				// answer right
				total_score += list_quiz_option.get(i).getOption_score();
			}
			else {
				// answer wrong
				isRight = false;
			}
			// 记录选中的选项 id
			if (listButtonMcqOptions.get(i).getMyChoice()) {
				myAnswer.append(list_quiz_option.get(i).getOption_id());
				myAnswer.append("\",\"");
			}
		}
		// Worked example: chosen ids 4 and 6 build ["4","6"," and trimming the trailing comma and
		// quote gives ["4","6"]. With nothing chosen, the text is only [" (length 2), so one
		// character is dropped and the result is [].
		if (myAnswer.length() > 2) {
			// 移除最后的 ," 两个字符
			myAnswer.deleteCharAt(myAnswer.length() - 1);
			myAnswer.deleteCharAt(myAnswer.length() - 1);
		} else {
			// nothing chosen: leave an empty array
			myAnswer.deleteCharAt(myAnswer.length() - 1);
		}
		myAnswer.append("]");

		////// 保存到本地 ^
		StructureTrail sTrail = null;
		try {
			sTrail = IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			// No readable trail to record the result in.
			e.printStackTrace();
			// The grade is still returned, so the action handling goes ahead even though nothing
			// was saved.
			return isRight;
		}
		// Overwrites the achieved flag for this task id with the latest grade, then persists the
		// whole trail.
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
		// Defaults to index 0 when the extra is absent.
		sequence = intent.getIntExtra(Global.SEQUENCE, 0);
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}

	/**
	 * Runs off the main thread because ImageCache may fetch the image over the network; a null
	 * bitmap leaves the image hidden from clicks because it stays disabled.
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
