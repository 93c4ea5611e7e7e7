/*
 * Message kinds with fixed integer codes from 0 to 3, which getCode returns for the CodedEnum
 * interface.
 */
package app.messaging;

import encoding.CodedEnum;

public enum MessageType implements CodedEnum {
    UNKNOWN(0),
    DATA_MESSAGE(1),
    TOPIC(2),
    DISPLAY_NOTIFICATION(3);

    public final int value;

    MessageType(int value) {
        this.value = value;
    }

    @Override
    public final int getCode() {
        return this.value;
    }
}
