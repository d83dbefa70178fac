/**
 * Holds one request's values as plain strings, each with a getter and setter. Utility fills it and
 * Gson turns it into JSON by reading the fields directly, so the JSON keys follow the field names,
 * for example redirectUrl rather than the getter's RedirectURL.
 */
public class RequestBean {
	private String entityCode;
	private String secretKey;
	private String entitySource;
	private String agentCode;
	private String redirectUrl;
	private String campaignId;
	/**
	 * Gson writes this field under the key "Signature" with a capital S. By default Gson leaves it
	 * out while it is null, as it is after main fills the bean.
	 */
	private String Signature;
	public String getEntityCode() {
		return entityCode;
	}
	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public String getEntitySource() {
		return entitySource;
	}
	public void setEntitySource(String entitySource) {
		this.entitySource = entitySource;
	}
	public String getAgentCode() {
		return agentCode;
	}
	public void setAgentCode(String agentCode) {
		this.agentCode = agentCode;
	}
	public String getRedirectURL() {
		return redirectUrl;
	}
	public void setRedirectURL(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public String getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	public String getSignature() {
		return Signature;
	}
	public void setSignature(String signature) {
		Signature = signature;
	}
}
