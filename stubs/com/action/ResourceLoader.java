/*
 * Stand-in for the maker's resource-archive reader, which no package registry serves. It reads
 * an archive of its own plain format from the jar's root: entries one after another, each the
 * entry name (DataOutputStream.writeUTF), the length of its bytes (writeInt), then the bytes,
 * up to the end of the file.
 */
package com.action;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

    private static Hashtable entries;

    public static void open(String archive) {
        entries = new Hashtable();
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.class.getResourceAsStream("/" + archive));
            try {
                while (true) {
                    String name = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    entries.put(name, data);
                }
            } catch (EOFException end) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Image loadImage(String name) {
        byte[] data = (byte[]) entries.get(name);
        return data == null ? null : Image.createImage(data, 0, data.length);
    }

    public static void close() {
        entries = null;
    }
}
