// Stand-in for Eclipse CDT (not served by any registry here): id generation.
package org.eclipse.cdt.core.settings.model.util;

import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CDataUtil {
	private static final Random RANDOM = new Random();
	private static final Set<Integer> USED = ConcurrentHashMap.newKeySet();

	/** @return base + "." + a random int not used before in this session */
	public static String genId(String base) {
		int n;
		do {
			n = RANDOM.nextInt(Integer.MAX_VALUE);
		} while (!USED.add(n));
		return base + "." + n;
	}
}
