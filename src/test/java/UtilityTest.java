/*
 * JUnit tests for Utility. The main test captures standard output, pulls labelled lines out with
 * printed, and checks the printed signature with verifies against the certificate in the PKCS12
 * keystore. The other tests each cover one method: argument limits, transaction id and auth key
 * formats, JSON field order, the AES round trip, and keystore password failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class UtilityTest {
	private static final String CERT = "stubs/entity.p12";
	private static final String PWD = "changeit";
	private static final String ALIAS = "entity";

	private final Utility utility = new Utility();

	/**
	 * Reloads the keystore on every call and checks a SHA256withRSA signature over the text's
	 * bytes in the platform default charset, using the certificate under ALIAS.
	 */
	private static boolean verifies(String data, byte[] signature) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(CERT), PWD.toCharArray());
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(keyStore.getCertificate(ALIAS));
		verifier.update(data.getBytes());
		return verifier.verify(signature);
	}

	/**
	 * Splits on any line break and returns the rest of the first line starting with prefix. It
	 * returns null when no line matches, which makes the caller's assertion or Base64 decode fail.
	 */
	private static String printed(String output, String prefix) {
		for (String line : output.split("\\R")) {
			if (line.startsWith(prefix)) {
				return line.substring(prefix.length());
			}
		}
		return null;
	}

	@Test
	public void mainSignsTheEncryptedRequest() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Restoring System.out in finally keeps later tests printing normally even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			Utility.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String output = out.toString();
		assertEquals("true", printed(output, "validation: "));
		String signature = printed(output, "signature: ");
		// The signature is checked against the Base64 ciphertext exactly as printed, not against
		// the plaintext.
		assertTrue(verifies(printed(output, "Encryption output: "), Base64.getDecoder().decode(signature)));
	}

	@Test
	public void validateArgsChecksEachField() {
		// Bounds shown here: the first field takes 1 to 10 characters, the key must be non-empty,
		// the third takes at most 50 and the fifth at most 10, so 11 'C's fails.
		assertTrue(utility.validateArgs("ABCDEFGHIJ", "key", "T".repeat(50), "", "C".repeat(10)));
		assertFalse(utility.validateArgs(null, "key", "", "", ""));
		assertFalse(utility.validateArgs("", "key", "", "", ""));
		assertFalse(utility.validateArgs("ABCDEFGHIJK", "key", "", "", ""));
		assertFalse(utility.validateArgs("E", "", "", "", ""));
		assertFalse(utility.validateArgs("E", "key", "T".repeat(51), "", ""));
		assertFalse(utility.validateArgs("E", "key", "", "", "C".repeat(11)));
	}

	@Test
	public void transactionIdIsEntityCodeAndUuid() {
		String id = utility.generateTransactionId("ENT");
		assertTrue(id.startsWith("ENT:"));
		// Skips the four characters of "ENT:". Round-tripping through UUID.fromString requires the
		// canonical lowercase form.
		String uuid = id.substring(4);
		assertEquals(uuid, UUID.fromString(uuid).toString());
	}

	@Test
	public void authKeyIsSixteenUppercaseLettersOrDigits() {
		assertTrue(utility.generateAuthKey().matches("[A-Z0-9]{16}"));
	}

	@Test
	public void jsonRequestHoldsTheBeanFields() {
		RequestBean bean = new RequestBean();
		bean.setEntityCode("E");
		bean.setEntitySource("S");
		bean.setAgentCode("A");
		bean.setRedirectURL("R");
		bean.setCampaignId("C");
		// The expected text fixes both the field order and the key name redirectUrl.
		assertEquals("{\"entityCode\":\"E\",\"entitySource\":\"S\",\"agentCode\":\"A\",\"redirectUrl\":\"R\",\"campaignId\":\"C\"}",
				utility.generateJsonRequest(bean));
	}

	@Test
	public void encryptIsAesCbcWithZeroIv() throws Exception {
		byte[] key = "SECRETKEY1234567ABCDEFGHIJ012345".getBytes();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A 32-byte key selects AES-256, and the IV is sixteen zero bytes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		String encrypted = utility.encrypt("{\"a\":\"é\"}", key);
		assertEquals("{\"a\":\"é\"}", new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8"));
		// A 5-byte key is not a valid AES length, and encrypt returns an empty string instead of
		// throwing.
		assertEquals("", utility.encrypt("x", "short".getBytes()));
	}

	/**
	 * A wrong keystore password makes KeyStore.load throw IOException.
	 */
	@Test(expected = IOException.class)
	public void privateKeyNeedsTheRightPassword() throws Exception {
		Utility.getPrivateKey(CERT, "wrong", ALIAS);
	}
}
