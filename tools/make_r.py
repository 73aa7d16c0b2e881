#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, puts their jars' classes in the class folders, and makes
R.java and the resource apk with Debian's aapt: the app's resources first, then those of every
AAR, with an R class for each AAR package that has resources.
Arguments: project dir, AAR dir, its class folder, test AAR dir, its class folder,
R source dir, resource apk, framework-res.apk."""
import os, re, subprocess, sys, zipfile

project, aar_dir, classes, test_aar_dir, test_classes, r_dir, apk, framework = sys.argv[1:9]


def unpack(folder, class_dir):
    """Unzips each .aar in a folder of its own and its jars into class_dir; returns the folders."""
    unpacked = []
    for root, dirs, files in os.walk(folder):
        for name in sorted(files):
            if name.endswith('.aar'):
                dest = os.path.join(root, name[:-4])
                with zipfile.ZipFile(os.path.join(root, name)) as aar:
                    aar.extractall(dest)
                unpacked.append(dest)
    os.makedirs(class_dir, exist_ok=True)
    for dest in unpacked:
        for jar in [os.path.join(dest, 'classes.jar')] + [
                os.path.join(dest, 'libs', j) for j in sorted(os.listdir(os.path.join(dest, 'libs')))
                if j.endswith('.jar')] if os.path.isdir(os.path.join(dest, 'libs')) else [
                os.path.join(dest, 'classes.jar')]:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(class_dir, [n for n in z.namelist() if not n.startswith('META-INF/')])
    return sorted(unpacked)


res_dirs, packages = [], []
for dest in unpack(aar_dir, classes):
    if os.path.isdir(os.path.join(dest, 'res')):
        res_dirs.append(os.path.join(dest, 'res'))
    r_txt = os.path.join(dest, 'R.txt')
    if os.path.isfile(r_txt) and os.path.getsize(r_txt):
        with open(os.path.join(dest, 'AndroidManifest.xml')) as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
unpack(test_aar_dir, test_classes)
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(project, 'src/main/AndroidManifest.xml'), '-I', framework,
       '-S', os.path.join(project, 'src/main/res')]
for d in res_dirs:
    cmd += ['-S', d]
cmd += ['--extra-packages', ':'.join(sorted(set(packages))), '-J', r_dir, '-F', apk]
print(' '.join(cmd))
subprocess.run(cmd, check=True)
