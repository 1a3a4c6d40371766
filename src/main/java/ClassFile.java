import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ClassFile {
    private static final boolean DEBUG = false;

    private static final int MAGIC = 0xcafebabe;
    private static final int MINOR_VERSION = 3;
    private static final int MAJOR_VERSION = 45;
    
    ConstantPoolEntry[] constantPool;
    int thisClass;
    int superClass;
    int[] interfaces;

    public ClassFile(byte[] classData) throws IOException, InvalidClassException {
	this(new ByteArrayInputStream(classData));
    }

    public ClassFile(InputStream in) throws IOException, InvalidClassException {
	DataInputStream din = new DataInputStream(in);
	if (din.readInt() != MAGIC)
	    throw new InvalidClassException("Magic not found!");
	// minor and major version are skipped
	din.readShort();
	din.readShort();
	// readShort is signed, so a pool count above 32767, such as 0x8000, comes back as -32768 and
	// is rejected below.
	int cpSize = din.readShort();
	if (cpSize <= 0)
	    throw new InvalidClassException("Invalid constant pool size");
	constantPool = new ConstantPoolEntry[cpSize];
	// The class file format never uses slot 0. A dummy fills it so every slot can be asked for its
	// tag.
	constantPool[0] = ConstantPoolEntry.getDummy();
	int lastTag = -1;
	// Indices run from 1 to cpSize-1, as in the class file, so constantPool[i] matches the index
	// that other entries refer to.
	for (int i=1; i<cpSize; i++) {
	    // long and double entries occupy two slots
	    if (lastTag == ConstantPoolEntry.TAG_LONG || lastTag == ConstantPoolEntry.TAG_DOUBLE)
		constantPool[i] = ConstantPoolEntry.getDummy();
	    else
		constantPool[i] = new ConstantPoolEntry(din);
	    // After a dummy slot lastTag is TAG_DUMMY, so only the one slot after a long or double is
	    // skipped. A long at 5 makes 6 a dummy, and 7 is read normally.
	    lastTag = constantPool[i].getTag();
	}
	// access flags
	din.readShort();
	// Validating thisClass here lets getName index the pool without further checks.
	thisClass = checkIsClass(din.readShort()); // checks them
	/* rest of file not needed, we only use the constant pool
	 * and the this class information.
	 */
    }

    /**
     * Valid indices are 1 to length-1, because slot 0 holds the dummy.
     */
    int checkIndex(int cpIndex) throws InvalidClassException {
	if (cpIndex < 1 || cpIndex >= constantPool.length)
	    throw new InvalidClassException("Invalid constant pool index");
	return cpIndex;
    }

    /**
     * Assumes the index is already in range, so call checkIndex first.
     */
    int checkEntry(int cpIndex, int tag) throws InvalidClassException {
	if (constantPool[cpIndex].getTag() != tag)
	    throw new InvalidClassException("expected an "+
					    ConstantPoolEntry.getTagName(tag)+
					    " constant pool entry");
	return cpIndex;
    }

    int checkIsUtf8(int cpIndex) throws InvalidClassException {
	checkIndex(cpIndex);
	checkEntry(cpIndex, ConstantPoolEntry.TAG_UTF8);
	return cpIndex;
    }

    int checkIsClass(int cpIndex) throws InvalidClassException {
	checkIndex(cpIndex);
	checkEntry(cpIndex, ConstantPoolEntry.TAG_CLASS);
	int nameIndex = constantPool[cpIndex].getNameIndex();
	checkIsUtf8(nameIndex);
	return cpIndex;
    }

    /**
     * No checks here: cpIndex must point at a Class entry whose name index is a Utf8 entry.
     */
    private String nameForClass(int cpIndex) {
	return constantPool[constantPool[cpIndex].getNameIndex()].getUtf8();
    }

    private String nameForUtf8(int cpIndex) {
	return constantPool[cpIndex].getUtf8();
    }


    /**
     * Collects every class name written as L...; in a descriptor, skipping primitive codes,
     * parentheses and array brackets. "(ILjava/lang/String;[Ljava/util/Vector;)V" gives
     * java/lang/String and java/util/Vector. A name without a closing ';' throws
     * StringIndexOutOfBoundsException.
     */
    private Vector parseFieldDescriptor(String descriptor) {
	Vector result = new Vector(4);
	int length = descriptor.length();
	char c;
	int pos = 0;
	while (pos < length) {
	    c = descriptor.charAt(pos++);
	    if (c == 'L') {
		StringBuffer className = new StringBuffer();
		while ((c = descriptor.charAt(pos++)) != ';')
		    className.append(c);
		result.addElement(className.toString());
	    }
	}
	return result;
    }

    /**
     * Class entries for array types hold a descriptor instead of a name. "[[Ljava/lang/String;"
     * yields java/lang/String, and a primitive array like "[I" yields null so it is skipped.
     */
    private String stripArray(String descriptor) {
	if (!descriptor.startsWith("["))
	    return descriptor;
	Vector names = parseFieldDescriptor(descriptor);
	int count = names.size();
	if (count > 1)
	    System.out.println("Warning: internal error (vectorsize)");
	else if (count == 1)
	    return (String) names.elementAt(0);
	return null;
    }

    public String getName() {
	return nameForClass(thisClass);
    }
    
    /**
     * Returns a table whose keys are the referenced class names in slash form. The values are only
     * this object, because Hashtable rejects null values. The class's own name is included, since
     * its this-class entry is a Class entry.
     */
    public Hashtable getDependencies(ClassPath classPath, 
				     boolean tryHeuristics,
				     boolean verbose)  {

	int n = constantPool.length;
	Hashtable names = new Hashtable();
	boolean useHeuristic = false; 


	/* Find all class references. (TAG_CLASS and the descriptors in 
	 * TAG_NAMEANDTYPE or some what more heuristically in TAG_UTF8. 
	 */
	for (int i=1; i<n; i++) {
	    ConstantPoolEntry cp1 = constantPool[i];
	    switch (cp1.getTag()) {
		case ConstantPoolEntry.TAG_CLASS:
		    {
			String name = stripArray(nameForClass(i));
			if (name != null) {
			    names.put(name, this);
			}
		    }
		    break;
		case ConstantPoolEntry.TAG_NAMEANDTYPE:
		    {
			// The descriptor index is not validated, so a malformed pool may throw here or in the
			// parser.
			Vector descriptorNames = parseFieldDescriptor(nameForUtf8(cp1.getDescriptorIndex()));
			Enumeration elements = descriptorNames.elements();
			while (elements.hasMoreElements()) {
			    names.put(elements.nextElement(), this);
			}
		    }
		    break;
		// With heuristics on, a "forName" string is only probed for Class.forName use. Every other
		// Utf8 entry, or every entry when heuristics are off, goes to the class$ check.
		case ConstantPoolEntry.TAG_UTF8:
		    /* Check for use of Class.forName()
		       just check if there is any.
		    */
		    if (tryHeuristics && cp1.getUtf8().equals("forName")) {
			// look for a name and type entry referring to this Utf8 entry
			for (int j = 1; j < n; j++) {
			    // A match needs a NameAndType naming this entry, a Methodref using that
			    // NameAndType, and a Class entry for java/lang/Class. Each "forName" string costs
			    // two nested scans of the pool.
			    if (constantPool[j].getTag() == ConstantPoolEntry.TAG_NAMEANDTYPE &&
				(constantPool[j].getNameIndex() == i)) {
				// now look for a method ref which uses this name and type
				for (int k = 1; k < n; k++) {
				    if (constantPool[k].getTag() == ConstantPoolEntry.TAG_METHODREF &&
					(constantPool[k].getNameAndTypeIndex() == j)) {
					ConstantPoolEntry classRef = constantPool[constantPool[k].getClassIndex()];
					// now check for tag type = class and that it refs to java.lang.Class
					if (classRef.getTag() == ConstantPoolEntry.TAG_CLASS &&
					    constantPool[classRef.getNameIndex()].getUtf8().equals("java/lang/Class")) {
					    useHeuristic = true;
					    if (verbose)
						System.out.println("Warning: Reference to Class.forName() found in class "+
								   getName().replace('/', '.'));
					}
				    }
				}
			    }
			} // for j...
		    } else {
			/* Support for A.class references compiled to a
			 * synthetic class$ field.
			 */
			if (cp1.getUtf8().startsWith("class$") && !cp1.getUtf8().equals("class$")) {
			    // check for a name and type entry with this name
			    // and of type Ljava/lang/Class;
			    for (int j = 1; j < n; j++) {
				// A field name like class$java$util$Vector maps to java/util/Vector. The bare name
				// class$ is excluded above because it would leave an empty name.
				if (constantPool[j].getTag() == ConstantPoolEntry.TAG_NAMEANDTYPE &&
				    (constantPool[j].getNameIndex() == i)){
				    if (constantPool[constantPool[j].getDescriptorIndex()].getUtf8().equals("Ljava/lang/Class;")) {
					// strip "class$" and turn '$' into package separators
					String classname = cp1.getUtf8().substring(6/*len class$*/).replace('$', '/');
					if (verbose)
					    System.out.println("Info: Found .class reference to "+classname.replace('/', '.')+
							       " in "+getName().replace('/', '.'));
					names.put(classname, this);
				    }
				} // if name and type
			    } // for j...
			} // if class$
		    } // if !forName
		    break;
	    } // switch
	} // for i


	// special heuristic for class/reflection only if we detected one
	if (useHeuristic && classPath != null) {

	    /* Find all string constants that are classes. */
	    for (int i=1; i<n; i++) {
		// This pass runs only when a Class.forName call was found and a class path is given. Any
		// Utf8 constant that reads as a dotted Java name and exists on the class path is added.
		ConstantPoolEntry cp1 = constantPool[i];
		switch (cp1.getTag()) {
		    case ConstantPoolEntry.TAG_UTF8:
		    {
			String value = cp1.getUtf8();
			int length = value.length();
			// Both this continue and the later break move on to the next entry: continue targets
			// the for loop, and break leaves the switch.
			if (length == 0)
			    continue;

			char ch = 0;
			boolean emptyIdentifier = true;
			boolean ok = true;

			// Each dot-separated segment must start with an identifier-start character.
			// "java.util.Vector" passes, while "a..b", "1abc" and "a/b" fail. A trailing dot is
			// caught after the loop.
			for (int j=0; j<length; j++) {
			    ch = value.charAt(j);
			    ok = emptyIdentifier ?
				Character.isJavaIdentifierStart(ch):
				((ch == '.') || Character.isJavaIdentifierPart(ch));
			    if (!ok)
				break;
			    emptyIdentifier = (ch == '.');
			}
			if (!ok || ch == '.')
			    break;

			// Lookups use slash form, and the key stored is the descriptor's name, which is this
			// same slash name.
			ClassDescriptor cd = classPath.getClass(value.replace('.', '/'));
			if (cd != null) {
			    String realName = cd.getName();
			    // Names already found by the first pass are neither added again nor reported.
			    if (names.get(realName) == null) {
				if (verbose)
				    System.out.println("Info: Adding "+value+" for "+
						       getName().replace('/', '.')+
						       " by Class.forName() heuristic.");
				names.put(realName, this);
			    }
			}
		    }
		}
	    } // for string search
	} // if heuristic and ...
	return names;
    }
}
