/*
 * Walks a source folder, parses each .java file outside test locations with JavaParser, and turns
 * every method of every class or interface into a string such as <pkg.Outer$Inner: ret
 * name(params)>, collected in one shared list. A file that fails to parse is reported and skipped,
 * so the walk goes on. Once the walk ends, the list is written one signature per line to a text
 * file named after the folder.
 */
package org.example;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class FunctionExtractor {

    public static void main(String[] args) throws IOException {
        // Exactly one argument is accepted; otherwise only the usage line is printed and nothing
        // is written.
        if (args.length != 1) {
            System.out.println("Usage: java FunctionExtractor <Java Source Folder>");
            return;
        }

        Path folderPath = Paths.get(args[0]);
        if (!Files.exists(folderPath) || !Files.isDirectory(folderPath)) {
            System.err.println("Invalid Path: " + folderPath);
            return;
        }

        List<String> sootSignatures = new ArrayList<>();
        JavaParser parser = new JavaParser();

        // Files.walk descends into every subfolder, and try-with-resources closes the directory
        // stream it holds open.
        try (Stream<Path> files = Files.walk(folderPath)) {
            files
                .filter(file -> file.toString().endsWith(".java"))
                .filter(file -> {
                    // 忽略包含 test/ 的路径
                    String pathStr = file.toString().toLowerCase();
                    // Paths are lowercased first, so "/Test/" is excluded too, and both separators
                    // are checked; the name test also drops files such as "testutils.java".
                    return !pathStr.contains("/test/") && !pathStr.contains("\\test\\") &&
                            // 忽略文件名为 Test.java 或以 Test 开头的文件
                            !file.getFileName().toString().toLowerCase().startsWith("test") &&
                            // 忽略目录名为 test 的文件
                            !(file.getParent().getFileName().toString().equalsIgnoreCase("test"));
                })
                .forEach(javaFile -> {
                    try {
                        ParseResult<CompilationUnit> result = parser.parse(javaFile);
                        // A file that yields no syntax tree is skipped without any message.
                        if (result.getResult().isPresent()) {
                            CompilationUnit cu = result.getResult().get();
                            Optional<String> packageName = cu.getPackageDeclaration().map(pd -> pd.getNameAsString());

                            // findAll also returns nested and local classes, but enums and records
                            // are not ClassOrInterfaceDeclaration, so their own methods are left
                            // out.
                            cu.findAll(ClassOrInterfaceDeclaration.class).forEach(clazz -> {
                                String className = clazz.getNameAsString();
                                // A nested class is named after its outer types too, joined by $
                                // as in its class file.
                                Node outer = clazz.getParentNode().orElse(null);
                                // For class Inner inside Outer in package a.b, the loop yields
                                // a.b.Outer$Inner; it stops at the first parent that is not a type
                                // declaration.
                                while (outer instanceof TypeDeclaration<?> outerType) {
                                    className = outerType.getNameAsString() + "$" + className;
                                    outer = outerType.getParentNode().orElse(null);
                                }
                                String fullClassName = packageName.map(p -> p + ".").orElse("") + className;

                                clazz.getMethods().forEach(method -> {
                                    // Types are the source text, unresolved, so List<String> stays
                                    // generic with simple names; getMethods omits constructors.
                                    String returnType = method.getType().toString();
                                    String methodName = method.getNameAsString();
                                    List<String> paramTypes = new ArrayList<>();

                                    method.getParameters().forEach(param -> {
                                        paramTypes.add(param.getType().toString());
                                    });

                                    // For example, void run(int x, String s) in a.b.Foo gives
                                    // "<a.b.Foo: void run(int,String)>".
                                    String sootSig = String.format("<%s: %s %s(%s)>",
                                            fullClassName, returnType, methodName, String.join(",", paramTypes));
                                    sootSignatures.add(sootSig);
                                });
                            });
                        }
                    } catch (Exception e) {
                        System.err.println("Can not parse the Java file: " + javaFile + "，Caused by: " + e.getMessage());
                    }
                });
        }

        // The file goes to the working directory, and an existing file of that name is
        // overwritten.
        String outputFileName = folderPath.getFileName().toString() + ".txt";
        Files.write(Paths.get(outputFileName), sootSignatures);
        System.out.println("Soot Method Sig has been recorded: " + outputFileName);
    }
}
