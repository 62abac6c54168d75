/*
 * Parses a byte range as nested MP4 boxes into a tree of Atom objects, recursing only into the
 * listed container types. Known leaf types get subclasses that read their tables from the box
 * body. A one-slot array threads the latest 'hdlr' handler type through the walk, so the 'stsd'
 * box that follows in the same track records it. Positions are stored as file offsets by adding
 * the base to each box's index in the data.
 */
package com.renvozo.lib.videocache3.mp4.atom;

import com.renvozo.lib.videocache3.mp4.ParsableByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * An MP4 box: its type, where it starts and its size; container boxes (moov, trak, edts, mdia,
 * minf, stbl) hold their children. {@link #parse} reads a whole box tree.
 */
public class Atom {
    /**
     * Compared against the handler type read with readInt from 'hdlr'.
     */
    public static final int TYPE_VIDE = 0x76696465;
    public static final int TYPE_SOUN = 0x736f756e;

    public final String type;
    public final long offset;
    public final long size;
    private final List<Atom> children = new ArrayList<>();

    protected Atom(String type, long offset, long size) {
        this.type = type;
        this.offset = offset;
        this.size = size;
    }

    public List<Atom> getChildren() {
        return children;
    }

    /** Reads the boxes of data[from, to) (data positions are file offsets from base). */
    public static Atom parse(byte[] data, long base) {
        // The root spans the whole array and is not a real box.
        Atom root = new Atom("root", base, data.length);
        ParsableByteArray in = new ParsableByteArray();
        in.setData(data, data.length);
        parseChildren(root, in, 0, data.length, base, new int[]{0});
        return root;
    }

    /**
     * handler is shared through the whole recursion, so an 'stsd' gets the type of the last 'hdlr'
     * parsed before it; in a track, 'hdlr' in 'mdia' comes before 'minf', which holds 'stsd'.
     */
    private static void parseChildren(Atom parent, ParsableByteArray in, int from, int to, long base, int[] handler) {
        int p = from;
        while (p + 8 <= to) {
            in.setPosition(p);
            long size = in.readUnsignedInt();
            String type = in.readString(4);
            int header = 8;
            // A size of 1 means a 64-bit size follows the type, making the header 16 bytes.
            if (size == 1) {
                size = in.readUnsignedLong();
                header = 16;
            } else if (size == 0) {
                // A size of 0 means the box runs to the end of the enclosing range.
                size = to - p;
            }
            // A malformed or truncated box stops parsing of it and of all its later siblings,
            // keeping the children read so far.
            if (size < header || p + size > to) return;
            int bodyStart = p + header;
            int bodyEnd = (int) (p + size);
            Atom atom = create(type, base + p, size, in, bodyStart, bodyEnd, handler);
            parent.children.add(atom);
            if (isContainer(type)) {
                parseChildren(atom, in, bodyStart, bodyEnd, base, handler);
            }
            p = bodyEnd;
        }
    }

    private static boolean isContainer(String type) {
        switch (type) {
            case "moov": case "trak": case "edts": case "mdia": case "minf": case "stbl":
                return true;
            default:
                return false;
        }
    }

    private static Atom create(String type, long offset, long size, ParsableByteArray in, int body, int end, int[] handler) {
        // Every box reader starts at the body, right after the size and type.
        in.setPosition(body);
        switch (type) {
            case "trak": return new TrackAtom(offset, size);
            case "stbl": return new StblAtom(offset, size);
            case "mvhd": return new MvhdAtom(offset, size, in);
            case "mdhd": return new MdhdAtom(offset, size, in);
            case "hdlr":
                // Skips the 4-byte version/flags and 4 predefined bytes, leaving the handler type
                // next.
                in.skipBytes(8);
                handler[0] = in.readInt();
                return new Atom(type, offset, size);
            case "elst": return new ElstAtom(offset, size, in);
            case "stsd": return new StsdAtom(offset, size, handler[0]);
            case "stts": return new SttsAtom(offset, size, in);
            case "ctts": return new CttsAtom(offset, size, in);
            case "stss": return new StssAtom(offset, size, in);
            case "stsc": return new StscAtom(offset, size, in);
            case "stco": return new StcoAtom(offset, size, in, false);
            case "co64": return new StcoAtom(offset, size, in, true);
            case "stsz": return new StszAtom(offset, size, in);
            default: return new Atom(type, offset, size);
        }
    }

    /** The first box of a type in this tree (depth first), or null. */
    public Atom find(String wanted) {
        // Pre-order: the box itself is checked before its children, so an outer match wins.
        if (type.equals(wanted)) return this;
        for (Atom child : children) {
            Atom found = child.find(wanted);
            if (found != null) return found;
        }
        return null;
    }
}
