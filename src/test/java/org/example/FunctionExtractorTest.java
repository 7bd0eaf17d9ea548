/*
 * Tests FunctionExtractor.main end to end by writing small Java sources into a temporary folder
 * and checking the signature lines it writes, or the messages it prints. The first test reads the
 * output file from the working directory. The second test swaps System.out and System.err to
 * capture the usage and error messages. It also confirms that neither bad call adds a file to the
 * working directory.
 */
package org.example;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FunctionExtractorTest {

    @TempDir
    Path folder;

    /**
     * The directories are created first because nested paths such as a/b do not yet exist inside
     * the temporary folder.
     */
    private static void write(Path file, String source) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);
    }

    @Test
    void writesSignaturesOfNonTestSources() throws Exception {
        write(folder.resolve("a/b/Foo.java"), "package a.b;\nimport java.util.List;\n"
                + "class Foo<T> { Foo() {} int bar(String s, List<T> x) { return 0; }"
                + " interface Inner { void run(); } }");
        write(folder.resolve("Plain.java"), "class Plain { void go(int n) {} }");
        // The expected set below holds no line from this file or the next one, so the extractor
        // must skip both.
        write(folder.resolve("Test/Skipped.java"), "class Skipped { void no() {} }");
        write(folder.resolve("Testing.java"), "class Testing { void no() {} }");

        // Output goes to the working directory and is named after the folder's last segment, so a
        // folder junit123 gives junit123.txt; the finally block removes it even when the assertion
        // fails.
        Path output = Paths.get(folder.getFileName() + ".txt");
        try {
            FunctionExtractor.main(new String[]{folder.toString()});
            // Comparing as a set ignores line order. The expected lines omit the Foo()
            // constructor, drop parameter names, keep List<T> and join the nested type with $.
            assertEquals(Set.of("<a.b.Foo: int bar(String,List<T>)>", "<a.b.Foo$Inner: void run()>",
                    "<Plain: void go(int)>"), new HashSet<>(Files.readAllLines(output)));
        } finally {
            Files.deleteIfExists(output);
        }
    }

    @Test
    void reportsUsageAndInvalidPath() throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
        // This snapshot lets the last assertion prove that neither call wrote an output file.
        List<Path> before = Files.list(Paths.get("")).toList();
        try {
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(errors, true));
            FunctionExtractor.main(new String[0]);
            FunctionExtractor.main(new String[]{folder.resolve("missing").toString()});
        } finally {
            // The original streams are restored before asserting, so assertion failures print to
            // the real console.
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("Usage: java FunctionExtractor <Java Source Folder>", printed.toString().trim());
        assertTrue(errors.toString().startsWith("Invalid Path: "));
        assertEquals(before, Files.list(Paths.get("")).toList());
    }
}
