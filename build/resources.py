#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt (v1), for javac and Robolectric.

Run by Maven (exec-maven-plugin, generate-sources) from the project's root, after
maven-dependency-plugin wrote target/aars.txt (every AAR) and target/android-all.txt.
- unpacks each AAR: its classes.jar and libs/*.jar go into target/classes, its res/ is
  rewritten into a form aapt v1 reads;
- builds target/framework-extra.apk: the framework resources newer than API 29 (names and ids
  from android-all's android.R) that Debian's framework-res.apk lacks;
- runs aapt: target/resources.ap_ and R for com.easyroid.theme.base; every other package that
  reads these resources (com.velbetro.sayhi, each library) gets an R whose classes extend it;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os, re, glob, shutil, subprocess, zipfile

ROOT = os.getcwd()
T = os.path.join(ROOT, "target")
APP_PKG = "com.easyroid.theme.base"
OTHER_PKGS = ["com.velbetro.sayhi"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# dependents before their dependencies: the first -S wins a conflict
FIRST = ["material", "appcompat", "appcompat-resources"]


def run(*cmd):
    """Runs aapt quietly: its many warnings about the two framework packages are shown only on failure."""
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        print(p.stdout + p.stderr)
        raise SystemExit("failed: " + " ".join(cmd[:2]))


def aar_name(path):
    return os.path.basename(path)[:-len(".aar")]


def unpack(aars):
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in aars:
        d = os.path.join(T, "aars", aar_name(aar))
        if not os.path.isdir(d):
            zipfile.ZipFile(aar).extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.endswith(".class") and not n.startswith("META-INF"):
                            z.extract(n, classes)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1)
        res = os.path.join(d, "res")
        libs.append((aar_name(aar), pkg, res if os.path.isdir(res) and os.listdir(res) else None))
    return libs


def rewrite_res(src, dst):
    """Copies an AAR's res/ into a form that aapt v1 reads."""
    if os.path.isdir(dst):
        return dst
    shutil.copytree(src, dst)
    files = glob.glob(os.path.join(dst, "*", "*.xml"))
    macros = {}
    for f in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in files:
        s = open(f, encoding="utf-8").read()
        s0 = s
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
        s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', s)

            def styleable(m):
                seen, out = set(), []
                for line in m.group(0).split("\n"):
                    a = re.search(r'<attr [^>]*name="([^"]+)"', line)
                    if a:
                        if a.group(1) in seen:
                            continue
                        seen.add(a.group(1))
                        if a.group(1).startswith("android:"):
                            line = re.sub(r'\s+format="[^"]*"', "", line)
                    out.append(line)
                return "\n".join(out)
            s = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, s, flags=re.S)
        else:
            s = s.replace('"@id/', '"@+id/')
        if s != s0:
            open(f, "w", encoding="utf-8").write(s)
    return dst


def framework_extra(android_all):
    """The framework resources newer than framework-res.apk (API 29), as a package 'android'."""
    apk = os.path.join(T, "framework-extra.apk")
    if os.path.isfile(apk):
        return apk
    known = set(re.findall(r'android:(\w+/\w+):', subprocess.run(
        ["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout))
    d = os.path.join(T, "framework-extra")
    os.makedirs(os.path.join(d, "res", "values"), exist_ok=True)
    values, public = [], []
    body = {"attr": '<attr name="{}"/>', "color": '<color name="{}">#000000</color>',
            "dimen": '<dimen name="{}">0dp</dimen>', "string": '<string name="{}">""</string>',
            "bool": '<bool name="{}">false</bool>', "integer": '<integer name="{}">0</integer>',
            "id": '<item type="id" name="{}"/>'}
    for typ, fmt in body.items():
        out = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$" + typ],
                             capture_output=True, text=True).stdout
        ids = [(n, int(v)) for n, v in re.findall(r'static final int (\w+) = (-?\d+);', out)]
        if not ids:
            continue
        main = max(set(i >> 16 for _, i in ids), key=[i >> 16 for _, i in ids].count)
        for name, rid in ids:
            if typ + "/" + name in known or rid >> 16 != main:
                continue
            values.append(fmt.format(name))
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, name, rid))
    open(os.path.join(d, "res", "values", "values.xml"), "w").write(
        "<resources>\n%s\n</resources>\n" % "\n".join(values))
    open(os.path.join(d, "res", "values", "public.xml"), "w").write(
        "<resources>\n%s\n</resources>\n" % "\n".join(public))
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run("aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
        "-S", os.path.join(d, "res"), "-F", apk)
    return apk


def write_r(gen, libs):
    app_r = os.path.join(gen, *APP_PKG.split("."), "R.java")
    s = open(app_r).read()
    s = s.replace("public static final class", "public static class")
    open(app_r, "w").write(s)
    inner = re.findall(r'public static class (\w+) \{', s)
    for pkg in sorted(set(OTHER_PKGS + [p for _, p, _ in libs]) - {APP_PKG}):
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        body = "\n".join("    public static class %s extends %s.R.%s {}" % (c, APP_PKG, c) for c in inner)
        open(os.path.join(d, "R.java"), "w").write(
            "/* Generated by build/resources.py: the same ids as %s.R. */\npackage %s;\n\npublic final class R {\n%s\n}\n"
            % (APP_PKG, pkg, body))


def main():
    aars = [p for p in open(os.path.join(T, "aars.txt")).read().strip().split(os.pathsep) if p]
    android_all = open(os.path.join(T, "android-all.txt")).read().strip()
    libs = unpack(aars)
    libs.sort(key=lambda l: (FIRST.index(l[0].rsplit("-", 1)[0]) if l[0].rsplit("-", 1)[0] in FIRST else len(FIRST), l[0]))
    extra = framework_extra(android_all)
    res_dirs = [rewrite_res(r, os.path.join(T, "aar-res", n)) for n, _, r in libs if r]
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    main_dir = os.path.join(ROOT, "src", "main")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(main_dir, "AndroidManifest.xml"), "-I", FRAMEWORK, "-I", extra,
           "-S", os.path.join(main_dir, "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-A", os.path.join(main_dir, "assets"), "-J", gen, "-F", os.path.join(T, "resources.ap_")]
    run(*cmd)
    write_r(gen, libs)
    tc = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(tc, exist_ok=True)
    open(os.path.join(tc, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n"
        % (os.path.join(main_dir, "AndroidManifest.xml"), os.path.join(T, "resources.ap_"),
           os.path.join(main_dir, "assets"), APP_PKG))


if __name__ == "__main__":
    main()
