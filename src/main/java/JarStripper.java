/*
 * Computes the transitive set of classes reachable from a list of starting classes, then can copy
 * their class files to a directory or write the dependency graph to text files. main reads a
 * built-in default configuration, then command-line options and any config files, and queues start
 * classes through addMasterClass. buildDependencies drains that queue using the class path and
 * per-class configuration, and records one DependInfo per class name in a table keyed by
 * slash-separated names. copyClassesTo, writeTo and writeInverseTo each call getDependencies
 * first, so any names still queued are processed before output.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarStripper 
{
    private static final boolean DEBUG = false;
  
    /**
     * True whenever DEBUG is false, so exit calls waitKey before System.exit.
     */
    private static final boolean VCAFE = !DEBUG;


    /**
     * Per-class settings (include, depend, heuristics, extra and removed classes), filled first
     * from defaultConfig and then from each -config file in command-line order.
     */
    private DependConfig config;
    /**
     * Maps slash-separated class name to its DependInfo; a name present here counts as handled and
     * is never processed again.
     */
    private Hashtable dependencies;
    private ClassPath classPath;
    /**
     * Work queue of slash-separated names still to examine; it may hold duplicates, which
     * buildDependencies skips through isHandled.
     */
    private Vector masterList;
    /**
     * A Vector enumeration rechecks the vector's size on each hasMoreElements call, so this single
     * enumeration also yields names appended after it was created, whether added during a build or
     * by a later addMasterClass.
     */
    private Enumeration masterEnum;
    /**
     * Counts only classes that were included, found, parsed and whose internal name matched;
     * excluded or missing classes are not counted.
     */
    private int count = 0;

    /**
     * Parsed into config by main before any command-line option, so every -config file is read
     * after these two lines.
     */
    private static final String defaultConfig = 
        "*: +.depend +.include +.heuristics\n" +
        "java.*: -.depend -.include\n";

    public JarStripper()
    {

        config = new DependConfig();
        dependencies = new Hashtable();

        masterList = new Vector(64);
        masterEnum = masterList.elements();
    }

    public DependConfig getConfig()
    {
        return config;
    }

    public int getDependencyCount()
    {
        return count;
    }

    public void setClassPath(ClassPath classPath)
    {
        this.classPath = classPath;
    }

    private boolean isHandled(String name)
    {
        return dependencies.get(name) != null;
    }

    /**
     * Accepts a dotted name such as "a.b.C" and looks it up as "a/b/C", the form used as the table
     * key.
     */
    public boolean dependsOn(String name)
    {
        return isHandled(name.replace('.','/'));
    }

    public void buildDependencies()
    {
        buildDependencies(false);
    }

    /**
     * Processes the work queue until it is empty, so a second call does nothing unless
     * addMasterClass has queued new names since.
     */
    public void buildDependencies(boolean verbose)
    {
        while (masterEnum.hasMoreElements())
        {
            String className = (String)masterEnum.nextElement();

            if (isHandled(className))
                continue;

            ClassDescriptor cd = classPath.getClass(className);
            DependInfo dep = new DependInfo(className);
            // Registered before the class is read, so a class that is missing or fails to parse
            // still counts as handled and is not retried.
            dependencies.put(className, dep);

            ClassConfig classConfig = config.getConfigFor(className);
            Hashtable classDep = null;

            if (classConfig.getInclude())
            {        
                if (cd == null)
                {
                    System.out.println("Warning: class not found: " +
                        className);
                }
                else {
                    try {
                        ClassFile cf = new ClassFile(cd.getData());
                        // For a mismatched name, and in both catch blocks below, continue skips
                        // the plus and minus lists and the queuing step, so that class adds
                        // nothing further to the queue.
                        if (!cf.getName().equals(className))
                        {
                            System.out.println(
                                "Warning: filename does not match" +
                                " internal classname: " + className);
                            continue;
                        }
                        count++;
                        dep.setLastModified(cd.getLastModified());
                        if (classConfig.getDepend())
                        {
                            classDep = cf.getDependencies(
                                classPath,
                                classConfig.getHeuristics(),
                                verbose);
                        }
                        else 
                        {
                            // With depend turned off, the class depends only on itself, so its
                            // references are not followed.
                            classDep = new Hashtable();
                            classDep.put(className, className);
                        }
                        dep.setDependencies(classDep);
                    } catch (IOException e)
                    {
                        System.out.println("Warning: IOException reading " +
                            "class " +
                            className + ": " + e.getMessage());
                        continue;
                    }
                    catch (InvalidClassException e)
                    {
                        System.out.println("Warning: Error parsing class "
                            + className +": " + e.getMessage());
                        continue;
                    }
                }
            }

            // Reached when include is off or the class was not found; the class then lists only
            // itself.
            if (classDep == null)
            {
                classDep = new Hashtable();
                classDep.put(className, className);
            }

            for (Enumeration e = classConfig.getPlusClasses();
                    e.hasMoreElements(); )
            {
                String next = (String)e.nextElement();
                classDep.put(next, next);
            }

            // Minus entries are applied after plus entries, so a name in both lists ends up
            // removed.
            for (Enumeration e = classConfig.getMinusClasses();
                    e.hasMoreElements(); )
            {
                String next = (String)e.nextElement();
                classDep.remove(next);
            }

            // Every dependency not yet handled joins the queue, including the class itself if a
            // minus entry removed it from its own set. For example, if a/A depends on a/A and a/B
            // and only a/A is handled, a/B is appended.
            for (Enumeration e = classDep.keys();
                    e.hasMoreElements(); )
            {
                String next = (String)e.nextElement();
                if (!isHandled(next))
                    masterList.addElement(next);
            }
        }
    }

    /**
     * Finishes any pending queue work first, then wraps the DependInfo values, which come back in
     * Hashtable order with no fixed sequence.
     */
    public Enumeration getDependencies()
    {
        buildDependencies();
        return new DependEnumeration(dependencies.elements());
    }

    /**
     * Writes one line per DependInfo using its string form, and flushes without closing the
     * stream.
     */
    public void writeTo(OutputStream out)
        throws IOException
    {
        PrintWriter writer = new PrintWriter(out);
        Enumeration e = getDependencies();
        while (e.hasMoreElements())
        {
            writer.println(e.nextElement());
        }
        writer.flush();
    }

    /**
     * Inverts the graph so each line reads "dep:0: user1 user2", listing every class whose set
     * contains dep. For example, if a/A depends on {a/A, a/B} and a/B on {a/B}, the a/B line lists
     * both a/A and a/B, in an order set by Hashtable iteration.
     */
    public void writeInverseTo(OutputStream out)
        throws IOException
    {
        Hashtable classes = new Hashtable();
        Enumeration e = getDependencies();
        while (e.hasMoreElements())
        {
            DependInfo di = (DependInfo)e.nextElement();
            String name = di.getName();
            
            Enumeration e2 = di.getDependencies();
            while (e2.hasMoreElements())
            {
                String next = (String)e2.nextElement();
                Vector v = (Vector)classes.get(next);
                if (v == null)
                {
                    v = new Vector();
                    classes.put(next, v);
                }
                v.addElement(name);
            }
        }
        PrintWriter writer = new PrintWriter(out);
        e = classes.keys();
        while (e.hasMoreElements())
        {
            String name = (String)e.nextElement();
            writer.print(name + ":0:");
            Vector v = (Vector)classes.get(name);
            Enumeration e2 = v.elements();
            while (e2.hasMoreElements())
            {
                writer.print(" " + e2.nextElement());
            }
            writer.println();
        }

        writer.flush();
    }

    /**
     * Converts dots to slashes and returns false without queuing if the class was already
     * processed. A name still waiting in the queue is queued again, and buildDependencies then
     * skips the duplicate.
     */
    public boolean addMasterClass(String name)
    {
        String slashName = name.replace('.','/');
        if (isHandled(slashName))
            return false;
        masterList.addElement(slashName);
        return true;
    }
    private static final char pathSeparator = java.io.File.separatorChar;

    /**
     * Creates the directory tree if it is absent, then copies each dependency's class data to
     * dir/package/path/Name.class.
     */
    public void copyClassesTo(File dir) throws IOException
    {
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        if (!dir.isDirectory())
        {
            throw new IOException(dir + " is not a directory");
        }
        int n, BUFSIZE = 4096;
        byte buffer [] = new byte[BUFSIZE];
        Enumeration e = getDependencies();
        while (e.hasMoreElements())
        {
            DependInfo di = (DependInfo)e.nextElement();
            String name = di.getName();
            System.out.println("Copying class " + name.replace('/','.') +
                "...");

            ClassDescriptor cd = classPath.getClass(name);

            InputStream in = cd.getData();

            // A slash name such as a/b/C becomes a\b\C.class or a/b/C.class, depending on the
            // platform separator.
            File destFile = new File(dir, name.replace('/',pathSeparator) +
                ".class");

            // The copy is skipped only when the known source time is positive and the existing
            // file is strictly newer; with equal times the file is copied again.
            if (destFile.exists() && di.getLastModified() > 0 &&
                destFile.lastModified() > di.getLastModified())
            {
                System.out.println("  File is same or newer, skipping.");
            }
            else {
                File parent = new File(destFile.getParent());
                parent.mkdirs();

                OutputStream out = new FileOutputStream(destFile);
                try {
                    // An EOFException from the stream is treated like a -1 read, meaning end of
                    // data, so the partial copy is kept and closed normally.
                    while ((n = in.read(buffer)) != -1)
                    {
                        out.write(buffer,0,n);
                    }
                }
                catch (EOFException exc)
                {
                }
                out.close();
                System.out.println("  OK.");
            }
            in.close();
        }
    }


    private static void usage()
    {
        System.err.println("\n  Usage: JarStripper "+
            "[-options] ClassName1 [ClassName2 [...]]");
        exit(2);
    }


    /**
     * Parses lines of the form "name: +a +b" into a table from name to the tokens with their
     * leading '+' removed. Lines starting with '#' and blank lines are skipped, and a repeated
     * name appends to its existing list. For example, "x.Y: +p +q" maps x.Y to [p, q]. A token
     * without '+' or a first token without ':' throws RuntimeException.
     */
    public static Hashtable readConfig(InputStream in)
        throws IOException
    {
        BufferedReader reader = 
            new BufferedReader(new InputStreamReader(in));
        String line;
        Hashtable t = new Hashtable();
        while (true)
        {
            try 
            {
                line = reader.readLine();
                if (line == null)
                break;
            }
            catch (EOFException e)
            {
                break;
            }
            if (line.startsWith("#"))
                continue;
            StringTokenizer tok = new StringTokenizer(line, " \t");
            if (!tok.hasMoreTokens())
                continue;
            
            String className = tok.nextToken();
            if (!className.endsWith(":"))
            {
                throw new RuntimeException("Invalid line in config file: "+
                    line);
            }
            className = className.substring(0,className.length() - 1);
            Vector v = (Vector)t.get(className);
            if (v == null)
            {
                v = new Vector();
                t.put(className, v);
            }
            while (tok.hasMoreTokens())
            {
                String next = tok.nextToken();
                if (!next.startsWith("+"))
                {
                    throw new RuntimeException("Invalid line in config file: "+
                        line);
                }
                next = next.substring(1);
                v.addElement(next);
            }
        }
        return t;
    }

    /**
     * Any read or syntax error ends the program with status 1, so a bad -config file never leaves
     * a partly applied configuration in use.
     */
    private static void readConfig(DependConfig config, String configName)
    {
        System.out.println("Reading config file " + configName + "...");
        try {
            config.readConfig(new FileInputStream(configName));
        } catch (IOException e)
        {
            System.out.println("Error reading configuration file: " +
                e.getMessage());
            exit(1);
        }
        catch (RuntimeException e)
        {
            System.out.println("Error in configuration file: " +
                e.getMessage());
            exit(1);
        }
    }


    public static void main (String args[]) 
    {
        JarStripper mdep = new JarStripper();

        try {
            // Reading from an in-memory byte array, so the empty catch block only satisfies the
            // checked-exception signature.
            mdep.getConfig().readConfig(new ByteArrayInputStream(
                defaultConfig.getBytes()));
        }
        catch (IOException e)
        {
        }

        boolean classPath = false;
        boolean mainClasses = false;
        String destinationName = null; // Destination directory
        String saveName = null; // File to store dependencies
        String inverseSaveName = null;
        String configName = null; // .cfg file
        Hashtable config = null;
        boolean verbose = false;

        // Options are matched case-insensitively, and each option that takes a value consumes the
        // next argument. An option at the end with no value raises ArrayIndexOutOfBoundsException,
        // which is caught below and reported as a usage error.
        try {
            int i = 0;
            while (i < args.length)
            {
                String arg = args[i++];
                if (arg.startsWith("-"))
                {
                    String lowerArg = arg.toLowerCase();
                    if (lowerArg.equals("-cp"))
                    {
                        // usage ends the process through exit(2), so a repeated option never
                        // reaches the assignment below.
                        if (classPath) // Already specified
                            usage();
                        classPath = true;

                        mdep.setClassPath(new ClassPath(args[i++]));
                    }
                    else if (lowerArg.equals("-copyto"))
                    {
                        if (destinationName != null) // Already specified
                            usage();
                        destinationName = args[i++];
                    }
                    else if (lowerArg.equals("-save"))
                    {
                        if (saveName != null) // Already specified
                            usage();
                        saveName = args[i++];                        
                    }
                    else if (lowerArg.equals("-saveinverse"))
                    {
                        if (inverseSaveName != null) // Already specified
                            usage();
                        inverseSaveName = args[i++];                        
                    }
                    else if (lowerArg.equals("-config"))
                    {
                        // -config may be given more than once, and each file is applied on top of
                        // the settings already read.
                        configName = args[i++];
                        readConfig(mdep.getConfig(), configName);
                    }
                    else if (lowerArg.equals("-v"))
                    {
                        verbose = true;
                    }
                    else {
                        usage();
                    }
                }
                else {
                    mainClasses = true;
                    // The .jar and .zip test ignores case. Each non-directory .class entry becomes
                    // a dotted name, for example a/b/C.class becomes a.b.C, which addMasterClass
                    // then turns back into slashes.
                    if (arg.toLowerCase().endsWith(".jar") ||
                        arg.toLowerCase().endsWith(".zip"))
                    {
                        try {

                            ZipFile zip = new ZipFile(arg);
                            for (Enumeration e = zip.entries();
                                e.hasMoreElements();)
                            {
                                ZipEntry next = (ZipEntry)e.nextElement();
                                String name = next.getName();
                                if (!next.isDirectory() &&
                                    name.endsWith(".class"))
                                {
                                    name = name.substring(0,
                                        name.length() - 
                                        ".class".length());
                                    name = name.replace('/','.');
                                    mdep.addMasterClass(name);
                                }
                            }
                        } catch (IOException e)
                        {
                            System.err.println("Error reading JAR file "
                                + arg+":");
                            System.err.println(e);
                            exit(2);
                        }
                    }
                    else {
                        // This suffix check is case-sensitive, unlike the archive test above.
                        if (arg.endsWith(".class"))
                            arg = arg.substring(0, arg.length() - 
                                ".class".length());
                        mdep.addMasterClass(arg);
                    }
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException exc)
        {
            usage();
        }

        // Falls back to the JVM's own class path when -cp was not given.
        if (!classPath)
            mdep.setClassPath(new ClassPath(
                System.getProperty("java.class.path")));

        if (!mainClasses)
        {
            usage();
        }

        System.out.println("Building dependency list...");
        // All work is done here, so the three output steps below only reuse the finished table,
        // and each getDependencies call finds the queue already empty.
        mdep.buildDependencies(verbose);
        System.out.println("OK, " + mdep.getDependencyCount() + 
            " classes referenced.");

        if (destinationName != null)
        {
            System.out.println("Copying classes...");
            try {
                mdep.copyClassesTo(new File(destinationName));
            }
            catch (IOException e)
            {
                System.out.println("Error writing classes to " + 
                    destinationName + ": " + e.getMessage());
            }
        }
        if (saveName != null)
        {
            try {
                mdep.writeTo(new FileOutputStream(saveName));
            }
            catch (IOException e)
            {
                System.out.println("Error writing dependency list to " + 
                    saveName + ": ");
                System.out.println(e);
            }
        }
        if (inverseSaveName != null)
        {
            try {
                mdep.writeInverseTo(new FileOutputStream(inverseSaveName));
            }
            catch (IOException e)
            {
                System.out.println("Error writing inverse dependency list to " + 
                    inverseSaveName + ": ");
                System.out.println(e);
            }
        }

        System.out.println("Finished.");

        exit(0);
    }
    static void waitKey()
    {
    }

    /**
     * Every exit path of the program goes through this method, including usage errors and config
     * errors.
     */
    static void exit(int code)
    {
        if (VCAFE)
        {
            waitKey();
        }
        System.exit(code);
    }


}
