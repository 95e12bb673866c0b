/*
 * Runs one fill-in-the-blank quiz task. It shows the question, an optional image and one text row
 * per blank. On each press of the next button it checks the typed answers and reacts according to
 * the quiz's correct or incorrect action code. onCreate reads the task, the task list, the
 * sequence and the current user, builds the views, then fills them. validateResult scores the
 * rows, builds the answer string and records locally whether the task is achieved. gotoNextTask
 * submits that answer on a worker thread when task_finished is set, then moves on, while the
 * task_finished, canValidate and retry_times fields carry state between presses.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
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
import com.talrovia.tsrmta.ui.AdapterFIB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskQuizFIBActivity extends BaseActivity {
	
	private Context context;
	private Intent intent;
	private ImageView img,img_back;
	private TextView tv_description,tv_score,tv_task_name;
	private ListView list_answer;
	private Button btn_next;
	private HotSpotTask hotSpotTask;
	private TaskSelectService taskSelectService;
	private int sequence,screen_height,screen_width;
	private Handler h=new Handler();
	private ScrollView scroll_container;
	private LinearLayout ll_container;
	/**
	 * Countdown used only by incorrect action "2". Each wrong press shows the current value and
	 * then decrements it, so starting from 3 the presses show 3, 2, 1 and 0 attempts, and the
	 * fifth wrong press ends the task.
	 */
	private int retry_times=3;
	private boolean task_finished=false;//是否已经完成了此任务的逻辑处理过程。是否已经计算分数，是否已经处理完错误次数，以及做出回应（设置回应行为或跳转到下一任务）
	private boolean canValidate=true;//是否能够再做验证，当只有一次机会的那种确定正确答案的情况，如果答错，显示正确答案后就不能再验证了。
	/**
	 * Rebuilt by validateResult as a JSON array of the raw typed texts, e.g. ["cat","dog"], and
	 * sent by gotoNextTask.
	 */
	private StringBuilder myAnswer;
	private User curUser;
	
	private AdapterFIB adapterFIB;
	
	
	/**
	 * One flag per row, true where that row matched, handed to the adapter so it can show result
	 * marks.
	 */
	private List<Boolean> show_result_img;
	private int total_score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.needNotification();
		setContentView(R.layout.activity_task_quiz_fib);
		
		// initService must run first because it sets context, which initView uses for fonts and
		// the adapter; initData in turn needs the views that initView finds.
		initService();
		initView();
		
		initData();
	}
	
	@SuppressLint("DefaultLocale")
	private void initData(){
		tv_description.setText(hotSpotTask.getTaskQuiz().getQuiz_question());
		tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
		setImage(img);
		//初始化选项
		List<TaskQuizOption> option_list=hotSpotTask.getTaskQuiz().getList_quiz_option();
		
		//设置答案列表
		adapterFIB.setList_quiz_option(option_list);
		// The height is rows times 50 dp so every row is laid out at once, because validateResult
		// reads each row's EditText through getChildAt(i).
		list_answer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adapterFIB.getList_quiz_option().size()*MapGoogleActivity.convertDpToPixel(this, 50)));
		list_answer.invalidate();
	}
	
	private void setImage(ImageView img){
		// The image stays disabled, so tapping it does nothing, until a bitmap has been set.
		img.setEnabled(false);
		
		// The image URL arrives as the literal string "null" when the quiz has no image; in that
		// case both the image and its tip are hidden.
		if("null".equals(hotSpotTask.getTaskQuiz().getQuiz_image_file_url())){
			img.setVisibility(View.GONE);
			findViewById(R.id.img_tips).setVisibility(View.GONE);
		}else{
			ImgCacheDao imgCacheDao=new ImgCacheDao(context);
			Bitmap bmp=imgCacheDao.getLocalBitmap(hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			if(bmp!=null){
				img.setImageBitmap(bmp);
				img.setEnabled(true);
			}else{
				new Thread(new ImgDown(img)).start();
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, ActivityImageDetailView.class);
					intent.putExtra("url", hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Loads the quiz image on a worker thread and posts the result through h, so the ImageView is
	 * only touched on the main thread. A null bitmap leaves the image disabled.
	 */
	class ImgDown implements Runnable{
		private ImageView img;
		public ImgDown(ImageView img){
			this.img=img;
		}
		@Override
		public void run() {
			ImageCache imgCache= new ImageCache(context, hotSpotTask.getTaskQuiz().getQuiz_image_file_url());
			final Bitmap bmp=imgCache.getBitmap();
			
			h.post(new Runnable() {
				@Override
				public void run() {
					if(bmp!=null){
						img.setImageBitmap(bmp);
						img.setEnabled(true);
					}
				}
			});
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		//滚动视图
		scroll_container=(ScrollView) findViewById(R.id.scroll_container);
		//用来遮挡滚动视图的一层容器。
		ll_container=(LinearLayout)findViewById(R.id.containner);
		//分数
		tv_score=(TextView) findViewById(R.id.score);
		tv_score.setText("");
		//任务描述
		tv_description=(TextView) findViewById(R.id.tv_question);
		//任务名称
		tv_task_name=(TextView) findViewById(R.id.task_name);
		//图片
		img=(ImageView) findViewById(R.id.task_img);
		//返回按钮
		img_back=(ImageView) findViewById(R.id.img_back);
		
		//设置字体
		tv_description.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		tv_score.setTypeface(FontUtils.getTypeface(context));
		
		//返回上一界面
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//初始化答案选项
		list_answer=(ListView) findViewById(R.id.ll_result);
		//防止闪烁
		list_answer.setCacheColorHint(Color.TRANSPARENT);
		//适配器
		adapterFIB=new AdapterFIB(context);
		list_answer.setAdapter(adapterFIB);
		
		
		//下一任务按钮
		btn_next=(Button) findViewById(R.id.task_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// canValidate is cleared only by incorrect actions "3" and "4" after the right
				// answers are shown, so any later press skips checking and just leaves.
				if(!canValidate){
					gotoNextTask();
				}else{
					/*
					 *可选回应行为：
					 *1，进入下一任务；2，显示分数；3，显示正确答案；4，显示分数和正确答案。
					 */
					TaskQuiz taskQuiz=hotSpotTask.getTaskQuiz();
					String right_action=taskQuiz.getQuiz_correct_action();
					String wrong_action=taskQuiz.getQuiz_incorrect_action();
					if(validateResult()){//回答正确
						setEnabled(false);
						if("1".equals(right_action)){//立即进入下一任务
							//需要提交答案。//不需要显示分数。
							task_finished=true;
							gotoNextTask();
						}else{//显示分数 (2, 4) 及正确答案 (3, 4)
							// The first correct press shows the score (2, 4) and the right answers
							// (3, 4); a second press on the same button moves on.
							if(!task_finished){//如果还未完成过相关的操作，则显示分数，并让按钮显示为查看邻近
								//计分
								task_finished=true;
								// Action "3" shows only the right answers, "2" shows only the
								// score, and "4" shows both.
								if(!"3".equals(right_action)){
									tv_score.setText(total_score+" "+"Points");//显示分数
								}
								if(!"2".equals(right_action)){
									adapterFIB.setShow_right(true);
								}
								setBtnNextBg();
							}else{
								gotoNextTask();
							}
						}
					}else{//回答错误
						// Action "1" allows unlimited retries; task_finished stays false, so
						// nothing is submitted when the user later leaves.
						if("1".equals(wrong_action)){//只显示（提示用户）重试
							task_finished=false;
							tv_score.setText("Retry the quiz.");
						}else if("2".equals(wrong_action)){//重试有限次（仅“int retry_times”个），超过后判定为错误
							// Reaching 0 locks the rows and restyles the button. The label still
							// reads 0 attempts and the counter becomes -1, so the next wrong press
							// takes the branch below.
							if(retry_times==0){//不让继续点击。
								setEnabled(false);
								
								setBtnNextBg();
							}
							if(retry_times<0){
								task_finished=true;//结束此任务
								//需要提交答案。//不需要显示分数
								gotoNextTask();
							}else{
								tv_score.setText(retry_times--+" attempts");
							}
						}else if("3".equals(wrong_action)){//立即显示正确答案，然后进入下一任务
							// The first wrong press reveals the answers and locks the rows; since
							// canValidate is then false, the next press leaves through the check
							// at the top.
							if(!task_finished){//如果还未完成相关的处理操作
								task_finished=true;//处理完
								//显示正确答案
								adapterFIB.setShow_right(true);
								
								setEnabled(false);//答案选项列表不可点击
								
								setBtnNextBg();
								
								canValidate=false;
							}else{
								//需要提交答案。//不需要显示正确答案
								gotoNextTask();
							}
						}else if("4".equals(wrong_action)){//显示分数及正确答案，然后进入下一任务
							if(!task_finished){//处理后
								task_finished=true;//已经计算完分数，并显示完了正确答案。
								//需要提交答案。//显示分数和正确答案
								tv_score.setText(total_score+" Points");
								//设置正确答案可用
								adapterFIB.setShow_right(true);
								setEnabled(false);
								
								canValidate=false;
								
								setBtnNextBg();
							}else{
								//需要提交答案。//不需要显示分数和正确答案
								gotoNextTask();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * @description 设置答案列表是否可用
	 */
	private void setEnabled(boolean enabled){
		list_answer.setEnabled(enabled);
		adapterFIB.setEnabled(false);
	}
	
	private void setBtnNextBg(){
		// When no task follows this sequence, the button takes the hotspots style; otherwise it
		// takes the next-task style.
		if(taskSelectService.getTask(sequence+1)==null){
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}else{
			btn_next.setBackgroundResource(R.drawable.state_button_next_task);
		}
	}
	/**
	 * @description 若任务已完成则提交答案，然后跳转到下一个任务
	 */
	private void gotoNextTask(){
		// The navigation at the end runs right away and does not wait for the submission thread.
		if(task_finished){//任务真正完成时才提交答案
			new Thread(new Runnable() {
				@Override
				public void run() {
					/*
					 * 提交成绩
					 */
					final String submitResult=HttpSend.submitTaskQuiz(curUser.getUser_id(), hotSpotTask.getTask_id(), myAnswer.toString(),getIntent().getExtras(),TaskQuizFIBActivity.this);
					// The reply is handled on the main thread through h. A null reply is skipped,
					// and a malformed one only prints the JSONException.
					h.post(new Runnable() {
						@Override
						public void run() {
							try {
								if(submitResult!=null){
									final boolean ok="100".equals(new JSONObject(submitResult).getString("status"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
		gotoNext(taskSelectService,sequence);
	}
	
	/**
	 * @description 检验结果，并设置结果。若任务完成，则将任务设为完成。
	 * @return 答案是否正确
	 */
	private boolean validateResult(){
		boolean result=true;
		List<TaskQuizOption> list=adapterFIB.getList_quiz_option();
		
		List<String> listAnswerInputted=new ArrayList<String>();
		
		// Score, row flags and answer string are reset on each call, so each press scores the
		// current texts afresh.
		total_score=0;
		int total_right=0;
		show_result_img=new ArrayList<Boolean>();
		EditText et;
		myAnswer=new StringBuilder("[\"");
		for(int i=0;i<list.size();i++){
			TaskQuizOption taskQuizOption=list.get(i);
			//---设置结果
			et=(EditText) list_answer.getChildAt(i).findViewById(R.id.fib_answer);
			
			// JSONObject.quote escapes the text and wraps it in quotes. The outer quotes are
			// dropped because the builder adds its own separators.
			String quoted=JSONObject.quote(et.getText().toString());
			myAnswer.append(quoted, 1, quoted.length()-1);
			myAnswer.append("\",\"");
			
			// Matching trims both sides and ignores case, so typed " Paris " against "paris"
			// matches and adds that option's score.
			if(et.getText().toString().trim().equalsIgnoreCase(taskQuizOption.getOption_answer().trim())){
				total_score+=taskQuizOption.getOption_score();
				total_right++;
				
				show_result_img.add(i, true);
			}else{
				show_result_img.add(i, false);
			}
			listAnswerInputted.add(et.getText().toString().trim());
		}
		adapterFIB.setListAnswerInputted(listAnswerInputted);
		adapterFIB.setShowResult_img(show_result_img);
		// The loop leaves a trailing comma and opening quote. For cat and dog, removing the last
		// two characters turns ["cat","dog"," into ["cat","dog", and appending ] gives
		// ["cat","dog"].
		myAnswer.deleteCharAt(myAnswer.length()-1);myAnswer.deleteCharAt(myAnswer.length()-1);
		myAnswer.append("]");
		
		//---设置完成情况
		StructureTrail sTrail=null;
		try {
			sTrail=IOUtils.getCurTrailStruct(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The task is saved as achieved only when every row matches; any miss saves it as not
		// achieved and returns false. If the trail can't be read, nothing is saved, but the result
		// still stands.
		if(total_right==list.size()){//全部答对了
			//进行本地保存，以标记任务已完成。
			if(sTrail!=null){
				sTrail.setTaskAchived(hotSpotTask.getTask_id(),true);
				IOUtils.saveCurTrailStruct(this, sTrail);
			}
		}else{
			//进行本地保存，以标记任务未完成。
			if(sTrail!=null){
				sTrail.setTaskAchived(hotSpotTask.getTask_id(),false);
				IOUtils.saveCurTrailStruct(this, sTrail);
			}
			result=false;
		}
		
		return result;
	}
	
	/**
	 * @description 初始化要用到的服务
	 */
	private void initService(){
		context=TaskQuizFIBActivity.this;
		screen_height=DensityUtils.getScreenHeight(context);
		screen_width=DensityUtils.getScreenWidth(context);
		//上一个界面传来的数据
		intent=getIntent();
		// The task and the task list arrive as serialized intent extras from the previous screen.
		hotSpotTask=(HotSpotTask)intent.getSerializableExtra(Global.TASK);
		taskSelectService=(TaskSelectService)intent.getSerializableExtra(Global.TASKSELECTSERVICE);
		// A missing sequence extra defaults to 0, and setBtnNextBg looks up sequence+1 to decide
		// whether a next task exists.
		sequence=intent.getIntExtra(Global.SEQUENCE, 0);
		curUser=JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}
}
