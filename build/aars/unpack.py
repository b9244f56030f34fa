#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied into target/aar-files: their classes (and
libs/*.jar) into target/classes, their res/ into target/aar-res/<name>/res, rewritten where aapt v1
reads aapt2-era resources differently, and their manifest packages into target/aar-res/packages.txt."""
import io
import os
import re
import shutil
import sys
import zipfile

target = sys.argv[1]
files = os.path.join(target, 'aar-files')
classes = os.path.join(target, 'classes')
res_root = os.path.join(target, 'aar-res')
shutil.rmtree(res_root, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(res_root)


def unpack_jar(data, classes=classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            meta = entry.filename.startswith('META-INF/')
            kept = entry.filename.startswith('META-INF/services/') or entry.filename.endswith('.kotlin_module')
            if entry.is_dir() or meta and not kept:
                continue
            out = os.path.join(classes, entry.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(jar.read(entry))


def rewrite(path, text):
    if '/values' in path:
        text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

        def styleable(m):
            def attr(a):
                tag = a.group(0)
                return re.sub(r'\s+format="[^"]*"', '', tag) if 'name="android:' in tag else tag
            return re.sub(r'<attr\b[^>]*>', attr, m.group(0))
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    if '/layout' in path:
        text = text.replace('"@id/', '"@+id/')
    return text


packages = []
for name in sorted(os.listdir(files)):
    if not name.endswith('.aar'):
        continue
    base = name[:-4]
    with zipfile.ZipFile(os.path.join(files, name)) as aar:
        has_res = False
        for entry in aar.infolist():
            n = entry.filename
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unpack_jar(aar.read(entry))
            elif n.startswith('res/') and not entry.is_dir():
                has_res = True
                out = os.path.join(res_root, base, n)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                data = aar.read(entry)
                if n.endswith('.xml'):
                    data = rewrite(n, data.decode('utf-8')).encode('utf-8')
                with open(out, 'wb') as f:
                    f.write(data)
            elif n == 'AndroidManifest.xml':
                m = re.search(r'package="([^"]+)"', aar.read(entry).decode('utf-8'))
                if m:
                    packages.append(m.group(1))
        if not has_res:
            os.makedirs(os.path.join(res_root, base, 'res'), exist_ok=True)

with open(os.path.join(res_root, 'packages.txt'), 'w') as f:
    f.write(':'.join(sorted(set(packages))))

# Robolectric's own Android libraries, for the tests' class path alone.
test_classes = os.path.join(target, 'test-aar-classes')
test_files = os.path.join(target, 'aar-test-files')
for name in sorted(os.listdir(test_files)) if os.path.isdir(test_files) else []:
    with zipfile.ZipFile(os.path.join(test_files, name)) as aar:
        unpack_jar(aar.read('classes.jar'), test_classes)
