"""Unpacks the AARs into target/classes, links their resources with the app's through Debian's aapt v1 and writes
the R classes and Robolectric's test_config.properties. Args: target dir, app src/main dir, app package."""
import os, re, shutil, subprocess, sys, zipfile
from xml.etree import ElementTree

target, main, app_pkg = sys.argv[1:4]
OWN_PACKAGES = ["cn.velrovo.utilscore", "com.dalvomex.common"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
classes, work, rsrc = (os.path.join(target, d) for d in ("classes", "aar", "r-src"))
for d in (work, rsrc):
    shutil.rmtree(d, ignore_errors=True)
for d in (classes, rsrc):
    os.makedirs(d, exist_ok=True)


def unpack_jar(data):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.endswith("module-info.class"):
                jar.extract(name, classes)


def fix_values(text):
    text = re.sub(r'<id name="', '<item type="id" name="', text)
    text = re.sub(r'<item type="id" (name="[^"]*")>\s*</id>', r'<item type="id" \1/>', text)
    text = re.sub(r'<dimen name="([^"]*)">([0-9.]+)%</dimen>', r'<item type="dimen" format="fraction" name="\1">\2%</item>', text)
    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
    text = re.sub(r'<item name="android:lStar">[^<]*</item>', '', text)
    # android: attributes redeclared with a format, and duplicates inside one styleable
    text = re.sub(r'<attr (?:format="[^"]*" )?name="(android:[^"]*)"(?: format="[^"]*")?\s*/>', r'<attr name="\1"/>', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]*)"', line)
            if a and a.group(1) in seen and line.strip().endswith("/>"):
                continue
            if a:
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)
    return re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', dedupe, text)


def copy_res(src, dst):
    macros = {}
    for folder in sorted(os.listdir(src)):
        if re.search(r'-v(3[1-9]|[4-9]\d)\b', folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            with open(os.path.join(src, folder, f), "rb") as fh:
                data = fh.read()
            if f.endswith(".xml"):
                text = data.decode("utf-8")
                for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2)
                text = re.sub(r'\s*<macro name="[^"]*">[^<]*</macro>', '', text)
                if folder.startswith("values"):
                    text = fix_values(text)
                else:
                    text = re.sub(r'(android:\w+|app:\w+|android:id)="@id/', r'\1="@+id/', text)
                    text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
                data = text.encode("utf-8")
            os.makedirs(os.path.join(dst, folder), exist_ok=True)
            with open(os.path.join(dst, folder, f), "wb") as fh:
                fh.write(data)
    if macros:
        for root, _, files in os.walk(dst):
            for f in files:
                p = os.path.join(root, f)
                if p.endswith(".xml"):
                    t = open(p, encoding="utf-8").read()
                    t2 = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), t)
                    if t2 != t:
                        open(p, "w", encoding="utf-8").write(t2)


res_dirs, packages = [], []
aars = open(os.path.join(target, "aars.txt")).read().strip()
for i, aar in enumerate(a for a in aars.split(os.pathsep) if a):
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for name in names:
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(z.open(name))
        if "/com/android/support/" in aar.replace(os.sep, "/"):
            continue  # classes only: its resources repeat androidx's
        manifest = ElementTree.fromstring(z.read("AndroidManifest.xml"))
        pkg = manifest.get("package")
        if pkg and pkg not in packages:
            packages.append(pkg)
        if any(n.startswith("res/") and not n.endswith("/") for n in names):
            z.extractall(os.path.join(work, "raw%d" % i), [n for n in names if n.startswith("res/")])
            out = os.path.join(work, "res%d" % i)
            copy_res(os.path.join(work, "raw%d" % i, "res"), out)
            res_dirs.append(out)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M",
       os.path.join(main, "AndroidManifest.xml"), "-I", FRAMEWORK, "-J", rsrc,
       "-F", os.path.join(target, "resources.ap_"), "--extra-packages", ":".join(OWN_PACKAGES),
       "-S", os.path.join(main, "res")]
for d in res_dirs:
    cmd += ["-S", d]
if os.path.isdir(os.path.join(main, "assets")):
    cmd += ["-A", os.path.join(main, "assets")]
subprocess.run(cmd, check=True)

# R classes must be extendable so that each library package's R can inherit the app's values.
for root, _, files in os.walk(rsrc):
    for f in files:
        p = os.path.join(root, f)
        t = open(p, encoding="utf-8").read()
        open(p, "w", encoding="utf-8").write(t.replace("public static final class", "public static class"))
app_r = open(os.path.join(rsrc, *app_pkg.split("."), "R.java"), encoding="utf-8").read()
kinds = re.findall(r"public static class (\w+) \{", app_r)
for pkg in packages:
    if pkg in OWN_PACKAGES or pkg == app_pkg:
        continue
    d = os.path.join(rsrc, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    body = "".join("  public static class %s extends %s.R.%s {}\n" % (k, app_pkg, k) for k in kinds)
    with open(os.path.join(d, "R.java"), "w") as fh:
        fh.write("package %s;\npublic final class R {\n%s}\n" % (pkg, body))

tools = os.path.join(classes, "com", "android", "tools")
os.makedirs(tools, exist_ok=True)
with open(os.path.join(tools, "test_config.properties"), "w") as fh:
    fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
        os.path.join(main, "AndroidManifest.xml"), os.path.join(target, "resources.ap_"), app_pkg))
