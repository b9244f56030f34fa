#!/usr/bin/env python3
"""Runs Debian's aapt once over the app's res and every library's res: R for the app and for each
library package (one table, the same ids everywhere) and the resource apk Robolectric loads."""
import os
import subprocess
import sys

root, aar_res, gen, apk, framework = sys.argv[1:6]
# Packages whose R the first commit's own modules and data-binding classes name.
own = ['app.calvalix.self.timebooklogin', 'io.nlopez.smartlocation', 'com.calvalix.componentslibrary',
       'com.calvalix.common', 'com.dalrilin.lo9', 'com.quaritec.lockscreen']
with open(os.path.join(aar_res, 'packages.txt')) as f:
    packages = [p for p in f.read().split(':') if p] + own
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(root, 'src/main/AndroidManifest.xml'), '-I', framework,
       '-S', os.path.join(root, 'src/main/res')]
for name in sorted(os.listdir(aar_res)):
    res = os.path.join(aar_res, name, 'res')
    if os.path.isdir(res) and os.listdir(res):
        cmd += ['-S', res]
assets = os.path.join(root, 'src/main/assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
os.makedirs(gen, exist_ok=True)
sys.exit(subprocess.call(cmd))
