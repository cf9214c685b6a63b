// Stand-in for Minecraft's Style (class_2583) in this project's test host: kept as data.
package net.minecraft;

/**
 * Holds four attributes; Minecraft's Style also has italic, underline and font.
 */
public record class_2583(class_124 color, Boolean bold, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 EMPTY = new class_2583(null, null, null, null);

    public class_2583 method_10977(class_124 color) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean bold) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, clickEvent, hoverEvent);
    }
}
