/*
 * Checks the five quiz screens of hotspot 5102, opened by task index: 0 fill-in-the-blanks, 1
 * short answer, 2 single choice, 3 multiple choice, 4 essay. Each test types or picks answers and
 * taps Next, then checks the feedback that appears on the same screen. A further Next makes the
 * screen send the answer and start the next one, and submitted waits for both. withActions
 * rebuilds a screen with other right and wrong actions, so one quiz can show each kind of
 * feedback.
 */
package com.talrovia.tsrmta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovia.tsrmta.Utlis.IOUtils;
import com.talrovia.tsrmta.domain.HotSpotTask;
import com.talrovia.tsrmta.global.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quiz screens of hotspot 5102: FIB (right "2" score, wrong "2" three retries), SA (right "1" next,
 * wrong "3" answer), MCQ single (right "2", wrong "4" score and answer), MCQ multiple (right "1", wrong
 * "1" retry), essay.
 */
public class QuizTest extends TaskScreenTest {

	/**
	 * The same button first checks the answer and shows feedback. A later tap sends the answer and
	 * moves on.
	 */
	private static void tapNext(Activity a) {
		a.findViewById(R.id.task_next).performClick();
	}

	/**
	 * The feedback field holds points, attempts left, the retry prompt, or nothing.
	 */
	private static String score(Activity a) {
		return ((TextView) a.findViewById(R.id.score)).getText().toString();
	}

