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
}
