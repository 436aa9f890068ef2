/*
 * Turns a Serializable object into encrypted bytes by serializing it, gzip-compressing it and then
 * encrypting with DesCipher. decodeObject undoes the same steps in reverse order, so both sides
 * must use the same key. Two more helpers encrypt a string with the KeyProvider key and carry the
 * ciphertext as uppercase hex text. Every method signals failure by printing the exception and
 * returning null instead of throwing.
 */
package com.velroro.common.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SecureCodec {
	
	/**
	 * 对数据对象进行压缩与加密(Android Specified)
	 * @param key 加密密钥
	 * @param data 要编码的数据对象
	 * @return 压缩与加密后的结果，如果出错则返回 null(实现了 Serializable 接口的数据对象)
	 */
	public static byte[] encodeObject(String key, Serializable data) {
		byte[] dataBytes = null;
		byte[] datas;
		
		try {
			// serialize data
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			// store to bytes
			datas = baos.toByteArray();
			// free resources
			baos.close();
			oos.close();
			if (datas == null)
				return dataBytes;
			// Compression
			baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(datas);
			// store to bytes
			gos.close();
			datas = baos.toByteArray();
			if (datas == null)
				return dataBytes;
		} catch (Exception e) {
			e.printStackTrace();
			return dataBytes;
		}
		
		// encrypt
		dataBytes = DesCipher.encrypt(key, datas);
		return dataBytes;
	}
	
	/**
	 * 对数据对象进行解密与解压缩(Android Specified)
	 * @param key 解密密钥
	 * @param dataBytes 要解码的数据对象字节数组
	 * @return  解密与解压缩后的结果，如果出错则返回 null(实现了 Serializable 接口的数据对象)
	 */
	public static Serializable decodeObject(String key, byte[] dataBytes) {
		Serializable data = null;
		
		// decrypt
		byte[] datas = DesCipher.decrypt(key, dataBytes);
		// A null from DesCipher stops decoding before gzip sees any bytes.
		if (datas == null)
			return data;
		// decompression
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		try {
			baos = new ByteArrayOutputStream();  
			bais = new ByteArrayInputStream(datas);
			GZIPInputStream gis = new GZIPInputStream(bais);  
			int count;
			byte buf[] = new byte[1024];
			// read returns -1 only at end of stream, so the loop copies every decompressed chunk
			// of up to 1024 bytes.
			while ((count=gis.read(buf)) >= 0) {   
				baos.write(buf, 0, count);   
			} 
			gis.close();
			bais.close();
			// store to bytes
			datas = baos.toByteArray();
			baos.close();
			if (datas == null)
				return data;   
		} catch (Exception e) {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return data;
		}
		
		bais = null;
		try {
			// deserialize data
			bais = new ByteArrayInputStream(datas);
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object readData = ois.readObject();
			// A read object that is not Serializable leaves the result null.
			if (readData instanceof Serializable) {
				ois.close();
				bais.close();
				data = (Serializable)readData;
			}
		} catch (Exception e) {
			if (bais != null) {
				try {
					bais.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static String encryptToHex(Context context, String strData) {
		String hexStr = null;
		// getBytes uses the platform default charset, and decryptFromHex must use the same one to
		// rebuild the same text.
		byte[] datas = DesCipher.encrypt(KeyProvider.getKey(), strData.getBytes());
		if (datas != null) {
			String str = "";
			for (int i=0; i<datas.length; i++) {
				// Masking makes the byte unsigned: byte -1 becomes 255, which is "ff", and byte 10
				// becomes "a", padded to "0a" so each byte is exactly two digits.
				String intStr = Integer.toHexString(0xFF & datas[i]);
				if (intStr.length() == 1)
					str = str + "0" + intStr;
				else
					str = str + intStr;
			}
			hexStr = str.toUpperCase();
		}
		return hexStr;
	}
	
	public static String decryptFromHex(Context context, String hexStr) {
		String strData = null;
		try {
			// An odd-length string drops its last character, and any non-hex pair or a null hexStr
			// is caught below and yields null.
			byte[] bytes = new byte[hexStr.length() / 2];
			for (int i=0; i<bytes.length; i++) {
				String s = "" + hexStr.charAt(i*2);
				// Parses each pair as base 16, so "FF" gives 255, which the cast turns back into
				// byte -1.
				bytes[i] = (byte) Integer.parseInt(s + hexStr.charAt(i*2+1), 16);
			}
			if (bytes != null) {
				byte[] datas = DesCipher.decrypt(KeyProvider.getKey(), bytes);
				if (datas != null)
					strData = new String(datas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strData;
	}
}
