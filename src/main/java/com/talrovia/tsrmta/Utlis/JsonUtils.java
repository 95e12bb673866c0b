/*
 * Converts between JSON text and the app's domain objects: users and trails both ways, and hotspot
 * tasks from JSON only. Each reader builds a JSONObject, copies named keys into setters, and
 * handles a JSONException itself instead of throwing it. The user reader returns null on failure.
 * The trail and task readers return whatever they had filled in before the failing key. For tasks,
 * the task_type value selects which nested object is read. For quiz tasks, the task_sub_type value
 * also selects which option fields createOptionList reads.
 */
package com.talrovia.tsrmta.Utlis;

import android.util.Log;

import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskQuiz;
import com.talrovia.tsrmta.domain.TaskQuizOption;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.domain.Task_3D_ar;
import com.talrovia.tsrmta.domain.Task_ar_card;
import com.talrovia.tsrmta.domain.Task_article;
import com.talrovia.tsrmta.domain.Task_audio;
import com.talrovia.tsrmta.domain.Task_upload_media;
import com.talrovia.tsrmta.domain.Task_video;
import com.talrovia.tsrmta.domain.Task_webpage;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.domain.Trail_custom_map;
import com.talrovia.tsrmta.domain.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Only used as the log tag for the Log.i messages written in the failure paths.
	 */
	private static String TAG = "tag";

	/**
	 * Requires all seven keys. Input that is missing any key or is not valid JSON gives null, and
	 * the message is logged.
	 */
	public static User convertJson2User(String json_user) {

		User user = null;
		try {

			JSONObject jsObj_user = new JSONObject(json_user);
			user = new User();
			user.setClass_name(jsObj_user.getString("class_name"));
			user.setSchool_long_name(jsObj_user.getString("school_long_name"));
			user.setUser_avatar_file_url(jsObj_user
					.getString("user_avatar_file_url"));
			user.setUser_id(jsObj_user.getString("user_id"));
			user.setUser_name(jsObj_user.getString("user_name"));
			user.setUser_nickname(jsObj_user.getString("user_nickname"));
			user.setUser_role(jsObj_user.getString("user_role"));

		} catch (JSONException e) {
			Log.i(TAG, "convertJson2User :" + e.getMessage());
			// Resets to null so that a user filled in only up to the failing key is never
			// returned.
			user = null;
		}
		return user;
	}

	/**
	 * Writes the same seven keys that convertJson2User reads, so its output can be read back.
	 * Android's JSONObject.put drops the key when the value is null, so a null field makes that
	 * read-back fail. Returns null only if put throws.
	 */
	public static String convertUser2Json(User user) {
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("class_name", user.getClass_name());		
			jsonObject.put("school_long_name", user.getSchool_long_name());
			jsonObject.put("user_avatar_file_url", user.getUser_avatar_file_url());	
			jsonObject.put("user_id", user.getUser_id());
			jsonObject.put("user_name", user.getUser_name());
			jsonObject.put("user_nickname", user.getUser_nickname());	
			jsonObject.put("user_role", user.getUser_role());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike convertJson2User, this always returns a Trail. On a JSONException, keys read before
	 * the failure are kept and later ones are left as the constructor set them. For example, a
	 * missing trail_id leaves trail_id and every key after it unset.
	 */
	public static Trail convertJson2Trail(String json_trail) {

		Trail trail = new Trail();
		try {
			JSONObject jsObj_trail = new JSONObject(json_trail);

			trail.setTrail_area_type(jsObj_trail.getString("trail_area_type"));
			trail.setTrail_creator_name(jsObj_trail
					.getString("trail_creator_name"));		
			trail.setTrail_description(jsObj_trail
					.getString("trail_description"));
			trail.setTrail_display_map(jsObj_trail
					.getString("trail_display_map"));
			trail.setTrail_id(jsObj_trail.getString("trail_id"));
			trail.setTrail_logo_file_url(jsObj_trail
					.getString("trail_logo_file_url"));
			trail.setTrail_logo_file_url_big(jsObj_trail
					.getString("trail_logo_file_url_big"));
			trail.setTrail_long_name(jsObj_trail.getString("trail_long_name"));
			trail.setTrail_map_type(jsObj_trail.getString("trail_map_type"));
			trail.setTrail_play_mode(jsObj_trail.getString("trail_play_mode"));
			trail.setTrail_short_name(jsObj_trail
					.getString("trail_short_name"));
			trail.setTrail_tutorial_file_url(jsObj_trail
					.getString("trail_tutorial_file_url"));
			trail.setTs_user_id(jsObj_trail.getString("ts_user_id"));
			trail.setTs_user_name(jsObj_trail.getString("ts_user_name"));

			// The custom map is read only when the map type is the string "3"; for any other type
			// it is cleared to null. Its value is read as a string and parsed a second time, which
			// matches convertTrail2Json storing it as JSON text.
			if ("3".equals(trail.getTrail_map_type())) {
				Trail_custom_map trail_custom_map = new Trail_custom_map();
				String str_custom_map = jsObj_trail
						.getString("trail_custom_map");

				JSONObject cusJsonObj = new JSONObject(str_custom_map);

				trail_custom_map.setTrail_base_map_file_url(cusJsonObj
						.getString("trail_base_map_file_url"));
				trail_custom_map.setTrail_combined_map_file_url(cusJsonObj
						.getString("trail_combined_map_file_url"));
				trail_custom_map
						.setTrail_id(cusJsonObj.getString("trail_id"));

				trail.setTrail_custom_map(trail_custom_map);
			}else{
				trail.setTrail_custom_map(null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "JsonUtils: convertJson2Trail:" + e.getMessage());
		}
		return trail;
	}
	
	/**
	 * Mirrors convertJson2Trail. Key order does not matter in a JSON object. Returns null only if
	 * put throws.
	 */
	public static String convertTrail2Json(Trail trail){
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("trail_area_type", trail.getTrail_area_type());
			jsObj.put("trail_creator_name", trail.getTrail_creator_name());
			
			// trail_custom_map is written only for map type "3" with a non-null custom map. If the
			// key is missing here, convertJson2Trail fails at that key when reading a type "3"
			// trail back.
			if ("3".equals(trail.getTrail_map_type())) {
				Trail_custom_map trail_custom_map = trail.getTrail_custom_map();
				if(trail_custom_map != null){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("trail_base_map_file_url", trail_custom_map.getTrail_base_map_file_url());
					jsonObject.put("trail_combined_map_file_url", trail_custom_map.getTrail_combined_map_file_url());
					jsonObject.put("trail_id", trail_custom_map.getTrail_id());
					
					jsObj.put("trail_custom_map", jsonObject.toString());
				}
			}
			
			jsObj.put("trail_description", trail.getTrail_description());
			jsObj.put("trail_display_map", trail.getTrail_display_map());
			jsObj.put("trail_id", trail.getTrail_id());
			jsObj.put("trail_logo_file_url", trail.getTrail_logo_file_url());
			jsObj.put("trail_logo_file_url_big", trail.getTrail_logo_file_url_big());
			jsObj.put("trail_long_name", trail.getTrail_long_name());
			jsObj.put("trail_map_type", trail.getTrail_map_type());
			jsObj.put("trail_play_mode", trail.getTrail_play_mode());
			jsObj.put("trail_short_name", trail.getTrail_short_name());
			jsObj.put("trail_tutorial_file_url", trail.getTrail_tutorial_file_url());
			jsObj.put("ts_user_id", trail.getTs_user_id());
			jsObj.put("ts_user_name", trail.getTs_user_name());
			
			return jsObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads five common fields, then at most one nested object chosen by task_type. A
	 * JSONException stops the parse, and the partly filled task is still returned, never null.
	 */
	public static HotSpotTask convertJson2HotSpotTask(String str_task) {
		HotSpotTask hotSpotTask = new HotSpotTask();

		try {
			JSONObject json_task = new JSONObject(str_task);

			hotSpotTask.setTask_id(json_task.getString("task_id"));
			hotSpotTask.setTask_name(json_task.getString("task_name"));
			hotSpotTask.setTask_type(json_task.getString("task_type"));
			hotSpotTask.setTask_sub_type(json_task.getString("task_sub_type"));
			hotSpotTask.setTask_sequence(json_task.getString("task_sequence"));

			// Task types are compared as strings from TaskType. A type that matches no branch
			// leaves every nested part unset.
			String task_type = hotSpotTask.getTask_type();
			
			if (TaskType.Article.getType().equals(task_type)) {
				JSONObject js_task_article = json_task
						.getJSONObject("task_article");
				Task_article task_article = new Task_article();
				task_article.setArticle_description(js_task_article
						.getString("article_description"));
				task_article.setArticle_image_file_url(js_task_article
						.getString("article_image_file_url"));
				hotSpotTask.setTask_article(task_article);

			} else if (TaskType.Listen_Audio.getType().equals(task_type)) {

				JSONObject js_task_audio = json_task
						.getJSONObject("task_audio");
				Task_audio task_audio = new Task_audio();
				task_audio.setAudio_description(js_task_audio
						.getString("audio_description"));
				task_audio.setAudio_file_url(js_task_audio
						.getString("audio_file_url"));
				hotSpotTask.setTask_audio(task_audio);

			} else if (TaskType.Quiz.getType().equals(task_type)) {
				// The sub type only controls how options are read. The question, image and action
				// fields are filled for any sub type.
				String subType = hotSpotTask.getTask_sub_type();

				JSONObject json_quiz = json_task.getJSONObject("task_quiz");
				TaskQuiz taskQuiz = new TaskQuiz();
				taskQuiz.setQuiz_question(json_quiz.getString("quiz_question"));
				taskQuiz.setQuiz_image_file_url(json_quiz
						.getString("quiz_image_file_url"));

				taskQuiz.setQuiz_correct_action(json_quiz
						.getString("quiz_correct_action"));
				taskQuiz.setQuiz_incorrect_action(json_quiz
						.getString("quiz_incorrect_action"));
				// Both MCQ sub types pass MCQ_Multiple, which createOptionList reads the same way
				// as MCQ_Single. Any other sub type leaves the option list unset.
				if (TaskSubType.FIB.getSubType().equals(subType)) {
					taskQuiz.setList_quiz_option(createOptionList(
							json_quiz.getJSONArray("quiz_options"),
							TaskSubType.FIB));
				} else if (TaskSubType.SA.getSubType().equals(subType)) {
					taskQuiz.setList_quiz_option(createOptionList(
							json_quiz.getJSONArray("quiz_options"),
							TaskSubType.SA));
				} else if (TaskSubType.MCQ_Multiple.getSubType().equals(subType)
						|| TaskSubType.MCQ_Single.getSubType().equals(subType)) {
					taskQuiz.setList_quiz_option(createOptionList(
							json_quiz.getJSONArray("quiz_options"),
							TaskSubType.MCQ_Multiple));
				}

				// If quiz_options is missing, getJSONArray throws before this line, so no quiz is
				// attached. A bad option inside the array only makes the list null, and the quiz
				// is still attached.
				hotSpotTask.setTaskQuiz(taskQuiz);

			} else if (TaskType.Scan_AR_Card.getType().equals(task_type)) {
				// AR card and 3D AR tasks use the same description and marker keys, but under
				// different object keys: task_ar_card and task_ar_3d.
				JSONObject js_ar = json_task.getJSONObject("task_ar_card");
				Task_ar_card task_ar_card = new Task_ar_card();
				task_ar_card.setAr_description(js_ar
						.getString("ar_description"));
				task_ar_card.setAr_marker_file_name(js_ar
						.getString("ar_marker_file_name"));

				hotSpotTask.setTask_ar_card(task_ar_card);

			} else if (TaskType.ThreeD_AR.getType().equals(task_type)) {
				JSONObject js_ar = json_task.getJSONObject("task_ar_3d");
				Task_3D_ar task_3d_ar = new Task_3D_ar();
				task_3d_ar.setAr_description(js_ar.getString("ar_description"));
				task_3d_ar.setAr_marker_file_name(js_ar
						.getString("ar_marker_file_name"));
				task_3d_ar.setAr_object_file_url(js_ar
						.getString("ar_object_file_url"));
				task_3d_ar.setAr_texture_file_url(js_ar
						.getString("ar_texture_file_url"));

				hotSpotTask.setTask_3d_ar(task_3d_ar);

			} else if (TaskType.Upload_Media.getType().equals(task_type)) {
				JSONObject js_upload = json_task
						.getJSONObject("task_upload_media");

				Task_upload_media task_upload_media = new Task_upload_media();
				task_upload_media.setUpload_description(js_upload
						.getString("upload_description"));

				hotSpotTask.setTask_upload_media(task_upload_media);

			} else if (TaskType.Watch_Video.getType().equals(task_type)) {
				JSONObject js_video = json_task.getJSONObject("task_video");

				Task_video task_video = new Task_video();
				task_video.setVideo_description(js_video
						.getString("video_description"));
				task_video.setVideo_file_url(js_video
						.getString("video_file_url"));

				hotSpotTask.setTask_video(task_video);

			} else if (TaskType.Webpage.getType().equals(task_type)) {

				JSONObject js_webPage = json_task.getJSONObject("task_webpage");
				Task_webpage task_webpage = new Task_webpage();

				task_webpage.setWebpage_description(js_webPage
						.getString("webpage_description"));
				task_webpage.setWebpage_url(js_webPage.getString("webpage_url"));

				hotSpotTask.setTask_webpage(task_webpage);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "JsonUtils : convertJson2HotSpotTask : "
					+ e.getMessage());
		}

		return hotSpotTask;
	}

	/**
	 * Builds one option per array element, in array order; an empty array gives an empty list. All
	 * sub types read option_id, quiz_id, option_score, option_status and option_sequence. FIB also
	 * reads option_answer and option_keywords, MCQ reads option_name and the boolean
	 * option_is_answer, and SA reads option_answer only.
	 */
	private static List<TaskQuizOption> createOptionList(JSONArray jsonArray,
			TaskSubType subType) {
		List<TaskQuizOption> list = new ArrayList<TaskQuizOption>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json_option = jsonArray.getJSONObject(i);
				TaskQuizOption taskQuizOption = new TaskQuizOption();
				// Sub types are matched by their getSubType strings, not by enum identity.
				if (TaskSubType.FIB.getSubType().equals(subType.getSubType())) {
					taskQuizOption.setOption_id(json_option
							.getString("option_id"));
					taskQuizOption.setQuiz_id(json_option.getString("quiz_id"));
					taskQuizOption.setOption_answer(json_option
							.getString("option_answer"));
					taskQuizOption.setOption_keywords(json_option
							.getString("option_keywords"));
					taskQuizOption.setOption_score(json_option
							.getInt("option_score"));
					taskQuizOption.setOption_status(json_option
							.getString("option_status"));
					taskQuizOption.setOption_sequence(json_option
							.getInt("option_sequence"));
				} else if (TaskSubType.MCQ_Multiple.getSubType().equals(
						subType.getSubType())
						|| TaskSubType.MCQ_Single.getSubType().equals(
								subType.getSubType())) {
					taskQuizOption.setOption_id(json_option
							.getString("option_id"));
					taskQuizOption.setQuiz_id(json_option.getString("quiz_id"));

					taskQuizOption.setOption_name(json_option
							.getString("option_name"));

					taskQuizOption.setOption_is_answer(json_option
							.getBoolean("option_is_answer"));

					taskQuizOption.setOption_score(json_option
							.getInt("option_score"));
					taskQuizOption.setOption_status(json_option
							.getString("option_status"));
					taskQuizOption.setOption_sequence(json_option
							.getInt("option_sequence"));

				} else if (TaskSubType.SA.getSubType().equals(
						subType.getSubType())) {
					taskQuizOption.setOption_id(json_option
							.getString("option_id"));
					taskQuizOption.setQuiz_id(json_option.getString("quiz_id"));
					taskQuizOption.setOption_answer(json_option
							.getString("option_answer"));
					taskQuizOption.setOption_score(json_option
							.getInt("option_score"));
					taskQuizOption.setOption_status(json_option
							.getString("option_status"));
					taskQuizOption.setOption_sequence(json_option
							.getInt("option_sequence"));
				}
				// An option is added even when the sub type matched no branch; it then keeps
				// whatever defaults the TaskQuizOption constructor sets.
				list.add(taskQuizOption);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A single bad element discards the whole list instead of returning the options parsed
			// before it.
			list = null;
		}
		return list;
	}

	/**
	 * Unlike the other converters, this is an instance method, so calling it needs a JsonUtils
	 * object.
	 */
	public String convertTask2Json(HotSpotTask hotSpotTask) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("", "");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "JsonUtils : convertTask2Json:" + e.getMessage());
		}

		return jsonObject.toString();
	}

}
