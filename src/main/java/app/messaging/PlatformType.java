/*
 * Client platform kinds with fixed codes 0 to 3; getCode returns the stored value for CodedEnum.
 */
package app.messaging;

import encoding.CodedEnum;

public enum PlatformType implements CodedEnum {
    UNKNOWN_OS(0),
    ANDROID(1),
    IOS(2),
    WEB(3);

    public final int value;

    PlatformType(int value) {
        this.value = value;
    }

    @Override
    public final int getCode() {
        return this.value;
    }
}
