import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A ClassPathEntry is a directory or a jar/zip file.
 * It supports getClass() which returns a descriptor of the class
 * if the class is found within the class path entry.
 */
class ClassPathEntry {

    static final int TYPE_DIR = 1;
    static final int TYPE_JAR = 2;

    int type;
    File base;

    ZipFile zip;

    public ClassPathEntry(String name) throws IOException {
	base = new File(name);
	if (!base.exists())
	    throw new FileNotFoundException(name + " does not exist!");
	// Anything that exists and is not a directory is treated as an archive. A file that is not a
	// zip fails only later, when getClass opens it.
	if (base.isDirectory())
	    type = TYPE_DIR;
	else
	    type = TYPE_JAR;
    }


    public ClassDescriptor getClass(String name) throws IOException {

	// name is a slash-separated class name without suffix, so java/lang/String becomes
	// java/lang/String.class.
	String className = name + ".class";

	if (type == TYPE_DIR) {
	    File classFile = new File(base, className);
	    if (classFile.exists() && classFile.isFile())
	        return new ClassDescriptor(name, new FileInputStream(classFile),
	        classFile.lastModified());
	    return null;
	}

	// The archive is opened on the first lookup and reused for all later ones.
	if (zip == null)
	    zip = new ZipFile(base);

	ZipEntry zipEntry = zip.getEntry(className);
	if (zipEntry == null || zipEntry.isDirectory())
	    return null;

	return new ClassDescriptor(name, zip.getInputStream(zipEntry),
	zipEntry.getTime());
    }
}
