// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library is
// not served here): the text a chart draws in its lower right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
