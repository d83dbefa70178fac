/*
 * Reads entity settings from a properties file, validates them, fills in a transaction id and a
 * 16-character auth key when they are blank, and turns a RequestBean into JSON with Gson. The JSON
 * is AES-CBC encrypted with the secret and auth keys joined together, Base64-encoded, then signed
 * with SHA256withRSA using a private key from a PKCS12 keystore. main fixes the order: validation
 * must pass first, and encryption must come before signing because the signature covers the Base64
 * ciphertext. Errors are printed rather than thrown, so failures show up as empty or null values.
 */
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileReader;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utility {
	public static void main(String args[]) {
		Utility obj = new Utility();

		Properties p = new Properties();
		// If the file cannot be read, the exception is printed and p stays empty, so every
		// property is null and validation then fails on entityCode and secretKey.
		try (FileReader reader = new FileReader("entitydata.properties")) {
			p.load(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// read properties
		String entityCode = p.getProperty("entityCode");		
		String secretKey = p.getProperty("secretKey");
		String transactionId = p.getProperty("transactionId");
		String authKey = p.getProperty("authKey");
		String campaignId = p.getProperty("campaignId");
		
		//validate arguments passed in properties file
		boolean result = obj.validateArgs(entityCode, secretKey, transactionId, authKey, campaignId);
		System.out.println("validation: " + result);

		// Nothing is generated, encrypted or signed unless every validation rule passed.
		if (result) {
			
			//generate transactionId if it is blank
			if (transactionId == null || "".equals(transactionId)) {
				// A supplied transactionId is kept unchanged; one is generated only when the
				// property is absent or empty.
				transactionId = obj.generateTransactionId(entityCode);
			}
			
			//calculate authKey if it is blank
			if (authKey == null || "".equals(authKey)) {
				authKey = obj.generateAuthKey();
			}
			
			//read properties for json request
			String agtcode = p.getProperty("agentCode");
			String entSrc = p.getProperty("entitySource");
			String redirectUrl = p.getProperty("redirectUrl");

			//create object of request bean class
			RequestBean requestBean = new RequestBean();
			
			//set parameters in jsonRequest bean fields
			if (agtcode != null && !"".equals(agtcode)) {
				requestBean.setAgentCode(agtcode);
			} else {
				requestBean.setAgentCode("");
			}
			requestBean.setEntityCode(entityCode);
			if (entSrc != null && !"".equals(entSrc)) {
				requestBean.setEntitySource(entSrc);
			} else {
				requestBean.setEntitySource("");
			}
			if (redirectUrl != null && !"".equals(redirectUrl)) {
				requestBean.setRedirectURL(redirectUrl);
			} else {
				requestBean.setRedirectURL("");
			}
			if (campaignId != null && !"".equals(campaignId)) {
				requestBean.setCampaignId(campaignId);
			} else {
				requestBean.setCampaignId("");
			}
			
			//generate json request
			String jsonReq = obj.generateJsonRequest(requestBean);

			System.out.println("json string: " + jsonReq);

			//encrypt request using AES encryption (CBC mode), key is secretKey followed by authKey
			String encryptedRequest =obj.encrypt(jsonReq, (secretKey + authKey).getBytes());
			System.out.println("Encryption output: " + encryptedRequest);

			//generate digital signature using SHA256 with RSA encryption algorithm
			String certPassword = p.getProperty("certPwd");
			String certAlias = p.getProperty("certAlias");
			String certName = p.getProperty("certName");
			// An empty result from encrypt means encryption failed, so signing is skipped and null
			// is printed.
			String signature = "".equals(encryptedRequest) ? null : createSignature(encryptedRequest,certName,certPassword,certAlias);
			System.out.println("signature: " + signature);

			System.out.println("AuthKey: " + authKey);
			System.out.println("TransactionId: " + transactionId);

		}
	}

	/**
	 * Checks every rule before returning so that all problems print in one run. Example:
	 * entityCode "ABCDEFGHIJK" has 11 characters, so this prints "EntityCode is greater than 10"
	 * and returns false.
	 */
	public boolean validateArgs(String entityCode, String secretKey, String transactionId, String authKey,
			String campaignId) {
		boolean result = true;
		if (entityCode == null){
			System.out.println("EntityCode is blank ");
			result = false;			
		}else if("".equals(entityCode)){
			System.out.println("EntityCode is blank ");
			result = false;
		} else if (entityCode.length() > 10) {
			System.out.println("EntityCode is greater than 10 ");
			result = false;
		}
		if (secretKey == null || "".equals(secretKey)) {
			System.out.println("SecretKey is blank");
			result = false;
		} 
		if (transactionId != null && !"".equals(transactionId)
				&& transactionId.length() > 50) {
			System.out.println("Invalid  TransactionId");
			result = false;
		}
		if (campaignId != null && !"".equals(campaignId)
				&& campaignId.length() > 10) {
			System.out.println("Invalid  CampaignId");
			result = false;
		}
		return result;
	}

	public String generateTransactionId(String entityCode) {

		// generate unique Id
		String uniqueId = UUID.randomUUID().toString();
		// The result is the entityCode, a colon and a 36-character UUID. With a 10-character
		// entity code that makes 47 characters, inside the 50-character limit that validateArgs
		// applies to supplied ids.
		uniqueId = entityCode + ":" + uniqueId;
		System.out.println("uniqueId: " + uniqueId);
		return uniqueId;
	}

	public String generateAuthKey() {

		String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890";
		
		// Generate a 16 character long salt as auth key.
		SecureRandom random = new SecureRandom();
		StringBuilder salt = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// nextInt(36) picks evenly among the 26 letters and 10 digits, once for each of the 16
			// positions.
			int index = random.nextInt(SALTCHARS.length());
			salt.append(SALTCHARS.charAt(index));
		}
		System.out.println("AuthKey: " + salt.toString());
		return salt.toString();
	}
	public String generateJsonRequest(RequestBean bean) {

		Gson gson = new Gson();

		String jsonString = gson.toJson(bean);

		return jsonString;
	}
	public  String encrypt(String strToEncrypt,byte[] key) {
		String encryptedJson = "";
		try {

			// AES accepts only 16, 24 or 32 key bytes. Example: a 16-character ASCII secretKey
			// plus a generated 16-character authKey gives 32 bytes, which is AES-256. Any other
			// length makes init throw, and the method then returns "".
			SecretKey originalKey = new SecretKeySpec(key, 0, key.length, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is sixteen zero bytes, so the decrypting side must use the same IV.
			cipher.init(Cipher.ENCRYPT_MODE, originalKey, new IvParameterSpec(new byte[16]));
			encryptedJson = Base64.getEncoder().encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));

		} catch (Exception e) {
			System.out.println("Error while encrypting: " + e.toString());
		}
		return encryptedJson;
	}

	private static String createSignature( String encryptedRequest, String certName,String certPassword, String certAlias) {
		String signedRequest =null;
		try {
			// If the keystore cannot be loaded this throws. If the alias is absent, getKey returns
			// null and initSign throws. Both are caught below, and the method returns null.
			PrivateKey privateKey = getPrivateKey(certName, certPassword, certAlias);
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(privateKey);
			// The Base64 text is pure ASCII, so the default charset gives the same bytes on any
			// platform.
			byte[] messageBytes = encryptedRequest.getBytes();
			signature.update(messageBytes);
			byte[] digitalSignature = signature.sign();
			signedRequest = Base64.getEncoder().encodeToString(digitalSignature);
			System.out.println("Signature created successfully :");
		}
		catch(UnsatisfiedLinkError e){
			System.out.println("Exception occured in class SignatureEx : : createSignature() method."+e);	
		}
		catch(Exception e){
			System.out.println("ERRORRR  "+e);
			
		}
		
		return signedRequest;
	}
	/**
	 * The same password unlocks the keystore and recovers the key. A missing file or a wrong
	 * password throws to the caller, because only UnsatisfiedLinkError is caught here.
	 */
	public static PrivateKey getPrivateKey(String certificatePath, String password, String alias) throws Exception {
		PrivateKey privateKey = null;
		try(FileInputStream certificate = new FileInputStream(certificatePath)){
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(certificate, password.toCharArray());
			privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
		}catch(UnsatisfiedLinkError e)
		{
			System.out.println("Exception occured in getPrivateKey");
		}
		return privateKey;
	}
}
