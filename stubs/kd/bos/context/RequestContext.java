/*
 * Stand-in for the host platform's request context: the signed-in organisation and user.
 */
package kd.bos.context;

public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private long orgId;
	private long currUserId;

	public static RequestContext get() {
		return CURRENT;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getCurrUserId() {
		return currUserId;
	}
}
