/*
 * Compiles four small sample classes once into a shared temporary directory and tests the
 * class-stripping tool on them. One test runs the command line in a child JVM and checks its exit
 * codes and output files. Others check that later config rules override earlier ones and that
 * string constants count as dependencies only in Class.forName callers. Another checks that
 * copying skips a newer destination file. All tests read the same compiled classes, so
 * compileSamples must finish first.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarStripperTest {

    @TempDir
    static Path tmp;
    static Path classes;

    /** p.Root uses p.Helper directly, p.Reflected only through Class.forName, and q.Skipped. */
    @BeforeAll
    static void compileSamples() throws Exception {
        Path src = tmp.resolve("src");
        // Root reaches Helper through new, Reflected only through a string passed to
        // Class.forName, and q.Skipped through a static call.
        write(src.resolve("p/Root.java"), "package p; public class Root { public static void main(String[] a)"
                + " throws Exception { new Helper(); Class.forName(\"p.Reflected\"); q.Skipped.go();"
                + " System.out.println(\"n=\" + a.length); } }");
        // Helper holds the same string as Root but never calls Class.forName, which the heuristics
        // test relies on.
        write(src.resolve("p/Helper.java"), "package p; public class Helper { String s = \"p.Reflected\"; }");
        write(src.resolve("p/Reflected.java"), "package p; public class Reflected { }");
        write(src.resolve("q/Skipped.java"), "package q; public class Skipped { public static void go() { } }");
        classes = tmp.resolve("classes");
        // Uses javac from the running JDK; a non-zero exit fails setup.
        assertEquals(0, run(tool("javac"), "-d", classes.toString(), src + "/p/Root.java", src + "/p/Helper.java",
                src + "/p/Reflected.java", src + "/q/Skipped.java"));
    }

    @Test
    void mainCopiesReachedClassesAndWritesLists() throws Exception {
        Path out = tmp.resolve("out"), deps = tmp.resolve("deps.txt"), users = tmp.resolve("users.txt");
        // A line starts with '#' for a comment, or has a class pattern, a colon, then +/- options;
        // this one turns off .include for package q.
        Path cfg = write(tmp.resolve("main.cfg"), "# leave package q out\nq.*: -.include\n");
        // The master class is given as a class-file path here, while other tests use the dotted
        // name.
        assertEquals(0, jarStripper("-cp", classes.toString(), "-copyto", out.toString(), "-save", deps.toString(),
                "-saveinverse", users.toString(), "-config", cfg.toString(), "p/Root.class"));
        assertTrue(Files.exists(out.resolve("p/Root.class")));
        assertTrue(Files.exists(out.resolve("p/Helper.class")));
        assertTrue(Files.exists(out.resolve("p/Reflected.class")));
        assertFalse(Files.exists(out.resolve("q/Skipped.class")));
        // Each line of the -save list starts with a class and lists what it uses; each line of the
        // -saveinverse list starts with a class, a count and its users.
        assertTrue(line(deps, "p/Root:").contains(" p/Helper"));
        assertTrue(line(users, "p/Helper:0:").contains(" p/Root"));
    }

    @Test
    void laterMatchingRulesWin() throws Exception {
        DependConfig config = new DependConfig();
        // p/Root matches all three rules. Heuristics go + then - then +, so they end on. Depend
        // goes + then -, so it ends off. x.Y goes + then -, so it ends as a minus class.
        config.readConfig(new ByteArrayInputStream(("*: +.depend +.heuristics\n"
                + "p.*: -.heuristics -.depend +x.Y\n"
                + "p.Root: +.heuristics -x.Y\n").getBytes()));
        ClassConfig root = config.getConfigFor("p/Root");
        assertTrue(root.getHeuristics());
        assertFalse(root.getDepend());
        assertTrue(root.isMinusClass("x/Y"));
        assertFalse(root.isPlusClass("x/Y"));
        // p/Other matches only the first two rules, so heuristics stay off and x/Y stays a plus
        // class.
        ClassConfig other = config.getConfigFor("p/Other");
        assertFalse(other.getHeuristics());
        assertTrue(other.isPlusClass("x/Y"));
        // "pq/Other" does not match "p.*", because the pattern's package must end at the dot;
        // depend stays on from "*".
        assertTrue(config.getConfigFor("pq/Other").getDepend());
    }

    @Test
    void heuristicsAddStringConstantsOnlyForClassForNameCallers() throws Exception {
        ClassPath cp = new ClassPath(classes.toString());
        ClassFile root = new ClassFile(Files.readAllBytes(classes.resolve("p/Root.class")));
        // The second argument turns heuristics on; only then does the Class.forName string in Root
        // add p/Reflected.
        assertTrue(root.getDependencies(cp, true, false).containsKey("p/Reflected"));
        assertFalse(root.getDependencies(cp, false, false).containsKey("p/Reflected"));
        ClassFile helper = new ClassFile(Files.readAllBytes(classes.resolve("p/Helper.class")));
        assertFalse(helper.getDependencies(cp, true, false).containsKey("p/Reflected"));
    }

    @Test
    void copyToSkipsNewerDestination() throws Exception {
        JarStripper js = new JarStripper();
        // Leaving java.* out means only p.Reflected itself is copied.
        js.getConfig().readConfig(new ByteArrayInputStream("java.*: -.include\n".getBytes()));
        js.setClassPath(new ClassPath(classes.toString()));
        js.addMasterClass("p.Reflected");
        File dest = tmp.resolve("copy/p/Reflected.class").toFile();
        dest.getParentFile().mkdirs();
        Files.writeString(dest.toPath(), "newer");
        // The destination is an hour newer than the compiled class, so the first copy leaves
        // "newer" in place.
        dest.setLastModified(System.currentTimeMillis() + 3_600_000);
        js.copyClassesTo(tmp.resolve("copy").toFile());
        assertEquals("newer", Files.readString(dest.toPath()));
        // Set to one second after the epoch, so the destination is now older and the second copy
        // overwrites it.
        dest.setLastModified(1000);
        js.copyClassesTo(tmp.resolve("copy").toFile());
        assertArrayEquals(Files.readAllBytes(classes.resolve("p/Reflected.class")), Files.readAllBytes(dest.toPath()));
    }

    @Test
    void badOptionOrMissingValueExits2() throws Exception {
        // An unknown option exits with 2, and so does an option that ends the argument list
        // without its value.
        assertEquals(2, jarStripper("-bogus", "p.Root"));
        assertEquals(2, jarStripper("p.Root", "-save"));
    }

    @Test
    void badConfigLineExits1() throws Exception {
        // A rule line without a colon makes the run exit with 1.
        Path cfg = write(tmp.resolve("bad.cfg"), "p.Root -.depend\n");
        assertEquals(1, jarStripper("-cp", classes.toString(), "-config", cfg.toString(), "p.Root"));
    }

    static Path write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /**
     * Returns "" when no line matches, so the contains() checks fail instead of throwing.
     */
    static String line(Path file, String prefix) throws Exception {
        return Files.readAllLines(file).stream().filter(l -> l.startsWith(prefix)).findFirst().orElse("");
    }

    static String tool(String name) {
        return Path.of(System.getProperty("java.home"), "bin", name).toString();
    }

    /** JarStripper.main ends in System.exit, so it runs in a child JVM. */
    static int jarStripper(String... args) throws Exception {
        // The child JVM's class path is the location of the JarStripper class in this test run.
        List<String> cmd = new ArrayList<>(List.of(tool("java"), "-cp",
                Path.of(JarStripper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                "JarStripper"));
        Collections.addAll(cmd, args);
        return run(cmd.toArray(new String[0]));
    }

    static int run(String... cmd) throws Exception {
        // Runs in the temporary directory with the child's output shown in the test log; waitFor
        // returns the exit code.
        return new ProcessBuilder(cmd).directory(tmp.toFile()).inheritIO().start().waitFor();
    }
}
