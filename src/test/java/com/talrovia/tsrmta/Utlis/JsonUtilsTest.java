/*
 * Checks how JsonUtils reads tasks, quizzes, users and trails, and how it writes users and trails.
 * task() builds the task JSON from the common task fields and puts one detail object under a key
 * that matches the task type. quiz() wraps a question and its options into a quiz task and returns
 * the parsed TaskQuiz. The tests show which detail getter each type fills and which option fields
 * each quiz sub-type reads. They also show that one malformed option or one missing user key
 * yields null rather than partial data, and that a user and a custom-map trail survive a write and
 * read round trip.
 */
package com.talrovia.tsrmta.Utlis;

import static org.junit.Assert.*;

import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.domain.TaskQuiz;
import com.talrovia.tsrmta.domain.TaskSubType;
import com.talrovia.tsrmta.domain.TaskType;
import com.talrovia.tsrmta.domain.Trail;
import com.talrovia.tsrmta.domain.Trail_custom_map;
import com.talrovia.tsrmta.domain.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	/**
	 * Builds one task's JSON string with fixed id 7, name t and sequence 1, the type string from
	 * TaskType.getType(), the given sub-type, and the detail stored under key.
	 */
	private static String task(TaskType type, String subType, String key, JSONObject detail) throws Exception {
		return new JSONObject().put("task_id", "7").put("task_name", "t").put("task_type", type.getType())
				.put("task_sub_type", subType).put("task_sequence", "1").put(key, detail).toString();
	}

	/**
	 * The correct and incorrect actions are the strings 1 and 3, and the options go under
	 * quiz_options inside task_quiz, so each quiz test varies only the sub-type and the options.
	 */
	private static TaskQuiz quiz(TaskSubType subType, JSONArray options) throws Exception {
		JSONObject q = new JSONObject().put("quiz_question", "Q?").put("quiz_image_file_url", "http://x/q.png")
				.put("quiz_correct_action", "1").put("quiz_incorrect_action", "3").put("quiz_options", options);
		return JsonUtils.convertJson2HotSpotTask(task(TaskType.Quiz, subType.getSubType(), "task_quiz", q)).getTaskQuiz();
	}

	@Test
	public void eachTaskTypeIsReadIntoItsDetailObject() throws Exception {
		HotSpotTask t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Article, "", "task_article",
				new JSONObject().put("article_description", "text").put("article_image_file_url", "http://x/a.png")));
		assertEquals("text", t.getTask_article().getArticle_description());
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Listen_Audio, "", "task_audio",
				new JSONObject().put("audio_description", "d").put("audio_file_url", "http://x/a.mp3")));
		assertEquals("http://x/a.mp3", t.getTask_audio().getAudio_file_url());
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Scan_AR_Card, "", "task_ar_card",
				new JSONObject().put("ar_description", "d").put("ar_marker_file_name", "12.png")));
		assertEquals("12.png", t.getTask_ar_card().getAr_marker_file_name());
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.ThreeD_AR, "", "task_ar_3d",
				new JSONObject().put("ar_description", "d").put("ar_marker_file_name", "5.png")
						.put("ar_object_file_url", "http://x/o.obj").put("ar_texture_file_url", "http://x/t.png")));
		// A 3D AR task fills getTask_3d_ar and leaves getTask_ar_card null, even though both
		// detail objects carry ar_description and ar_marker_file_name.
		assertEquals("http://x/o.obj", t.getTask_3d_ar().getAr_object_file_url());
		assertNull(t.getTask_ar_card());
		// An upload task is read from task_upload_media with the Photo sub-type string.
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Upload_Media, TaskSubType.Photo.getSubType(),
				"task_upload_media", new JSONObject().put("upload_description", "take one")));
		assertEquals("take one", t.getTask_upload_media().getUpload_description());
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Watch_Video, "", "task_video",
				new JSONObject().put("video_description", "d").put("video_file_url", "http://x/v.mp4")));
		assertEquals("http://x/v.mp4", t.getTask_video().getVideo_file_url());
		t = JsonUtils.convertJson2HotSpotTask(task(TaskType.Webpage, "", "task_webpage",
				new JSONObject().put("webpage_description", "d").put("webpage_url", "http://x/page")));
		assertEquals("http://x/page", t.getTask_webpage().getWebpage_url());
	}

	@Test
	public void eachQuizSubTypeReadsItsOwnOptionFields() throws Exception {
		// The fill-in-the-blank option gives option_score as the string 2, and it reads back as
		// the int 2, so a numeric string is accepted for the score.
		JSONObject fib = new JSONObject().put("option_id", "1").put("quiz_id", "9").put("option_answer", "blue")
				.put("option_keywords", "blue").put("option_score", "2").put("option_status", "1").put("option_sequence", 1);
		TaskQuiz q = quiz(TaskSubType.FIB, new JSONArray().put(fib));
		assertEquals("blue", q.getList_quiz_option().get(0).getOption_answer());
		assertEquals(2, q.getList_quiz_option().get(0).getOption_score());
		assertEquals("3", q.getQuiz_incorrect_action());

		// The short-answer option is the same JSON copied through its string form without
		// option_keywords, and option_answer still reads.
		JSONObject sa = new JSONObject(fib.toString());
		sa.remove("option_keywords");
		assertEquals("blue", quiz(TaskSubType.SA, new JSONArray().put(sa)).getList_quiz_option().get(0).getOption_answer());

		// Both MCQ sub-types read option_name and the boolean option_is_answer; here the score is
		// given as a number.
		JSONObject mcq = new JSONObject().put("option_id", "4").put("quiz_id", "9").put("option_name", "Red")
				.put("option_is_answer", true).put("option_score", 1).put("option_status", "1").put("option_sequence", 1);
		for (TaskSubType sub : new TaskSubType[] { TaskSubType.MCQ_Single, TaskSubType.MCQ_Multiple }) {
			q = quiz(sub, new JSONArray().put(mcq));
			assertEquals("Red", q.getList_quiz_option().get(0).getOption_name());
			assertTrue(q.getList_quiz_option().get(0).isOption_is_answer());
		}
		// An essay quiz with an empty options array leaves the option list null, while the
		// question is still read.
		assertNull(quiz(TaskSubType.Essay, new JSONArray()).getList_quiz_option());
		assertEquals("Q?", quiz(TaskSubType.Essay, new JSONArray()).getQuiz_question());
	}

	@Test
	public void oneBadOptionDropsTheWholeList() throws Exception {
		JSONObject good = new JSONObject().put("option_id", "1").put("quiz_id", "9").put("option_answer", "a")
				.put("option_score", 1).put("option_status", "1").put("option_sequence", 1);
		// bad is a copy of good with option_score set to many, which is not a number; with it in
		// the array, the whole list comes back null rather than holding just the good option.
		JSONObject bad = new JSONObject(good.toString()).put("option_score", "many");
		assertNull(quiz(TaskSubType.SA, new JSONArray().put(good).put(bad)).getList_quiz_option());
	}

	@Test
	public void userIsWrittenAndReadBackAndAMissingKeyGivesNull() throws Exception {
		User u = new User();
		u.setClass_name("c");
		u.setSchool_long_name("s");
		u.setUser_avatar_file_url("http://x/u.png");
		u.setUser_id("11");
		u.setUser_name("Ann");
		u.setUser_nickname("a");
		u.setUser_role("student");
		// Writes the seven fields set above, then reads them back through convertJson2User.
		String json = JsonUtils.convertUser2Json(u);
		User back = JsonUtils.convertJson2User(json);
		assertEquals("11", back.getUser_id());
		assertEquals("Ann", back.getUser_name());

		// Removing only user_role from the written JSON makes convertJson2User return null rather
		// than a user with that field unset.
		JSONObject missing = new JSONObject(json);
		missing.remove("user_role");
		assertNull(JsonUtils.convertJson2User(missing.toString()));
	}

	@Test
	public void customMapTrailIsWrittenAndReadBack() throws Exception {
		Trail t = new Trail();
		t.setTrail_id("3");
		t.setTrail_area_type("OUTDOOR");
		t.setTrail_creator_name("Bo");
		t.setTrail_description("d");
		t.setTrail_display_map("true");
		t.setTrail_logo_file_url("http://x/l.png");
		t.setTrail_logo_file_url_big("http://x/L.png");
		t.setTrail_long_name("Long");
		t.setTrail_map_type("3");
		t.setTrail_play_mode("1");
		t.setTrail_short_name("Short");
		// The tutorial URL is the literal string null, not a Java null.
		t.setTrail_tutorial_file_url("null");
		t.setTs_user_id("1");
		t.setTs_user_name("Bo");
		Trail_custom_map map = new Trail_custom_map();
		map.setTrail_id("3");
		map.setTrail_base_map_file_url("http://x/base.png");
		map.setTrail_combined_map_file_url("http://x/map.png");
		t.setTrail_custom_map(map);

		// Round trip with map type 3 and a Trail_custom_map attached: the nested combined map URL
		// reads back.
		Trail back = JsonUtils.convertJson2Trail(JsonUtils.convertTrail2Json(t));
		assertEquals("Short", back.getTrail_short_name());
		assertEquals("http://x/map.png", back.getTrail_custom_map().getTrail_combined_map_file_url());

		// a type "3" trail without its custom map is written without the key; the rest still reads
		t.setTrail_custom_map(null);
		back = JsonUtils.convertJson2Trail(JsonUtils.convertTrail2Json(t));
		assertEquals("Bo", back.getTs_user_name());
		assertNull(back.getTrail_custom_map());
	}
}
