/*
 * Drives the Cipher console command through Console.type and checks the value it logs, read back
 * with Console.result. It covers the SHA-256 and AES cases, the user password digest and seed
 * creation, plus the messages for a missing TYPE or an unknown rule ID.
 */
package kr.co.prilero.component.command;

import static kr.co.prilero.component.command.Console.result;
import static kr.co.prilero.component.command.Console.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CipherCommandTest
{
	/**
	 * Lowercase hex of the SHA-256 digest of the UTF-8 bytes, computed with the JDK, apart from
	 * the command.
	 */
	static String sha256(String text) throws Exception
	{
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void encryptSha256PrintsTheHexDigestBetweenBeginAndEnd() throws Throwable
	{
		String out = type("Cipher ENCRYPT TYPE=sha256 VALUE=abc");
		assertTrue(out.startsWith("Cipher.begin : ENCRYPT"), out);
		assertTrue(out.endsWith("Cipher.end : ENCRYPT" + System.lineSeparator()), out);
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", result(out));
	}

	@Test
	void aesEncryptThenDecryptGivesTheTextBack() throws Throwable
	{
		String secret = result(type("Cipher ENCRYPT TYPE=aes VALUE=hello"));
		// The encrypted text must differ from the input and is fed back as VALUE with TYPE in
		// upper case, so the type matches regardless of case.
		assertNotEquals("hello", secret);
		// Base64 text may end in '=': only the first '=' of an argument splits key from value.
		assertEquals("hello", result(type("Cipher DECRYPT TYPE=AES VALUE=" + secret)));
	}

	@Test
	void userPasswordIsTheDigestOfTheDigestJoinedWithTheSeed() throws Throwable
	{
		assertEquals(sha256(sha256("p") + "s"), result(type("Cipher USERPW PASSWORD=p SEED=s")));
	}

	@Test
	void seedStartsWithThePrefixAndDiffersEachTime() throws Throwable
	{
		// Rule IDs also match regardless of case (SEED and seed). The first seed must be the
		// prefix plus 64 lowercase hex characters, and two calls must differ.
		String first = result(type("Cipher SEED PRIFIX=ab"));
		String second = result(type("Cipher seed PRIFIX=ab"));
		assertTrue(first.matches("ab[0-9a-f]{64}"), first);
		assertTrue(second.startsWith("ab"), second);
		assertNotEquals(first, second);
	}

	@Test
	void missingTypeAndUnknownRuleIdAreReported() throws Throwable
	{
		assertEquals("Undefined Cipher Type", result(type("Cipher ENCRYPT VALUE=abc")));
		assertEquals("Undefined Cipher Type", result(type("Cipher DECRYPT VALUE=abc")));
		assertEquals("Exception Unsupported TID", result(type("Cipher HASH VALUE=abc")));
	}
}
