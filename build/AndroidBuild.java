import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android build steps for Maven, run as a single-file Java program (java build/AndroidBuild.java)
 * from exec-maven-plugin. Needs only a JDK 17 and Debian's aapt + android-framework-res.
 *
 * classes OUTDIR AARLIST   (module android-libs, process-resources)
 *   copies the content of every AAR's classes.jar and libs/*.jar into OUTDIR (that module's
 *   target/classes), since Maven puts no AAR on a class path.
 *
 * resources BASEDIR TARGETDIR MAINLIST TESTLIST   (module app, generate-sources; BASEDIR holds src/main)
 *   1. unpacks the AARs named in the lists written by maven-dependency-plugin:build-classpath
 *      under target/aar/ (list order = Maven class-path order = overlay priority for aapt);
 *   2. copies test-only AARs' classes (androidx.test:monitor from Robolectric) to target/test-classes;
 *   3. rewrites the few aapt2-only constructs in the unpacked res/ that aapt v1 rejects;
 *   4. merges the AAR manifests' components/permissions into the app manifest (small merger);
 *   5. builds the tiny "android" compat package (framework ids newer than API 29);
 *   6. runs aapt v1 -> resource APK + R.java for the app and every AAR package (then compacted);
 *   7. writes com/android/tools/test_config.properties for Robolectric's binary resources.
 *
 * System properties: aapt (default "aapt"), framework (default Debian's framework-res.apk),
 * compat (default BASEDIR/../build/android-compat).
 */
public class AndroidBuild {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  public static void main(String[] args) throws Exception {
    if (args[0].equals("classes")) {
      long t0 = System.currentTimeMillis();
      Path out = Paths.get(args[1]).toAbsolutePath();
      List<Path> aars = readList(Paths.get(args[2]));
      for (Path aar : aars) {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
          for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              ZipInputStream jar = new ZipInputStream(in);
              unzip(jar, out, AndroidBuild::keepClassEntry);
            }
          }
        }
      }
      System.out.printf("[android] classes of %d AARs -> %s, %d ms%n", aars.size(), out, System.currentTimeMillis() - t0);
      return;
    }
    resources(Arrays.copyOfRange(args, 1, args.length));
  }

  static boolean keepClassEntry(String n) {
    return !n.equals("META-INF/MANIFEST.MF") && !n.startsWith("META-INF/versions/9/module-info");
  }

  static void resources(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    Path base = Paths.get(args[0]).toAbsolutePath().normalize();
    Path target = Paths.get(args[1]).toAbsolutePath().normalize();
    String aapt = System.getProperty("aapt", "aapt");
    Path framework = Paths.get(System.getProperty("framework", "/usr/share/android-framework-res/framework-res.apk"));
    Path compatDir = Paths.get(System.getProperty("compat", base.resolve("../build/android-compat").toString())).toAbsolutePath().normalize();
    if (!Files.isRegularFile(framework)) {
      throw new IllegalStateException(framework + " missing: apt-get install aapt android-framework-res");
    }
    List<Path> mainAars = readList(Paths.get(args[2]));
    List<Path> testAars = readList(Paths.get(args[3]));
    testAars.removeAll(mainAars);

    Path aarRoot = target.resolve("aar");
    Path testClasses = target.resolve("test-classes");
    Path aaptOut = target.resolve("aapt");
    Path gen = target.resolve("generated-sources/aapt");
    deleteTree(aarRoot);
    deleteTree(gen);
    Files.createDirectories(aaptOut);
    Files.createDirectories(gen);

    List<Path> resDirs = new ArrayList<>();
    List<Path> manifests = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    int i = 0;
    for (Path aar : mainAars) {
      Path dir = aarRoot.resolve(String.format("%03d-%s", ++i, stripExt(aar.getFileName().toString())));
      unzip(aar, dir);
      Path res = dir.resolve("res");
      if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res);
      Path man = dir.resolve("AndroidManifest.xml");
      if (Files.isRegularFile(man)) {
        manifests.add(man);
        String p = manifestPackage(man);
        if (p != null) packages.add(p);
      }
    }
    for (Path aar : testAars) {
      Path dir = aarRoot.resolve(String.format("t%03d-%s", ++i, stripExt(aar.getFileName().toString())));
      unzip(aar, dir);
      extractJars(dir, testClasses);
    }
    int rewritten = filterResources(resDirs);

    // app manifest + AAR manifests -> merged manifest (aapt input and Robolectric's manifest)
    Path appManifest = base.resolve("src/main/AndroidManifest.xml");
    String appPackage = manifestPackage(appManifest);
    packages.remove(appPackage);
    packages.addAll(List.of(System.getProperty("extraPackages", "").split(":")));
    packages.remove("");
    Path merged = aaptOut.resolve("AndroidManifest.xml");
    mergeManifests(appManifest, manifests, appPackage, merged);

    // compat "android" package with post-29 framework ids, used as the first -I
    Path compatApk = aaptOut.resolve("android-compat.apk");
    run(List.of(aapt, "package", "-f", "-x",
        "-M", compatDir.resolve("AndroidManifest.xml").toString(),
        "-S", compatDir.resolve("res").toString(),
        "-F", compatApk.toString()), aaptOut.resolve("aapt-compat.log"));

    Path apk = aaptOut.resolve("resources.apk");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", merged.toString(),
        "-I", compatApk.toString(), "-I", framework.toString(),
        "-J", gen.toString(), "-F", apk.toString()));
    Path appRes = base.resolve("src/main/res");
    cmd.addAll(List.of("-S", appRes.toString()));
    Path pinnedIds = pinGivenIds(base, aaptOut);
    if (pinnedIds != null) cmd.addAll(List.of("-S", pinnedIds.toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    Path assets = base.resolve("src/main/assets");
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
    Files.writeString(aaptOut.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
    run(cmd, aaptOut.resolve("aapt.log"));
    compactR(gen, appPackage, packages);

    // Robolectric: binary resources from the APK aapt made
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    String props = "android_merged_manifest=" + merged + "\n"
        + "android_resource_apk=" + apk + "\n"
        + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : "")
        + "android_custom_package=" + appPackage + "\n";
    Files.writeString(cfg, props);
    System.out.printf("[android] %d main AARs (%d with res, %d R packages), %d test AARs, %d res files rewritten, %s, %d ms%n",
        mainAars.size(), resDirs.size(), packages.size() + 1, testAars.size(), rewritten,
        base.relativize(apk), System.currentTimeMillis() - t0);
  }

  // ---------------------------------------------------------------- given ids -> public.xml
  static final Pattern R_TYPE = Pattern.compile("class (\\w+)\\s*\\{((?:(?!\\sclass\\s).)*)", Pattern.DOTALL);
  static final Pattern R_FIELD = Pattern.compile("public static int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");

  /**
   * The first commit's R classes are the ids to keep: every field of the merged R (src/main/ids) and
   * of the R classes compiled as given (core/ui) becomes a public.xml pin, except attr (aapt v1 wants
   * attrs at 0x7f01, the given ones are 0x7f04) and styleable (no resource type).
   */
  static Path pinGivenIds(Path base, Path aaptOut) throws IOException {
    List<Path> sources = new ArrayList<>();
    for (String dir : List.of("src/main/ids", "src/main/java")) {
      Path d = base.resolve(dir);
      if (!Files.isDirectory(d)) continue;
      try (Stream<Path> s = Files.walk(d)) {
        s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().forEach(sources::add);
      }
    }
    Map<String, String> pins = new TreeMap<>();
    for (Path src : sources) {
      Matcher t = R_TYPE.matcher(Files.readString(src, StandardCharsets.UTF_8));
      while (t.find()) {
        String type = t.group(1);
        if (type.equals("attr") || type.equals("styleable")) continue;
        Matcher f = R_FIELD.matcher(t.group(2));
        while (f.find()) {
          long v = f.group(2).startsWith("0x") ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2));
          pins.put(type + "/" + f.group(1), String.format("0x%08x", v));
        }
      }
    }
    if (pins.isEmpty()) return null;
    Path dir = aaptOut.resolve("public-ids");
    Files.createDirectories(dir.resolve("values"));
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (Map.Entry<String, String> e : pins.entrySet()) {
      String[] tn = e.getKey().split("/");
      pub.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(e.getValue()).append("\" />\n");
      if (tn[0].equals("id")) ids.append("    <item type=\"id\" name=\"").append(tn[1]).append("\" />\n");
    }
    Files.writeString(dir.resolve("values/public.xml"), pub.append("</resources>\n").toString());
    Files.writeString(dir.resolve("values/ids.xml"), ids.append("</resources>\n").toString());
    return dir;
  }

  // ---------------------------------------------------------------- R classes
  static final Pattern NESTED = Pattern.compile("public static final class (\\w+) \\{");

  /**
   * aapt v1 writes the same full R.java (all resources, with long javadoc) for the app and for
   * every --extra-packages package: ~2.6 MB each, 160 MB for 60 AARs. Keep one copy (comments
   * stripped, nested classes made non-final) in the app package and turn each library R into
   * empty subclasses: library bytecode's getstatic androidx/core/R$attr.alpha resolves through the
   * superclass (JVMS 5.4.3.2), so the values are the same ones the resource APK holds.
   */
  static void compactR(Path gen, String appPackage, Collection<String> libPackages) throws IOException {
    Path appR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
    String s = Files.readString(appR, StandardCharsets.UTF_8);
    s = s.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("\\n\\s*\\n+", "\n");
    List<String> nested = new ArrayList<>();
    Matcher m = NESTED.matcher(s);
    while (m.find()) nested.add(m.group(1));
    s = NESTED.matcher(s).replaceAll("public static class $1 {");
    Files.writeString(appR, s, StandardCharsets.UTF_8);
    for (String p : libPackages) {
      StringBuilder b = new StringBuilder("/* generated by AndroidBuild.compactR: same values as ")
          .append(appPackage).append(".R */\npackage ").append(p).append(";\n\npublic final class R {\n  private R() {}\n");
      for (String n : nested) {
        b.append("  public static final class ").append(n).append(" extends ").append(appPackage)
            .append(".R.").append(n).append(" { private ").append(n).append("() {} }\n");
      }
      b.append("}\n");
      Files.writeString(gen.resolve(p.replace('.', '/')).resolve("R.java"), b.toString(), StandardCharsets.UTF_8);
    }
  }

  // ---------------------------------------------------------------- aapt v1 compatibility filter
  static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ID_TAG_EMPTY = Pattern.compile("<id(\\s[^>]*?)\\s*/>");
  static final Pattern ID_TAG_BODY = Pattern.compile("<id(\\s[^>]*?)>([^<]*)</id>");
  static final Pattern ANDROID_ATTR_WITH_FORMAT_1 = Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
  static final Pattern ANDROID_ATTR_WITH_FORMAT_2 = Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%p?)\\s*</dimen>");
  static final Pattern ID_REF = Pattern.compile("\"@id/");

  /** Rewrites aapt2-only syntax to aapt v1 syntax, in place; returns number of files changed. */
  static int filterResources(List<Path> resDirs) throws IOException {
    Map<String, String> macros = new HashMap<>();
    List<Path> files = new ArrayList<>();
    for (Path r : resDirs) {
      try (Stream<Path> s = Files.walk(r)) {
        s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).forEach(files::add);
      }
    }
    for (Path f : files) {
      if (!isValues(f)) continue;
      Matcher m = MACRO.matcher(Files.readString(f, StandardCharsets.UTF_8));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    int changed = 0;
    for (Path f : files) {
      String s = Files.readString(f, StandardCharsets.UTF_8);
      String o = s;
      if (isValues(f)) {
        s = MACRO.matcher(s).replaceAll("");
        s = ID_TAG_EMPTY.matcher(s).replaceAll("<item type=\"id\"$1/>");
        s = ID_TAG_BODY.matcher(s).replaceAll("<item type=\"id\"$1>$2</item>");
        s = ANDROID_ATTR_WITH_FORMAT_1.matcher(s).replaceAll("<attr name=\"$1\"");
        s = ANDROID_ATTR_WITH_FORMAT_2.matcher(s).replaceAll("<attr name=\"$1\"");
        s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
      } else {
        s = ID_REF.matcher(s).replaceAll("\"@+id/");
      }
      if (!macros.isEmpty() && s.contains("@macro/")) {
        for (int k = 0; k < 4 && s.contains("@macro/"); k++) {
          s = MACRO_REF.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group(0))));
        }
      }
      if (!s.equals(o)) {
        Files.writeString(f, s, StandardCharsets.UTF_8);
        changed++;
      }
    }
    return changed;
  }

  static boolean isValues(Path f) {
    return f.getParent().getFileName().toString().startsWith("values");
  }

  // ---------------------------------------------------------------- manifest merge (small)
  static void mergeManifests(Path app, List<Path> libs, String pkg, Path out) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().parse(app.toFile());
    Element root = doc.getDocumentElement();
    Element application = firstChild(root, "application");
    for (Path lib : libs) {
      Document ld = dbf.newDocumentBuilder().parse(lib.toFile());
      Element lroot = ld.getDocumentElement();
      for (String tag : List.of("permission", "uses-permission", "uses-feature")) {
        for (Element perm : children(lroot, tag)) {
          String name = androidName(perm).replace("${applicationId}", pkg);
          if (children(root, tag).stream().noneMatch(e -> androidName(e).replace("${applicationId}", pkg).equals(name))
              && !"remove".equals(perm.getAttributeNS(TOOLS_NS, "node"))) {
            root.insertBefore(doc.importNode(perm, true), application);
          }
        }
      }
      Element lapp = firstChild(lroot, "application");
      if (lapp == null) continue;
      for (Element comp : children(lapp, null)) {
        if ("remove".equals(comp.getAttributeNS(TOOLS_NS, "node"))) continue;
        String name = qualify(androidName(comp), manifestPackage(lib));
        Element existing = null;
        for (Element e : children(application, comp.getTagName())) {
          if (qualify(androidName(e), pkg).equals(name)) existing = e;
        }
        if (existing == null) {
          Element imported = (Element) doc.importNode(comp, true);
          if (!name.isEmpty()) imported.setAttributeNS(ANDROID_NS, "android:name", name);
          application.appendChild(imported);
        } else {
          for (Element child : children(comp, null)) {
            String cn = androidName(child);
            boolean present = children(existing, child.getTagName()).stream().anyMatch(e -> androidName(e).equals(cn));
            if (!present) existing.appendChild(doc.importNode(child, true));
          }
        }
      }
    }
    replacePlaceholders(root, pkg);
    removeBlankText(root);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    try (OutputStream os = Files.newOutputStream(out)) {
      t.transform(new DOMSource(doc), new StreamResult(os));
    }
  }

  static void removeBlankText(Node n) {
    for (Node c = n.getFirstChild(); c != null; ) {
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getTextContent().isBlank()) n.removeChild(c);
      else if (c.getNodeType() == Node.COMMENT_NODE) n.removeChild(c);
      else removeBlankText(c);
      c = next;
    }
  }

  static void replacePlaceholders(Element e, String pkg) {
    NamedNodeMap attrs = e.getAttributes();
    for (int k = 0; k < attrs.getLength(); k++) {
      Attr a = (Attr) attrs.item(k);
      if (a.getValue().contains("${applicationId}")) a.setValue(a.getValue().replace("${applicationId}", pkg));
    }
    for (Element c : children(e, null)) replacePlaceholders(c, pkg);
  }

  static String qualify(String name, String pkg) {
    if (name.startsWith(".")) return pkg + name;
    return name;
  }

  static String androidName(Element e) {
    return e.getAttributeNS(ANDROID_NS, "name");
  }

  static Element firstChild(Element parent, String tag) {
    List<Element> l = children(parent, tag);
    return l.isEmpty() ? null : l.get(0);
  }

  static List<Element> children(Element parent, String tag) {
    List<Element> out = new ArrayList<>();
    if (parent == null) return out;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
    }
    return out;
  }

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL)
        .matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    return m.find() ? m.group(1) : null;
  }

  // ---------------------------------------------------------------- files
  static List<Path> readList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    for (String s : Files.readString(f).trim().split(File.pathSeparator)) {
      if (!s.isBlank()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  static String stripExt(String n) {
    int d = n.lastIndexOf('.');
    return d > 0 ? n.substring(0, d) : n;
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  static void unzip(Path zip, Path dir) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      unzip(in, dir, null);
    }
  }

  /** Unzips a stream; with a filter, only entries it accepts. */
  static void unzip(ZipInputStream in, Path dir, java.util.function.Predicate<String> accept) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      if (e.isDirectory()) continue;
      if (accept != null && !accept.test(e.getName())) continue;
      Path out = dir.resolve(e.getName()).normalize();
      if (!out.startsWith(dir)) throw new IOException("bad zip entry " + e.getName());
      Files.createDirectories(out.getParent());
      Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void extractJars(Path aarDir, Path dest) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (Stream<Path> s = Files.list(libs)) {
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    Files.createDirectories(dest);
    for (Path jar : jars) {
      try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
        unzip(in, dest, AndroidBuild::keepClassEntry);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void run(List<String> cmd, Path log) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    int rc = p.waitFor();
    if (rc != 0) {
      String out = Files.readString(log);
      // drop aapt's repetitive ResTable warnings about ids beyond API 29's tables
      String errors = out.lines().filter(l -> !l.startsWith("ResourceType W") && !l.startsWith("warning: Package not found"))
          .limit(60).collect(Collectors.joining("\n"));
      throw new IllegalStateException("command failed (" + rc + "): " + String.join(" ", cmd.subList(0, 2)) + "\n" + errors
          + "\nfull log: " + log);
    }
  }
}
