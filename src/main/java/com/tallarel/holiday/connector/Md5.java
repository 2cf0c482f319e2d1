/*
 * Returns the lowercase 32-character hex MD5 of a string's UTF-8 bytes, with null treated as an
 * empty string; getPassString gives the same digest.
 */
package com.tallarel.holiday.connector;

import java.security.MessageDigest;

/**
 * MD5 摘要(小写十六进制)
 */
public class Md5 {

	/**
	 * 请求参数 key: 用户ID的 MD5, 未登录时ID为空则按空串计算
	 */
	public static String getMD5String(String str) {
		if (str == null) {
			str = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes negative bytes non-negative, so %02x prints exactly two
				// digits; byte -1 gives "ff".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 密码加密, 结果保存在本地并原样再次上传, 所以每次相同
	 */
	public static String getPassString(String pass) {
		return getMD5String(pass);
	}
}
