/*
 * Immutable bundle of a reflected Method, the object to call it on and a single argument value.
 */
package window.embedding;

import java.lang.reflect.Method;

public final class ReflectedMethod {
    public final Method method;
    public final Object receiver;
    public final Object argument;

    public ReflectedMethod(Method method, Object receiver, Object argument) {
        this.method = method;
        this.receiver = receiver;
        this.argument = argument;
    }
}
