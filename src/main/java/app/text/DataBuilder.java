package app.text;

/** A StringBuilder that starts with the given text ("null" for null, as StringBuilder.append has it). */
public final class DataBuilder {

    private DataBuilder() {
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }
}
