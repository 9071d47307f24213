package au.com.elriren.framework.utility;

public class Luhn {

	/**
	 * Returns the Luhn (mod 10) check digit to append to a string of decimal digits.
	 */
	public static String generateDigit(String decimalDigits) {
		int sum = 0;
		boolean doubleIt = true;
		for (int i = decimalDigits.length() - 1; i >= 0; i--) {
			int digit = Character.digit(decimalDigits.charAt(i), 10);
			if (doubleIt) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleIt = !doubleIt;
		}
		return String.valueOf((10 - sum % 10) % 10);
	}
}
