/*
 * Message event kinds, each with a fixed integer code from 0 to 2 that getCode returns for
 * CodedEnum.
 */
package app.messaging;

import encoding.CodedEnum;

public enum MessageEventType implements CodedEnum {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int value;

    MessageEventType(int value) {
        this.value = value;
    }

    @Override
    public final int getCode() {
        return this.value;
    }
}
