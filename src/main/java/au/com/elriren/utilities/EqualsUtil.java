package au.com.elriren.utilities;

import java.util.Objects;

public class EqualsUtil {

	/**
	 * Null-safe equality: two nulls are equal, one null is not.
	 */
	public static boolean areEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
