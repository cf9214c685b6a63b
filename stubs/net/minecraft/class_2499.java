// Stand-in for Minecraft's NbtList (class_2499) in this project's test host.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<Object> {
    public class_2487 method_10602(int index) {
        return get(index) instanceof class_2487 c ? c : new class_2487();
    }
}
