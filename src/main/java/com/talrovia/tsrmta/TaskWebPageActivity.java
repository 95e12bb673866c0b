/*
 * Shows one web-page task of a hotspot trail and moves the user on to the next task. onCreate
 * reads the task, the task list service, this task's position and the current user from the
 * launching intent before it builds the views. That order matters because initView sets typefaces
 * with the context field that initService assigns. Opening the page marks the task as done.
 * Pressing next after that reports the read to the server on a worker thread while navigation goes
 * ahead at once.
 */
package com.talrovia.tsrmta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskWebPageActivity extends BaseActivity {
	private User curUser;
	private HotSpotTask hotSpotTask;
	private TextView tv_task_description;
	private TextView tv_task_name;
	private Button btn_next;
	private Button btn_open_page;
	private TaskSelectService taskSelectService;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so runnables posted from the worker thread run on the UI thread.
	 */
	private Handler h = new Handler();
	private Context context;
	private Intent intent;
	private int sequence;
	/**
	 * Only the open-page button sets this, and it decides whether pressing next sends the read
	 * report.
	 */
	private boolean is_task_finished = false;
	private ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_web_page);
		needNotification();
		initService();
		initView();
		initData();
	}

	private void initData() {
		tv_task_description.setText(hotSpotTask.getTask_webpage()
				.getWebpage_description());
		tv_task_name.setText(hotSpotTask.getTask_name());
		// A null task at sequence + 1 means this is the last task, so the next button gets a
		// different background; for example, sequence 4 with no task 5.
		if (taskSelectService.getTask(sequence + 1) == null) {
			btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
		}
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (is_task_finished) {

					// The network call has to stay off the main thread. The thread is started and
					// gotoNext below runs without waiting for it, so the report can finish after
					// this screen has moved on.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final String result = HttpSend.submitTaskRead(
									curUser.getUser_id(),
									hotSpotTask.getTask_id(),
									TaskWebPageActivity.this);
							if (result != null) {
								h.post(new Runnable() {

									@Override
									public void run() {
										try {
											if ("100".equals(new JSONObject(result).getString("status"))) {

											} else {

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								});
							}

						}

					}).start();

				}
				// Runs whether or not the task was marked finished, so the user can skip ahead
				// without opening the page.
				gotoNext(taskSelectService, sequence);
			}

		});
		btn_open_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(hotSpotTask.getTask_webpage()
						.getWebpage_url());
				intent.setData(content_url);
				startActivity(intent);
				// Set as soon as the viewer is launched, with no check that the page actually
				// loaded or was read.
				is_task_finished = true;
			}
		});
	}

	private void initView() {
		tv_task_description = (TextView) findViewById(R.id.webpage_description);
		tv_task_name = (TextView) findViewById(R.id.task_name);
		tv_task_description.setTypeface(FontUtils.getTypeface(context));
		tv_task_name.setTypeface(FontUtils.getTypeface(context));
		btn_next = (Button) findViewById(R.id.next);
		btn_open_page = (Button) findViewById(R.id.btn_open_page);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}

	private void initService() {
		context = this;
		intent = getIntent();
		hotSpotTask = (HotSpotTask) intent.getSerializableExtra(Global.TASK);
		taskSelectService = (TaskSelectService) intent
				.getSerializableExtra(Global.TASKSELECTSERVICE);
		// Position of this task in the service's list, or 0 when the extra is absent; next looks
		// up sequence + 1 from it.
		sequence = intent.getIntExtra(Global.SEQUENCE, 0);
		// The current user is rebuilt from the stored JSON each time the screen is created, and
		// its id is sent with the read report.
		curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
	}
}
