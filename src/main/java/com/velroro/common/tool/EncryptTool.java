/*
 * Provides static encrypt, decrypt and signature-check calls that do no work in Java and pass
 * their arguments straight to native methods. The static initializer loads those methods from the
 * cloudtool library the first time the class is used. The whole-array overloads and the index and
 * length overloads each call a different native method.
 */
package com.velroro.common.tool;

public class EncryptTool {
	private static native byte[] encryptPacket(byte bytes[]);
	
	private static native byte[] decryptPacket(byte bytes[]);
	
	public static byte[] encrypt(byte bytes[], int index, int len) {
		return EncryptTool.encryptPacket2(bytes, index, len);
	}
	
	public static byte[] decrypt(byte bytes[], int index, int len){
		return EncryptTool.decryptPacket2(bytes, index, len);
	}
	
	private static native byte[] encryptPacket2(byte bytes[], int index, int len);
	
	private static native byte[] decryptPacket2(byte bytes[], int index, int len);
	
	private static native int checkSign(byte[] context, byte[] sign);

	public static int check(byte[] context, byte[] sign) {
		return checkSign(context, sign);
	}
	public static byte[] encrypt(byte bytes[]) {
		return EncryptTool.encryptPacket(bytes);
	}
	
	public static byte[] decrypt(byte bytes[]){
		return EncryptTool.decryptPacket(bytes);
	}
	
	static {
		try {
			// A load failure is only printed, so the class still initializes, and the first native
			// call then throws UnsatisfiedLinkError.
			System.loadLibrary("cloudtool");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