	/**
	 * row can be a list row or a whole window, since the short answer screen uses the same field
	 * id.
	 */
	private static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
	}

	/**
	 * Clicks options in the given order. For single choice the last click counts: choose(a, 1, 0)
	 * sends "9104", while choose(a, 1) sends "9105".
	 */
	private static void choose(Activity a, int... options) {
		for (int o : options) {
			((ViewGroup) a.findViewById(R.id.ll_result)).getChildAt(o).performClick();
		}
	}

	/** Waits for the answer to reach the server, then returns it and the next screen started. */
	private String submitted(Activity a, String taskId) throws Exception {
		// Answers are keyed "11/<task id>". The result looks like "[\"1869\",\"iron\"] ->
		// .TaskQuizSAActivity", the short class name being relative to the package. It consumes
		// the started Intent.
		waitFor(() -> answers().containsKey("11/" + taskId) && shadowOf(a).peekNextStartedActivity() != null);
		return answers().get("11/" + taskId) + " -> " + shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void fillInTheBlanksRightShowsScoreThenMovesOn() throws Exception {
		Activity a = openTask("5102", 0);
		ListView rows = (ListView) a.findViewById(R.id.ll_result);
		type(rows.getChildAt(0), R.id.fib_answer, "1869");
		// " Iron " is sent as "Iron": trimmed, case kept.
		type(rows.getChildAt(1), R.id.fib_answer, " Iron ");
		tapNext(a);
		assertEquals("10 Points", score(a));
		// Idling the looper lets the posted marking run: right ticks shown, inputs disabled.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.fib_right).getVisibility());
		assertFalse(rows.getChildAt(0).findViewById(R.id.fib_answer).isEnabled());
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"1869\",\"Iron\"] -> .TaskQuizSAActivity", submitted(a, "8104"));
		assertTrue(achieved("8104"));
	}

	@Test
	public void fillInTheBlanksWrongGivesThreeRetriesThenMovesOn() throws Exception {
		Activity a = openTask("5102", 0);
		ListView rows = (ListView) a.findViewById(R.id.ll_result);
		type(rows.getChildAt(0), R.id.fib_answer, "1869");
		type(rows.getChildAt(1), R.id.fib_answer, "wood");
		StringBuilder shown = new StringBuilder();
		// A wrong blank costs one attempt per tap: 3, 2, 1, 0. Once attempts are used up, the
		// wrong mark shows, the field locks, and the fifth tap sends.
		for (int i = 0; i < 4; i++) {
			tapNext(a);
			shown.append(score(a)).append(';');
		}
		assertEquals("3 attempts;2 attempts;1 attempts;0 attempts;", shown.toString());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.fib_wrong).getVisibility());
		assertFalse(rows.getChildAt(1).findViewById(R.id.fib_answer).isEnabled());
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"1869\",\"wood\"] -> .TaskQuizSAActivity", submitted(a, "8104"));
		assertFalse(achieved("8104"));
	}

	/** Types into the two blanks of the fill-in-the-blanks quiz and taps Next; returns its rows. */
	private static ListView blanks(Activity a, String first, String second) {
		ListView rows = (ListView) a.findViewById(R.id.ll_result);
		type(rows.getChildAt(0), R.id.fib_answer, first);
		type(rows.getChildAt(1), R.id.fib_answer, second);
		tapNext(a);
		return rows;
	}

	/** The same quiz screen again, with other right and wrong actions. */
	private static Activity withActions(Activity a, String right, String wrong) {
		// Changes the task object taken from the extra and starts the same screen class on a copy
		// of the Intent. The screen passed in is left as it was.
		HotSpotTask t = (HotSpotTask) a.getIntent().getSerializableExtra(Global.TASK);
		t.getTaskQuiz().setQuiz_correct_action(right);
		t.getTaskQuiz().setQuiz_incorrect_action(wrong);
		return Robolectric.buildActivity(a.getClass(), new Intent(a.getIntent()).putExtra(Global.TASK, t)).setup().get();
	}

	@Test
	public void aRetryPromptThenTheRightAnswerStillShowsTheScore() throws Exception {
		Activity fib = withActions(openTask("5102", 0), "2", "1");
		ListView rows = blanks(fib, "1869", "wood");
		// With wrong action "1", the retry prompt shows and the field stays editable, so a
		// corrected answer still scores.
		assertEquals("Retry the quiz.", score(fib));
		ShadowLooper.idleMainLooper();
		type(rows.getChildAt(1), R.id.fib_answer, "iron");
		tapNext(fib);
		assertEquals("10 Points", score(fib));
		assertNull(shadowOf(fib).peekNextStartedActivity());
		tapNext(fib);
		assertEquals("[\"1869\",\"iron\"] -> .TaskQuizSAActivity", submitted(fib, "8104"));

		Activity sa = withActions(openTask("5102", 1), "2", "1");
		type(sa.getWindow().getDecorView(), R.id.fib_answer, "Thames");
		tapNext(sa);
		assertEquals("Retry the quiz.", score(sa));
		// Short answers are sent trimmed and lower-cased, e.g. "Merrow" becomes "merrow".
		type(sa.getWindow().getDecorView(), R.id.fib_answer, "Merrow");
		tapNext(sa);
		assertTrue(score(sa).endsWith(" Points"));
		assertNull(shadowOf(sa).peekNextStartedActivity());
		tapNext(sa);
		assertEquals("[\"merrow\"] -> .TaskQuizMCQActivity", submitted(sa, "8105"));
	}

	@Test
	public void fillInTheBlanksRightWithScoreAndAnswersShowsThemThenMovesOn() throws Exception {
		Activity a = withActions(openTask("5102", 0), "4", "2");
		// With right action "4", the field is replaced by the expected answer, so " IRON " is
		// shown and sent as "iron".
		ListView rows = blanks(a, "1869", " IRON ");
		assertEquals("10 Points", score(a));
		ShadowLooper.idleMainLooper();
		assertEquals("iron", ((EditText) rows.getChildAt(1).findViewById(R.id.fib_answer)).getText().toString());
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"1869\",\"iron\"] -> .TaskQuizSAActivity", submitted(a, "8104"));
	}

	/** A trail ended elsewhere leaves no stored structure: the answers are still taken and sent. */
	@Test
	public void answersAreTakenWithoutAStoredTrail() throws Exception {
		Activity mcq = openTask("5102", 2);
		// The stored structure is cleared after the screen opens, so only the marking and sending
		// depend on it.
		IOUtils.clearCurTrailStruct(app);
		choose(mcq, 1, 0);
		tapNext(mcq);
		assertEquals("10 Points", score(mcq));
		tapNext(mcq);
		assertEquals("[\"9104\"] -> .TaskQuizMCQActivity", submitted(mcq, "8106"));

		Activity sa = openTask("5102", 1);
		IOUtils.clearCurTrailStruct(app);
		type(sa.getWindow().getDecorView(), R.id.fib_answer, "Merrow");
		tapNext(sa);
		assertEquals("[\"merrow\"] -> .TaskQuizMCQActivity", submitted(sa, "8105"));

		Activity essay = openTask("5102", 4);
		IOUtils.clearCurTrailStruct(app);
		tapNext(essay);
		waitFor(() -> answers().containsKey("11/8108"));
		assertEquals("[\"\"]", answers().get("11/8108"));
	}

	@Test
	public void shortAnswerRightMovesOn() throws Exception {
		Activity a = openTask("5102", 1);
		type(a.getWindow().getDecorView(), R.id.fib_answer, "The Merrow River ");
		tapNext(a);
		assertEquals("[\"the merrow river\"] -> .TaskQuizMCQActivity", submitted(a, "8105"));
		assertTrue(achieved("8105"));
	}

	@Test
	public void shortAnswerWrongShowsTheAnswerThenMovesOn() throws Exception {
		Activity a = openTask("5102", 1);
		type(a.getWindow().getDecorView(), R.id.fib_answer, "Thames");
		tapNext(a);
		// With the default wrong action, the field shows the expected answer and the score stays
		// empty. The typed "thames" is still what gets sent.
		assertEquals("merrow", ((EditText) a.findViewById(R.id.fib_answer)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fib_wrong).getVisibility());
		assertEquals("", score(a));
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"thames\"] -> .TaskQuizMCQActivity", submitted(a, "8105"));
		assertFalse(achieved("8105"));
	}

	@Test
	public void singleChoiceRightShowsScoreThenMovesOn() throws Exception {
		Activity a = openTask("5102", 2);
		choose(a, 1, 0);
		tapNext(a);
		assertEquals("10 Points", score(a));
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"9104\"] -> .TaskQuizMCQActivity", submitted(a, "8106"));
		assertTrue(achieved("8106"));
	}

	@Test
	public void singleChoiceWrongShowsScoreAndAnswerThenMovesOn() throws Exception {
		Activity a = openTask("5102", 2);
		choose(a, 1);
		tapNext(a);
		assertEquals("0 Points", score(a));
		ViewGroup options = (ViewGroup) a.findViewById(R.id.ll_result);
		// The right option and the chosen wrong option get different outline colours, and the
		// remaining option is disabled.
		assertEquals(0xff42B74F, outline(options.getChildAt(0)));
		assertEquals(0xffE5232C, outline(options.getChildAt(1)));
		assertFalse(options.getChildAt(2).isEnabled());
		assertNull(shadowOf(a).peekNextStartedActivity());
		tapNext(a);
		assertEquals("[\"9105\"] -> .TaskQuizMCQActivity", submitted(a, "8106"));
		assertFalse(achieved("8106"));
	}

	private static int outline(View option) {
		// Throws ClassCastException unless the outline's background is a ColorDrawable.
		return ((ColorDrawable) option.findViewById(R.id.layout_outline).getBackground()).getColor();
	}

	@Test
	public void multipleChoiceWrongAsksToRetryRightMovesOn() throws Exception {
		Activity a = openTask("5102", 3);
		// Option 0 alone is wrong and prompts a retry. Adding option 1 gives the right pair
		// "9107","9108".
		choose(a, 0);
		tapNext(a);
		assertEquals("Retry the quiz.", score(a));
		assertFalse(achieved("8107"));
		assertNull(shadowOf(a).peekNextStartedActivity());
		choose(a, 1);
		tapNext(a);
		assertEquals("[\"9107\",\"9108\"] -> .TaskQuizEssayActivity", submitted(a, "8107"));
		assertTrue(achieved("8107"));
	}

	@Test
	public void essayStoresTheTextAndCountsAsAchievedUnlessEmpty() throws Exception {
		Activity empty = openTask("5102", 4);
		tapNext(empty);
		assertEquals("[\"\"] -> .HotspotListActivity", submitted(empty, "8108"));
		assertFalse(achieved("8108"));

		// Removing the first stored essay answer makes submitted wait for the second one instead
		// of returning the old entry.
		answers().remove("11/8108");
		Activity a = openTask("5102", 4);
		((EditText) a.findViewById(R.id.et_answer)).setText("The \"old\" bridge");
		tapNext(a);
		// Quotes in the essay text are escaped inside the JSON array that is sent. The essay is
		// the last task, so Next returns to the hotspot list.
		assertEquals("[\"The \\\"old\\\" bridge\"] -> .HotspotListActivity", submitted(a, "8108"));
		assertTrue(achieved("8108"));
	}
}
