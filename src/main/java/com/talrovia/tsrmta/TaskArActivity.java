/*
 * Shows one AR task from a hotspot sequence, with the task, the task selection service and its
 * position taken from the launching intent. initService must run before initView and initData,
 * because both read the context, task, service and sequence it sets. For a 3D AR task, the object
 * and texture files are downloaded on a background thread, and scanning is enabled only when both
 * arrive. Scanning opens a QR scanner whose result is compared with the number taken from the
 * task's marker file name; a match reveals the next button, which submits the task as read and
 * moves on through gotoNext.
 */
package com.talrovia.tsrmta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talrovia.tsrmta.Utlis.BaseActivity;
import com.talrovia.tsrmta.Utlis.DensityUtils;
import com.talrovia.tsrmta.Utlis.FontUtils;
import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.domain.Task_3D_ar;
import com.talrovia.tsrmta.domain.Task_ar_card;
import com.talrovia.tsrmta.domain.User;
import com.talrovia.tsrmta.global.Global;
import com.talrovia.tsrmta.net.HttpSend;
import com.talrovia.tsrmta.service.TaskSelectService;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskArActivity extends BaseActivity {
    private Button btn_scan_ar;
    private Button btn_next;
    private TextView tv_task_name, tv_description;
    private Handler h = new Handler();
    private Context context;
    private Intent intent;
    private int screen_height;
    private int screen_width;
    private HotSpotTask hotSpotTask;
    private TaskSelectService taskSelectService;
    private int sequence;
    private User curUser;
    private ImageView img_back;
    private Task_3D_ar task_3d_ar = null;
    private Task_ar_card task_ar_card = null;
    /**
     * obj_path and pic_path are set by the download thread in initData to the values returned by
     * get3DARfileByUrl; either is null when its download fails.
     */
    private String obj_path;
    private String pic_path;
    /**
     * Stays -100 for task types other than the two handled in initData, and in that case only a
     * scanned "-100" would count as a match.
     */
    private int tag_id = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needNotification();
        setContentView(R.layout.activity_task_ar);
        initService();
        initView();
        initData();
    }

    @SuppressLint("DefaultLocale")
    private void initData() {
        tv_task_name.setText(hotSpotTask.getTask_name().toUpperCase());
        // The constant's type is compared first, so a task with a null type matches neither branch
        // and leaves the defaults in place.
        if (TaskType.ThreeD_AR.getType().equals(hotSpotTask.getTask_type())) {
            // For 3D AR, next is visible before any scan, but a failed or mismatched scan later
            // hides it.
            btn_next.setVisibility(View.VISIBLE);
            task_3d_ar = hotSpotTask.getTask_3d_ar();
            String str_id = task_3d_ar.getAr_marker_file_name();
            // The marker name must have a numeric part before its first dot: "42.png" gives
            // indexOf 2, substring "42" and a tag of 42. A name with no dot gives substring(0,
            // -1), which throws.
            tag_id = Integer.parseInt(str_id.substring(0, str_id.indexOf(".")));
            tv_description.setText(task_3d_ar.getAr_description());
            final String obj_url = task_3d_ar.getAr_object_file_url();
            final String texture_url = task_3d_ar.getAr_texture_file_url();

            // Scanning stays disabled, showing the mouseover drawable, until both downloads below
            // succeed.
            btn_scan_ar.setEnabled(false);
            btn_scan_ar.setBackgroundResource(R.drawable.scancard_mouseover);
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The two downloads run one after the other on the same thread, and both must
                    // succeed.
                    obj_path = HttpSend.get3DARfileByUrl(obj_url);
                    pic_path = HttpSend.get3DARfileByUrl(texture_url);
                    // If either download fails, the user sees a toast and the scan button stays
                    // disabled; nothing retries the download.
                    if (obj_path == null || pic_path == null) {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "net wrong,please restart again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                btn_scan_ar.setEnabled(true);
                                btn_scan_ar.setBackgroundResource(R.drawable.state_button_scan_ar);
                            }
                        });
                    }
                }
            }).start();

        } else if (TaskType.Scan_AR_Card.getType().equals(hotSpotTask.getTask_type())) {
            // For a card task, next stays hidden until a scan matches tag_id.
            btn_next.setVisibility(View.GONE);
            task_ar_card = hotSpotTask.getTask_ar_card();
            String str_id = task_ar_card.getAr_marker_file_name();
            tag_id = Integer.parseInt(str_id.substring(0, str_id.indexOf(".")));
            tv_description.setText(task_ar_card.getAr_description());
        }
    }

    private void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回前一页
              TaskArActivity.this.finish();
            }
        });
        tv_description = (TextView) findViewById(R.id.task_description);
        tv_task_name = (TextView) findViewById(R.id.task_name);
        tv_description.setTypeface(FontUtils.getTypeface(context));
        tv_task_name.setTypeface(FontUtils.getTypeface(context));
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_scan_ar = (Button) findViewById(R.id.scan_ar_card);
        btn_scan_ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customScan();
            }
        });
        // With no task at the following position, this is the last task, so next uses the hotspots
        // drawable.
        if (taskSelectService.getTask(sequence + 1) == null) {
            btn_next.setBackgroundResource(R.drawable.state_button_hotspots);
        }
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The submission runs asynchronously, and gotoNext runs at once without waiting
                // for the server's reply.
                submitArTask();
                gotoNext(taskSelectService, sequence);
            }
        });
    }

    /**
     * Starts ScanQRCodeActivity through the integrator with orientation unlocked; the scanned text
     * comes back through onActivityResult.
     */
    public void customScan() {
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setPrompt("Scan card to proceed")
                .setCaptureActivity(ScanQRCodeActivity.class)
                .initiateScan();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results that do not belong to the integrator, and
        // those are passed to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan was cancelled or read nothing, which is handled like a
            // mismatch and hides next.
            if (scanResult.getContents() == null) {
                String string = "Scan result not match,please try again.";
                Toast.makeText(this, string, Toast.LENGTH_LONG).show();
                btn_next.setVisibility(View.GONE);
            } else {
                String string = scanResult.getContents();
                // a non-numeric code counts as a mismatch
                boolean matched;
                try {
                    // With a tag_id of 42, a scan of "42" or "042" parses to 42 and matches, while
                    // "42a" throws and counts as a mismatch.
                    matched = Integer.parseInt(string) == tag_id;
                } catch (NumberFormatException e) {
                    matched = false;
                }
                if (matched) {
                    string = "Scan successfully,you can go proceed to next task now.";
                    Toast.makeText(this, string, Toast.LENGTH_LONG).show();
                    btn_next.setVisibility(View.VISIBLE);
                } else {
                    string = "Scan result not match,please try again.";
                    Toast.makeText(this, string, Toast.LENGTH_LONG).show();
                    btn_next.setVisibility(View.GONE);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void initService() {
        context = this;
        screen_height = DensityUtils.getScreenHeight(context);
        screen_width = DensityUtils.getScreenWidth(context);
        intent = getIntent();
        // Both extras are required, because initView and initData call methods on them straight
        // away.
        hotSpotTask = (HotSpotTask) intent.getSerializableExtra(Global.TASK);
        taskSelectService = (TaskSelectService) intent.getSerializableExtra(Global.TASKSELECTSERVICE);
        // When the sequence is not supplied, it defaults to 0.
        sequence = intent.getIntExtra(Global.SEQUENCE, 0);
        // Reads the user JSON that LoginOptionActivity saved after a successful login.
        curUser = JsonUtils.convertJson2User(IOUtils.getCurUser(context));
    }

    private void submitArTask() {
        // Submits the task as read for the current user in the background; the reply is only
        // parsed, and JSON errors are printed.
        Utils.executor(new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return HttpSend.submitTaskRead(curUser.getUser_id(), hotSpotTask.getTask_id(), TaskArActivity.this);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String status = jsonObject.getString("status");
                        if ("100".equals(status)) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Void[0]);
    }
}
