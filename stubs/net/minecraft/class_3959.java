// Stand-in for Minecraft's RaycastContext (class_3959) in this project's test host: the ray's two
// ends; every block that is not air stops it.
package net.minecraft;

public class class_3959 {
    public enum class_3960 { field_17558 }

    public enum class_242 { field_1348 }

    private final class_243 start;
    private final class_243 end;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling,
                      class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 getStart() {
        return start;
    }

    public class_243 getEnd() {
        return end;
    }
}
