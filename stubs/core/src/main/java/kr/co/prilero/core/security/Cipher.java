// Stand-in for the framework's Cipher: SHA-256 digests and AES with the key of conf/frame.properties.
package kr.co.prilero.core.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.exception.SystemException;

public final class Cipher
{
	private static final String KEY_SETTING = "security.aes.key";

	private static final int IV_LENGTH = 12;

	private static final int TAG_LENGTH = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** SHA256: lowercase hex of the UTF-8 digest. AES: Base64 of a random IV followed by the AES-GCM text. */
	public static String encrypt(String value, CipherMode mode) throws SystemException
	{
		if (value == null) return null;
		try
		{
			switch (mode)
			{
				case SHA256:
					return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
				case AES:
					byte[] iv = new byte[IV_LENGTH];
					RANDOM.nextBytes(iv);
					javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
					c.init(javax.crypto.Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH * 8, iv));
					byte[] enc = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
					return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + enc.length).put(iv).put(enc).array());
				default:
					throw new SystemException("Unsupported cipher mode : " + mode);
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new SystemException("Cipher.encrypt.fail : " + mode, e);
		}
	}

	/** AES back to text; SHA256 cannot be decrypted. */
	public static String decrypt(String value, CipherMode mode) throws SystemException
	{
		if (mode != CipherMode.AES) throw new SystemException("Cannot decrypt a one-way cipher : " + mode);
		if (value == null) return null;
		try
		{
			byte[] all = Base64.getDecoder().decode(value.trim());
			if (all.length < IV_LENGTH + TAG_LENGTH) throw new SystemException("Not an AES text");
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_LENGTH * 8, all, 0, IV_LENGTH));
			return new String(c.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new SystemException("Cipher.decrypt.fail : " + mode, e);
		}
	}

	/** A 256-bit key: the SHA-256 digest of the configured key text. */
	private static SecretKeySpec key() throws GeneralSecurityException, SystemException
	{
		String text = FrameEnvironment.getSettings().getString(KEY_SETTING);
		if (text == null || text.isEmpty()) throw new SystemException("No " + KEY_SETTING + " in frame.properties");
		byte[] k = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(k, 32), "AES");
	}
}
