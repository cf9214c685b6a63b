// Stand-in for Minecraft's BlockHitResult (class_3965) in this project's test host; a miss reports
// the block at the ray's end.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 pos;
    private final boolean miss;

    public class_3965(class_2338 pos, boolean miss) {
        this.pos = pos;
        this.miss = miss;
    }

    public class_2338 method_17777() {
        return pos;
    }

    @Override
    public class_240 method_17783() {
        return miss ? class_240.field_1333 : class_240.field_1332;
    }
}
