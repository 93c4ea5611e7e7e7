#!/usr/bin/env python3
"""The build's generate-sources step (pom.xml runs it; run it by hand after `mvn -pl tools/libs process-resources`).

1. Copies the sources that are in the build to target/app-src: src/main/java and stubs/java, less the
   files that README.md's section "Files out of the build" names (that section is the build's one list).
2. Makes the libraries' res/ readable by Debian's aapt (API 29): target/lib-res/<library>/.
3. Runs aapt on src/main/res and the libraries' res: R.java for the app and every library package
   (into target/app-src) and target/resources.ap_.
4. Writes Robolectric's com/android/tools/test_config.properties to target/generated-test-resources.
PREPARE_TARGET=<folder> writes all of it there instead of target/ (to check resources beside a build).
"""
import os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.environ.get('PREPARE_TARGET') or os.path.join(ROOT, 'target')
AARS = os.path.join(ROOT, 'tools', 'libs', 'target', 'aar')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_SRC = os.path.join(TARGET, 'app-src')
LIB_RES = os.path.join(TARGET, 'lib-res')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
PACKAGE = 'com.synovia.mycartracks'


def out_of_build():
    """The paths that README.md lists under '## Files out of the build' (lines '- `path` reason')."""
    out, inside = set(), False
    with open(os.path.join(ROOT, 'README.md'), encoding='utf-8') as f:
        for line in f:
            if line.startswith('## '):
                inside = line.strip() == '## Files out of the build'
            elif inside:
                m = re.match(r'- `([^`]+)`', line)
                if m:
                    out.add(m.group(1))
    return out


def copy_sources():
    out = out_of_build()
    shutil.rmtree(APP_SRC, ignore_errors=True)
    for base in ('src/main/java', 'stubs/java'):
        top = os.path.join(ROOT, base)
        for folder, _, files in os.walk(top):
            for name in files:
                path = os.path.join(folder, name)
                rel = os.path.relpath(path, ROOT)
                if rel in out or not name.endswith(('.java', '.kt')):
                    continue
                dest = os.path.join(APP_SRC, os.path.relpath(path, top))
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copyfile(path, dest)


def framework_attrs():
    dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+):', dump))


def rewrite_xml(text, known, values):
    """What API 29's aapt can't read: newer android: attributes, <id>, <macro>, @id/ forward references."""
    drop = lambda name: name not in known
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if drop(m.group(1)) else m.group(0), text)
    if values:
        text = re.sub(r'<item\s+name="android:(\w+)"\s*>.*?</item>|<item\s+name="android:(\w+)"\s*/>',
                      lambda m: '' if drop(m.group(1) or m.group(2)) else m.group(0), text, flags=re.S)
        text = re.sub(r'<attr\s[^>]*?name="android:(\w+)"[^>]*?/>',
                      lambda m: '' if drop(m.group(1)) else '<attr name="android:%s"/>' % m.group(1), text)
        text = re.sub(r'<id\s+name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id\s+name="(\w+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen\s+name="(\w+)">\s*(-?[\d.]+%)\s*</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    else:
        text = text.replace('"@id/', '"@+id/')
    return text


def rewrite_lib_res(known):
    """Copies each library's res/ to target/lib-res; returns [(package, res dir)]."""
    libs = []
    shutil.rmtree(LIB_RES, ignore_errors=True)
    for lib in sorted(os.listdir(AARS)):
        res = os.path.join(AARS, lib, 'res')
        manifest = os.path.join(AARS, lib, 'AndroidManifest.xml')
        package = re.search(r'package="([\w.]+)"', open(manifest, encoding='utf-8').read()).group(1)
        # the old support library serves SlidingUpPanelLayout its classes; androidx.core holds its resources
        if not os.path.isdir(res) or not os.listdir(res) or lib.startswith('com.android.support.'):
            libs.append((package, None))
            continue
        macros = {}
        for folder, _, files in os.walk(res):
            for name in files:
                if name.endswith('.xml'):
                    for m in re.finditer(r'<macro\s+name="(\w+)"\s*>(.*?)</macro>',
                                         open(os.path.join(folder, name), encoding='utf-8').read(), re.S):
                        macros[m.group(1)] = m.group(2).strip()
        dest_res = os.path.join(LIB_RES, lib, 'res')
        for sub in sorted(os.listdir(res)):
            v = re.search(r'-v(\d+)', sub)
            if v and int(v.group(1)) > 29:
                continue
            os.makedirs(os.path.join(dest_res, sub), exist_ok=True)
            for name in os.listdir(os.path.join(res, sub)):
                src = os.path.join(res, sub, name)
                dest = os.path.join(dest_res, sub, name)
                if not name.endswith('.xml'):
                    shutil.copyfile(src, dest)
                    continue
                text = open(src, encoding='utf-8').read()
                text = re.sub(r'\s*<macro\s+name="\w+"\s*>.*?</macro>', '', text, flags=re.S)
                text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
                with open(dest, 'w', encoding='utf-8') as f:
                    f.write(rewrite_xml(text, known, sub.startswith('values')))
        libs.append((package, dest_res))
    return libs


def aapt(libs):
    gen_apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-J', APP_SRC, '-F', gen_apk]
    app_res = os.path.join(ROOT, 'src', 'main', 'res')
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for _, res in libs:
        if res:
            cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    packages = sorted({p for p, _ in libs} - {PACKAGE})
    cmd += ['--extra-packages', ':'.join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    return gen_apk


# Framework attributes that the libraries' styleables name and that API 29's framework-res lacks,
# with their ids on the SDK that Robolectric runs (android.R.attr).
NEWER_ATTRS = {'lStar': 0x01010647}


def add_newer_attrs():
    """Puts each NEWER_ATTRS attribute back into the styleables of the generated R classes that the
    libraries' R.txt give it (aapt had to drop it), in id order, with its index field."""
    wanted = {}
    for lib in os.listdir(AARS):
        rtxt = os.path.join(AARS, lib, 'R.txt')
        if os.path.exists(rtxt):
            for m in re.finditer(r'int styleable (\w+)_android_(\w+) \d+', open(rtxt, encoding='utf-8').read()):
                if m.group(2) in NEWER_ATTRS:
                    wanted.setdefault(m.group(1), set()).add(m.group(2))
    for folder, _, files in os.walk(APP_SRC):
        if 'R.java' not in files:
            continue
        path = os.path.join(folder, 'R.java')
        text = open(path, encoding='utf-8').read()
        for styleable, attrs in wanted.items():
            m = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % styleable, text)
            if not m:
                continue
            ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
            for attr in sorted(attrs):
                pos = sum(1 for i in ids if i < NEWER_ATTRS[attr])
                ids.insert(pos, NEWER_ATTRS[attr])
                text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % styleable,
                              lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ';', text)
                text = text.replace(m.group(0), m.group(1) + ', '.join('0x%08x' % i for i in ids) + m.group(3), 1)
                m = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % styleable, text)
                text = text.replace(m.group(0), m.group(0) + '\n        public static final int %s_android_%s = %d;' % (styleable, attr, pos), 1)
        open(path, 'w', encoding='utf-8').write(text)


def test_config(apk):
    folder = os.path.join(TARGET, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={MANIFEST}\n'
                f'android_resource_apk={apk}\n'
                f'android_merged_assets={assets}\n'
                f'android_custom_package={PACKAGE}\n')


def main():
    copy_sources()
    libs = rewrite_lib_res(framework_attrs())
    apk = aapt(libs)
    add_newer_attrs()
    test_config(apk)


if __name__ == '__main__':
    main()
