/*
 * Reads an encrypted campaign export from app storage and turns it into a parsed CampaignXmlEntry,
 * with the general AES helpers it needs. Data moves from a file path to a stream, then to Base64
 * text, then through hex key and IV conversion into AES/CBC decryption and finally to XML parsing.
 * Every step reports failure by logging and returning null rather than throwing. The encrypt pair
 * mirrors decryption, producing Base64 text that aesDecrypt can read back with the same hex key
 * and IV.
 */
package com.pelrotia.app.francais4e.util.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.pelrotia.app.francais4e.util.FileUtils;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.StreamUtils;
import com.pelrotia.app.francais4e.util.keys.SecretKeys;
import com.pelrotia.app.francais4e.util.xml.CampaignXmlEntry;
import com.pelrotia.app.francais4e.util.xml.XmlImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
	private static final String LOG_TAG = "AesContent";

	/**
	 * decrypt the export described by the given xml file.
	 */
	public static CampaignXmlEntry loadExport(Context context,
			String campaignname) {
		// The export is always a file named export.xml inside the campaign's export subdirectory.
		String aespath = FileUtils.getExportSubPath(context, campaignname)
				+ File.separatorChar
				+ "export.xml";
		// Both values are hex text, turned into bytes only in decryptWithHexKey.
		String key = SecretKeys.XML_ENC_KEY.text;
		String iv = SecretKeys.XML_ENC_IV.text;

		// A missing or undecryptable export gives no entry.
		String xml = decryptFile(aespath, key, iv);
		return xml == null ? null : XmlImporter.parse(new StringReader(xml), campaignname);
	}

	/**
	 * Decrypt input file
	 * 
	 * @return decrypted string
	 */
	public static String decryptFile(File input, String cypher, String iv) {
		String plainString = null;
		try {
			// A missing file is logged and yields null, which loadExport treats as no entry.
			plainString = decryptStream(new FileInputStream(input), cypher, iv);
		} catch (FileNotFoundException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT FILE", e);
		}
		return plainString;
	}

	/**
	 * Decrypt input stream
	 * 
	 * @return decrypted string
	 */
	public static String decryptStream(InputStream stream, String cypher, String iv) {
		// Utility method that convert stream to string and decrypt it
		return decryptWithHexKey(StreamUtils.readStreamAsString(stream), cypher, iv);
	}

	public static String decryptFile(String input, String cypher, String iv) {
		return decryptFile(new File(input), cypher, iv);
	}

	/**
	 * The whole file content arrives here as one string, so it must be Base64 text.
	 */
	public static String decryptWithHexKey(String data,
			String key, String iv) {
		// helper to convert key and IV from hex to byte before decrypting
		return aesDecrypt(data, NetworkUtils.hexToBytes(key), NetworkUtils.hexToBytes(iv));
	}
	
	/**
	 * AES needs a key of 16, 24 or 32 bytes and a 16-byte IV; any other size fails in init and is
	 * logged, giving null. A wrong key usually ends in BadPaddingException, which also gives null.
	 */
	public static synchronized String aesDecrypt(final String data, final byte[] cypher, final byte[] iv) {
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(cypher, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// Malformed Base64 throws IllegalArgumentException, which none of the catch blocks
			// below handles, so it reaches the caller.
			byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
			// The bytes are decoded with the platform default charset, matching data.getBytes() in
			// aesEncrypt.
			return new String(cipher.doFinal(encrypted));
		} catch (NoSuchAlgorithmException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		} catch (NoSuchPaddingException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		} catch (InvalidKeyException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		} catch (InvalidAlgorithmParameterException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		} catch (IllegalBlockSizeException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		} catch (BadPaddingException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-DECRYPT", e);
		}

		return null;
	}

	public static String encryptWithHexKey(final String data,
			final String key, final String iv) {
		// converts hex key/iv to bytes then call aesEncrypt
		return aesEncrypt(data, NetworkUtils.hexToBytes(key), NetworkUtils.hexToBytes(iv));
	}

	@SuppressLint("TrulyRandom")
	public static synchronized String aesEncrypt(final String data, final byte[] cypher, final byte[] iv) {
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(cypher, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		}

		try {
			// Base64.DEFAULT breaks long output into lines, and aesDecrypt's Base64.DEFAULT decode
			// accepts those breaks.
			return Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.DEFAULT);
		} catch (IllegalBlockSizeException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		} catch (BadPaddingException e) {
			Logger.errorWithThrowable(LOG_TAG, "AES-ENCRYPT", e);
			return null;
		}
	}
}
