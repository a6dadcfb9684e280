/*
 * Helpers for the GBA module: one builds a token by appending fixed separator bytes to a host
 * name's bytes and encoding the result with ByteEncoder, the other turns numeric command and
 * status codes into a readable log string.
 */
package com.cmcc.proxy;

import com.cmcc.sso.util.codec.ByteEncoder;

/**
 * GBA辅助类. 为GBA模块处理数据提供辅助方法
 * */
public final class GbaUtils {
	/**间隔字节常量*/
	private static final byte[] suffix ={0x01,0x00,0x00,0x00,0x02};
	
	/**
	 * 根据IDMP HOST和间隔字节suffix生成字符串token
	 * */
	public static String buildIdmpHostToken() {
		String serviceStringHost = "naf.example";
		// getBytes() uses the platform default charset; for this ASCII host each character gives
		// one byte, so tmp holds 11 host bytes then 5 suffix bytes, 16 in all.
		byte[] host = serviceStringHost.getBytes();
		byte[] tmp = new byte[host.length + suffix.length];
		
		for (int i = 0; i < host.length; ++i) {
			tmp[i] = host[i];
		}
		// Suffix bytes start at offset host.length, so the host bytes already copied are never
		// overwritten.
		for (int i = 0; i < suffix.length; ++i) {
			tmp[i + host.length] = suffix[i];
		}
		
		return new ByteEncoder().encode(tmp);
	}
	
	/**
	 * 返回命令及错误代码的描述
	 * */
	public static String describeStatus(int command, int status) {
		StringBuilder builder = new StringBuilder();
		switch(command) {
			case 1:
				builder.append("CMD: GBAInitialize");
				break;

			case 2:
				builder.append("CMD: requestKs_NAF");
				break;

			case 3:
				builder.append("CMD: respondChall");
				break;

			// Unlisted codes never throw and fall to the default text; for example,
			// describeStatus(2, 31) gives "CMD: requestKs_NAF, ERRORCODE: success".
			default:
				builder.append("CMD: unknownCMD");
				break;
		}

		builder.append(", ERRORCODE: ");
		switch (status) {
			case 31:
				builder.append("success");
				break;

			case 63:
				builder.append("network not avaliable");
				break;

			case 79:
				builder.append("network interrupt");
				break;

			case 47:
				builder.append("parameters error");
				break;

			case 95:
				builder.append("init error");
				break;

			case 111:
				builder.append("challenge response not correct");
				break;

			case 127:
				builder.append("gba proxy not initialized");
				break;

			case 143:
				builder.append("environment not match");
				break;

			case 159:
				builder.append("gba proxy is processing other request");
				break;

			case 175:
				builder.append("generate ks_naf error");
				break;

			case 191:
				builder.append("proxy generate root certificate error");
				break;

			case 207:
				builder.append("certificate is not valid");
				break;

			default:
				builder.append("nuknown error");
				break;
		}
		
		return builder.toString();
	}
	
}
