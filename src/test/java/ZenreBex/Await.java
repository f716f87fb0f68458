package ZenreBex;

import java.util.concurrent.Callable;

/**
 * Ожидание условия в тестах: сеть и окна отвечают не сразу.
 */
public class Await {
	public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) return true;
			Thread.sleep(50);
		}
		return Boolean.TRUE.equals(condition.call());
	}

	/** сколько живых потоков выполняют сейчас код класса с таким именем (или его вложенных классов) */
	public static int running(String className) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith(className)) {
					n++;
					break;
				}
			}
		}
		return n;
	}
}
