/*
 * Holds one toll-free number record as plain mutable fields with getters and setters. RecordSender
 * reads these getters and writes the values in a fixed order when the stored version is below the
 * requested one. toString renders a labelled, newline-separated subset for display; it leaves out
 * the premium flag, priority, version and timestamp.
 */
package com.app.billing.toll.records;

public class TollFreeNumber {
    /**
     * String fields start empty rather than null, so a fresh instance can go straight through
     * DataOutputStream.writeUTF, which throws on null.
     */
    private String tollFreeNumber = "";
    private String freeContent = "";
    private String tollNumber = "";
    private String premiumContent = "";
    private String tollPrompt = "";
    private int tollNumberCode;
    /**
     * Starts at 0, so RecordSender writes the full field list for a never-versioned number
     * whenever the requested version is positive.
     */
    private int version = 0;
    private int payPrice;
    private int priority = 0;
    private boolean premium;
    private long timestamp;


    public int getTollNumberCode() {
        return tollNumberCode;
    }

    public void setPayPrice(int payPrice) {
        this.payPrice = payPrice;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTollFreeNumber(String tollFreeNumber) {
        this.tollFreeNumber = tollFreeNumber;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getPremiumContent() {
        return premiumContent;
    }

    public void setTollNumberCode(int tollNumberCode) {
        this.tollNumberCode = tollNumberCode;
    }

    public void setFreeContent(String freeContent) {
        this.freeContent = freeContent;
    }


    public String getTollNumber() {
        return tollNumber;
    }


    public void setVersion(int version) {
        this.version = version;
    }

    public void setTollNumber(String tollNumber) {
        this.tollNumber = tollNumber;
    }


    public int getPayPrice() {
        return payPrice;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPremiumContent(String premiumContent) {
        this.premiumContent = premiumContent;
    }

    public String getFreeContent() {
        return freeContent;
    }


    public void setTollPrompt(String tollPrompt) {
        this.tollPrompt = tollPrompt;
    }

    public String getTollFreeNumber() {
        return tollFreeNumber;
    }

    public String getTollPrompt() {
        return tollPrompt;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getVersion() {
        return version;
    }

    public int getPriority() {
        return priority;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("Toll-free number:").append(getTollFreeNumber()).append("\n");
        buffer.append(new StringBuffer("Free content:").append(getFreeContent()).append("\n").toString());
        buffer.append(new StringBuffer("Toll number:").append(getTollNumber()).append("\n").toString());
        buffer.append(new StringBuffer("Premium content:").append(getPremiumContent()).append("\n").toString());
        // The numeric code appears here under the label "Toll number:", the same label used for
        // the string two lines above.
        buffer.append(new StringBuffer("Toll number:").append(getTollNumberCode()).append("\n").toString());
        buffer.append(new StringBuffer("Pay Price:").append(getPayPrice()).append("\n").toString());
        // Only this last entry ends with a blank line, which separates consecutive records when
        // several strings are joined.
        buffer.append(new StringBuffer("Toll prompt:").append(getTollPrompt()).append("\n\n").toString());
        return buffer.toString();
    }
}
