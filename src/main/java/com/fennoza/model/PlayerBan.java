/*
 * Immutable record of one ban: the reason, who issued it, when it was issued and when it ends.
 */
package com.fennoza.model;

public class PlayerBan {
    private final String reason;
    private final String bannedBy;
    private final long timestamp;
    private final long expiry; // -1 = permanent

    public PlayerBan(String reason, String bannedBy, long timestamp, long expiry) {
        this.reason = reason;
        this.bannedBy = bannedBy;
        this.timestamp = timestamp;
        this.expiry = expiry;
    }

    public String getReason() { return reason; }
    public String getBannedBy() { return bannedBy; }
    public long getTimestamp() { return timestamp; }
    public long getExpiry() { return expiry; }
    public boolean isPermanent() { return expiry == -1; }
    /**
     * A permanent ban never expires; any other ban expires only once the current epoch millisecond
     * is strictly past expiry, so at exactly expiry it still holds.
     */
    public boolean isExpired() { return expiry != -1 && System.currentTimeMillis() > expiry; }
}
