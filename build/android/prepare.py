#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied: their classes go into this module's
target/classes, their resources beside them. Rewrites the few resource forms that Debian's aapt (v1)
refuses, then runs aapt once over the library's resources and the AARs' resources. That writes the R
classes of the library and of every AAR (same ids), and the compiled resources with the assets, which
Robolectric finds through com/android/tools/test_config.properties.

usage: prepare.py <module target dir> <library src/main dir>"""
import glob, os, re, subprocess, sys, zipfile

target, main = (os.path.abspath(a) for a in sys.argv[1:3])
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar')
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '**', '*.aar'), recursive=True)):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/MANIFEST')])
        for xml in glob.glob(os.path.join(out, 'res', '*', '*.xml')):
            folder = os.path.basename(os.path.dirname(xml))
            with open(xml, encoding='utf-8') as f:
                text = f.read()
            new = text
            if folder.startswith('values'):
                new = re.sub(r'<!--.*?-->', '', new, flags=re.S)
                new = re.sub(r'<id(\s)', r'<item type="id"\1', new).replace('</id>', '</item>')

                def styleable(m):
                    seen, kept = set(), []
                    for attr in re.findall(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
                        key = re.search(r'name="([^"]+)"', attr).group(1)
                        if key in seen:
                            continue
                        seen.add(key)
                        if key.startswith('android:'):
                            attr = re.sub(r'\s+format="[^"]*"', '', attr)
                        kept.append(attr)
                    return m.group(1) + '\n'.join(kept) + m.group(3)
                new = re.sub(r'(<declare-styleable\b[^>]*[^/]>)(.*?)(</declare-styleable>)', styleable, new, flags=re.S)
            elif folder.startswith('layout'):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(xml, 'w', encoding='utf-8') as f:
                    f.write(new)
    if os.path.isdir(os.path.join(out, 'res')):
        res_dirs.append(os.path.join(out, 'res'))
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, 'resources.ap_')
manifest = os.path.join(main, 'AndroidManifest.xml')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', os.path.join(main, 'res')]
for d in res_dirs:
    cmd += ['-S', d]
if os.path.isdir(os.path.join(main, 'assets')):
    cmd += ['-A', os.path.join(main, 'assets')]
extra = sorted(set(packages) - {'at.privatra.sdk.ui'})
cmd += ['--custom-package', 'at.privatra.sdk.ui', '--extra-packages', ':'.join(extra), '-J', gen, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=at.privatra.sdk.ui\n'
            % (manifest, apk))
