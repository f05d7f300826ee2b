// Build helper (what Gradle's jetifier does): rewrites the support-library class names that a pre-AndroidX
// AAR's classes.jar refers to (android.support.*) to their AndroidX names, in place. Run by build/aapt.sh as
// `java --add-exports java.base/jdk.internal.org.objectweb.asm{,.commons}=ALL-UNNAMED build/Jetify.java classes.jar`.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

/**
 * Prefix pairs in internal-name form, with slashes. Order matters because the first matching
 * prefix wins: the v4/util entry must come before v4, and the three recyclerview classes before
 * v7, or they would land in androidx/core or androidx/appcompat.
 */
public class Jetify {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/", "androidx/core/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/", "androidx/appcompat/"},
    };

    public static void main(String[] args) throws IOException {
        Path jar = Paths.get(args[0]);
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // For example, android/support/v4/util/ArrayMap matches the second pair and
                // becomes androidx/collection/ArrayMap; a name under no prefix is returned
                // unchanged.
                for (String[] m : MAP) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        // The new jar is built in memory because the input file is also the output file.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // With flags 0 on both reader and writer, stack sizes and frames are carried
                    // over with their names remapped rather than recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Only .class bytes are rewritten; every other entry is copied under its old name.
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        // This runs after the try block, so zip.close() has already written the archive's central
        // directory.
        Files.write(jar, out.toByteArray());
    }
}
