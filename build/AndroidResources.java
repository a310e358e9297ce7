import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds the app's resource table with Debian's aapt, as the Android build would: the app's res/ merged with the
 * default values of every library AAR, ids pinned by res/values/public.xml. Writes the R class of each library
 * package (the app's own R classes are committed) and Robolectric's test_config.properties.
 *
 * Run (source-file mode): java build/AndroidResources.java BASEDIR BUILD_DIR AAR_DIR OUTPUT_CLASSES_DIR
 */
public class AndroidResources {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), build = Path.of(args[1]), aars = Path.of(args[2]), classes = Path.of(args[3]);
        Path libRes = build.resolve("libres"), gen = build.resolve("src"), rOut = build.resolve("r-java");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString(),
                "-I", FRAMEWORK, "-F", build.resolve("resources.ap_").toString(), "-J", rOut.toString()));
        TreeSet<String> packages = new TreeSet<>();
        try (Stream<Path> files = Files.list(aars)) {
            for (Path aar : files.filter(p -> p.toString().endsWith(".aar")).sorted().toList()) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                    if (manifest == null || zip.getEntry("R.txt") == null) continue;
                    Matcher m = PACKAGE.matcher(read(zip, manifest));
                    if (m.find()) packages.add(m.group(1));
                    ZipEntry values = zip.getEntry("res/values/values.xml");
                    if (values == null) continue;
                    // aapt 1 knows no <id> tag, and the framework it links against (API 29) has no android:lStar.
                    String xml = read(zip, values)
                            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                    Path dir = libRes.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
                    Files.createDirectories(dir.resolve("values"));
                    Files.writeString(dir.resolve("values/values.xml"), xml);
                    cmd.add("-S");
                    cmd.add(dir.toString());
                }
            }
        }
        Files.createDirectories(rOut);
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
        // The R class aapt writes holds every resource; each library package gets a copy under its own name.
        String r = Files.readString(findR(rOut)).replaceFirst("(?m)^package [\\w.]+;", "");
        for (String pkg : packages) {
            Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "package " + pkg + ";" + r);
        }
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + build.resolve("resources.ap_") + "\n"
                + "android_custom_package=tv.weltavia.app\n");
    }

    private static Path findR(Path dir) throws IOException {
        try (Stream<Path> all = Files.walk(dir)) {
            return all.filter(p -> p.getFileName().toString().equals("R.java")).findFirst().orElseThrow();
        }
    }

    private static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
