// Stand-in for Minecraft's BlockPos (class_2338) in this project's test host.
package net.minecraft;

public final class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    public class_2338 method_10074() {
        return new class_2338(x, y - 1, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        // Gives "x y z", as in 1 2 3; Minecraft's BlockPos prints as BlockPos{x=1, y=2, z=3}.
        return x + " " + y + " " + z;
    }
}
