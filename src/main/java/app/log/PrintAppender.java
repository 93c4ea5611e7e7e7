/*
 * Adapts a PrintStream or PrintWriter target to the Appender API, picking the cast on each append
 * call from mode.
 */
package app.log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

import output.Appender;

public final class PrintAppender extends Appender {
    public final int
                 mode;  // 0 - for PrintStream, otherwise PrintWriter
    public final Object
                 target;
    public
    PrintAppender(Object target, int m) {
        super();
        mode = m;
        this.target = target;
    }

    @Override
    public final Appender
    append(Serializable csq) {
        // Mode 0 casts target to PrintStream and any other value to PrintWriter; the constructor
        // checks neither, so the cast happens only here.
        switch (mode) {
            case 0:
                ((PrintStream)target).print(csq);
                break;
            default:
                ((PrintWriter)target).print(csq);
                break;
        }
        // Returning this lets appends be chained.
        return this;
    }
}
