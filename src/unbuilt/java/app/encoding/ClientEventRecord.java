/*
 * Snapshot of a ClientEventBuilder's seven values, held in final fields of boxed types so that
 * unset values can stay null.
 */
package app.encoding;

import event.ClientEventBuilder;

public final class ClientEventRecord {

    public final Long timestamp;
    public final ConnectionInfo clientInfo;
    public final QosTier deviceInfo;

    public final Integer sdkVersion;
    public final Integer appVersion;
    public final Integer platform;
    public final Integer logTag;

    /**
     * Each value is cast from the builder. A value of the wrong type throws ClassCastException,
     * while a null value passes any cast.
     */
    public ClientEventRecord(ClientEventBuilder builder) {
        this.timestamp = (Long) builder.timestamp;
        this.clientInfo = (ConnectionInfo) builder.clientInfo;
        this.deviceInfo = (QosTier) builder.deviceInfo;
        this.sdkVersion = (Integer) builder.sdkVersion;
        this.appVersion = (Integer) builder.appVersion;
        this.platform = (Integer) builder.platform;
        this.logTag = (Integer) builder.logTag;
    }
}
