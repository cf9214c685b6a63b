// Stand-in for Minecraft's Text (class_2561) in this project's test host.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** The text of this part and of every part appended to it, in order. */
    String getString();
}
