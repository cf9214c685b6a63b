// Stand-in for Minecraft's NbtCompound (class_2487) in this project's test host: typed values by
// key, written to and read from a file in a small binary form of its own.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object method_10566(String key, Object element) {
        return values.put(key, element);
    }

    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    public void method_10544(String key, long value) {
        values.put(key, value);
    }

    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public long method_10537(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public boolean method_10577(String key) {
        return method_10550(key) != 0;
    }

    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || typeOf(list.get(0)) == type)) {
            return list;
        }
        return new class_2499();
    }

    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        // Minecraft's NbtCompound treats type 99 as any number type; in this stub, 99 matches
        // nothing.
        return values.containsKey(key) && typeOf(values.get(key)) == type;
    }

    /**
     * This stub knows only byte, int, long, string, list and compound, and throws on any other
     * value such as a short or a double, though Minecraft's NBT has those types.
     */
    static int typeOf(Object value) {
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof String) return 8;
        if (value instanceof class_2499) return 9;
        if (value instanceof class_2487) return 10;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    public void write(Path file) {
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            writeValue(out, this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class_2487 read(Path file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (class_2487) readValue(in, in.readByte());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * This stub writes its own byte form: a compound puts a true flag before each key and its type
     * byte after the key. Minecraft's NbtIo puts the type before the name and ends a compound with
     * an end tag, so files written here are not Minecraft's NBT files.
     */
    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        out.writeByte(typeOf(value));
        if (value instanceof Byte b) out.writeByte(b);
        else if (value instanceof Integer i) out.writeInt(i);
        else if (value instanceof Long l) out.writeLong(l);
        else if (value instanceof String s) out.writeUTF(s);
        else if (value instanceof class_2499 list) {
            out.writeInt(list.size());
            for (Object element : list) writeValue(out, element);
        } else {
            for (Map.Entry<String, Object> e : ((class_2487) value).values.entrySet()) {
                out.writeBoolean(true);
                out.writeUTF(e.getKey());
                writeValue(out, e.getValue());
            }
            out.writeBoolean(false);
        }
    }

    private static Object readValue(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 8: return in.readUTF();
            case 9:
                class_2499 list = new class_2499();
                for (int n = in.readInt(); n > 0; n--) list.add(readValue(in, in.readByte()));
                return list;
            case 10:
                class_2487 compound = new class_2487();
                while (in.readBoolean()) {
                    String key = in.readUTF();
                    compound.values.put(key, readValue(in, in.readByte()));
                }
                return compound;
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
