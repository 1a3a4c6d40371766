/*
 * Reads one constant pool record from a class-file stream. It keeps the index fields and UTF-8
 * text needed to follow class and descriptor references, and reads past the payload of every other
 * kind. Indices are stored raw and resolved later by ClassFile against its pool array. One shared
 * dummy entry fills slot zero and the second slot taken by each long and double constant.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Representes one entry in the constant pool.
 * It doesn't immediatly resolve the references.
 */
public class ConstantPoolEntry {
    /**
     * These values are the constant pool tags defined by the JVM class-file format.
     */
    public static final int TAG_CLASS              =  7;
    public static final int TAG_FIELDREF           =  9;
    public static final int TAG_METHODREF          = 10;
    public static final int TAG_INTERFACEMETHODREF = 11;
    public static final int TAG_STRING             =  8;
    public static final int TAG_INTEGER            =  3;
    public static final int TAG_FLOAT              =  4;
    public static final int TAG_LONG               =  5;
    public static final int TAG_DOUBLE             =  6;
    public static final int TAG_NAMEANDTYPE        = 12;
    public static final int TAG_UTF8               =  1;

    /**
     * This is not a class-file tag, so tag comparisons in ClassFile never match a placeholder
     * slot.
     */
    public static final int TAG_DUMMY              = -1;

    /**
     * The single shared placeholder: every dummy slot in a pool refers to this same instance.
     */
    public static final ConstantPoolEntry cpDummy =
    new ConstantPoolEntry();

    private int tag;
    private int name_index;     /* for Class and NameAndType */
    private int class_index;    /* for xxxRef */
    private int name_and_type_index; /* for xxxRef */
    private int descriptor_index;    /* for NameAndType */
    /**
     * Set only for TAG_UTF8 entries and null for every other tag, including the dummy.
     */
    private String utf8;

    private ConstantPoolEntry() {
        this.tag = TAG_DUMMY;
    }

    public static ConstantPoolEntry getDummy() {
        return cpDummy;
    }

    public ConstantPoolEntry(DataInputStream din) throws IOException, InvalidClassException {
        // Although readByte is signed, every accepted tag is below 128, so the sign does not
        // affect valid input.
        this.tag = din.readByte();
        switch (tag) {
            case TAG_CLASS:
                // Indices are read as signed 16-bit values and stored unchecked here; ClassFile
                // validates the ones it follows.
                name_index = din.readShort();
                break;
            case TAG_FIELDREF:
            case TAG_METHODREF:
            case TAG_INTERFACEMETHODREF:
                class_index = din.readShort();
                name_and_type_index = din.readShort();
                break;
            // Unused payloads must still be consumed, so that the stream is positioned on the next
            // entry's tag byte.
            case TAG_STRING:
                /* unused string index */
                din.readShort();
                break;
            case TAG_INTEGER:
                /* unused int value */
                din.readInt();
                break;
            case TAG_FLOAT:
                /* unused float value */
                din.readFloat();
                break;
            case TAG_LONG:
                /* unused long value */
                din.readLong();
                break;
            case TAG_DOUBLE:
                /* unused double value */
                din.readDouble();
                break;
            case TAG_NAMEANDTYPE:
                name_index = din.readShort();
                descriptor_index = din.readShort();
                break;
            case TAG_UTF8:
                // readUTF reads the two-byte length prefix and decodes modified UTF-8, the string
                // encoding class files use.
                utf8 = din.readUTF();
                break;
            case 15: /* MethodHandle: kind, reference index */
                // A method handle payload is three bytes: a one-byte reference kind followed by a
                // two-byte index.
                din.readByte();
                din.readShort();
                break;
            case 16: /* MethodType */
            case 19: /* Module */
            case 20: /* Package */
                din.readShort();
                break;
            case 17: /* Dynamic: bootstrap index, name and type index */
            case 18: /* InvokeDynamic */
                // The two two-byte indices are consumed together as one four-byte read.
                din.readInt();
                break;
            // Tags not listed stop parsing with an exception, since their length is unknown here.
            default:
                throw new InvalidClassException("Invalid constant pool tag "+tag);
        }
    }

    /**
     * Each index getter returns 0 when the entry's tag does not use that field.
     */
    public int getTag() {
        return tag;
    }

    public int getNameIndex() {
        return name_index;
    }

    public int getClassIndex() {
        return class_index;
    }

    public int getNameAndTypeIndex() {
        return name_and_type_index;
    }

    public int getDescriptorIndex() {
        return descriptor_index;
    }

    public String getUtf8() {
        return utf8;
    }

    /**
     * Only the eleven named tags get a name; the dummy and tags 15 to 20 fall through to INVALID
     * TAG.
     */
    public static String getTagName(int tag) {
        switch (tag) {
            case TAG_CLASS:
            return "class";
            case TAG_FIELDREF:
            return "fieldref";
            case TAG_METHODREF:
            return "methodref";
            case TAG_INTERFACEMETHODREF:
            return "interfacemethodref";
            case TAG_STRING:
            return "string";
            case TAG_INTEGER:
            return "integer";
            case TAG_FLOAT:
            return "float";
            case TAG_LONG:
            return "long";
            case TAG_DOUBLE:
            return "double";
            case TAG_NAMEANDTYPE:
            return "nameandtype";
            case TAG_UTF8:
            return "utf8";
            default:
            return "INVALID TAG";
        }
    }

    /**
     * It prints raw indices rather than resolved names because an entry cannot see the pool, so a
     * class entry with name index 5 prints class(5).
     */
    public String toString() {
        String tagString = getTagName(tag);
        switch (tag) {
            // The dummy is handled here because getTagName has no name for it.
            case TAG_DUMMY:
            return "dummy entry";
            case TAG_CLASS:
            return tagString + "(" + name_index +")";
            case TAG_FIELDREF:
            case TAG_METHODREF:
            case TAG_INTERFACEMETHODREF:
            return tagString + "(" + class_index +"," + name_and_type_index +")";
            case TAG_NAMEANDTYPE:
            return tagString + "(" + name_index +"," + descriptor_index +")";
            case TAG_UTF8:
            return tagString + "(" + utf8 +")";
            default:
            return tagString;
        }
    }
}
