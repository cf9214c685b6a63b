// Stand-in for Minecraft's PersistentState (class_18) in this project's test host.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt);

    public void method_80() {
        dirty = true;
    }

    boolean takeDirty() {
        boolean was = dirty;
        dirty = false;
        return was;
    }
}
