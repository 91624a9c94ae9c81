/*
 * Finds every token made of one letter from STMFG, seven digits and an uppercase letter, and hides
 * four of its digits.
 */
package com.galvedor.microservices.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMaskingUtils {
	
	private StringMaskingUtils() {}

	public static String maskNRICFINValues(String data) {
		
		String nricFinRegex = "[STMFG]\\d{7}[A-Z]";

		Pattern pattern = Pattern.compile(nricFinRegex);

		Matcher matcher = pattern.matcher(data);

		while (matcher.find()) {
			String match = matcher.group();

			// For example, S1234567D keeps "S" and "567D" to become Sxxxx567D. replace masks every
			// copy of the match, and the matcher still scans the original string.
			String mask = match.substring(0, 1) + "xxxx" + match.substring(5);

			data = data.replace(match, mask);
		}
		
		return data;
	}

}
