package ZenreBex.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZenreBex.Await;
import ZenreBex.Peer;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Напоминания: TimerEngine с Multicaster и Information пользователя, как их соединяет окно.
 */
public class TimerEngineTest {
	static Peer peer;
	static TimerEngine engine;

	@BeforeClass
	public static void start() throws Exception {
		// at() formats dates in the default locale, so the locale is fixed before any command date
		// is built.
		Locale.setDefault(new Locale("ru", "RU"));
		// The listener uses port 7654, the same as the engine's Multicaster, so it hears the
		// reminders.
		peer = new Peer("слушатель", 7654);
		Information my_info = new Information(null);
		my_info.who = "будильник";
		engine = new TimerEngine(new Multicaster(7654, "228.86.6.7"), my_info);
	}

	static String at(long millis) {
		return DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + millis));
	}

	@Test
	public void reminderReachesChannelAndIsListedAndStopped() throws Exception {
		String first = at(500);
		// Fields: start date, period in ms, channel, addressee, text; the reply is the command
		// without "timer:add|".
		String s = engine.acceptCommand("timer:add|" + first + "|600000|Общий|null|пора пить чай");
		assertEquals(first + "|600000|Общий|null|пора пить чай", s);
		assertTrue(peer.hears("будильник", "null", "пора пить чай"));
		String second = at(3600000);
		engine.acceptCommand("timer:add|" + second + "|1000|Общий|вася|обед, playlist");
		assertEquals("Список задач:\n1. " + first + "|600000|Общий|null|пора пить чай\n2. " + second + "|1000|Общий|вася|обед, playlist\n",
				engine.acceptCommand("timer:list"));
		// stop takes the 1-based list number and answers null; the remaining task is renumbered 1.
		assertNull(engine.acceptCommand("timer:stop|1"));
		assertEquals("Список задач:\n1. " + second + "|1000|Общий|вася|обед, playlist\n", engine.acceptCommand("timer:list"));
		// The second timer is stopped too, so it does not fire after the test.
		engine.acceptCommand("timer:stop|1");
	}

	@Test
	public void malformedCommandsAreNotTaken() {
		// Counting timer threads first shows whether a refused add still started a Timer.
		int timers = Await.running("java.util.TimerThread");
		assertNull(engine.acceptCommand("привет"));
		assertNull(engine.acceptCommand("timer:stop|9"));
		assertNull(engine.acceptCommand("timer:add|не дата|1000|Общий|null|текст"));
		assertNull(engine.acceptCommand("timer:add|" + at(1000) + "|часто|Общий|null|текст"));
		// A period of 0 is refused as well as one that is not a number.
		assertNull(engine.acceptCommand("timer:add|" + at(1000) + "|0|Общий|null|текст"));
		assertEquals("Список задач:\n", engine.acceptCommand("timer:list"));
		assertTrue("no timer thread is left behind", Await.running("java.util.TimerThread") <= timers);
	}
}
