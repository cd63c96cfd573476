/*
 * Builds random letter or digit strings of the given length; a length of zero or less gives "".
 */
package com.torralor.common.util;

import java.util.Random;

public class RandomChar {
	// 生成指定长度的随机字母
	public static String getChar(int length) {
		Random r = new Random();// 随机类
		String ret = "";
		int i = 0;
		while (i < length) {
			int c = r.nextInt(123);
			// Draws from 0 to 122 and keeps only ASCII A–Z (65–90) and a–z (97–122), drawing again
			// otherwise.
			if ((c > 64 && c < 91) || (c > 96 && c < 123)) {
				ret += (char) c;
				i++;
			}
		}
		return ret;
	}

	// 生成指定长度的随机数字
	public static String getNum(int length) {
		Random r = new Random();// 随机类
		String ret = "";
		for (int i = 0; i < length; i++) {
			int c = r.nextInt(10);
			ret += c;
		}
		return ret;
	}
}
