// Stand-in for Minecraft's MutableText (class_5250) in this project's test host: a literal, its
// style and the parts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.EMPTY;

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_2583 getStyle() {
        return style;
    }

    public List<class_2561> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /**
     * This gives the plain string, unlike Minecraft's MutableText, whose toString shows the text's
     * structure with its style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
