// Stand-in for Minecraft's BossBar (class_1259) in this project's test host: kept as data.
package net.minecraft;

public class class_1259 {
    public enum class_1260 { field_5784 }

    public enum class_1261 { field_5795 }

    private class_2561 name;

    protected class_1259(class_2561 name) {
        this.name = name;
    }

    public class_2561 getName() {
        return name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    /**
     * This stub drops the color; Minecraft's BossBar stores it.
     */
    public void method_5416(class_1260 color) {
    }

    public void method_5409(class_1261 style) {
    }

    public void method_5406(boolean darkenSky) {
    }

    public void method_5410(boolean dragonMusic) {
    }

    public void method_5411(boolean thickenFog) {
    }
}
