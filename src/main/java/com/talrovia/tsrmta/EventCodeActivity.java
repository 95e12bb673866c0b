/*
 * Collects a four-character event code through a hidden text field whose characters are mirrored
 * into four buttons, then stores the code and moves on to the trail list. At start-up the current
 * user is read from saved JSON to fill in the name and avatar. Every edit to the field rewrites
 * the four button labels. The Go button is enabled only when the field holds exactly four
 * characters. Go saves the code, opens TrailListActivity and finishes this screen, so pressing
 * back does not return here.
 */
package com.talrovia.tsrmta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.Utlis.JsonUtils;
import com.talrovia.tsrmta.Utlis.Utils;
import com.talrovia.tsrmta.cache.ImageCache;
import com.talrovia.tsrmta.dao.ImgCacheDao;
import com.talrovia.tsrmta.domain.User;

import java.util.ArrayList;
import java.util.List;

public class EventCodeActivity extends Activity {

	private EditText editTextRealInput; 
	private Button btnGo;
	private Button btnCode1, btnCode2, btnCode3, btnCode4; 
	
	/**
	 * The four code buttons in display order. The text watcher uses a character's index to pick
	 * its button, so this order decides which box shows which character.
	 */
	private List<Button> listButtons;
	/**
	 * Current user parsed in onCreate. setImage reads its avatar URL, so this must be assigned
	 * before setImage runs.
	 */
	private User curUer;
	private TextView textUserName;
	private ImageView imageUserAvatar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_code);
		
		
		String jsonUser = IOUtils.getCurUser(this);
		curUer = JsonUtils.convertJson2User(jsonUser);
		
		imageUserAvatar = (ImageView)findViewById(R.id.image_avatar);
		// Called only after curUer is assigned, because setImage looks up the avatar by the user's
		// URL.
		setImage(imageUserAvatar);
		textUserName = (TextView)findViewById(R.id.tv_user_name);
		textUserName.setText(curUer.getUser_name());
		
		
		editTextRealInput = (EditText)findViewById(R.id.et_real_input);
		// The watcher reads listButtons, which is filled only at the end of onCreate, so it relies
		// on no text change arriving before then.
		editTextRealInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String codes = s.toString();
				// All labels are cleared first so that deleting characters empties the trailing
				// boxes. For example, "72" fills boxes one and two, leaves three and four blank
				// and keeps Go disabled, while "7215" fills all four, hides the keyboard and
				// enables Go.
				for(Button btn: listButtons) {
					btn.setText("");
				}
				for(int i = 0; i < codes.length(); i++) {
					String tempCode = codes.charAt(i) + "";
					Button tempBtn = listButtons.get(i);
					tempBtn.setText(tempCode);
				}
				if(codes.length() == 4) {
					editTextRealInput.clearFocus();
					
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					
					btnGo.setEnabled(true);
				} else {
					btnGo.setEnabled(false);
				}
			}
		});

		
		btnCode1 = (Button)findViewById(R.id.btn_code_1);
		btnCode1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View views) {
				startRealInput();
			}
		});
		
		btnCode2 = (Button)findViewById(R.id.btn_code_2);
		btnCode2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View views) {
				startRealInput();
			}
		});
		
		btnCode3 = (Button)findViewById(R.id.btn_code_3);
		btnCode3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View views) {
				startRealInput();
			}
		});
		
		btnCode4 = (Button)findViewById(R.id.btn_code_4);
		btnCode4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View views) {
				startRealInput();
			}
		});

		
		btnGo = (Button)findViewById(R.id.btn_go);
		// Stays disabled until the watcher sees four characters. bringToFront keeps it drawn above
		// any overlapping views in its parent.
		btnGo.setEnabled(false);
		btnGo.bringToFront();
		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The saved code is the field's full text. Any change away from four characters
				// disables Go, so this is four characters when clicked.
				IOUtils.saveEventCode(EventCodeActivity.this, editTextRealInput.getText().toString());
				
				Intent intent = new Intent(EventCodeActivity.this, TrailListActivity.class);
				startActivity(intent);
				EventCodeActivity.this.finish();
			}
		});

		listButtons = new ArrayList<Button>();
		listButtons.add(btnCode1);
		listButtons.add(btnCode2);
		listButtons.add(btnCode3);
		listButtons.add(btnCode4);
	
	}
	
	/**
	 * Shared by all four code boxes. Focusing the hidden field routes typed keys into it, and the
	 * soft keyboard is toggled so the user can type.
	 */
	private void startRealInput() {
		editTextRealInput.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	
	/**
	 * Shows the launcher icon as a placeholder, then replaces it with the cached avatar if
	 * ImgCacheDao has one for the user's avatar URL. Otherwise a TrailListActivity.ImgaDown task
	 * built on the view fetches the bitmap through ImageCache and is handed to Utils.executor.
	 */
	private void setImage(ImageView img) {
		img.setImageResource(R.drawable.ic_launcher);
		ImgCacheDao imgCacheDao = new ImgCacheDao(this);
		
		Bitmap bmp = imgCacheDao.getLocalBitmap(curUer.getUser_avatar_file_url());
		if(bmp != null) {
			img.setImageBitmap(bmp);
		} else {
			Utils.executor(new TrailListActivity.ImgaDown(img) {
				@Override
				protected Bitmap doInBackground(Void... params) {
					ImageCache imgCache = new ImageCache(EventCodeActivity.this, curUer.getUser_avatar_file_url());
					return imgCache.getBitmap();
				}
			}, new Void[]{});
		}
	}
}
